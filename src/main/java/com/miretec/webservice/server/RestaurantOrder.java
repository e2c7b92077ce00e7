/*
 * Mutable pair of a nullable restaurant id and its ItemOrder lines; the fee and order requests
 * each send an array of these.
 */
package com.miretec.webservice.server;

/**
 * The items ordered from one restaurant.
 */
public class RestaurantOrder {

	private Integer restaurantId;
	private ItemOrder[] itens;

	public Integer getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(Integer restaurantId) {
		this.restaurantId = restaurantId;
	}

	public ItemOrder[] getItens() {
		return itens;
	}

	public void setItens(ItemOrder[] itens) {
		this.itens = itens;
	}
}
