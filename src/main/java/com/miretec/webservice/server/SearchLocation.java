/*
 * Read-only address found by the search. The primitive location id reads 0 when absent, and the
 * numeric zip code cannot keep leading zeros.
 */
package com.miretec.webservice.server;

/**
 * A location (street, CEP) found by the address search.
 */
public class SearchLocation {

	private long locationId;
	private String address;
	private String district;
	private String city;
	private String state;
	private Long zipeCode;

	public long getLocationId() {
		return locationId;
	}

	public String getAddress() {
		return address;
	}

	public String getDistrict() {
		return district;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public Long getZipeCode() {
		return zipeCode;
	}
}
