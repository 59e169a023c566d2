/*
 * Renders one PetSlot as a grid cell. attach binds a layout and caches the default colors of
 * layers 6 and 8, and setItem assigns the slot. onShow fills the layout from the slot's pet
 * template or from the festive cost. draw positions the layout each frame, refreshes it through
 * onShow when the slot's availability changes, and swaps between selected and unselected resource
 * ids. newCell gives each new cell its own copy of the template layout.
 */
package app.pet.scene;

import app.reward.RewardLookup;
import app.dialog.TileCell;
import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.config.GameState;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PetPanelState extends TileCell {
    public UiCache sprite;
    public LayoutNode widget;
    public PetSlot slot;
    /**
     * Availability last applied by onShow; draw compares it with slot.available, so a slot marked
     * unavailable after a purchase is rebuilt on the next frame.
     */
    public boolean ready6;
    public NestedEffectLayer gauge;
    /**
     * Default colors read in attach from layers 6 and 8, restored when the pet's level does not
     * exceed the player's.
     */
    private int limitColor;
    private int levelColor;

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        // Only the prototype cell built by VillagePetScene has a sprite cache; cells from newCell
        // leave it null.
        if (this.sprite != null) {
            this.sprite.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action onComplete) {
        Group.addChild(this, child, onComplete);
    }

    @Override
    public void removeChild(Widget child, Action onComplete) {
        Group.removeChild(this, child, onComplete);
    }

    @Override
    public void draw(Canvas2 canvas) {
        // Position and size are copied into short fields every frame, so values outside the short
        // range are truncated.
        this.widget.posX = (short) Widget.originX(this);
        this.widget.posY = (short) Widget.originY(this);
        this.widget.width2 = (short) this.screenX;
        this.widget.height2 = (short) this.screenY;
        this.widget.alpha = Canvas2.blend(this.opacity, this.pointerState);
        if (this.ready6 != this.slot.available) {
            onShow();
        }

        switch (this.slot.kind) {
            case 0: {
                // show the pet preview once its effect has finished loading
                if (!this.gauge.visible) {
                    // Once the effect is loaded it is fitted into rect 9 and shown; the visible
                    // flag keeps this from repeating.
                    if (this.gauge.effect.stage.isLoaded()) {
                        Rect rect = this.widget.computeRect(9);
                        GameState.adjustCamera(this.gauge, rect, 3);
                        this.gauge.visible = true;
                    }
                }
                // Resource 17 marks the selected pet cell and 16 the plain one; festive cells use
                // 23 and 22.
                if (this.selected) {
                    this.widget.resourceId = 17;
                } else {
                    this.widget.resourceId = 16;
                }
                break;
            }
            case 4: {
                if (this.selected) {
                    this.widget.resourceId = 23;
                } else {
                    this.widget.resourceId = 22;
                }
                TiledImageLayer img = (TiledImageLayer) this.widget.findById(12);
                GameState sGlobals = this.game;
                Text format = RewardLookup.getItem(33155);
                int current = sGlobals.clock.now();
                // The countdown is only rewritten while the month card is active, and t is clamped
                // so an expired card shows zero instead of a negative time.
                if (sGlobals.monthCard.isActive()) {
                    int t = sGlobals.monthCard.endTime - current;
                    if (t < 0) {
                        t = 0;
                    }
                    Text value = Text.formatTime(t, 1, 3);
                    img.image = format.replace(sGlobals.placeholder0, value);
                }
                break;
            }
            default: {
                break;
            }
        }
        this.widget.draw(canvas);
    }

    @Override
    public void onLayout(Canvas2 canvas, int x, int y) {
    }

    @Override
    public void setItem(Actor content) {
        this.slot = (PetSlot) content;
    }

    public void attach(LayoutNode widget) {
        this.widget = widget;
        this.widget.resourceId = 16;
        // attach must run before draw or onShow, both of which dereference widget and gauge.
        this.gauge = (NestedEffectLayer) widget.findById(9);
        this.limitColor = ((TiledImageLayer) widget.findById(6)).originX;
        this.levelColor = ((TiledImageLayer) widget.findById(8)).originX;
        this.widget.hasPendingTasks();
        this.screenX = this.widget.width2;
        this.screenY = this.widget.height2;
    }

    @Override
    public void runTasks() {
        this.widget.renderFrame();
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public Actor getItem() {
        return this.slot;
    }

    @Override
    public TileCell newCell() {
        // Each cell gets its own LayoutNode copy, so cells do not share one layout.
        LayoutNode copy = this.widget.createCopy();
        PetPanelState cell = new PetPanelState();
        cell.attach(copy);
        return (TileCell) cell;
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
        // Records the availability being shown, so draw does not call onShow again until it
        // changes.
        this.ready6 = this.slot.available;
        GameState sGlobals = this.game;
        switch (this.slot.kind) {
            case 0: {
                this.widget.resourceId = 16;
                // The effect is fetched by template id and kept hidden until draw sees it loaded.
                this.gauge.effect = sGlobals.pakCache.getPakById(this.slot.pet.template.id, null);
                this.gauge.visible = false;
                TiledImageLayer nameLayer = (TiledImageLayer) this.widget.findById(4);
                int imgRid = this.slot.pet.template.id;
                nameLayer.image = sGlobals.nameTable.nameOf(imgRid);
                int breedId = this.slot.pet.template.rank;
                // The name color is chosen from the template's rank.
                nameLayer.originX = sGlobals.mapView.getColor(breedId);
                TextLayer label = (TextLayer) this.widget.findById(13);
                // Layers 13 and 10 both show rank minus 1, and layer 7 shows code minus 101; code
                // 105, for example, shows 4.
                Text c = Text.valueOf(this.slot.pet.template.rank - 1);
                label.setShiftedText(c, '0');
                label = (TextLayer) this.widget.findById(7);
                int code = this.slot.pet.template.code;
                c = Text.valueOf(code - 101);
                label.setShiftedText(c, '0');
                label = (TextLayer) this.widget.findById(10);
                int r = this.slot.pet.template.rank;
                c = Text.valueOf(r - 1);
                label.setShiftedText(c, '0');

                // Layer 11 is visible only while the slot is available.
                this.widget.findById(11).visible = this.slot.available;
                TiledImageLayer limitLabel = (TiledImageLayer) this.widget.findById(6);
                // Layers 6 and 8 both show the template level. A level above the player's gets the
                // fixed color -65536, so level 12 against player level 10 switches color, while
                // player level 12 keeps the cached one.
                int recLv = this.slot.pet.template.level;
                limitLabel.image = Text.valueOf(recLv);
                int limit = sGlobals.player.getLevel();
                if (recLv > limit) {
                    limitLabel.originX = -65536;
                } else {
                    limitLabel.originX = this.limitColor;
                }
                TiledImageLayer levelLabel = (TiledImageLayer) this.widget.findById(8);
                int level = this.slot.pet.template.level;
                levelLabel.image = Text.valueOf(level);
                limit = sGlobals.player.getLevel();
                if (level > limit) {
                    levelLabel.originX = -65536;
                } else {
                    levelLabel.originX = this.levelColor;
                }
                break;
            }
            case 4: {
                this.widget.resourceId = 22;
                TiledImageLayer countLabel = (TiledImageLayer) this.widget.findById(1);
                Text format = RewardLookup.getItem(33154);
                // Festive cells show the pending pet cost inside text 33154.
                Text c = Text.valueOf(sGlobals.pendingPet.cost);
                countLabel.image = format.replace(sGlobals.placeholder0, c);
                break;
            }
            default: {
                break;
            }
        }
    }
}
