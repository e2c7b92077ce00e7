/*
 * Mutable bean for an accepted payment type with code, type and description strings; GetRestaurant
 * holds an array of these and can replace it through its setter.
 */
package com.miretec.webservice.server;

/**
 * A payment type a restaurant accepts.
 */
public class PaymentType {

	private String code;
	private String type;
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
