/*
 * Street, zip code and street number as strings, plus an etc map; no accessors.
 */
package com.miretec.webservice.server;

import java.util.Map;

/**
 * Parameters of the getAddressDetails call.
 */
public class SearchLocationParameter {

	private String logradouro;
	private String zipCode;
	private String streetNumber;
	private Map<String, String> etc;
}
