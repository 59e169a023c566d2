package platform;

import android.app.Activity;
import android.content.Intent;

/**
 * The plain platform with no channel SDK. PlatformManager uses it for an empty channel code and
 * for a channel whose Platform<Code> class cannot be loaded; each channel class extends it and
 * overrides the hooks its SDK needs. Here the lifecycle hooks do nothing, init is always over,
 * back is left to the game, and login succeeds at once with a fixed local user.
 */
public class Platform {
    /** Called once from HLApplication after the channel is chosen. */
    public void startApp() {
    }

    public void create(Activity activity) {
    }

    public void start() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void newIntent(Intent intent) {
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns true when the platform shows its own exit prompt and will answer through listener;
     * the plain platform has none, so the game handles back itself.
     */
    public boolean back(BackListener listener) {
        return false;
    }

    public boolean isInitOver() {
        return true;
    }

    /**
     * Reports a successful login with the same fixed user id as PlatformBase.login.
     */
    public void login(LogListener listener) {
        User user = new User();
        user.uId = "OOXX";
        user.uName = user.uId;
        listener.loginSucess(user);
    }

    public void logout() {
    }

    public void enterGame(String partyName) {
    }

    public void updateLoginInfo(String partyName, String loginMode) {
    }

    public void enterPlatform() {
    }

    public void enterBBS() {
    }

    /** The plain platform has no store, so a payment is never made. */
    public void pay(String order) {
    }
}
