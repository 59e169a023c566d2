/*
 * Login result sent to the renderer as state 70, holding the user id, login type and mode with
 * their defaults set at construction.
 */
package platform.sdk;

import engine.BaseRenderer;
import app.mathutil.Text;

public final class LoginEvent extends BaseRenderer
{
    public Text userId;
    public Text defaultValue;
    public int loginType;
    public int mode;
    
    public LoginEvent() {
        defaultValue = new Text("sdsfdffsd");
        loginType = 0;
        mode = 1;
    }
}
