/*
 * Carries a product id, JSON payload and success flag for renderer events.
 */
package billing;

import app.mathutil.Text;

import engine.BaseRenderer;

public final class PurchaseEvent extends BaseRenderer
{

	
	public Text sku;
	public Text payload;
	public boolean succeeded;
}
