/*
 * Login and company group for the pending orders query; no accessors.
 */
package com.miretec.webservice.server;

/**
 * Parameters of the pendingOrder call.
 */
public class PendingOrderParameter {

	private String email;
	private String password;
	private String companyGroup;
}
