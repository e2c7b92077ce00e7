/*
 * A name and an item array; itens may be null, which the category list shows as zero items.
 */
package com.miretec.webservice.server;

/**
 * A menu category with its items.
 */
public class Category {

	private String name;
	private ItemMenu[] itens;

	public String getName() {
		return name;
	}

	public ItemMenu[] getItens() {
		return itens;
	}
}
