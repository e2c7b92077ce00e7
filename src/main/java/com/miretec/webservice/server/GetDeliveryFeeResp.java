/*
 * Read-only fee quote result: status and message, the payments as returned, and an estimated time,
 * each possibly null.
 */
package com.miretec.webservice.server;

/**
 * Answer of the getDeliveryFee call.
 */
public class GetDeliveryFeeResp {

	private Integer status;
	private String message;
	private Payment[] payments;
	private Integer estimateTime;

	public Integer getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Payment[] getPayments() {
		return payments;
	}

	public Integer getEstimateTime() {
		return estimateTime;
	}
}
