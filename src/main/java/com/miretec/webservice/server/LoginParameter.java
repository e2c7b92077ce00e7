/*
 * Login, password, company group and an etc map of extra pairs; no accessors.
 */
package com.miretec.webservice.server;

import java.util.Map;

/**
 * Parameters of the login call.
 */
public class LoginParameter {

	private String email;
	private String password;
	private String companyGroup;
	private Map<String, String> etc;
}
