/*
 * Tile cell for one guild shop reward. onShow picks a layout variant by the kind of reward: a pet
 * or a gem gets a preview widget as a child, a numeric type gets a pak effect, and any other type
 * gets a resource icon. It then sets the buy tip according to sold-out state and shows the extra
 * value. draw starts the numeric effect once its pak has loaded, and runTasks passes a tap on
 * element 6 to the shared callback along with the reward.
 */
package app.ui.guild;

import engine.Actor;
import app.guild.ItemNames;
import app.guild.Reward;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.dialog.TileCell;
import game.gem.Gem;

public final class ResourceRewardScreen extends TileCell {
    public UiCache scene;
    public LayoutNode view;
    // The row size, taken from the layout when it is bound; draw gives it back to the layout.
    public int cellWidth;
    public int cellHeight;
    public Reward reward;
    /**
     * Given onComplete with the reward when element 6 is tapped; newCell passes it on, so every
     * copied cell reports to the same listener.
     */
    public Listener callback;
    /**
     * Set once draw has started the numeric effect, so the setup is not repeated on later draws.
     */
    public boolean rewardClaimed;
    public Text text = new Text();
    /**
     * The pet or gem preview child currently added by onShow, or null.
     */
    private Widget previewSlot;

    public void bind(LayoutNode layout, Listener listener) {
        this.view = layout;
        // A starting resource id; onShow replaces it with 32, 33, 34 or 35 depending on the
        // reward.
        this.view.resourceId = 31;
        this.view.hasPendingTasks();
        this.cellWidth = this.view.width2;
        this.cellHeight = this.view.height2;
        this.callback = listener;
    }

    @Override
    public Widget findChild(Text key, boolean isNumeric) {
        return Group.findChildAt(this, key, isNumeric);
    }

    @Override
    public Rect findById(int n) {
        return null;
    }

    @Override
    public void update() {
        if (this.scene != null) {
            this.scene.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public void draw(Canvas2 g) {
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        this.view.width2 = (short) this.cellWidth;
        this.view.height2 = (short) this.cellHeight;
        this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // Waits until the effect pak for the reward type has loaded, then resets its frame, scales
        // it, shows it and records that this is done.
        if (this.reward.isNumericType() && !this.rewardClaimed) {
            NestedEffectLayer effectLayer = (NestedEffectLayer) this.view.findById(7);
            if (effectLayer.effect.stage.isLoaded()) {
                effectLayer.effect.setFrame(0, 0);
                effectLayer.effect.scaleX = 5000;
                effectLayer.effect.scaleY = effectLayer.effect.scaleX;
                effectLayer.visible = true;
                this.rewardClaimed = true;
            }
        }
        this.view.draw(g);
        Group.drawChildren(this, g);
    }

    /**
     * Draws nothing when laid out this way.
     */
    @Override
    public void onLayout(Canvas2 p1, int p2, int p3) {
    }

    @Override
    public void setItem(Actor item) {
        this.reward = (Reward) item;
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // renderFrame is called on every tick; its result is compared with 6 only when
        // Input.isTapped reports a tap.
        int renderFrame = this.view.renderFrame();
        if (Input.isTapped()) {
            switch (renderFrame) {
                case 6:
                    if (this.callback != null) {
                        this.callback.onComplete(this.reward);
                        break;
                    }
                    break;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public boolean isTappable() {
        // Always tappable, even when the reward is sold out.
        return true;
    }

    @Override
    public Actor getItem() {
        return this.reward;
    }

    @Override
    public TileCell newCell() {
        LayoutNode copy = this.view.createCopy();
        ResourceRewardScreen fresh = new ResourceRewardScreen();
        fresh.bind(copy, this.callback);
        return fresh;
    }

    @Override
    public void onHide() {
    }

    /**
     * Each call removes the slot child added by the previous call before adding a new one.
     */
    @Override
    public void onShow() {
        TiledImageLayer iconLayer;
        if (this.previewSlot != null) {
            Group.removeChild(this, this.previewSlot, null);
            this.previewSlot = null;
        }
        // A pet is checked first, then a gem, then a numeric type; only the last case falls back
        // to the resource icon.
        if (this.reward.hasPet()) {
            this.view.resourceId = 34;
            Rect bounds = this.view.computeRect(9);
            Pet p = new Pet();
            // petText must hold a decimal integer; Integer.parseInt throws NumberFormatException
            // otherwise.
            p.template = this.host.petData.petSlots.getPetById(Integer.parseInt(this.reward.petText.value));
            p.setStarLevel(this.reward.petLevel);
            p.setLevel(1);
            ItemDetailScreen slot = new ItemDetailScreen();
            slot.open();
            slot.setItem(p);
            Group.addChild(this, slot, null);
            this.previewSlot = slot;
            // Rect 9 is computed after resourceId changes, so the preview's bounds come from the
            // pet variant of the layout.
            Widget.setBounds(slot, bounds.x, bounds.y, bounds.width, bounds.height);
            iconLayer = (TiledImageLayer) this.view.findById(8);
            iconLayer.image = this.host.nameTable.nameOf(Integer.parseInt(this.reward.petText.value));
        } else if (this.reward.hasGem()) {
            this.view.resourceId = 35;
            Rect bounds = this.view.computeRect(9);
            Gem g = new Gem();
            // The preview gem is always level 1 and is identified only by its id.
            g.level = 1;
            g.gemId = Integer.parseInt(this.reward.gemText.value);
            ItemSlotScreen slot2 = new ItemSlotScreen();
            // initPanel binds the layout before setItem; the preview's first draw sees id and
            // level differing from its cache of 0 and runs its onShow.
            slot2.initPanel();
            slot2.setItem(g);
            Group.addChild(this, slot2, null);
            this.previewSlot = slot2;
            Widget.setBounds(slot2, bounds.x, bounds.y, bounds.width, bounds.height);
            iconLayer = (TiledImageLayer) this.view.findById(8);
            iconLayer.image = this.host.nameTable.nameOf(Integer.parseInt(this.reward.gemText.value));
        } else {
            if (this.reward.isNumericType()) {
                this.view.resourceId = 33;
                ((NestedEffectLayer) this.view.findById(7)).effect = this.host.pakCache.getPakByName(this.reward.type, null);
            } else {
                this.view.resourceId = 32;
                SpriteElement icon = (SpriteElement) this.view.findById(4);
                icon.visible = true;
                // Frame list 25 holds the resource icons; each matched type picks a fixed index,
                // and a type that matches no key gets index 7.
                ObjectList res2 = this.view.owner.getFrames(25);
                Text key = new Text();
                // The type is lowercased once and then compared with each key in turn.
                Text normalizedType = this.reward.type.toLowerCase();
                // pick the resource icon by reward type
                key.value = "gold";
                if (key.matches(normalizedType)) {
                    icon.image = (Response) res2.get(0);
                } else {
                    key.value = "reputation";
                    if (key.matches(normalizedType)) {
                        icon.image = (Response) res2.get(4);
                    } else {
                        key.value = "mana";
                        if (key.matches(normalizedType)) {
                            icon.image = (Response) res2.get(5);
                        } else {
                            key.value = "monball";
                            if (key.matches(normalizedType)) {
                                icon.image = (Response) res2.get(3);
                            } else {
                                key.value = "diamond";
                                if (key.matches(normalizedType)) {
                                    icon.image = (Response) res2.get(2);
                                } else {
                                    key.value = "food";
                                    if (key.matches(normalizedType)) {
                                        icon.image = (Response) res2.get(1);
                                    } else {
                                        key.value = "yueli";
                                        if (key.matches(normalizedType)) {
                                            icon.image = (Response) res2.get(6);
                                        } else {
                                            icon.image = (Response) res2.get(7);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ((TiledImageLayer) this.view.findById(8)).image = this.reward.describe();
        }
        // The tip starts as the join tip with states enabled; extraFlag chooses which sold-out
        // check can replace it with the blocked tip.
        GroupElement tipGroup = (GroupElement) this.view.findById(6);
        tipGroup.hasStates = true;
        tipGroup.imageRef = this.host.texts.strings.joinTip;
        if (!this.reward.extraFlag) {
            if (this.host.guild.myGuildShop.isSoldOut(this.reward)) {
                tipGroup.hasStates = false;
                tipGroup.imageRef = this.host.texts.strings.blockedTip;
            }
        } else if (this.host.guild.myGuildShop.isSpecialSoldOut(this.reward)) {
            tipGroup.hasStates = false;
            tipGroup.imageRef = this.host.texts.strings.blockedTip;
        }
        ((TiledImageLayer) this.view.findById(19)).image = ItemNames.lookup(212514).replace(this.host.placeholder0, Text.valueOf(this.reward.extra));
    }
}
