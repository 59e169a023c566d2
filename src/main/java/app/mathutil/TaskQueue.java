/*
 * Keeps a static pending list and an enabled flag. Both methods walk the list from its last entry
 * to its first, and only while the flag is set.
 */
package app.mathutil;

import engine.BaseRenderer;

public final class TaskQueue extends BaseRenderer {
    private static boolean enabled = false;
    private static ObjectList pending = new ObjectList();
    public static void flushPending() {
    	if ( enabled ) {
	    	int i = pending.size() - 1;
	        while (i >= 0) {
	        	pending.get(i);
	        	i -= 1;
	        }
    	}
    }
    public static void clearPending() {
    	if ( enabled ) {
    		int i = pending.size() - 1;
            while (i >= 0) {
            	pending.get(i);
            	i -= 1;
            }
    	}
    }
}
