/*
 * Read-only menu result: status, message and the category array, which may be null.
 */
package com.miretec.webservice.server;

/**
 * Answer of the getMenu call.
 */
public class GetMenuResp {

	private Integer status;
	private String message;
	private Category[] menu;

	public Integer getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Category[] getMenu() {
		return menu;
	}
}
