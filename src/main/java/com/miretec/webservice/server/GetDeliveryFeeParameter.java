/*
 * Request for a delivery fee quote: login, a to-go flag, payments, place and location ids, each
 * restaurant's items and the company group.
 */
package com.miretec.webservice.server;

/**
 * Parameters of the getDeliveryFee call.
 */
public class GetDeliveryFeeParameter {

	private String email;
	private String password;
	/**
	 * indTogo is a Boolean wrapper, so it can be null as well as true or false.
	 */
	private Boolean indTogo;
	private Payment[] payment;
	private Long placeId;
	private Integer locationId;
	private RestaurantOrder[] restaurants;
	private String companyGroup;

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public Boolean getIndTogo() {
		return indTogo;
	}

	public Payment[] getPayment() {
		return payment;
	}

	public RestaurantOrder[] getRestaurants() {
		return restaurants;
	}

	public String getCompanyGroup() {
		return companyGroup;
	}
}
