/*
 * Renders one player row in the city panel's lists, bound to a PlayerInfo through setItem and
 * drawn through its own layout node from screen 23. draw pushes the widget's position, size and
 * alpha into the layout. It rebinds through onShow whenever the bound player's userId differs from
 * the one last shown, and it refreshes the avatar image on every frame. The mode given to initMode
 * decides whether the status line shows the time since last login or a distance. newCell copies
 * both the layout and the mode for each further row.
 */
package app.ui.city;

import engine.Actor;
import app.config.GameState;
import app.config.NameResolver;
import app.config.image.ImageRef;
import app.dialog.TileCell;
import geo.location.LocationConfig;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BuildingSprite extends TileCell {
    /**
     * This cell's own UI cache, which update clears; cells made by newCell never set it and keep
     * it null.
     */
    public UiCache d;
    public LayoutNode layout;
    public PlayerInfo f;
    public int g;
    public TextureElement h;
    /**
     * Holds the userId last bound by onShow, or -1 once an empty cell was shown; draw compares it
     * to the bound player to decide when to rebind.
     */
    public int i;

    /**
     * Copies the layout's size into screenX and screenY right after binding, so the cell has a
     * size before anything is drawn.
     */
    private void attach(LayoutNode node, int mode) {
        this.layout = node;
        this.g = mode;
        this.layout.resourceId = 9;
        this.layout.hasPendingTasks();
        screenX = this.layout.width2;
        screenY = this.layout.height2;
    }

    @Override
    public final Widget findChild(Text text, boolean z) {
        return Group.findChildAt(this, text, z);
    }

    @Override
    public final Rect findById(int i) {
        return null;
    }

    @Override
    public final void update() {
        if (this.d != null) {
            this.d.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget c, Action a) {
        Group.addChild(this, c, a);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.layout.posX = (short) Widget.originX(this);
        this.layout.posY = (short) Widget.originY(this);
        this.layout.width2 = (short) screenX;
        this.layout.height2 = (short) screenY;
        this.layout.alpha = Canvas2.blend(pointerState, opacity);
        if (this.f != null) {
            // A recycled cell that now holds another player rebinds here, before the avatar fetch
            // below uses the texture element that onShow looked up.
            if (this.f.userId != this.i) {
                onShow();
            }
            // The element's current image is passed along with the avatar key, and the returned
            // reference replaces it on every frame.
            ImageRef image = this.game.imageCache.fetch(this.f.avatar, this.h.image);
            this.h.image = image.getImage();
        } else if (-1 != this.i) {
            onShow();
        }
        this.layout.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int i, int i2) {
    }

    @Override
    public final void setItem(Actor a) {
        this.f = (PlayerInfo) a;
    }

    @Override
    public final void runTasks() {
        this.layout.renderFrame();
    }

    /**
     * Runs once on a template cell: it loads screen 23 into a fresh cache and binds that view, and
     * newCell copies carry the same mode.
     */
    public final void initMode(int mode) {
        this.d = this.game.createUiCache();
        this.d.loadScreen(23, -1);
        attach(this.d.createView(23), mode);
    }

    @Override
    public final void removeChild(Widget c, Action a) {
        Group.removeChild(this, c, a);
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
        return this.f;
    }

    @Override
    public final TileCell newCell() {
        LayoutNode copy = this.layout.createCopy();
        BuildingSprite buildingSprite = new BuildingSprite();
        buildingSprite.attach(copy, this.g);
        return buildingSprite;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        if (this.f != null) {
            this.i = this.f.userId;
            if (this.f.sex == 2) {
                this.layout.resourceId = 9;
            } else {
                this.layout.resourceId = 10;
            }
            TiledImageLayer tiledImageLayer = (TiledImageLayer) this.layout.findById(18);
            this.h = (TextureElement) this.layout.findById(19);
            TextLayer textLayer = (TextLayer) this.layout.findById(5);
            TiledImageLayer tiledImageLayer2 = (TiledImageLayer) this.layout.findById(7);
            // Mode 0, used by the friend list, shows the age of the last login; mode 1, used by
            // the nearby and result lists, shows a distance; other modes leave the line unchanged.
            switch (this.g) {
                case 0:
                    {
                        GameState gameState = GameState.getInstance();
                        // Whole days since the last login
                        int days = (gameState.clock.now() - this.f.lastLogin) / 86400;
                        // Integer division truncates, so 2.9 days counts as 2 and still shows the
                        // player's status text; from 3 whole days on, a template with a count is
                        // shown.
                        if (days < 3) {
                            tiledImageLayer2.image = this.f.statusText();
                            break;
                        }
                        // The count shown is one less than the whole days, so 5 elapsed days put 4
                        // into the template.
                        days--;
                        Text template = NameResolver.nameOf(22048);
                        Text count = Text.valueOf(days);
                        tiledImageLayer2.image = template.replace(gameState.placeholder0, count);
                        break;
                    }
                case 1:
                    // The value from distanceMeters, from the local player to the bound player, is
                    // shown with "m" appended: 120 becomes "120m".
                    tiledImageLayer2.image = Text.valueOf(LocationConfig.distanceMeters(this.game.player.location.latitude, this.game.player.location.longitude, this.f.location.latitude, this.f.location.longitude)).append("m");
                    break;
                default:
                    break;
            }
            tiledImageLayer.image = this.f.userName;
            textLayer.size = -1;
            textLayer.setShiftedText(Text.valueOf(this.f.attributes.get(9)), '0');
        } else {
            // With no player bound, resource 13 is shown; the null entry that ends CityScene's
            // friend list is drawn this way.
            this.i = -1;
            this.layout.resourceId = 13;
        }
    }
}
