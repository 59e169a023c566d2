/*
 * Keeps two broadcast receivers in a static instance. unregisterReceivers detaches each non-null
 * one from the context, clears it and drops the instance, so repeated calls do nothing.
 */
package billing.receiver;

import android.content.BroadcastReceiver;

import engine.BaseRenderer;

public final class ReceiverHolder extends BaseRenderer
{
	BroadcastReceiver screenReceiver;
	BroadcastReceiver powerReceiver;
	private static ReceiverHolder instance = null;
	
	public static void unregisterReceivers() {
		if (instance != null) {
			if (instance.screenReceiver != null) {
				getContext().unregisterReceiver(instance.screenReceiver);
				instance.screenReceiver = null;
			}
			if (instance.powerReceiver != null) {
				getContext().unregisterReceiver(instance.powerReceiver);
				instance.powerReceiver = null;
			}
			instance = null;
		}
	}
}
