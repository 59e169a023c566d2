/*
 * Shows one PendingAction as a list cell drawn from a LayoutNode. setMapState must supply the
 * layout before draw or onShow, and newCell gives each new cell its own copy of it. On show, the
 * cell composes the result text and measures it with a TextPager set up from the layout's element
 * 5. It then grows its height to fit, and draw passes that height back to the layout.
 */
package app.battle3;

import app.config.GameState;
import app.config.NameResolver;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mathutil.ObjectList;
import engine.Actor;
import app.reader.TextPager;
import app.res.loader.ResourceLoader;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ReportScene extends TileCell {

    public UiCache content;
    public PendingAction pending;
    public LayoutNode mapState;

    @Override
    public final void draw(Canvas2 canvas) {
        // The layout is placed at the widget origin with the cell's screen size, which onShow may
        // have enlarged.
        this.mapState.posX = (short) Widget.originX(this);
        this.mapState.posY = (short) Widget.originY(this);
        this.mapState.width2 = (short) this.screenX;
        this.mapState.height2 = (short) this.screenY;
        this.mapState.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.mapState.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
    }

    @Override
    public final void setItem(Actor a) {
        this.pending = (PendingAction) a;
    }

    /**
     * Adopts conf as this cell's layout, sets its resourceId to 2 and takes its size as the cell's
     * screen size.
     */
    public final void setMapState(LayoutNode conf) {
        this.mapState = conf;
        this.mapState.resourceId = 2;
        this.mapState.hasPendingTasks();
        this.screenX = this.mapState.width2;
        this.screenY = this.mapState.height2;
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final void update() {
        // The content cache is optional and is cleared only when present.
        UiCache cb = this.content;
        if (cb != null) cb.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void removeChild(Widget child, Action a) {
        Group.removeChild(this, child, a);
    }

    /**
     * Cells ignore taps.
     */
    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.pending;
    }

    @Override
    public final TileCell newCell() {
        // Each cell gets its own copy of the layout, since onShow rewrites its height and element
        // 5's text for each entry.
        LayoutNode mc = this.mapState.createCopy();
        ReportScene slot = new ReportScene();
        slot.setMapState(mc);
        return slot;
    }

    @Override
    public final void onShow() {
        this.mapState.resourceId = 2;
        this.mapState.hasPendingTasks();

        AnimatedLayer panel = (AnimatedLayer) this.mapState.findById(5);
        Rect viewport = this.mapState.computeRect(5);

        // Without a pending entry, the layout keeps its previous text and size.
        if (this.pending != null) {
            Text title = ResourceLoader.loadSprite(150367);
            // The title's placeholder becomes the entry's number, for example "3" for the third
            // result.
            Text finalText = title.replace(game.placeholder0, Text.valueOf(this.pending.count));

            ResultData result = this.pending.action;
            {
                Text key1 = NameResolver.nameOf(22063);
                Text key2 = NameResolver.nameOf(22122);
                Text key3 = NameResolver.nameOf(22044);
                Text key4 = NameResolver.nameOf(22100);

                // The first colour-tagged segment always lists exp and money, even when they are
                // zero.
                Text line = new Text().append("`c06a411").append(key2).append(" +").append(result.exp).append(" ").append(key3).append(" +").append(result.money);

                // The extra bonus is added only when positive; yueLi starts a new line in another colour.
                if (result.extraBonus > 0) line = line.append(" ").append(key4).append(" +").append(result.extraBonus);

                if (result.yueLi > 0) line = line.append("| ").append("`cf76f09").append(key1).append(" +").append(result.yueLi);

                if (result.bonuses != null) {
                    int size = result.bonuses.map.size();

                    // Each key in the map is a numeric id, looked up through NameResolver to get
                    // its name; a key that is not a number throws NumberFormatException.
                    if (size > 0) {
                        // Bonus entries begin a further line, each key shown by name followed by +
                        // and its value.
                        line = line.append("| ").append("`c0606c9");
                        ObjectList keys = result.bonuses.keys();

                        for (int i = 0; i < size; i++) {
                            Text key = (Text) keys.get(i);
                            Text value = (Text) result.bonuses.get(key.value);
                            GameState state = GameState.getInstance();
                            key = NameResolver.nameOf(Integer.parseInt(key.value));
                            line = line.append(key).append("+").append(value).append(" ");
                        }
                    }
                }

                finalText = finalText.append(line);
            }

            boolean hasRate = false;

            if (result.extraPercent > 0) {
                hasRate = true;
            } else if (result.bonusPercent > 0) {
                hasRate = true;
            }

            // A line break is added only when at least one of the two rates is positive.
            if (hasRate) finalText = finalText.append("|");

            // Each rate is followed by a percent sign, so extraPercent 20 yields its label and
            // then "20%".
            if (result.extraPercent > 0) finalText = finalText.append(ResourceLoader.loadSprite(150368)).append(result.extraPercent).append("%");

            if (result.bonusPercent > 0) finalText = finalText.append(ResourceLoader.loadSprite(150369)).append(result.bonusPercent).append("%");

            // The pager is set to the cell size and to element 5's speed, frame, direction and
            // spacing settings, then lays out the text to obtain viewHeight.
            TextPager reader = new TextPager();
            reader.setSize(this.screenX, this.screenY);
            reader.setOptions(panel.speed, 0, 0, panel.frameWidth, panel.frameHeight, panel.frameCount, panel.direction, panel.lineSpacing);
            reader.layoutText(finalText);
            reader.updateViewHeight();

            // The new height is the text height plus the layout's height outside element 5. With
            // height2 120, a viewport 40 high and text 90 high, the cell becomes 170.
            this.screenY = reader.viewHeight + (this.mapState.height2 - viewport.height);
            this.mapState.height2 = (short) this.screenY;
            // Element 5 receives the composed text as its name.
            panel.name = finalText;
        }
    }

    @Override
    public final void onHide() {
    }
}
