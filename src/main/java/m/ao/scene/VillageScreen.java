/*
 * Renders one FightRecord as a cell of the ladder screen's scrolling list and turns taps on it
 * into ladder actions. bind attaches a layout and a listener, and newCell copies the layout for
 * each further cell with the same listener. setItem stores the record, and onShow fills the
 * avatar, name, index, result and challenge state from it. On pointer release, runTasks passes the
 * record to the listener when the challenge element was hit, and opens a player tip with a
 * view-report action when the avatar area was hit.
 */
package m.ao.scene;

import app.config.image.ImageRef;
import engine.Actor;
import app.sprite.SlotPanel;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ladder.data.FightRecord;
import app.ladder.data.LadderTexts;
import app.model3.PlayerInfo;
import app.ui.menu2.TipPopup;
import app.res.loader.ResourceLoader;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageScreen extends TileCell {

    /**
     * Only the template cell built by VillageMainScreen gets a view; cells from newCell leave it
     * null, which update allows for.
     */
    public UiCache view;
    public LayoutNode scene;
    public TextureElement ladderTitle;
    /**
     * Set by setItem; onShow and runTasks dereference it, so a cell needs an item before it is
     * shown or tapped.
     */
    public FightRecord entry;
    /**
     * Shared by all cells made from one template; the ladder screen passes a mode 1
     * VillageActionCallback.
     */
    public Listener listener;

    @Override
    public final Widget findChild(Text textKey, boolean recursive) {
        return Group.findChildAt(this, textKey, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (view != null) {
            view.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action a) {
        Widget.addTask(this, a);
    }

    @Override
    public final void addChild(Widget v, Action a) {
        Group.addChild(this, v, a);
    }

    @Override
    public final void draw(Canvas2 cx) {
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        // The size is written back each frame from screenX and screenY, which bind took from the
        // layout.
        scene.width2 = (short) screenX;
        scene.height2 = (short) screenY;
        scene.alpha = Canvas2.blend(opacity, pointerState);

        // Resource 22 is used for the selected cell and 21 for all others.
        if (selected) {
            scene.resourceId = 22;
        } else {
            scene.resourceId = 21;
        }
        scene.draw(cx);
    }

    @Override
    public final void onLayout(Canvas2 cx, int dx, int dy) {
    }

    @Override
    public final void setItem(Actor item) {
        entry = (FightRecord) item;
    }

    public final void bind(LayoutNode scene, Listener listener) {
        this.scene = scene;
        this.scene.resourceId = 21;
        this.scene.hasPendingTasks();
        this.listener = listener;

        // Element 9 holds the avatar image and also serves as the tap area for the player tip.
        ladderTitle = (TextureElement) this.scene.findById(9);
        // The cell takes its size from the layout.
        screenX = this.scene.width2;
        screenY = this.scene.height2;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        int clickId = scene.renderFrame();

        // Both the button check and the tip check run only on the frame the pointer is released.
        if (Input.isReleased(134217728)) {
            switch (clickId) {
                // Element 87 is the challenge button, which onShow shows only for a lost record
                // whose revenged value is 0.
                case 87:
                    if (listener != null) {
                        listener.onComplete(entry);
                    }
                    break;
                default:
                    break;
            }

            Rect bounds = scene.computeRect(9);
            int pointerX = Input.getX();
            int pointerY = Input.getY();

            // This check does not depend on the click id, so a release inside the avatar rectangle
            // opens the tip whatever element renderFrame reported.
            if (SlotPanel.contains(bounds.x, bounds.y,
                    bounds.width, bounds.height,
                    pointerX, pointerY)) {
                TipPopup tip = new TipPopup();

                // The cell's list sits inside the ladder screen
                VillageActionCallback callback = new VillageActionCallback();
                // container.container must be the VillageMainScreen; a cell placed anywhere else
                // fails this cast.
                callback.configure((VillageMainScreen) container.container, 2);

                Text actionText = game.texts.common.viewReportText;
                // Mode 2 takes its record from the ladder list's current selection.
                tip.pending.put(actionText, callback);

                PlayerInfo info = new PlayerInfo();
                // The tip shows the opponent from entry, with cityId as the user id and wave
                // turned into text as the server id.
                info.userId = entry.cityId;
                info.userName = entry.fuName;
                info.avatar = entry.fuAvatar;
                info.serverId = Text.valueOf(entry.wave);

                Rect frame = scene.computeRect(9);
                ObjectList buttons = new ObjectList();
                buttons.add(tip.okText);
                buttons.add(tip.shareText);

                tip.showAtWithButtons(info, frame.x, frame.y,
                        frame.width, frame.height, 8, buttons);
            }
        }

        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget v, Action a) {
        Group.removeChild(this, v, a);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final Actor getItem() {
        return entry;
    }

    @Override
    public final TileCell newCell() {
        // Each new cell gets its own copy of the layout but the same listener, so every challenge
        // tap reaches one callback.
        LayoutNode childScene = scene.createCopy();
        VillageScreen cell = new VillageScreen();
        cell.bind(childScene, listener);
        return cell;
    }

    @Override
    public final void onHide() {
        ready = false;
    }

    @Override
    public final void onShow() {
        ready = true;
        scene.resourceId = 21;
        scene.hasPendingTasks();
        // The current image is passed to the fetch, and its result replaces the avatar.
        ImageRef loader = game.imageCache.fetch(entry.fuAvatar, ladderTitle.image);
        ladderTitle.image = loader.getImage();

        TiledImageLayer nameTile = (TiledImageLayer) scene.findById(11);
        nameTile.image = entry.fuName;

        TiledImageLayer levelTile = (TiledImageLayer) scene.findById(30);
        // Element 30 shows entry.index as text.
        levelTile.image = Text.valueOf(entry.index);

        TiledImageLayer resultTile = (TiledImageLayer) scene.findById(12);
        // The result sprite is chosen by win alone.
        if (entry.win) {
            resultTile.image = ResourceLoader.loadSprite(150362);
        } else {
            resultTile.image = ResourceLoader.loadSprite(150363);
        }

        TiledImageLayer statusTile = (TiledImageLayer) scene.findById(10);
        GroupElement challengeButton = (GroupElement) scene.findById(87);

        // A win hides both the challenge button and the status. For a loss, revenged 0 shows the
        // button and 1 to 3 each show one status text; any other value leaves both elements as
        // they were before.
        if (entry.win) {
            challengeButton.visible = false;
            statusTile.visible = false;
        } else {
            switch (entry.revenged) {
                case 0:
                    challengeButton.visible = true;
                    statusTile.visible = false;
                    break;
                case 1:
                    challengeButton.visible = false;
                    statusTile.visible = true;
                    statusTile.image = LadderTexts.getText(241551);
                    break;
                case 2:
                    challengeButton.visible = false;
                    statusTile.visible = true;
                    statusTile.image = LadderTexts.getText(241552);
                    break;
                case 3:
                    challengeButton.visible = false;
                    statusTile.visible = true;
                    statusTile.image = LadderTexts.getText(241553);
                    break;
                default:
                    break;
            }
        }
    }
}
