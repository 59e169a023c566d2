package com.store.billing.iab.util;

/**
 * Stand-in for the app store's in-app billing helper library (served by no registry): a product
 * as the store lists it.
 */
public class ProductDetails {
	public String productId;
	public String title;
	public String description;
	public String price;
	public String extra;

	@Override
	public String toString() {
		return productId + " " + title + " " + price;
	}
}
