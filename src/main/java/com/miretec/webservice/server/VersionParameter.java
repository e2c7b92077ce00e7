/*
 * Groups three private strings: companyGroup, version and indApplication.
 */
package com.miretec.webservice.server;

/**
 * Parameters of the version call.
 */
public class VersionParameter {

	private String companyGroup;
	private String version;
	private String indApplication;
}
