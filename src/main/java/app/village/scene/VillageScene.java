/*
 * Runs the screen where the player picks an entry from a list before entering the treasure map.
 * Action 14 sets coinCount to the selection plus one, takes the first cost in gold when no tickets
 * are left, marks the grid to use dice and closes the screen. Action 15 closes the screen with
 * coinCount set to -1. update then hands a positive coinCount to onFinish as a HeatList value and
 * pops the pakCache layer that the constructor pushed.
 */
package app.village.scene;

import app.anim.FadeAction;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.HeatList;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageScene extends Group {
    public LayoutNode scene;
    public ScrollList script;
    /**
     * When positive, no gold is taken on entry; it is read but never changed here.
     */
    public int ticketCount;
    /**
     * Result for onFinish: selection plus one on success, 0 when gold was short, -1 when
     * cancelled.
     */
    public int coinCount;
    public UiCache display;
    public Listener onFinish;

    public VillageScene() {
        GameState ctx = GameState.getInstance();
        ctx.pakCache.pushLayer();
        display = ctx.createUiCache();
    }

    // fades this scene out and closes it
    private void enterMap() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        app.dialog.DialogManager.show(this, fade);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void update() {
        // Only a positive coinCount is reported, so a cancel (-1) or a failed payment (0) calls no
        // listener.
        if (coinCount > 0) {
            if (onFinish != null) {
                HeatList item = new HeatList();
                item.value = coinCount;
                onFinish.onComplete(item);
            }
        }
        display.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        int act = scene.renderFrame();

        switch (act) {
            case 14: {
                HeatList msgItem = new HeatList();
                msgItem.value = script.selectedIndex;
                // Example: the third entry (index 2) gives coinCount 3.
                coinCount = script.selectedIndex + 1;

                if (ticketCount <= 0) {
                    // Example: a first cost of 50 with 40 gold plays the error sound, resets
                    // coinCount to 0 and keeps the screen open.
                    int coins = game.treasure.getFirstCost();
                    if (coins > game.getGold()) {
                        game.sound.play(13);
                        coinCount = 0;
                        Text text = NameResolver.nameOf(22050);
                        MatchScreen d = new MatchScreen();
                        d.castSpell(text, 6, 1, null);
                    } else {
                        game.sound.play(0);
                        // Gold is taken only after the check passes, and before the state change
                        // and the die's flag (the next goto's useDice).
                        game.addGold(0 - coins);
                        game.treasure.addCounter(601);
                        game.treasure.grid.useDice = true;
                        enterMap();
                    }
                } else {
                    game.sound.play(0);
                    // With tickets left, no gold is taken and no counter is added.
                    game.treasure.grid.useDice = true;
                    enterMap();
                }
                break;
            }

            case 15:
                game.sound.play(0);
                // -1 keeps update from calling onFinish.
                coinCount = -1;
                enterMap();
                break;
        }


        Group.dispatchInput(this);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        scene.alpha = Canvas2.blend(opacity, pointerState);
        scene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final Rect findById(int compId) {
        return scene.computeRect(compId);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final Widget findChild(Text text, boolean z) {
        // Always null: children are not searched by name.
        return null;
    }
}
