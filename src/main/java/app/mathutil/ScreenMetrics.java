package app.mathutil;

import android.util.Log;

import engine.BaseRenderer;

/**
 * Static holder for the platform canvas size and the derived internal coordinate space; all state
 * is static, so every caller shares one screen.
 */
public final class ScreenMetrics extends BaseRenderer {
	/**
	 * Size of the canvas reported by the platform via {@link #setScreenSize}.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Orientation of the layout; 1 selects the landscape computation.
	 */
	public static int orientation;

	/** Small screens use the 240-unit layout. */
	public static boolean lowResolution;

	/**
	 * Scaled width used internally for coordinate computations.
	 * 
	 * @return the scaled width in internal units.
	 */
	public static int getScaledWidth() {
		if (orientation == 1) {
			return 320;
		} else {
			// Rounds up: for an 800x480 screen in portrait-style mode, height 320 gives
			// (800*320+479)/480 = 534. Calls getScaledHeight, which does not call back here when
			// orientation is not 1, so no recursion.
			return lowResolution ? 240 : (screenWidth * getScaledHeight()
					+ screenHeight - 1)
					/ screenHeight;
		}
	}


	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		Log.d("aa","屏幕尺寸：width:"+width+" height:"+height);
	}

    public static int getScaledHeight() {
        if (orientation == 1) {
            // Mirror of getScaledWidth; safe from recursion only because getScaledWidth returns
            // 320 directly when orientation is 1. Divides by screenWidth, so setScreenSize must
            // run first.
            return lowResolution ? 240 : (screenHeight * getScaledWidth() + screenWidth - 1) / screenWidth;
        } else {
            return !lowResolution && screenHeight > 720 ? 384 : 320;
        }
    }
    /**
	 * Width reported via {@link #setScreenSize}.
	 */
	public static int getWidth() {
		return screenWidth;
	}

	/**
	 * Height reported via {@link #setScreenSize}.
	 */
	public static int getHeight() {
		return screenHeight;
	}

	/**
	 * Returns the width of the canvas as reported by the platform.
	 */
	public static int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Returns the height of the canvas as reported by the platform. See also
	 * {@link #getScreenWidth()}.
	 */
	public static int getScreenHeight() {
		return screenHeight;
	}

}
