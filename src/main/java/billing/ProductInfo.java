/*
 * Holds one product's text fields, filled by ProductLoadTask and sent to the renderer.
 */
package billing;

import app.mathutil.Text;

import engine.BaseRenderer;

public final class ProductInfo extends BaseRenderer
{
	public Text productId;
	public Text title  ;
	public Text description  ;
	public Text price  ;
	public Text currency  ;
	public Text extra;
}
