/*
 * Read-only result of placing an order: status, message and the order number as a nullable Long.
 */
package com.miretec.webservice.server;

/**
 * Answer of the makeOrder call.
 */
public class MakeOrderResp {

	private Integer status;
	private String message;
	private Long number;

	public Integer getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Long getNumber() {
		return number;
	}
}
