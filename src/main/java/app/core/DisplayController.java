package app.core;

import geo.location.GeoPoint2;
import app.mathutil.Point2;

/**
 * Display contract: sizing, mode, pausing, and mapping screen positions to scene points.
 */
public interface DisplayController
{
    void setSize(int width, int height);

    Point2 createView(int width, int height);

    void setMode(int mode);

    boolean isActive();

    GeoPoint2 getCurrentScene();
    GeoPoint2 getSceneAt(int x, int y);
    void pause();
    void resume();


}
