/*
 * Declares a view's operations for centering, zooming, showing or hiding, and converting between
 * screen points and geographic locations.
 */
package app.core;

import geo.location.GeoPoint2;
import app.mathutil.Point2;

public interface GuildReportState
{
    void setCenter(int width, int height);

    Point2 toScreenPoint(int width, int height);

    void setZoom(int mode);

    boolean isShowing();

    GeoPoint2 getLocation();
    GeoPoint2 fromScreenPoint(int x, int y);
    void hide();
    void show();


}
