/*
 * Read-only login result: status, message and the user's name, each possibly null.
 */
package com.miretec.webservice.server;

/**
 * Answer of the login call.
 */
public class LoginResp {

	private Integer status;
	private String message;
	private String name;

	public Integer getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}
}
