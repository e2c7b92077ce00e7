/*
 * Mutable bean for one payment. Type, value, change, delivery fee, discount and promo code can be
 * set and read, while the card data can be set but not read back.
 */
package com.miretec.webservice.server;

import java.math.BigDecimal;

/**
 * A payment of an order.
 */
public class Payment {

	private String type;
	private BigDecimal value;
	/**
	 * Every amount is a BigDecimal that starts as null, so an amount that is never set, such as
	 * change, stays null rather than zero.
	 */
	private BigDecimal change;
	private BigDecimal deliveryFee;
	private BigDecimal discount;
	private String promoCode;
	private CreditCard creditCard;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public BigDecimal getChange() {
		return change;
	}

	public void setChange(BigDecimal change) {
		this.change = change;
	}

	public BigDecimal getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(BigDecimal deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public void setCreditCard(CreditCard creditCard) {
		this.creditCard = creditCard;
	}
}
