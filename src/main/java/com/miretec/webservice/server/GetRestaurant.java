/*
 * Bean for one restaurant: identity and description, logo URL, full address, phone, a closing
 * text, rating, average price, delivery time and minimum order. It also holds the food type,
 * weekly opening hours, accepted payment types and key/value config entries. Only name and
 * paymentTypes have setters, so every other field is read-only through this class.
 */
package com.miretec.webservice.server;

import java.math.BigDecimal;

/**
 * A restaurant as listed by getRestaurants.
 */
public class GetRestaurant {

	/**
	 * restaurantId is a primitive int, so a missing id reads 0 rather than null.
	 */
	private int restaurantId;
	private String name;
	private String description;
	private String logoUrl;
	private String companyGroup;
	private String address;
	private Integer number;
	private String district;
	private String city;
	private String state;
	private Long zipeCode;
	private String telefone1;
	/**
	 * close is kept as a raw string and is not parsed here.
	 */
	private String close;
	/**
	 * Rating and money values are BigDecimal objects and may be null.
	 */
	private BigDecimal evaluation;
	private BigDecimal avgPrice;
	private Integer deliveryTime;
	private BigDecimal valorMinimoPedido;
	private FoodType foodType;
	/**
	 * The array fields stay null when the response has none, so loops over them need a null check.
	 */
	private OpeningHour[] openingHours;
	private PaymentType[] paymentTypes;
	private GetRestaurantConfigEntry[] config;

	public int getRestaurantId() {
		return restaurantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getCompanyGroup() {
		return companyGroup;
	}

	public String getAddress() {
		return address;
	}

	public Integer getNumber() {
		return number;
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

	public String getTelefone1() {
		return telefone1;
	}

	public String getClose() {
		return close;
	}

	public BigDecimal getEvaluation() {
		return evaluation;
	}

	public BigDecimal getAvgPrice() {
		return avgPrice;
	}

	public Integer getDeliveryTime() {
		return deliveryTime;
	}

	public BigDecimal getValorMinimoPedido() {
		return valorMinimoPedido;
	}

	public FoodType getFoodType() {
		return foodType;
	}

	public OpeningHour[] getOpeningHours() {
		return openingHours;
	}

	public PaymentType[] getPaymentTypes() {
		return paymentTypes;
	}

	public void setPaymentTypes(PaymentType[] paymentTypes) {
		this.paymentTypes = paymentTypes;
	}

	public GetRestaurantConfigEntry[] getConfig() {
		return config;
	}
}
