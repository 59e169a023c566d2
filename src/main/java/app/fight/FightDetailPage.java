/*
 * A list cell for one enemy. onShow fills the avatar, level, name, power and rating elements from
 * the bound Enemy and picks one of two badges. A tap on element 3 hands the enemy to the
 * controller's setup. VillageFightPage builds one template cell with its own UI cache, and newCell
 * makes copies that share the controller and get their own copy of the layout node. Taps come from
 * the node's renderFrame result, and Group.dispatchInput runs at the end of every runTasks call.
 */
package app.fight;

import app.config.NameResolver;
import app.config.image.ImageRef;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.FillLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.TextureElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.arena.model.Enemy;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class FightDetailPage extends TileCell {

    /**
     * Set only on the template cell. Copies made by newCell leave it null, and update then skips
     * the clear.
     */
    public UiCache timer;
    public LayoutNode state;
    /**
     * Despite its name, this holds the element with id 9 whose image becomes the avatar. Both bind
     * and onShow look it up.
     */
    public TextureElement nameLabel;
    public FillLayer fightBadge;
    public FillLayer stoneBadge;
    public Enemy fightInfo;
    public VillageFightPage controller;

    public FightDetailPage() {
        super();
        // Replaced right after construction, by VillageFightPage for the template and by newCell
        // for copies.
        this.controller = (VillageFightPage)TileCell.pendingPage;
    }

    @Override
    public final Widget findChild(Text text, boolean deep)
    {
        return Group.findChildAt(this, text, deep);
    }

    @Override
    public final Rect findById(int id)
    {
        return null;
    }

    @Override
    public final void update()
    {
        if (timer != null) {
            timer.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action)
    {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas)
    {
        state.posX = (short) Widget.originX(this);
        state.posY = (short) Widget.originY(this);
        state.width2 = (short) screenX;
        state.height2 = (short) screenY;
        state.alpha = Canvas2.blend(opacity, pointerState);
        state.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int width, int height)
    {
    }

    @Override
    public final void setItem(Actor item)
    {
        fightInfo = (Enemy) item;
    }

    public final void bind(LayoutNode node)
    {
        this.state = node;
        this.state.resourceId = 2;
        this.state.hasPendingTasks();
        // Elements are looked up only after resourceId 2 is set and hasPendingTasks is called on
        // the node. onShow keeps the same order.
        nameLabel = (TextureElement) this.state.findById(9);
        fightBadge = (FillLayer) this.state.findById(1);
        stoneBadge = (FillLayer) this.state.findById(4);
        screenX = this.state.width2;
        screenY = this.state.height2;
    }

    @Override
    public final void runTasks()
    {
        Group.layoutChildren(this);
        // id of the element tapped in this frame
        int clickedId = state.renderFrame();
        if (Input.isActive()) {
            switch (clickedId) {
                case 3:
                    // A cell with a null controller ignores the tap. Otherwise setup chooses
                    // between a message, a priced confirmation and a fight2 request.
                    if (controller != null) {
                        controller.setup(fightInfo);
                    }
                    break;
                default:
                    break;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action)
    {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable()
    {
        return false;
    }

    @Override
    public final Actor getItem()
    {
        return fightInfo;
    }

    @Override
    public final TileCell newCell()
    {
        LayoutNode copy = state.createCopy();
        FightDetailPage cell = new FightDetailPage();
        cell.bind(copy);
        cell.controller = controller;
        return cell;
    }

    @Override
    public final void onHide()
    {
        ready = false;
    }

    @Override
    public final void onShow()
    {
        ready = true;
        state.resourceId = 2;
        state.hasPendingTasks();
        nameLabel = (TextureElement) state.findById(9);
        // The avatar is fetched through the host's image cache by the enemy's avatar name, with
        // the element's current image passed along. The element then shows whatever image the
        // returned reference holds.
        ImageRef avatar = host.imageCache.fetch(this.fightInfo.uAvatar, nameLabel.image);
        nameLabel.image = avatar.getImage();
        ((TiledImageLayer) state.findById(7)).image = new Text("Lv.").append(this.fightInfo.level);
        ((TiledImageLayer) state.findById(2)).image = this.fightInfo.uName;
        // An even index shows fightBadge and an odd index shows stoneBadge. For example, index 3
        // shows stoneBadge.
        if (this.fightInfo.index % 2 == 0) {
            fightBadge.visible = true;
            stoneBadge.visible = false;
        } else {
            fightBadge.visible = false;
            stoneBadge.visible = true;
        }
        TiledImageLayer powerLabel = (TiledImageLayer) state.findById(32);
        powerLabel.image = NameResolver.nameOf(22044);
        powerLabel.image = powerLabel.image.append(" ");
        // Example: power 9999 shows 9999. Power 25000 shows 2 followed by the unit text, because
        // integer division drops the remainder, so 19999 shows 1.
        if (this.fightInfo.power < 10000) {
            powerLabel.image = powerLabel.image.append(this.fightInfo.power);
        } else {
            // large values are shown in units of ten thousand
            Text unit = NameResolver.nameOf(22092);
            int tenThousands = this.fightInfo.power / 10000;
            powerLabel.image = powerLabel.image.append(tenThousands);
            powerLabel.image = powerLabel.image.append(unit);
        }
        TiledImageLayer ratingLabel = (TiledImageLayer) state.findById(31);
        ratingLabel.image = NameResolver.nameOf(22076);
        ratingLabel.image = ratingLabel.image.append(" ");
        // Rating is always shown in full, with no unit scaling.
        ratingLabel.image = ratingLabel.image.append(this.fightInfo.rating);
    }
}
