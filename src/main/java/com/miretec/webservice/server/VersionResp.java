/*
 * Carries an Integer status, which is null until set, and a message string, each read through its
 * getter.
 */
package com.miretec.webservice.server;

/**
 * Answer of the version call.
 */
public class VersionResp {

	private Integer status;
	private String message;

	public Integer getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
