package com.store.billing.iab.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app store's in-app billing helper library (served by no registry). There is
 * no store here: the service connects at once, lists no products and answers UNPAID. Nothing is
 * owned and no purchase succeeds unless a test's own call puts a purchase into owned.
 */
public class BillingHelper {
	// Products the player owns, by product id; empty unless a test fills it.
	public final Map<String, PurchaseRecord> owned = new LinkedHashMap<String, PurchaseRecord>();
	// Products the store lists, by product id; empty unless a test fills it.
	public final Map<String, ProductDetails> products = new LinkedHashMap<String, ProductDetails>();
	private final BillingListener listener;

	public BillingHelper(Context context, String publicKey, BillingListener listener) {
		this.listener = listener;
		listener.onServiceConnected();
	}

	/** True only when the product is owned; otherwise the purchase is not paid. */
	public boolean purchase(String productId) {
		PurchaseRecord record = owned.get(productId);
		if (record == null) {
			return false;
		}
		listener.onPurchaseFinished(productId, record);
		return true;
	}

	/** Uses up an owned product; false when it is not owned. */
	public boolean consume(String productId) {
		return owned.remove(productId) != null;
	}

	public List<String> getOwnedProductIds() {
		return new ArrayList<String>(owned.keySet());
	}

	public PurchaseRecord getPurchase(String productId) {
		return owned.get(productId);
	}

	public ProductDetails getProductDetails(String productId) {
		return products.get(productId);
	}
}
