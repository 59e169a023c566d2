/*
 * Singleton that owns the BillingHelper and turns its callbacks into renderer events. connect
 * creates the helper once; onServiceConnected sets connected and wakes threads waiting on lock,
 * which ProductLoadTask does before querying. Finished and restored purchases become
 * PurchaseEvents sent as state 13 with a JSON payload, while onError sends index 13. isPurchased
 * and isSubscribed return false until the connection is up.
 */
package billing;

import com.store.billing.iab.util.BillingHelper;
import com.store.billing.iab.util.BillingListener;
import com.store.billing.iab.util.PurchaseData;
import com.store.billing.iab.util.PurchaseRecord;

import java.util.Iterator;
import java.util.List;

import app.mathutil.Text;

import org.json.JSONException;
import org.json.JSONObject;

import engine.BaseRenderer;

public final class BillingManager extends BaseRenderer implements BillingListener
{

	boolean connected = false;
	BillingHelper billingHelper;
	Object lock = new Object();
	private static BillingManager instance ;

	/**
	 * Nests the purchase JSON and its signature under two keys; a JSONException leaves only the
	 * keys put before it.
	 */
	private static String toPurchaseJson(PurchaseData purchase) {
		JSONObject object = new JSONObject();
		try {
			object.put("INAPP_PURCHASE_DATA", new JSONObject(purchase.json));
			object.put("INAPP_DATA_SIGNATURE", purchase.signature);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json= object.toString();
		return json;
	}

	private BillingManager() {

	}

	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static BillingManager getInstance() {
		if(instance == null ) {
			instance = new BillingManager();
		}
		return instance;
	}

	@Override
	public void onPurchaseFinished(String productId, PurchaseRecord purchase) {
		PurchaseEvent obj = new PurchaseEvent();
		obj.sku=new Text(productId);
		obj.payload = new Text(toPurchaseJson(purchase.purchaseData));
		obj.succeeded=true;
		renderer.setState(13, obj);
	}

	public boolean isPurchased(String productId) {
		if (!connected) {
			return false;
		}else {
			return billingHelper.purchase(productId);
		}
	}

	public void connect() {
		// The helper is built only once, so later connect calls do nothing.
		if (billingHelper == null) {
			billingHelper = new BillingHelper(
					getContext(),
					"YOUR_BASE64_ENCODED_PUBLIC_KEY", this);
		}
	}

	@Override
	public void onError() {
		renderer.setIndex(13);
	}

	@Override
	public void onServiceConnected() {
		// The flag is set before notifyAll, and waiters recheck it in a loop, so a thread that
		// starts waiting later still sees it.
		connected = true;
		synchronized(this.lock) {
			this.lock.notifyAll();
		}
	}

	public boolean isSubscribed(String productId) {
		if (!connected) {
			return false;
		}else {
			return billingHelper.consume(productId);
		}
	}

	@Override
	public void restorePurchases() {
		// Sends one state-13 event per owned product id; an empty list sends none.
		List<String> purchases = billingHelper.getOwnedProductIds();
		if (!purchases.isEmpty()) {
			Iterator<String> it =purchases.iterator();
			while(it.hasNext()) {
				String productId  = it.next();
				PurchaseRecord iabO = billingHelper.getPurchase(productId);
				PurchaseEvent obj = new PurchaseEvent();
				obj.sku   = new Text(productId);
				obj.payload = new Text(toPurchaseJson(iabO.purchaseData));
				obj.succeeded = true;
				renderer.setState(13, obj);
			}
		}
	}
}
