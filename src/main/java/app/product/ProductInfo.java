/*
 * Plain holder pairing a name text with an integer status value.
 */
package app.product;

import engine.BaseRenderer;
import app.mathutil.Text;

public final class ProductInfo extends BaseRenderer
{
    public Text name;
    public int status;
}
