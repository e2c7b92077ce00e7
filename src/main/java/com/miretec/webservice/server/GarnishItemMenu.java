/*
 * Mutable bean for one option inside a garnish group: code, texts, unit price and quantity, plus
 * campaign code, campaign description, discount and addition for promotions. Money and quantity
 * are BigDecimal, so decimal amounts keep their exact values instead of picking up binary
 * rounding.
 */
package com.miretec.webservice.server;

import java.math.BigDecimal;

/**
 * One garnish option.
 */
public class GarnishItemMenu {

	private String code;
	private String description;
	private String details;
	private BigDecimal unitPrice;
	/**
	 * qty is a BigDecimal like the price, so it can hold fractional quantities as well as whole
	 * ones.
	 */
	private BigDecimal qty;
	private String campaignCode;
	private String campaignDescription;
	/**
	 * discount and addition are objects that stay null until set, so code that adds them to a
	 * price must handle null.
	 */
	private BigDecimal discount;
	private BigDecimal addition;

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

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public String getCampaignCode() {
		return campaignCode;
	}

	public void setCampaignCode(String campaignCode) {
		this.campaignCode = campaignCode;
	}

	public String getCampaignDescription() {
		return campaignDescription;
	}

	public void setCampaignDescription(String campaignDescription) {
		this.campaignDescription = campaignDescription;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getAddition() {
		return addition;
	}

	public void setAddition(BigDecimal addition) {
		this.addition = addition;
	}
}
