/*
 * Stand-in for Google Analytics v2's Transaction: a plain analytics stand-in written for this
 * project. An order as reported, amounts in micros (1,000,000 per currency unit), with its items.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

	private String orderId;
	private long totalCostInMicros;
	private String affiliation;
	private long totalTaxInMicros;
	private long shippingCostInMicros;
	private List<Item> items = new ArrayList<Item>();

	private Transaction(Builder builder) {
		orderId = builder.orderId;
		totalCostInMicros = builder.totalCostInMicros;
		affiliation = builder.affiliation;
		totalTaxInMicros = builder.totalTaxInMicros;
		shippingCostInMicros = builder.shippingCostInMicros;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public String getOrderId() {
		return orderId;
	}

	public long getTotalCostInMicros() {
		return totalCostInMicros;
	}

	public String getAffiliation() {
		return affiliation;
	}

	public long getTotalTaxInMicros() {
		return totalTaxInMicros;
	}

	public long getShippingCostInMicros() {
		return shippingCostInMicros;
	}

	public List<Item> getItems() {
		return items;
	}

	@Override
	public String toString() {
		return "order " + orderId + ", total " + totalCostInMicros + ", affiliation " + affiliation
				+ ", tax " + totalTaxInMicros + ", shipping " + shippingCostInMicros + ", items " + items;
	}

	public static class Builder {

		private String orderId;
		private long totalCostInMicros;
		private String affiliation;
		private long totalTaxInMicros;
		private long shippingCostInMicros;

		/**
		 * Stores a null or empty orderId as given. The Google Analytics v2 builder throws
		 * IllegalArgumentException for it.
		 */
		public Builder(String orderId, long totalCostInMicros) {
			this.orderId = orderId;
			this.totalCostInMicros = totalCostInMicros;
		}

		public Builder setAffiliation(String affiliation) {
			this.affiliation = affiliation;
			return this;
		}

		public Builder setTotalTaxInMicros(long totalTaxInMicros) {
			this.totalTaxInMicros = totalTaxInMicros;
			return this;
		}

		public Builder setShippingCostInMicros(long shippingCostInMicros) {
			this.shippingCostInMicros = shippingCostInMicros;
			return this;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}
}
