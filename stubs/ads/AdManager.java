package ads;

/**
 * Stand-in for the ad service the result and town screens call: there is no ad service here, so
 * no ad is shown and the call only counts.
 */
public final class AdManager {
	public int requests;

	public void showAd(int placement) {
		this.requests++;
	}
}
