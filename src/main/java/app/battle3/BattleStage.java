/*
 * Runs a stage-selection scene as a two-step machine driven by runTasks. Step 0 loads three
 * background sprite files and waits until each one reports loaded. Step 1 lines the backgrounds up
 * on a SpriteManager map, places one stage sprite per key of the player's extras at anchor points
 * taken from the backgrounds' frames, and scrolls to the current stage. While in step 1, each
 * frame handles press, drag-to-scroll and tap; a tap on a stage sprite stores its numeric id as
 * the player's current stage and switches to scene 7. draw shows nothing until step 0 has run, and
 * findById exposes each stage's on-map rectangle under ids from 1000.
 */
package app.battle3;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Platform2;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.sprite.Margin;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.sprite.SpriteManager;
import game.dungeon.stage.MapArea;
import app.pet.team.DataUtil;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BattleStage extends Scene {
    /**
     * Keyed by stage id text; step 1 reads only its keys and builds one stage sprite per key.
     */
    public RenderContext resources;
    /**
     * The three background sprites from step 0, in file order.
     */
    public ObjectList units;
    /**
     * Anchor points gathered in step 1, one per frame of each background, in order. The stage at
     * sorted position q is placed at entry q, so the backgrounds together need at least as many
     * frames as there are stage ids.
     */
    public ObjectList points;
    /**
     * One SpriteLayout per stage in ascending id order; findById and the tap test both index into
     * it by this position.
     */
    public ObjectList squads;
    public GameRecord player;
    public boolean started;
    public SpriteManager map;
    /**
     * Drag reading from the previous frame, so each frame scrolls only by the change since then.
     */
    public int lastScroll;
    /**
     * Set on press only when the press lands inside this scene's rectangle; taps and drags are
     * ignored otherwise.
     */
    public boolean dragging;
    /**
     * True from the first drag frame until release.
     */
    public boolean paused3;
    // current and pending step of runTasks; a pending step is applied once, then reset to -1
    public int state;
    /**
     * The constructor leaves this at the int default 0, so the first runTasks call enters step 0.
     */
    public int nextState;
    public int style;

    public BattleStage() {
        this.resources = null;
        this.units = null;
        this.points = null;
        this.squads = null;
        // player must be read before resources, which are taken from its extras.
        this.player = game.gameRecord;
        this.resources = player.extras;
        this.points = new ObjectList();
    }

    @Override
    public Widget findChild(Text key, boolean recursive) {
        return Group.findChildAt(this, key, recursive);
    }

    @Override
    public Rect findById(int id) {
        Rect result_ = null;
        // ids from 1000 upwards address the stage buttons
        boolean branch = (id < 1000);
        if (!branch) {
            // Example: 1002 gives index 2, the third stage's rectangle; an index past the last
            // stage, or squads not yet built, gives null.
            int index = id - 1000;
            if ((this.squads != null) && (index < this.squads.size())) {
                SpriteLayout layout = (SpriteLayout) this.squads.get(index);
                // The rectangle is computed by the layout against the map, so it follows the
                // current scroll.
                result_ = layout.layoutIn(this.map);
            }
        }
        return result_;
    }

    @Override
    public void update() {
        Group.updateChildren(this);
        Platform2.getProgress();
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
        // started becomes true only in step 0, so not even the children are drawn before the first
        // runTasks.
        boolean skip = !this.started;
        if (!skip) {
            if (this.map != null) {
                // The map is drawn first so the labels and children appear on top of it.
                this.map.layout(canvas);
                int ctrl = this.state;
                switch (ctrl) {
                default:
                    {
                    }
                    break;

                case 1:
                    {
                        // The font size is saved and restored so the children drawn after the
                        // labels keep the previous size.
                        int prevSize = Canvas2.getFont();
                        Canvas2.setFont(12);
                        // Each sprite on the map's first layer gets a label centred on its second
                        // frame, computed the same way as the anchor points in runTasks.
                        ObjectList layer = (ObjectList) this.map.layers.get(0);
                        int i = 0;
                        int count = layer.size();
                        while (i < count) {
                            Sprite hero = (Sprite) layer.get(i);
                            Margin ring = (Margin) hero.frameList.get(1);
                            int px = hero.screenX + ring.left + (ring.bottom / 2);
                            int py = hero.screenY + ring.top + (ring.offsetX / 2);
                            // Map coordinates are turned into screen positions by the grid, so
                            // labels move with the scroll.
                            int cx = this.map.grid.toScreenX(px);
                            int cy = this.map.grid.toScreenY(py);
                            // Sprite i is named through the area stored under key i + 301. That
                            // area's areaId text is parsed as an int and looked up in the name
                            // table.
                            Text stageKey = Text.valueOf(i + 301);
                            int idx = Integer.parseInt(((MapArea) game.dungeonConfig.areas.get(stageKey)).areaId.value);
                            Text label = game.nameTable.nameOf(idx);
                            canvas.drawTextAligned(label, -1, -16777216, cx, cy, 1, 1, 495, 3);
                            i++;
                        }
                        Canvas2.setFont(prevSize);
                    }
                    break;
                }
            }
            Group.drawChildren(this, canvas);
        }
    }

    @Override
    public void setContent(Actor content) {}

    @Override
    public void runTasks() {
        // A pending step is applied at the start of the call, and the same call then also runs
        // that step's per-frame work below.
        boolean taskPending = (this.nextState >= 0);
        if (taskPending) {
            this.state = this.nextState;
            this.nextState = -1;
            int ctrl = this.state;
            switch (ctrl) {
            default:
                {
                }
                break;

            case 0:
                {
                    // A garbage collection is requested before the three background files are
                    // opened.
                    System.gc();
                    this.started = true;
                    this.units = new ObjectList();
                    Text base = new Text();
                    int i = 0;
                    while (i <= 2) {
                        // The name is reset on every pass; with i running from 0 to 2, the files
                        // read are fuben_00.pak, fuben_01.pak and fuben_02.pak.
                        base.value = "fuben_";
                        base = base.append(0);
                        base = base.append(i);
                        base = base.append(".pak");
                        SpriteFile sf = new SpriteFile();
                        sf.open(base, null);
                        Sprite sp = Sprite.create(sf);
                        this.units.add(sp);
                        i++;
                    }
                    Platform2.startLoading();
                    this.style = game.stageStyle;
                    Platform2.setProgress(100);
                }
                break;

            case 1:
                {
                    // The map gets 4 layers, because its state field is used as the layer count
                    // for the loop below.
                    this.map = new SpriteManager();
                    this.map.flipped = true;
                    this.map.maxLayer = 0;
                    this.map.layerLimit = 4;
                    this.map.reversed = false;
                    this.map.state = 4;
                    for (int i2 = 0; i2 < this.map.state; i2++) {
                        ObjectList col = new ObjectList();
                        this.map.layers.add((Object) col);
                    }
                    // Backgrounds are laid left to right. offsetX grows by each width minus 2, so
                    // neighbours overlap by 2 pixels, and each sprite is placed at x = new offsetX
                    // minus half its width. For example, from 0 with widths of 200, the x values
                    // are 98 and 296. offsetY keeps only the last height.
                    int j = 0;
                    int ucount = this.units.size();
                    while (j < ucount) {
                        Sprite unit = (Sprite) this.units.get(j);
                        this.map.offsetY = unit.bounds.height;
                        this.map.offsetX += unit.bounds.width;
                        this.map.offsetX -= 2;
                        unit.blendB = 1;
                        this.map.addSprite(3, unit);
                        int sx = this.map.offsetX - (unit.bounds.width / 2);
                        int sy = this.map.offsetY / 2;
                        unit.setScreenXY(sx, sy);
                        // Each frame adds the point (left + bottom/2, top + offsetX/2), shifted by
                        // the sprite's position and appended in frame order.
                        int k = 0;
                        int fcount = unit.frameList.size();
                        while (k < fcount) {
                            Margin ring2 = (Margin) unit.frameList.get(k);
                            Point2 pt = new Point2();
                            pt.x = ring2.left + (ring2.bottom / 2) + unit.screenX;
                            pt.y = ring2.top + (ring2.offsetX / 2) + unit.screenY;
                            this.points.add(pt);
                            k++;
                        }
                        j++;
                    }
                    this.squads = new ObjectList();
                    ObjectList ids = this.resources.keys();
                    // Passing true sorts ascending by numeric value, so stage q is the q-th
                    // smallest id.
                    DataUtil.sortIds(ids, true);
                    int q = 0;
                    int qcount = ids.size();
                    while (q < qcount) {
                        Text rid = (Text) ids.get(q);
                        // The resource path is "stage" + id + ".pak".
                        Text png = new Text("stage").append(rid);
                        SpriteFile resFile = new SpriteFile();
                        Text ext = new Text();
                        ext.value = ".pak";
                        Text path = png.append(ext);
                        resFile.loadResource(path);
                        Sprite stageSp = Sprite.create(resFile);
                        stageSp.blendB = 2;
                        this.map.add(stageSp);
                        Point2 anchor = (Point2) this.points.get(q);
                        stageSp.setScreenXY(anchor.x, anchor.y);
                        SpriteLayout s = new SpriteLayout();
                        // The id must be decimal text. It is kept as the stage's number and
                        // compared with player.currentStage.
                        int spacing = Integer.parseInt(rid.value);
                        s.sprite = stageSp;
                        s.spacing = spacing;
                        this.squads.add(s);
                        // without a selection the last stage becomes the current one
                        boolean isDefault = (this.player.currentStage <= 0) && (q == qcount - 1);
                        if (isDefault) {
                            this.player.currentStage = s.spacing;
                        }
                        q++;
                    }
                    this.map.initGrid();
                    this.map.grid.setContentSize(this.screenY, this.map.offsetY);
                    // The second call replaces the first argument with offsetY scaled by
                    // screenX/screenY; for example, offsetY 480 on an 800 by 480 scene gives 800.
                    int mid = this.map.offsetY;
                    int gridY = (mid * this.screenX) / this.screenY;
                    this.map.grid.setContentSize(gridY, this.map.offsetY);
                    // Scroll starts at 0, and the loop below scrolls by the current stage's sprite
                    // x minus screenX (x 1500 on an 800-wide scene scrolls by 700). Only the first
                    // match is used, and no match leaves the scroll at 0.
                    this.map.grid.setScroll(0);
                    game.sound.playMusic(6);
                    int ci = 0;
                    int scount = this.squads.size();
                    while (ci < scount) {
                        SpriteLayout layout = (SpriteLayout) this.squads.get(ci);
                        boolean matches = (layout.spacing == this.player.currentStage);
                        if (matches) {
                            int spriteX = layout.sprite.screenX;
                            int adjust = spriteX - this.screenX;
                            this.map.grid.scrollBy(adjust);
                            break;
                        }
                        ci++;
                    }
                }
                break;
            }
        }
        switch (this.state) {
        default:
            {
            }
            break;

        case 0:
            {
                // Step 0 stays active until every background reports its stage loaded. Step 1 is
                // then queued and applied on the next call.
                int readyCount = 0;
                int ucount2 = this.units.size();
                for (int i3 = 0; i3 < ucount2; i3++) {
                    Sprite unit2 = (Sprite) this.units.get(i3);
                    readyCount = unit2.stage.isLoaded() ? readyCount + 1 : readyCount;
                }
                boolean allLoaded = (readyCount == ucount2);
                if (allLoaded) {
                    this.nextState = 1;
                }
            }
            break;

        case 1:
            {
                // Each press decides again whether a drag is active and resets lastScroll to the
                // current drag reading, so a new drag does not jump by the previous gesture's
                // offset.
                boolean pressed = Input.isPressed(134217728);
                if (pressed) {
                    int ax = Widget.originX(this);
                    int ay = Widget.originY(this);
                    this.dragging = Input.isInside(ax, ay, this.screenX, this.screenY);
                    this.lastScroll = Input.getDragDx();
                }
                if (this.dragging) {
                    // A tap is hit-tested against each stage's rectangle in map coordinates, and
                    // the first hit wins.
                    boolean held = Input.isTapped();
                    if (held) {
                        int mx = Input.getX();
                        int my = Input.getY();
                        int si2 = 0;
                        int scount2 = this.squads.size();
                        while (si2 < scount2) {
                            SpriteLayout tapTest = (SpriteLayout) this.squads.get(si2);
                            Rect bounds2 = tapTest.layoutIn(this.map);
                            boolean hit = Rect.contains(bounds2.x, bounds2.y, bounds2.width, bounds2.height, mx, my);
                            if (hit) {
                                game.sound.play(0);
                                // The tapped stage's id is stored, step is reset to 0, and the
                                // screens are asked to show scene 7.
                                GameRecord selected = this.player;
                                selected.currentStage = tapTest.spacing;
                                selected.step = 0;
                                selected.game.screens.setScene(7, 1, false);
                                break;
                            }
                            si2++;
                        }
                    } else {
                        boolean held2 = Input.isDragging();
                        if (held2) {
                            if (!this.paused3) {
                                this.paused3 = true;
                            }
                            int nowX = Input.getDragDx();
                            // Scrolling runs opposite to the finger and is scaled by
                            // contentWidth/visibleWidth; for example, a 10-pixel move right with
                            // content 1600 and visible 800 scrolls by -20.
                            int dx = nowX - this.lastScroll;
                            this.lastScroll = nowX;
                            int newOff = 0 - dx;
                            newOff = (newOff * this.map.grid.contentWidth) / this.map.grid.visibleWidth;
                            this.map.grid.scrollBy(newOff);
                        }
                    }
                }
                // Release clears the drag, so later moves do nothing until a new press lands
                // inside the scene.
                boolean released = Input.isReleased(134217728);
                if (released) {
                    this.dragging = false;
                    if (this.paused3) {
                        this.paused3 = false;
                    }
                }
            }
            break;
        }
        // Children are laid out and given input on every call, after the step logic.
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public Actor renderFrame() {
        return null;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public boolean canGoForward() {
        return true;
    }

    @Override
    public boolean canSkip() {
        return false;
    }

    @Override
    public void createCopy() {}

    @Override
    public int isEnabled() {
        return 4;
    }

    @Override
    public boolean isLocked() {
        return true;
    }
}
