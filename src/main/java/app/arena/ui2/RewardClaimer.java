/*
 * Callback for the join request sent from ArenaMatchPage. On code 9815 it marks the entry at
 * groupIndex done whatever the status. On success it also queues up to two messages built from
 * weddingState's px and py; on failure it shows msg.message in an error dialog. Errors and other
 * codes are ignored.
 */
package app.arena.ui2;

import app.config.NameResolver;
import app.dialog.GameDialog;
import app.request.queue.RequestQueue;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.session2.Point2;

//  处理请求返回结果的回调
public final class RewardClaimer extends BaseHandler {

    /**
     * Starts as the current screen; ArenaMatchPage overwrites it before sending the request.
     */
    public WeddingPreviewScreen game = (WeddingPreviewScreen)RewardClaimer.currentScreen;
    //  请求对应的编号
    public int groupIndex;

    @Override
    public final void onResponse(Response msg) {
        switch (msg.code) {
            case 9815: {
                if (msg.status == 0) {
                    game.host.weddingManager.markRingDone(groupIndex);
                    //  有奖励数据时逐条提示
                    if (game.host.weddingManager.weddingState != null) {
                        Point2 p = game.host.weddingManager.weddingState;
                        RequestQueue queue = new RequestQueue();
                        ObjectList req = new ObjectList();
                        // Each positive amount becomes one message: text 22003 or 22077 with
                        // placeholder0 replaced by the number. Example: px 50 and py 0 queue one
                        // message containing 50; if both are zero, no queue is started.
                        if (p.px > 0) {
                            req.add(NameResolver.nameOf(22003).replace(game.host.placeholder0, Text.valueOf(p.px)));
                        }
                        if (p.py > 0) {
                            req.add(NameResolver.nameOf(22077).replace(game.host.placeholder0, Text.valueOf(p.py)));
                        }
                        if (req.size() > 0) queue.start(req);
                    }
                } else {
                    //  失败时同样更新，并显示错误信息
                    game.host.weddingManager.markRingDone(groupIndex);
                    new GameDialog().showWithListener(game.host.texts.strings.errorTitle, msg.message, 3, null);
                }
                break;
            }
        }
    }

    @Override
    public final void onError(int dt) {

    }
}
