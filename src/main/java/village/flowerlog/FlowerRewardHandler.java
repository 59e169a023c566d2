/*
 * Handles the claim action from a flower log row. With type 0 it sends a getFlowerReward request
 * for that row's entry. The 9706 reply goes to a FlowerLogListener bound to the same owner, which
 * shows the reward message. Other type values do nothing.
 */
package village.flowerlog;

import engine.Actor;

import app.config.AppState;
import app.config.GameState;

import app.json.JsonObject;

import app.mathutil.Text;

import app.model3.UserInfo;

import app.ui.Listener;

// 领取送花奖励回调。
public final class FlowerRewardHandler extends Listener {

    public FlowerLogActivity owner;       /* 1. 所属的宿主窗口。*/
    /**
     * Selects the action in onComplete; only 0 is handled.
     */
    public int               type;

    public FlowerRewardHandler() {
        // Overwritten by FlowerLogActivity right after construction.
        owner = (FlowerLogActivity)activeOwner;
    }

    @Override
    public void onComplete(Actor data) {
        switch(type) {
            case 0 :
            {
                // ======== 领取送花奖励 ========
                UserInfo user = (UserInfo)data;

                FlowerLogListener l = new FlowerLogListener();
                l.owner = owner;

                // The entry's userId is sent as the Id of the log to claim.
                int log_id = user.userId;

                GameState state = GameState.getInstance();
                Text module_name = new Text("villagecp");
                Text service_name = new Text("nameCard");
                Text method_name = new Text("getFlowerReward");
                JsonObject params = new JsonObject();
                Text key = new Text("");
                key.value = "Id";
                params.put(key, log_id);
                AppState app_state = AppState.getInstance();
                state.session.send(app_state.baseUrl, module_name, service_name, method_name, 9706, params, true, true, true, l);
            }
            break;
            default:break;
        }
    }
}
