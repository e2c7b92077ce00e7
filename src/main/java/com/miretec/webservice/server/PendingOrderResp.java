/*
 * Read-only query result: status, message and the pending orders array, which may be null.
 */
package com.miretec.webservice.server;

/**
 * Answer of the pendingOrder call.
 */
public class PendingOrderResp {

	private Integer status;
	private String message;
	private Order[] orders;

	public Integer getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Order[] getOrders() {
		return orders;
	}
}
