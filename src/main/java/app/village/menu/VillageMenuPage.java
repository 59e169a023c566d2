/*
 * Runs the chat channel menu. draw renders the layout at the widget's position and alpha. runTasks
 * reads which element the layout reports, plays a sound, sets the channel and closes the menu. A
 * press outside the menu's own bounds also closes it, whether or not a button was hit.
 */
package app.village.menu;

import app.dialog.DialogManager;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.village.ui2.VillageChatScene;

/**
 * Menu with three buttons that set the chat's channel (game.chatState.channel: 0 cross-server,
 * 1 world, 2 guild) and close the menu.
 */
public final class VillageMenuPage extends Group {
    public LayoutNode page;
    public VillageChatScene villagePage;
    public UiCache resources;

    public VillageMenuPage() {
        this.villagePage = (VillageChatScene)none;
        this.resources = game.createUiCache();
    }

    /**
     * Closes the menu through DialogManager.show with no transition action.
     */
    private void exitToMap() {
        DialogManager.show(this, (Action)null);
    }

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        this.resources.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.page.posX = (short)Widget.originX(this);
        this.page.posY = (short)Widget.originY(this);
        this.page.alpha = Canvas2.blend(opacity, pointerState);
        this.page.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        switch(this.page.renderFrame()) {
            // Results 4, 31 and 19 set channels 0, 1 and 2 respectively.
            case 4:
                game.sound.play(0);
                game.chatState.channel = 0;
                this.exitToMap();
                break;
            case 19:
                // The guild channel needs getLevel() above 0. Otherwise the menu still closes,
                // with no sound and the channel unchanged.
                if(game.player.getLevel() > 0) {
                    game.sound.play(0);
                    game.chatState.channel = 2;
                }

                this.exitToMap();
                break;
            case 31:
                game.sound.play(0);
                game.chatState.channel = 1;
                this.exitToMap();
                break;
            default:
                break;
        }
        // A press outside the menu closes it
        if(Input.isPressed(134217728) && !Input.isInside((short)Widget.originX(this), (short)Widget.originY(this), screenX, screenY)) {
            this.exitToMap();
        }

        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
