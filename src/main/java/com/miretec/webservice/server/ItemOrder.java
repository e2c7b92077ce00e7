/*
 * Bean for one line of an order. Code, note, quantity, unit price and chosen garnish groups have
 * setters, while campaign code and description, checkCampanha, discount and addition can only be
 * read here.
 */
package com.miretec.webservice.server;

import java.math.BigDecimal;

/**
 * An ordered item.
 */
public class ItemOrder {

	private String code;
	private String obs;
	private String campaignCode;
	private String campaignDescription;
	private String checkCampanha;
	private BigDecimal qty;
	private BigDecimal unitPrice;
	private Garnish[] choices;
	/**
	 * discount and addition have no setters, so they keep whatever value is given outside these
	 * methods and are null by default.
	 */
	private BigDecimal discount;
	private BigDecimal addition;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public String getCampaignCode() {
		return campaignCode;
	}

	public String getCampaignDescription() {
		return campaignDescription;
	}

	public String getCheckCampanha() {
		return checkCampanha;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public Garnish[] getChoices() {
		return choices;
	}

	public void setChoices(Garnish[] choices) {
		this.choices = choices;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public BigDecimal getAddition() {
		return addition;
	}
}
