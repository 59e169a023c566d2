/*
 * Tile cell that renders one RewardEntry and passes taps on it to a Listener. onShow picks a
 * layout variant by what the reward holds: a pet or a gem gets an embedded ItemDetailPanel or
 * EffectCardPanel preview, a key starting with a digit gets an effect, and any other key gets a
 * currency icon frame. onShow then marks the claim button as claimed when an equal entry is in the
 * itemsHad log, and fills a count text from extra. runTasks forwards event 6 to the listener on
 * release, and draw starts the digit-key effect once it is loaded.
 */
package app.reward.ui;

import engine.Actor;
import app.dialog.TileCell;
import app.dragon.data.RewardEntry;
import app.dragon.data.DragonData;
import app.dragon.data.TextLookup;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Response;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.gem.Gem;
import app.model2.Pet;

public final class RewardPanel extends TileCell {
    public Listener listener;
    public RewardEntry reward;
    public UiCache canvas;
    public LayoutNode view;
    public Text text = new Text();
    /**
     * Set once the digit-key effect has been started, so draw configures it only once.
     */
    public boolean claimed;
    /**
     * The preview child added by onShow, kept so the next onShow can remove it before adding
     * another.
     */
    private Widget previewSlot;

    @Override
    public final Widget findChild(Text query, boolean recursive) {
        return Group.findChildAt(this, query, recursive);
    }

    @Override
    public final void update() {
        if (canvas != null) {
            canvas.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action position) {
        Group.addChild(this, child, position);
    }

    @Override
    public final void runTasks() {
        // Children are laid out before the view renders its frame. The returned code is examined
        // only when Input.isReleased(134217728) holds, and code 6 passes the reward to the
        // listener if one is set.
        Group.layoutChildren(this);
        int event = this.view.renderFrame();
        if (Input.isReleased(134217728)) {
            switch (event) {
                case 6:
                    if (this.listener != null) {
                        this.listener.onComplete(this.reward);
                        break;
                    }
                    break;
            }
        }
        // Input then goes on to the children, such as the preview cell.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action position) {
        Group.removeChild(this, child, position);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return true;
    }

    @Override
    public final Actor getItem() {
        return this.reward;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void draw(Canvas2 graphics) {
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        this.view.width2 = (short) this.screenX;
        this.view.height2 = (short) this.screenY;
        this.view.alpha = graphics.blend(this.opacity, this.pointerState);
        // The effect that onShow assigned for digit keys is started from frame 0 at scale 10000,
        // on the first frame its resource is loaded. claimed stops it from restarting on later
        // frames.
        if (this.reward.startsWithDigit() && !this.claimed) {
            NestedEffectLayer effectDisplay = (NestedEffectLayer) this.view.findById(7);
            if (effectDisplay.effect.stage.isLoaded()) {
                effectDisplay.effect.setFrame(0, 0);
                effectDisplay.effect.scaleX = 10000;
                effectDisplay.effect.scaleY = effectDisplay.effect.scaleX;
                effectDisplay.visible = true;
                this.claimed = true;
            }
        }
        this.view.draw(graphics);
        // Children, such as the preview cell, are drawn on top of the view.
        Group.drawChildren(this, graphics);
    }

    @Override
    public final void onLayout(Canvas2 graphics, int x, int y) {
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void setItem(Actor item) {
        this.reward = (RewardEntry) item;
    }

    @Override
    public final TileCell newCell() {
        LayoutNode v = this.view.createCopy();
        RewardPanel c = new RewardPanel();
        // The copy shares this panel's listener, so cells made by newCell report to the same
        // listener.
        c.init(v, this.listener);
        return c;
    }

    public final void init(LayoutNode v, Listener listener) {
        this.view = v;
        this.view.resourceId = 31;
        this.view.hasPendingTasks();
        this.screenX = this.view.width2;
        this.screenY = this.view.height2;
        this.listener = listener;
    }

    @Override
    public final void onShow() {
        Rect bounds;
        // Removing the previous preview keeps repeated onShow calls from stacking children.
        if (this.previewSlot != null) {
            Group.removeChild(this, this.previewSlot, null);
        }
        // Checked in the order pet, gem, then key, so an entry holding both a pet and a gem is
        // shown as a pet.
        if (this.reward.hasPet()) {
            this.view.resourceId = 34;
            // The rectangle of element 9 in the chosen variant gives the preview's bounds.
            bounds = this.view.computeRect(9);
            // A display-only Pet is built from the template for the reward's petId, at the
            // reward's star level and level 1. petId.value goes through Integer.parseInt, so a
            // non-numeric id throws NumberFormatException.
            Pet pet = new Pet();
            pet.template = game.petData.petSlots.getPetById(Integer.parseInt(this.reward.petId.value));
            pet.setStarLevel(this.reward.petLevel);
            pet.setLevel(1);
            ItemDetailPanel detail = new ItemDetailPanel();
            // The preview gets its own UiCache on screen 167, so its canvas is set and is cleared
            // by its update.
            detail.canvas = game.createUiCache();
            detail.canvas.loadScreen(167, -1);
            detail.init(detail.canvas.createView(167));
            detail.setItem(pet);
            Group.addChild(this, detail, null);
            this.previewSlot = detail;
            Widget.setBounds(detail, bounds.x, bounds.y, bounds.width, bounds.height);
            TiledImageLayer petImage = (TiledImageLayer) this.view.findById(8);
            petImage.image = game.nameTable.nameOf(Integer.parseInt(this.reward.petId.value));
        } else if (this.reward.hasGem()) {
            this.view.resourceId = 35;
            bounds = this.view.computeRect(9);
            // The preview gem is level 1 with the reward's gem id. Level 1 differs from the card's
            // initial cachedSlot of 0, so the card's first draw builds it.
            Gem gem = new Gem();
            gem.level = 1;
            gem.gemId = Integer.parseInt(this.reward.gemId.value);
            EffectCardPanel card = new EffectCardPanel();
            card.canvas = game.createUiCache();
            card.canvas.loadScreen(167, -1);
            card.init(card.canvas.createView(167));
            card.setItem(gem);
            Group.addChild(this, card, null);
            this.previewSlot = card;
            Widget.setBounds(card, bounds.x, bounds.y, bounds.width, bounds.height);
            TiledImageLayer gemImage = (TiledImageLayer) this.view.findById(8);
            gemImage.image = game.nameTable.nameOf(Integer.parseInt(this.reward.gemId.value));
        } else {
            if (this.reward.startsWithDigit()) {
                // Digit keys name an effect resource that is loaded by name; draw starts it later.
                this.view.resourceId = 33;
                ((NestedEffectLayer) this.view.findById(7)).effect = game.pakCache.getPakByName(this.reward.key, null);
            } else {
                this.view.resourceId = 32;
                Response frame = null;
                SpriteElement icon = (SpriteElement) this.view.findById(4);
                icon.visible = true;
                ObjectList frames = this.view.owner.getFrames(25);
                Text temp = new Text();
                // The key is lowercased before it is compared against the lowercase names below.
                Text key = this.reward.key.toLowerCase();
                // Pick the currency icon frame by reward key
                temp.value = "gold";
                if (temp.matches(key)) {
                    frame = (Response) frames.get(0);
                } else {
                    temp.value = "reputation";
                    if (temp.matches(key)) {
                        frame = (Response) frames.get(4);
                    } else {
                        temp.value = "mana";
                        if (temp.matches(key)) {
                            frame = (Response) frames.get(5);
                        } else {
                            temp.value = "monball";
                            if (temp.matches(key)) {
                                frame = (Response) frames.get(3);
                            } else {
                                temp.value = "diamond";
                                if (temp.matches(key)) {
                                    frame = (Response) frames.get(2);
                                } else {
                                    temp.value = "food";
                                    if (temp.matches(key)) {
                                        frame = (Response) frames.get(1);
                                    } else {
                                        temp.value = "yueli";
                                        if (temp.matches(key)) {
                                            frame = (Response) frames.get(6);
                                        } else {
                                            // Any key not listed above falls back to frame 7.
                                            frame = (Response) frames.get(7);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                icon.image = frame;
            }
            TiledImageLayer description = (TiledImageLayer) this.view.findById(8);
            // Both the digit-key and currency variants show the reward's own description in
            // element 8.
            description.image = this.reward.describe();
        }
        GroupElement progressLayer = (GroupElement) this.view.findById(6);
        // The button starts enabled with the claim label, and is switched below only when a match
        // is found.
        progressLayer.hasStates = true;
        progressLayer.imageRef = game.texts.labels.claimButton;
        // Grey out the button when an equal reward is already in the log
        ObjectList rewardLog = game.dragonData.itemsHad;
        RewardEntry current = this.reward;
        int index = rewardLog.size();
        boolean alreadyClaimed;
        // The log is scanned from its last entry down; an empty log leaves alreadyClaimed false.
        while (true) {
            index--;
            if (index < 0) {
                alreadyClaimed = false;
                break;
            }
            RewardEntry entry = (RewardEntry) rewardLog.get(index);
            boolean same;
            // Entries match when their keys match and then, by the logged entry's kind, their pet
            // ids, gem ids or amounts match. For example, two plain entries with the same key but
            // amounts 100 and 50 do not match.
            if (entry.key.matches(current.key)) {
                if (entry.hasPet()) {
                    same = entry.petId.matches(current.petId);
                } else if (entry.hasGem()) {
                    same = entry.gemId.matches(current.gemId);
                } else {
                    same = entry.amount == current.amount;
                }
            } else {
                same = false;
            }
            if (same) {
                alreadyClaimed = true;
                break;
            }
        }
        if (alreadyClaimed) {
            progressLayer.hasStates = false;
            progressLayer.imageRef = game.texts.labels.claimedButton;
        }
        // Text 494032 is looked up and game.placeholder0 in it is replaced by the extra value, so
        // extra 3 puts "3" there.
        Text countText = TextLookup.getText(494032);
        Text count = Text.valueOf(this.reward.extra);
        Text fullText = countText.replace(game.placeholder0, count);
        ((TiledImageLayer) this.view.findById(19)).image = fullText;
    }
}
