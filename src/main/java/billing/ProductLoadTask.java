/*
 * Background job that waits for the billing connection, then fetches details for each product id,
 * strips parenthesized text from the title and splits the price string into a number and a
 * currency text. Products with details are collected into an ObjectList and sent to the renderer
 * as state 12.
 */
package billing;

import com.store.billing.iab.util.ProductDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.mathutil.Text;
import app.mathutil.ObjectList;

final class ProductLoadTask implements Runnable {

	final BillingManager manager;
	private final ArrayList productIds;

	ProductLoadTask(BillingManager manager,ArrayList productIds) {
		
		this.productIds=productIds;
		this.manager=manager;
	}

	@Override
	public void run() {
			if(this.productIds.size()>0)
			{
				// wait until the billing service is connected
				try {
					// Waits on the manager's lock until onServiceConnected sets connected; an
					// interrupt ends the wait and the queries run anyway.
					synchronized (manager.lock) {
						while (!manager.connected) {
							manager.lock.wait();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Iterator it=this.productIds.iterator();
				ObjectList list=new ObjectList();
				while(it.hasNext())
				{
					String productId=(String)it.next();
					System.out.println("productId:"+productId);
					// Ids with no details are skipped.
					ProductDetails detail=manager.billingHelper.getProductDetails(productId);
					if (detail != null) {
						System.out.println("product:"+detail.toString());
						ProductInfo product = new ProductInfo();
						String title=detail.title;
						// The greedy pattern removes from the first "(" to the last ")", so "A (x)
						// B (y)" becomes "A" after trim.
						Pattern pat = Pattern.compile("\\(.*\\)");
						Matcher mat = pat.matcher(title);
						title=mat.replaceAll("");
						title=title.trim();
						product.title = new Text(title); 
						product.description= new Text( detail.description);
						product.productId = new Text(detail.productId);
						String  price = "";
						String currency="";
						// The first number starting with a nonzero digit, with an optional "." or
						// "," part, is taken as the price: "$4.99" gives "4.99".
						Pattern pat1 = Pattern.compile("[1-9]{1}[0-9]*[\\.,]?[0-9]*");
						Matcher mat1 = pat1.matcher(detail.price);
						if (mat1.find()) {
							price = mat1.group();
						}
						// Currency is what remains after every numeric match is removed, so
						// "$4.99" leaves "$".
						currency = mat1.replaceAll("").trim();
						
						product.price = new Text(price);  
						product.currency = new Text(currency);
						product.extra= new Text( detail.extra);
						list.add(product);
					}
				}
				// Nothing is sent when no product returned details.
				if (list.size() > 0) {
					BillingManager.renderer.setState(12, list);
				}
			}
	}

}
