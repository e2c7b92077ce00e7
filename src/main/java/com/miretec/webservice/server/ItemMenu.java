/*
 * Mutable bean for a menu item: code, description, details, logo URL, a needChoices flag kept as a
 * string, three prices and the garnish groups offered in choices.
 */
package com.miretec.webservice.server;

import java.math.BigDecimal;

/**
 * An item of the menu.
 */
public class ItemMenu {

	private String code;
	private String description;
	private String details;
	private String logoUrl;
	/**
	 * needChoices is a String, not a boolean, so callers must compare its text rather than test a
	 * flag.
	 */
	private String needChoices;
	/**
	 * unitPrice, unitOriginalPrice and unitMinPrice are separate BigDecimal values; this class
	 * neither derives one from another nor enforces any order among them.
	 */
	private BigDecimal unitPrice;
	private BigDecimal unitOriginalPrice;
	private BigDecimal unitMinPrice;
	/**
	 * choices holds Garnish groups, the same type that an ItemOrder uses for the selections sent
	 * with an order.
	 */
	private Garnish[] choices;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getNeedChoices() {
		return needChoices;
	}

	public void setNeedChoices(String needChoices) {
		this.needChoices = needChoices;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public BigDecimal getUnitOriginalPrice() {
		return unitOriginalPrice;
	}

	public void setUnitOriginalPrice(BigDecimal unitOriginalPrice) {
		this.unitOriginalPrice = unitOriginalPrice;
	}

	public BigDecimal getUnitMinPrice() {
		return unitMinPrice;
	}

	public void setUnitMinPrice(BigDecimal unitMinPrice) {
		this.unitMinPrice = unitMinPrice;
	}

	public Garnish[] getChoices() {
		return choices;
	}

	public void setChoices(Garnish[] choices) {
		this.choices = choices;
	}
}
