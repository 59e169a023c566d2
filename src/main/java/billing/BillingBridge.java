/*
 * Static entry points that forward to the BillingManager singleton: starting the connection,
 * loading product details on a background thread, checking whether a product is purchased and
 * consuming a finished purchase.
 */
package billing;

import java.util.ArrayList;

import app.mathutil.Text;
import app.mathutil.ObjectList;

import engine.BaseRenderer;

public final class BillingBridge extends BaseRenderer
{

	
	/**
	 * 初始化计费SDK
	 */
	public static void initBilling(){
		BillingManager.getInstance().connect();
	}
	
	/**
	 * 加载商品信息
	 */
	public static void loadProducts(ObjectList productIds ){
		// Product ids arrive wrapped in Text and are unwrapped to Strings; an empty list starts no
		// thread.
		int countA=productIds.size();
		if(countA>0)
		{
			ArrayList productIdsB=new ArrayList();
			for(int i=0;i<countA;i++){
				Text skuA=(Text)productIds.get(i);
				productIdsB.add(skuA.value);
			}
			BillingManager billingManager=BillingManager.getInstance();
			// A separate thread is used because ProductLoadTask blocks until the billing service
			// has connected.
			Thread t = new Thread(new ProductLoadTask(billingManager,productIdsB));
			t.start();
			
		}
	}
	
	/**
	 * 计费服务返回失败时发送事件13
	 */
	public static void checkPurchase(ProductInfo product ) {
		BillingManager billingManager=BillingManager.getInstance();
		if (!billingManager.isPurchased( product.productId.value)) {
			renderer.setIndex(13);
		}
	}
	
	/**
	 * 购买结束消费
	 */
	public static void consumePurchase(PurchaseEvent obj){
		// isSubscribed is the call that reaches billingHelper.consume; it returns false without
		// consuming while not connected.
		String productId = obj.sku.value;
		BillingManager billingManager=BillingManager.getInstance();
		billingManager.isSubscribed(productId);
	}
}
