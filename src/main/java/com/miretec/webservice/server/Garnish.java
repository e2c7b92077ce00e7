/*
 * A mutable bean with a getter and setter for each field. Menu items and ordered items both use
 * this type for their choices, so the options a customer picks also travel in it.
 */
package com.miretec.webservice.server;

/**
 * A group of garnish options of a menu item.
 */
public class Garnish {

	private String name;
	private String type;
	/**
	 * min and max are primitives, so they read 0 when never set, unlike the nullable wrapper
	 * fields in the other classes.
	 */
	private int min;
	private int max;
	private int order;
	private GarnishItemMenu[] garnishItens;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public GarnishItemMenu[] getGarnishItens() {
		return garnishItens;
	}

	public void setGarnishItens(GarnishItemMenu[] garnishItens) {
		this.garnishItens = garnishItens;
	}
}
