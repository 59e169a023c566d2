package com.store.billing.iab.util;

/**
 * Stand-in for the app store's in-app billing helper library (served by no registry): one
 * purchase as the store signs it, its JSON and the signature.
 */
public class PurchaseData {
	public String json;
	public String signature;

	public PurchaseData(String json, String signature) {
		this.json = json;
		this.signature = signature;
	}
}
