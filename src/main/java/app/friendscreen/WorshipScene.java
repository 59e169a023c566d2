/*
 * One tile in the list of worship options, bound to a WorshipInfo through setItem. onShow writes
 * the option's luck, reputation, cost and label into layout elements 25, 24, 23 and 22. draw
 * places the icon frame for the option's level once the icon atlas has loaded. runTasks renders
 * the layout and passes the bound info to the listener when element 22 is hit, and newCell builds
 * each further tile from a copy of this layout with the same listener.
 */
package app.friendscreen;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.friend2.WorshipStrings;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class WorshipScene extends TileCell {
    public LayoutNode scene;
    public Listener listener;
    /**
     * Null until setItem runs; onShow, draw and runTasks use it, so it must be bound first.
     */
    public WorshipInfo info;

    /**
     * Cleared in update only when it is not null.
     */
    public UiCache resources;
    public NestedEffectLayer bgSprite;
    /**
     * These two values go into the cost element's originX, chosen by which cost the option shows.
     */
    public int titleColor;
    public int costColor;

    @Override
    public void onHide() {
        ready = false;
    }

    @Override
    public void onShow() {
        ready = true;
        // Hidden so the next draw picks the icon frame for this option's level.
        bgSprite.visible = false;
        Text buf = Text.valueOf(info.luck);
        TiledImageLayer gold = (TiledImageLayer) scene.findById(25);
        gold.image = WorshipStrings.getWorshipText(587295);
        gold.image = gold.image.replace(host.placeholder0, buf);
        buf = Text.valueOf(info.reputation);
        TiledImageLayer food = (TiledImageLayer) scene.findById(24);
        food.image = WorshipStrings.getWorshipText(587294);
        food.image = food.image.replace(host.placeholder0, buf);

        // Gold cost takes precedence when both costs are set. When both are 0 the cost element
        // keeps whatever text it last had.
        TiledImageLayer cost = (TiledImageLayer) scene.findById(23);
        if (info.goldCost > 0) {
            buf = WorshipStrings.getWorshipText(587282);
            Text amount = Text.valueOf(info.goldCost);
            cost.image = buf.replace(host.placeholder0, amount);
            cost.originX = titleColor;
        } else if (info.staminaCost > 0) {
            buf = WorshipStrings.getWorshipText(587296);
            Text amount = Text.valueOf(info.staminaCost);
            cost.image = buf.replace(host.placeholder0, amount);
            cost.originX = costColor;
        }

        GroupElement avatar = (GroupElement) scene.findById(22);
        avatar.imageRef = info.label;
        avatar.offsetXA = -1;
    }

    public void init(LayoutNode layout2State, Listener listener) {
        scene = layout2State;
        this.listener = listener;
        // The layout's resourceId is set to 20 here.
        scene.resourceId = 20;
        scene.hasPendingTasks();
        bgSprite = (NestedEffectLayer) scene.findById(26);
        titleColor = 0xff10a87b;
        costColor = 0xff1361aa;

        Text bgResPath = new Text("juanzengicon");
        // The icon atlas is looked up by name; it stays hidden until draw has set its frame.
        bgSprite.effect = host.pakCache.getPakByName(bgResPath, null);
        bgSprite.visible = false;

        this.scene.hasPendingTasks();
        // The tile size is taken from the layout's size after the layout pass.
        screenX = scene.width2;
        screenY = scene.height2;
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public void setItem(Actor item) {
        info = (WorshipInfo) item;
    }

    @Override
    public Actor getItem() {
        return info;
    }

    @Override
    public void runTasks() {
        // renderFrame returns the id of the element hit this frame, and only 22 triggers the
        // listener.
        int hit = scene.renderFrame();
        if (hit == 22) {
            host.sound.play(0);
            if (listener != null) {
                listener.onComplete(info);
            }
        }
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void queueTask(Action delta) {
        Widget.addTask(this, delta);
    }

    @Override
    public void onLayout(Canvas2 g, int widthHint, int heightHint) {

    }

    @Override
    public void removeChild(Widget child, Action delta) {
        Group.removeChild(this, child, delta);
    }

    @Override
    public void draw(Canvas2 g) {
        // Positions and size are cast to short, so values outside the short range wrap around.
        scene.posX = (short)Widget.originX(this);
        scene.posY = (short)Widget.originY(this);
        scene.width2 = (short)screenX;
        scene.height2 = (short)screenY;
        scene.alpha = Canvas2.blend(opacity, pointerState);
        // Frame selection and placement happen on the first draw after the atlas finishes
        // loading and after each show. Hiding the sprite again forces a redraw setup.
        if (!bgSprite.visible) {
            if (bgSprite.effect.stage.isLoaded()) {
                // The atlas frame index is the option's level, so level 0 shows frame 0.
                bgSprite.effect.setFrame(info.level, 0);
                Rect iconRect = scene.computeRect(26);
                GameState.adjustCamera(bgSprite, iconRect, 3);
                bgSprite.visible = true;
            }
        }
        scene.draw(g);
    }

    @Override
    public void addChild(Widget child, Action delta) {
        Group.addChild(this, child, delta);
    }

    @Override
    public Rect findById(int id) {
        // This tile exposes no element rects by id.
        return null;
    }

    @Override
    public Widget findChild(Text name, boolean recurse) {
        return Group.findChildAt(this, name, recurse);
    }

    @Override
    public void update() {
        if (resources != null) {
            resources.clear();
        }
        // Child updates always run, whether or not there is a cache to clear.
        Group.updateChildren(this);
    }
    @Override
    public TileCell newCell() {
        // Each new cell gets its own layout copy, so the texts onShow writes stay in that cell.
        LayoutNode solution = scene.createCopy();
        WorshipScene zengri = new WorshipScene();
        zengri.init(solution, listener);
        return zengri;
    }
}
