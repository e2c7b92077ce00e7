/*
 * Carries only the company group, with no accessors.
 */
package com.miretec.webservice.server;

/**
 * Parameters of the getPromo call.
 */
public class GetPromoParameter {

	private String companyGroup;
}
