/*
 * Carries one description string, read through its only getter.
 */
package com.miretec.webservice.server;

/**
 * A state of a pending order.
 */
public class Status {

	private String description;

	public String getDescription() {
		return description;
	}
}
