/*
 * Global channel name that the adapter classes branch on; isNot360Channel is true for null too.
 */
package platform.sdk.adapter;

public final class PlatformChannel
{
    public static String channel;
    
    public static boolean isNot360Channel() {
        return !"360".equals(channel);
    }
}
