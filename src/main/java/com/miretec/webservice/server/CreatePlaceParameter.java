/*
 * Holds a new place's login, location id, street number, alias, reference and company group, with
 * no accessors.
 */
package com.miretec.webservice.server;

/**
 * Parameters of the createPlace call.
 */
public class CreatePlaceParameter {

	private String email;
	private String password;
	private Long locationId;
	private Integer streetNumber;
	private String alias;
	private String referencia;
	private String companyGroup;
}
