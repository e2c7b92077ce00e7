/*
 * Carries only the login and company group, with no accessors.
 */
package com.miretec.webservice.server;

/**
 * Parameters of the getAddressCompl call.
 */
public class GetPlacesParameter {

	private String email;
	private String password;
	private String companyGroup;
}
