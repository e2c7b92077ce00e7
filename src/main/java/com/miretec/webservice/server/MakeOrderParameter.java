/*
 * Full order request: login, to-go flag, payments, place, each restaurant's items, delivery fee as
 * a Double, company group, obsPdd and an etc map.
 */
package com.miretec.webservice.server;

import java.util.Map;

/**
 * Parameters of the makeOrder call.
 */
public class MakeOrderParameter {

	private String email;
	private String password;
	private Boolean indTogo;
	private Payment[] payment;
	private Long placeId;
	private RestaurantOrder[] restaurants;
	private Double deliveryFee;
	private String companyGroup;
	private String obsPdd;
	private Map<String, String> etc;
}
