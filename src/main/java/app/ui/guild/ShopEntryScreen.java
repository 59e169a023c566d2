/*
 * Grid cell for one guild shop Reward, used as the template cell in both GuildShopScreen grids.
 * init binds the layout and the buy listener, newCell copies the layout and passes on the same
 * listener, and setItem stores the reward. onShow builds the content for that reward: a layout
 * variant and preview chosen by reward kind, the buy button state and the price label. runTasks
 * forwards a tap on the buy element to the listener, and draw starts the effect preview of
 * numeric-type rewards once it has loaded.
 */
package app.ui.guild;

import app.dialog.TileCell;
import app.guild.ItemNames;
import app.guild.Reward;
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
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.gem.Gem;
import engine.Actor;

public final class ShopEntryScreen extends TileCell {
    public UiCache window;
    public LayoutNode screenState;
    public Reward shopEntry;
    public Listener callback;
    /**
     * Set once the numeric-type preview effect has been reset and made visible, so draw does this
     * only once.
     */
    public boolean introPlayed;
    public Text textBuffer = new Text();

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (this.window != null) {
            this.window.clear();
        }

        Group.updateChildren(this);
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
    public final void draw(Canvas2 canvas) {
        this.screenState.posX = (short) Widget.originX(this);
        this.screenState.posY = (short) Widget.originY(this);
        this.screenState.width2 = (short) this.screenX;
        this.screenState.height2 = (short) this.screenY;
        this.screenState.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // Until the stage is loaded, nothing changes and the next draw tries again.
        if (this.shopEntry.isNumericType() && !this.introPlayed) {
            NestedEffectLayer effectLayer = (NestedEffectLayer) this.screenState.findById(7);
            if (effectLayer.effect.stage.isLoaded()) {
                effectLayer.effect.setFrame(0, 0);
                effectLayer.effect.scaleX = 5000;
                effectLayer.effect.scaleY = effectLayer.effect.scaleX;
                effectLayer.visible = true;
                this.introPlayed = true;
            }
        }

        this.screenState.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int centerX, int centerY) {
    }

    @Override
    public final void setItem(Actor item) {
        this.shopEntry = (Reward) item;
    }

    /**
     * The cell size comes from the layout, and onShow later replaces resourceId according to the
     * reward kind.
     */
    public final void init(LayoutNode node, Listener listener) {
        this.screenState = node;
        this.screenState.resourceId = 26;
        this.screenState.hasPendingTasks();
        this.screenX = this.screenState.width2;
        this.screenY = this.screenState.height2;
        this.callback = listener;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        int pressedId = this.screenState.renderFrame();
        // Only a tap while element 6, the buy button set up in onShow, is pressed reaches the
        // listener. For grid cells that listener is ShopBuyCallback in mode 1, which runs its own
        // checks.
        if (Input.isTapped()) {
            switch (pressedId) {
                case 6:
                    if (this.callback != null) {
                        this.callback.onComplete(this.shopEntry);
                    }
                    break;
                default:
                    break;
            }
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

    @Override
    public final boolean isTappable() {
        return true;
    }

    @Override
    public final Actor getItem() {
        return this.shopEntry;
    }

    @Override
    public final TileCell newCell() {
        LayoutNode copy = this.screenState.createCopy();
        ShopEntryScreen cell = new ShopEntryScreen();
        cell.init(copy, this.callback);
        return cell;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // For pet rewards, petText holds a number that is parsed for both the template lookup and
        // the name. A non-numeric petText throws NumberFormatException.
        if (this.shopEntry.hasPet()) {
            this.screenState.resourceId = 29;
            Rect bounds = this.screenState.computeRect(9);
            Pet pet = new Pet();
            int templateId = Integer.parseInt(this.shopEntry.petText.value);
            pet.template = game.petData.petSlots.getPetById(templateId);
            // The preview pet uses the reward's star level at level 1 and is drawn by an
            // ItemDetailScreen child inside rect 9.
            pet.setStarLevel(this.shopEntry.petLevel);
            pet.setLevel(1);
            ItemDetailScreen detail = new ItemDetailScreen();
            detail.open();
            detail.setItem(pet);
            Group.addChild(this, detail, null);
            Widget.setBounds(detail, bounds.x, bounds.y, bounds.width, bounds.height);
            TiledImageLayer nameLayer = (TiledImageLayer) this.screenState.findById(8);
            int nameId = Integer.parseInt(this.shopEntry.petText.value);
            nameLayer.image = game.nameTable.nameOf(nameId);
        } else if (this.shopEntry.hasGem()) {
            this.screenState.resourceId = 30;
            Rect bounds = this.screenState.computeRect(9);
            Gem gem = new Gem();
            gem.level = 1;
            gem.gemId = Integer.parseInt(this.shopEntry.gemText.value);
            ItemSlotScreen gemCell = new ItemSlotScreen();
            gemCell.initPanel();
            gemCell.setItem(gem);
            Group.addChild(this, gemCell, null);
            Widget.setBounds(gemCell, bounds.x, bounds.y, bounds.width, bounds.height);
            TiledImageLayer nameLayer = (TiledImageLayer) this.screenState.findById(8);
            int nameId = Integer.parseInt(this.shopEntry.gemText.value);
            nameLayer.image = game.nameTable.nameOf(nameId);
        } else {
            // Numeric types load an effect named by the type, and draw shows it once it has
            // loaded.
            if (this.shopEntry.isNumericType()) {
                this.screenState.resourceId = 28;
                ((NestedEffectLayer) this.screenState.findById(7)).effect = game.pakCache.getPakByName(this.shopEntry.type, null);
            } else {
                this.screenState.resourceId = 27;
                SpriteElement icon = (SpriteElement) this.screenState.findById(4);
                icon.visible = true;
                // Icons come from frame set 25 of the layout owner. The type is lowercased first,
                // so Gold picks frame 0, and any type not listed falls back to frame 7.
                ObjectList icons = this.screenState.owner.getFrames(25);
                Text key = new Text();
                Text type = this.shopEntry.type.toLowerCase();
                // Pick the currency icon that matches the reward type.
                key.value = "gold";
                if (key.matches(type)) {
                    icon.image = (Response) icons.get(0);
                } else {
                    key.value = "reputation";
                    if (key.matches(type)) {
                        icon.image = (Response) icons.get(4);
                    } else {
                        key.value = "mana";
                        if (key.matches(type)) {
                            icon.image = (Response) icons.get(5);
                        } else {
                            key.value = "monball";
                            if (key.matches(type)) {
                                icon.image = (Response) icons.get(3);
                            } else {
                                key.value = "diamond";
                                if (key.matches(type)) {
                                    icon.image = (Response) icons.get(2);
                                } else {
                                    key.value = "food";
                                    if (key.matches(type)) {
                                        icon.image = (Response) icons.get(1);
                                    } else {
                                        key.value = "yueli";
                                        if (key.matches(type)) {
                                            icon.image = (Response) icons.get(6);
                                        } else {
                                            icon.image = (Response) icons.get(7);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            ((TiledImageLayer) this.screenState.findById(8)).image = this.shopEntry.describe();
        }

        // The button starts enabled. Regular entries check isSoldOut and extraFlag entries check
        // isSpecialSoldOut; a sold-out entry gets the sold-out image and loses its states.
        GroupElement buyButton = (GroupElement) this.screenState.findById(6);
        buyButton.hasStates = true;
        buyButton.imageRef = game.texts.labels.buyEnabledImage;
        if (!this.shopEntry.extraFlag) {
            if (game.guild.myGuildShop.isSoldOut(this.shopEntry)) {
                buyButton.hasStates = false;
                buyButton.imageRef = game.texts.labels.soldOutImage;
            }
        } else if (game.guild.myGuildShop.isSpecialSoldOut(this.shopEntry)) {
            buyButton.hasStates = false;
            buyButton.imageRef = game.texts.labels.soldOutImage;
        }

        // The price shown is the reward's extra value, the same number ShopBuyCallback compares
        // against the guild shop points.
        Text priceFormat = ItemNames.lookup(212514);
        Text priceText = Text.valueOf(this.shopEntry.extra);
        Text label = priceFormat.replace(game.placeholder0, priceText);
        ((TiledImageLayer) this.screenState.findById(19)).image = label;
    }
}
