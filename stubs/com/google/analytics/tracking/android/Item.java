/*
 * Stand-in for Google Analytics v2's Item: a plain analytics stand-in written for this project.
 * One line of a reported order, price in micros.
 */
package com.google.analytics.tracking.android;

public class Item {

	private String productSku;
	private String productName;
	private long productPriceInMicros;
	private long productQuantity;
	private String productCategory;

	private Item(Builder builder) {
		productSku = builder.productSku;
		productName = builder.productName;
		productPriceInMicros = builder.productPriceInMicros;
		productQuantity = builder.productQuantity;
		productCategory = builder.productCategory;
	}

	public String getProductSku() {
		return productSku;
	}

	public String getProductName() {
		return productName;
	}

	public long getProductPriceInMicros() {
		return productPriceInMicros;
	}

	public long getProductQuantity() {
		return productQuantity;
	}

	public String getProductCategory() {
		return productCategory;
	}

	@Override
	public String toString() {
		return productQuantity + " x " + productSku + " " + productName + " (" + productCategory + ") at "
				+ productPriceInMicros;
	}

	public static class Builder {

		private String productSku;
		private String productName;
		private long productPriceInMicros;
		private long productQuantity;
		private String productCategory;

		/**
		 * Stores a null or empty SKU or name as given. The Google Analytics v2 builder throws
		 * IllegalArgumentException for them.
		 */
		public Builder(String productSku, String productName, long productPriceInMicros, long productQuantity) {
			this.productSku = productSku;
			this.productName = productName;
			this.productPriceInMicros = productPriceInMicros;
			this.productQuantity = productQuantity;
		}

		public Builder setProductCategory(String productCategory) {
			this.productCategory = productCategory;
			return this;
		}

		public Item build() {
			return new Item(this);
		}
	}
}
