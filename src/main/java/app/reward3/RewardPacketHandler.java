/*
 * Handles server responses with code 1118 and ignores every other code and every error. From the
 * "reward" array it merges entries that share a description by adding their values. It then builds
 * one line of text from them, updates gift counts for basic rewards and shows a dialog. After that
 * it loads treasure progress from "MyTreasure", adds "changeExp" from "user" as experience, and
 * clears the treasure grid.
 */
package app.reward3;

import app.config.GameState;
import app.dialog.GameDialog;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.stack.ViewStack;
import app.treasure.ResourceCost;
import app.treasure.TreasureNames;

/**
 * 奖励响应处理器。
 *
 * <p>处理代码为 1118 的响应：汇总 "reward" 中的奖励并弹出提示对话框，
 * 同时根据 "MyTreasure" 和 "user" 数据更新宝藏与经验。</p>
 */
public final class RewardPacketHandler extends BaseHandler {
    /**
     * Holds the shared owner; its game is used for gift counts, treasure and experience.
     */
    public TownScene target = (TownScene)RewardPacketHandler.sharedOwner;

    @Override
    public final void onError(int mode) {
    }

    /**
     * 处理服务器返回的数据响应。
     *
     * @param data 服务器返回的响应数据
     */
    @Override
    public final void onResponse(Response data) {
        OwnerHolder response = null;
        switch(data.code) {
            case 1118:
                response = (OwnerHolder)data;
                // One Text serves as every key; its value is reassigned before each has or get
                // call, so each lookup uses the key set just above it.
                Text keys = new Text();
                keys.value = "reward";
                JsonArray array;
                int i;
                int j;
                Text s;
                if (response.owner.has(keys)) {
                    array = response.owner.getArray(keys);
                    if (array != null) {
                        ViewStack items = new ViewStack();
                        JsonArray list = array;
                        // In this loop i holds the count and j the index; the next loop swaps
                        // those roles.
                        i = array.items.size();

                        // 合并描述相同的奖励
                        for(j = 0; j < i; ++j) {
                            s = list.getText(j);
                            // Null or empty entries, and entries that do not split on '|' into
                            // more than one part, are skipped.
                            if (!GameState.isNullOrEmpty(s) && s.split('|').size() > 1) {
                                ResourceCost src = new ResourceCost();
                                src.parse(s);
                                Text description = src.getDescription();
                                // The first entry for a description is stored, and a later one
                                // with the same description adds to it, so values 5 and 3 become
                                // one entry of 8.
                                if (items.contains(description)) {
                                    ResourceCost item = (ResourceCost)items.getViewByKey(description);
                                    int previous = item.value;
                                    item.value = previous + src.value;
                                } else {
                                    items.add(src, description);
                                }
                            }
                        }

                        s = new Text();
                        j = items.views.size();

                        for(i = 0; i < j; ++i) {
                            ResourceCost o = (ResourceCost)items.getView(i);
                            Text name = o.getDescription();
                            // A '|' goes before every third entry after the first, so five entries
                            // give "a+1  b+2  c+3  |d+4  e+5  ".
                            if (i > 0 && i % 3 == 0) {
                                s = s.append("|");
                            }

                            s = s.append(name).append("+").append(o.value).append("  ");
                            // Gift counts change by the merged value, once for each description.
                            if (o.isBasic()) {
                                this.target.game.giftCounter.changeCount(o.getAmount(), o.value);
                            }
                        }

                        Text str = TreasureNames.getNameById(536162);
                        GameDialog showTreasureDialog = new GameDialog();
                        // The dialog shows whenever the reward array is present and not null, even
                        // if no entry passed the checks and the text is empty.
                        showTreasureDialog.showWithListener(str, s, 6, null);
                    }
                }

                keys.value = "MyTreasure";
                if (response.owner.has(keys)) {
                    JsonObject obj = response.owner.getObject(keys);
                    this.target.game.treasure.loadProgress(obj);
                }

                keys.value = "user";
                if (response.owner.has(keys)) {
                    JsonObject user = response.owner.getObject(keys);
                    if (user != null) {
                        keys.value = "changeExp";
                        // Experience is added only when "user" is an object that holds
                        // "changeExp".
                        if (user.has(keys)) {
                            int exp = user.getInt(keys);
                            this.target.game.addExp(exp);
                        }
                    }
                }

                // The current map is cleared on every 1118 response, including ones without reward
                // data.
                this.target.game.treasure.grid = null;
                break;
            default:
        }

    }
}
