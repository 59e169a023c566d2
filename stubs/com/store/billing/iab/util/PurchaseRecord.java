package com.store.billing.iab.util;

/**
 * Stand-in for the app store's in-app billing helper library (served by no registry): an owned
 * product and its signed purchase.
 */
public class PurchaseRecord {
	public String productId;
	public PurchaseData purchaseData;

	public PurchaseRecord(String productId, PurchaseData purchaseData) {
		this.productId = productId;
		this.purchaseData = purchaseData;
	}
}
