/*
 * Calls an optional third-party SDK only through reflection, so the code neither compiles nor
 * links against it. If the class or a method is absent, or a call fails, the exception is printed
 * and nothing else happens.
 */
package app.sdk;

import android.app.Application;
import android.content.Context;

import engine.BaseRenderer;
import app.mathutil.Text;
import java.lang.reflect.Method;

public final class ForumSdkBridge extends BaseRenderer {

    public static void initSdk(Application app, String appId) {
        try {
            Class<?> sdkClass = Class.forName("com.baidu.tiebasdk.TiebaSDK");
            Method initMethod = sdkClass.getMethod("init", Application.class);
            Method setAppIdMethod = sdkClass.getMethod("setFrom", String.class);

            // Both methods are static, so the receiver passed to invoke is ignored. init runs
            // before setFrom.
            initMethod.invoke(sdkClass, app);
            setAppIdMethod.invoke(sdkClass, appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openForumBar(Text forumName) {
        try {
            Class<?> sdkClass = Class.forName("com.baidu.tiebasdk.TiebaSDK");
            Method openMethod = sdkClass.getMethod("openBar", Context.class, String.class);
            // A null forumName throws inside the try and is printed by the same handler.
            openMethod.invoke(sdkClass, getContext(), forumName.value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
