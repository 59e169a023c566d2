/*
 * Popup cell that shows a title and a description for one sky item, picked by the integer in its
 * HeatList item, and draws them through a layout panel. The item must be set before setPanel,
 * because setPanel ends by calling onShow, which reads it; newCell and SkyScene both keep that
 * order. Each draw copies the widget's position, size and blended opacity into the panel. runTasks
 * acts when panel.renderFrame returns 2: it plays a sound and passes the item to the callback.
 */
package app.cyterex.menu;

import engine.Actor;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.dragon.data.TextLookup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class SkyDetailScreen extends TileCell {
    /**
     * Cleared on each update when non-null; SkyScene assigns it when it builds the popup.
     */
    public UiCache uiManager;
    public LayoutNode panel;
    /**
     * Its value, from 0 to 4, selects the texts in onShow, and the callback receives this same
     * object.
     */
    public HeatList shopMessage;
    /**
     * May be null; runTasks checks it before calling.
     */
    public Listener callback;

    @Override  public Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override  public Rect findById(int id) { return null; }

    @Override  public void addChild(Widget child, Action key) {
        Group.addChild(this, child, key);
    }

    @Override  public void removeChild(Widget child, Action key) {
        Group.removeChild(this, child, key);
    }

    @Override  public void onLayout(Canvas2 g, int s, int t) { }

    @Override  public void onShow() {
        // Elements 26, 1 and 2 are cast to fixed types, so the panel must come from a view whose
        // elements have those types.
        TiledImageLayer titleLabel = (TiledImageLayer) this.panel.findById(26);
        TiledImageLayer descriptionLabel = (TiledImageLayer) this.panel.findById(1);
        GroupElement button = (GroupElement) this.panel.findById(2);
        Text title;
        Text description;
        // Values 0 to 4 each select a title and description pair; any other value leaves both
        // labels as loaded.
        switch (this.shopMessage.value) {
            case 0:
                title = TextLookup.getText(494050);
                titleLabel.image = title;
                description = TextLookup.getText(494055);
                descriptionLabel.image = description;
                // Only index 0 hides the button; the other cases leave its visibility unchanged.
                button.visible = false;
                break;
            case 1:
                title = TextLookup.getText(494051);
                titleLabel.image = title;
                description = TextLookup.getText(494056);
                descriptionLabel.image = description;
                break;

            case 2:
                title = TextLookup.getText(494052);
                titleLabel.image = title;
                description = TextLookup.getText(494057);
                descriptionLabel.image = description;
                break;

            case 3:
                title = TextLookup.getText(494053);
                titleLabel.image = title;
                description = TextLookup.getText(494058);
                descriptionLabel.image = description;
                break;

            case 4:
                title = TextLookup.getText(494054);
                titleLabel.image = title;
                description = TextLookup.getText(494059);
                descriptionLabel.image = description;
        }

    }

    @Override  public void onHide() { }

    @Override  public void setItem(Actor item) {
        this.shopMessage = (HeatList) item;
    }

    @Override  public Actor getItem() {
        return this.shopMessage;
    }

    @Override  public boolean isTappable() { return false; }

    public void setPanel(LayoutNode element) {
        this.panel = element;
        this.panel.resourceId = 2;
        this.panel.hasPendingTasks();
        // The cell takes the panel's size so that it matches the loaded view; onShow then fills
        // the labels, so shopMessage must already be set.
        this.width = this.panel.width2;
        this.height = this.panel.height2;
        this.onShow();
    }

    @Override public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void runTasks() {
        // A result of 2 is the only one acted on; with no callback, only the sound plays.
        switch (this.panel.renderFrame()) {
            case 2:
                game.sound.play(0);
                if (this.callback != null) {
                    this.callback.onComplete(this.shopMessage);
                }
        }
    }

    @Override
    public void update() {
        if (this.uiManager != null) {
            this.uiManager.clear();
        }

        Group.updateChildren(this);
    }

    @Override
    public void draw(Canvas2 g) {
        // Panel geometry is rewritten from the widget on every draw, so setBounds calls such as
        // SkyScene's take effect on the next frame; all values are narrowed to short.
        this.panel.posX = (short) Widget.originX(this);
        this.panel.posY = (short) Widget.originY(this);
        this.panel.width2 = (short) this.width;
        this.panel.height2 = (short) this.height;
        this.panel.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.panel.draw(g);
    }

    @Override public TileCell newCell() {
        // The new cell gets a copy of the panel and the same item, and setItem comes before
        // setPanel so that onShow sees the item.
        LayoutNode panelCopy = this.panel.createCopy();
        SkyDetailScreen cell = new SkyDetailScreen();
        cell.setItem(this.shopMessage);
        cell.setPanel(panelCopy);
        return cell;
    }
}
