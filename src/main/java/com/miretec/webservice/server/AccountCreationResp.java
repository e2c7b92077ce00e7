/*
 * Read-only result of account creation: a status code and a message, either of which may be null.
 */
package com.miretec.webservice.server;

/**
 * Answer of the accountCreation call.
 */
public class AccountCreationResp {

	private Integer status;
	private String message;

	public Integer getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
