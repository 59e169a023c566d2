/*
 * A list cell for one MentorShipRecord as the current player sees it: when the player is the
 * record's apprentice it shows the mentor, otherwise it shows the apprentice. onShow fills the
 * avatar, the name and two config texts chosen by that role and the record's status. A click on
 * avatar element 84 opens a TipPopup for the same person. The cell uses frame resource 89
 * throughout. newCell binds a copy of the frame for more rows, and VillageCpPage builds the
 * prototype from layout screen 148.
 */
package app.village.page2;

import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mentor.ConfigLookup;
import app.mentor.MentorShipRecord;
import app.model3.PlayerInfo;
import engine.Actor;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.ui.menu2.TipPopup;

public final class MentorInfoPage extends TileCell {

    // true while the cell is in view (onShow until onHide)
    public boolean shown;
    /**
     * Set only on the prototype; cells made by newCell leave it null, which update checks.
     */
    public UiCache scene;
    public LayoutNode frame;

    public MentorShipRecord mentor;

    public MentorInfoPage() {
    }

    @Override
    public Widget findChild(Text name, boolean includeDescendants) {
        return Group.findChildAt(this, name, includeDescendants);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        if (scene != null) {
            scene.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public void draw(Canvas2 canvas) {
        frame.posX = (short) Widget.originX(this);
        frame.posY = (short) Widget.originY(this);
        // The size comes from screenX and screenY, which bindFrame takes from the layout root.
        frame.width2 = (short) screenX;
        frame.height2 = (short) screenY;
        frame.alpha = Canvas2.blend(opacity, pointerState);

        frame.draw(canvas);
    }

    @Override
    public void onLayout(Canvas2 canvas, int parentX, int parentY) {

    }

    @Override
    public void setItem(Actor item) {
        mentor = (MentorShipRecord) item;
    }

    public void bindFrame(LayoutNode ui) {
        this.frame = ui;
        this.frame.resourceId = 89;
        LayoutNode root = ui;
        root.hasPendingTasks();
        screenX = root.width2;
        screenY = root.height2;
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);

        // The clicked element id drives the switch, and any id other than 84 is ignored.
        int clickedId = frame.renderFrame();

        switch(clickedId) {
            case 84: {
                // when the current player is the apprentice, show the mentor instead
                boolean card = MathUtil.equal(game.visit.player.userId, this.mentor.apprentice.userId);
                PlayerInfo player = new PlayerInfo();
                // Example: if the current player's id equals the apprentice's id, the popup
                // describes the mentor; otherwise it describes the apprentice. The numeric server
                // id is turned into Text for PlayerInfo.
                if (card) {
                    player.userId = this.mentor.mentor.userId;
                    player.userName = this.mentor.mentor.userName;
                    player.avatar = this.mentor.mentor.avatar;
                    player.serverId = Text.valueOf(this.mentor.mentor.serverId);
                } else {
                    player.userId = this.mentor.apprentice.userId;
                    player.userName = this.mentor.apprentice.userName;
                    player.avatar = this.mentor.apprentice.avatar;
                    player.serverId = Text.valueOf(this.mentor.apprentice.serverId);
                }

                Rect rect = frame.computeRect(84);
                TipPopup tip = new TipPopup();

                // The popup is anchored to element 84's rect with argument 4.
                tip.showAt(player, rect.x, rect.y, rect.width, rect.height, 4);

                break;
            }
        }

        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action removalTask) {
        Group.removeChild(this, child, removalTask);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public Actor getItem() {
        return mentor;
    }

    @Override
    public TileCell newCell() {
        LayoutNode rootEl = frame.createCopy();
        MentorInfoPage cell = new MentorInfoPage();
        cell.bindFrame(rootEl);

        return cell;
    }

    @Override
    public void onHide() {
        shown = false;
    }

    @Override
    public void onShow() {
        shown = true;

        this.frame.resourceId = 89;
        LayoutNode root = this.frame;

        root.hasPendingTasks();
        // The role test is the same as in runTasks, so the popup and the row name the same person.
        boolean card = MathUtil.equal(game.visit.player.userId, mentor.apprentice.userId);
        TextureElement ivAvatar = ((TextureElement) (this.frame.findById(84)));

        Text ava = card ? mentor.mentor.avatar : mentor.apprentice.avatar;
        ivAvatar.image = game.loadAvatar(ava);
        TiledImageLayer tvPlayerName = ((TiledImageLayer) (this.frame.findById(85)));

        if (card) {
            tvPlayerName.image = mentor.mentor.userName;
        } else {
            tvPlayerName.image = mentor.apprentice.userName;
        }
        TiledImageLayer tvDate = ((TiledImageLayer) (this.frame.findById(86)));

        // The date element takes config item 367740 when the player is the apprentice and 367746
        // otherwise.
        if (card) {
            tvDate.image = ConfigLookup.getConfigItem(367740);
        } else {
            tvDate.image = ConfigLookup.getConfigItem(367746);
        }

        TiledImageLayer tvStatus = ((TiledImageLayer) (this.frame.findById(48)));

        // The player's own record as apprentice gets an empty status text. For other records,
        // status 1 picks item 367757 and any other status picks 367738; for example, status 0
        // shows 367738.
        if (card) {
            tvStatus.image = new Text("");
        } else {
            if (mentor.status == 1) {
                tvStatus.image = ConfigLookup.getConfigItem(367757);
            } else {
                tvStatus.image = ConfigLookup.getConfigItem(367738);
            }
        }
    }
}
