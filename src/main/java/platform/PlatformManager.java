/*
 * Creates and caches one Platform object per channel code, and passes Activity lifecycle events on
 * to every cached one. getPlatform picks a subclass by an exact, case-sensitive string match and
 * builds it by reflection, so a subclass needs the expected class name and a no-argument
 * constructor. The static map is the only shared state. The lifecycle methods reach only platforms
 * that getPlatform has already cached, so a platform must be requested before the Activity events
 * it should receive. Entries are never removed.
 */
package platform;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class PlatformManager implements PlatformH {
    /**
     * Keyed by channel code. Every non-null, non-empty code ever requested ends up here, including
     * unlisted codes and failed loads.
     */
    private static HashMap<String, Platform> platforms = new HashMap<>();

    /**
     * Returns the cached instance when one exists. A null or empty code gets a new plain Platform
     * on every call that is never cached, so lifecycle calls never reach it. Any other code is
     * resolved once: for example "UC" loads platform.PlatformUC and caches it, while an unlisted
     * code such as "AndGame" caches a plain Platform.
     */
    public static Platform getPlatform(String platformCode) {
        Platform platform = null;
        // containsKey runs before the null check. HashMap accepts a null key, but null is never
        // stored, so a null code falls through to the branch below.
        if (platforms.containsKey(platformCode))
            return platforms.get(platformCode);
        if (platformCode == null || platformCode.equals("")) {
            platform = new Platform();
        } else {
            // Class.forName plus newInstance means a missing class, a failing constructor or a
            // class that is not a Platform (ClassCastException) all land in the catch below.
            try {
                if (platformCode.equals("17173")){
                    platform = (Platform) Class.forName("platform.Platform17173").newInstance();
                }else if(platformCode.equals("360")) {
                    platform = (Platform) Class.forName("platform.Platform360").newInstance();
                } else if(platformCode.equals("3G")) {
                    platform = (Platform) Class.forName("platform.Platform3G").newInstance();
                } else if(platformCode.equals("91")) {
                    platform = (Platform) Class.forName("platform.Platform91").newInstance();
                } else if(platformCode.equals("AnZhi")) {
                    platform = (Platform) Class.forName("platform.PlatformAnZhi").newInstance();
                } else if(platformCode.equals("BaiDu")) {
                    platform = (Platform) Class.forName("platform.PlatformBaiDu").newInstance();
                } else if(platformCode.equals("CMGE")) {
                    platform = (Platform) Class.forName("platform.PlatformCMGE").newInstance();
                } else if(platformCode.equals("DownJoy")) {
                    platform = (Platform) Class.forName("platform.PlatformDownJoy").newInstance();
                } else if(platformCode.equals("DuoKu")) {
                    platform = (Platform) Class.forName("platform.PlatformDuoKu").newInstance();
                } else if(platformCode.equals("EGame")) {
                    platform = (Platform) Class.forName("platform.PlatformEGame").newInstance();
                } else if(platformCode.equals("KuWo")) {
                    platform = (Platform) Class.forName("platform.PlatformKuWo").newInstance();
                } else if(platformCode.equals("Lenovo")) {
                    platform = (Platform) Class.forName("platform.PlatformLenovo").newInstance();
                } else if(platformCode.equals("MMIAP")) {
                    platform = (Platform) Class.forName("platform.PlatformMMIAP").newInstance();
                } else if(platformCode.equals("MuZhiWan")) {
                    platform = (Platform) Class.forName("platform.PlatformMuZhiWan").newInstance();
                } else if(platformCode.equals("OPPO")) {
                    platform = (Platform) Class.forName("platform.PlatformOPPO").newInstance();
                } else if(platformCode.equals("Sina")) {
                    platform = (Platform) Class.forName("platform.PlatformSina").newInstance();
                } else if(platformCode.equals("SoGou")) {
                    platform = (Platform) Class.forName("platform.PlatformSoGou").newInstance();
                } else if(platformCode.equals("Tencent")) {
                    platform = (Platform) Class.forName("platform.PlatformTencent").newInstance();
                } else if(platformCode.equals("UC")) {
                    platform = (Platform) Class.forName("platform.PlatformUC").newInstance();
                } else if(platformCode.equals("ViVo")) {
                    platform = (Platform) Class.forName("platform.PlatformViVo").newInstance();
                } else if(platformCode.equals("WanDouJia")) {
                    platform = (Platform) Class.forName("platform.PlatformWanDouJia").newInstance();
                } else if(platformCode.equals("XiaoMi")) {
                    platform = (Platform) Class.forName("platform.PlatformXiaoMi").newInstance();
                } else if(platformCode.equals("Google")) {
                    platform = (Platform) Class.forName("platform.PlatformGoogle").newInstance();
                } else if(platformCode.equals("Facebook")) {
                    platform = (Platform) Class.forName("platform.PlatformFacebook").newInstance();
                } else if(platformCode.equals("TencentMSDK")) {
                    platform = (Platform) Class.forName("platform.PlatformTencentMSDK").newInstance();
                } else {
                    platform = new Platform();
                }
                // Caching after the chain gives each code exactly one instance, so later calls
                // return it without reflection.
                platforms.put(platformCode, platform);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed load is also cached as a plain Platform, so it is not retried and its
                // stack trace prints once per code.
                platform = new Platform();
                platforms.put(platformCode, platform);
            }
        }
        return platform;
    }

    /**
     * Each lifecycle method calls the same hook on every cached platform. HashMap iteration order
     * is unspecified, so platforms get an event in no fixed order. With nothing cached, the
     * methods do nothing.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Map.Entry<String, Platform> entry : platforms.entrySet()) {
            entry.getValue().activityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes the same Activity to every platform cached so far; a platform cached later never gets
     * this create call.
     */
    public static void onCreate(Activity act) {
        for (Map.Entry<String, Platform> entry : platforms.entrySet()) {
            entry.getValue().create(act);
        }
    }

    public static void onDestroy() {
        for (Map.Entry<String, Platform> entry : platforms.entrySet()) {
            entry.getValue().destroy();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (Map.Entry<String, Platform> entry : platforms.entrySet()) {
            entry.getValue().newIntent(intent);
        }
    }

    public static void onPause() {
        for (Map.Entry<String, Platform> entry : platforms.entrySet()) {
            entry.getValue().pause();
        }
    }

    public static void onResume() {
        for (Map.Entry<String, Platform> entry : platforms.entrySet()) {
            entry.getValue().resume();
        }
    }

    public static void onStart() {
        for (Map.Entry<String, Platform> entry : platforms.entrySet()) {
            entry.getValue().start();
        }
    }

    public static void onStop() {
        for (Map.Entry<String, Platform> entry : platforms.entrySet()) {
            entry.getValue().stop();
        }
    }
}
