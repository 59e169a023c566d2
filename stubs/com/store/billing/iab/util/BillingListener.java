package com.store.billing.iab.util;

/**
 * Stand-in for the app store's in-app billing helper library (served by no registry): the
 * callbacks the billing helper makes into the game.
 */
public interface BillingListener {
	void onServiceConnected();

	void onPurchaseFinished(String productId, PurchaseRecord purchase);

	void onError();

	void restorePurchases();
}
