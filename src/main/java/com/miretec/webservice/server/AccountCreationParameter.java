/*
 * Plain holder of a new account's login, profile and phone fields, with the area code kept apart
 * from the number.
 */
package com.miretec.webservice.server;

/**
 * Parameters of the accountCreation call.
 */
public class AccountCreationParameter {

	private String email;
	private String password;
	private String companyGroup;
	private String name;
	private Long areaCode;
	private String phone;
}
