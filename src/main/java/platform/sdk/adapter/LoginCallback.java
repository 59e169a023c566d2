/*
 * Receives the channel SDK's login results and passes them to the renderer: state 70 on success,
 * 71 on failure, 73 on logout. When isNot360Channel is true, success sends a LoginEvent of login
 * type 2 and failure sends null; otherwise both send the raw user id as a Text. Success also marks
 * the owning adapter as logged in, which isLoggedIn then reports.
 */
package platform.sdk.adapter;

import app.mathutil.Text;
import platform.LogListener;
import platform.User;
import platform.sdk.LoginEvent;

final class LoginCallback implements LogListener {
	final PlatformAdapter adapter;

	LoginCallback(PlatformAdapter adapter) {
		this.adapter = adapter;
	}

	public final void logOut() {
		PlatformAdapter.renderer.setState(73, null);
		System.out.println("++++++++++++++++++注销");
	}

	public final void loginFailed(User user) {
		if (PlatformChannel.isNot360Channel()) {
			PlatformAdapter.renderer.setState(71, null);
		} else {
			PlatformAdapter.renderer.setState(71, new Text(user.uId));
		}
		System.out.println("++++++++++++++++++登录失败");
	}

	public final void loginSucess(User user) {
		if (PlatformChannel.isNot360Channel()) {
			LoginEvent event = new LoginEvent();
			event.userId = new Text(user.uId);
			event.loginType = 2;
			PlatformAdapter.renderer.setState(70, event);
		} else {
			PlatformAdapter.renderer.setState(70, new Text(user.uId));
		}
		System.out.println("++++++++++++++++++登录成功");
		this.adapter.loggedIn = true;
	}
}
