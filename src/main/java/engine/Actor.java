package engine;

/**
 * Base type for values stored in RenderContext. setRunning does nothing here.
 */
public class Actor {
	public static Actor primary = null;
	public static Actor secondary = null;
	public void setRunning(boolean flag){}
}
