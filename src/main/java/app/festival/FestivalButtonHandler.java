/*
 * Takes a result from a child screen and, when state is 1, stores it as the festival screen's
 * selected gift; any other state ignores it.
 */
package app.festival;

import engine.Actor;
import app.ui.Listener;

/**
 * 处理节日活动页面的选择回调。
 */
public final class FestivalButtonHandler extends Listener {
    public int state;

    /**
     * Cast from currentView when the handler is built, so a FestivalScreen must be current at that
     * point.
     */
    public FestivalScreen scene = (FestivalScreen) currentView;

    /**
     * 把子页面返回的结果写回节日弹窗状态。
     */
    @Override
    public final void onComplete(Actor next) {
        switch (state) {
            case 1:
                scene.souvenir = (FestivalJob) next;
                final FestivalScreen pl = scene;
                break;

            default:
                break;
        }
    }
}
