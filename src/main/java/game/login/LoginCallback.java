package game.login;

import engine.Actor;
import app.ui.Listener;
import app.mathutil.Text;

// Listener for LoginScreen dialogs and account link results
public final class LoginCallback extends Listener {

    public LoginScreen screen;

    // Which result this listener handles
    public int state;

    public final void init(LoginScreen screen, int state){
        this.screen = screen;
        this.state = state;
    }

    @Override
    public final void onComplete(Actor result) {
        // States 1 and 2 carry an account id and lead to a type 0 link, 5 leads to a type 1 link,
        // and 6 returns to idle. Other states change nothing.
        switch(this.state){
            case 1:
            case 2:
                // Store the returned account id, then link (type 0)
                this.screen.userId = (Text) result;
                this.screen.height = 19;
                break;
            case 5:
                // Link (type 1)
                this.screen.height = 20;
                break;
            case 6:
                // Back to idle
                this.screen.height = 0;
                break;
            default:
        }

    }
}
