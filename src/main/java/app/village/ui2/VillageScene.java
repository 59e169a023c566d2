/*
 * A popup for one gem, opened from the gem queue. The constructor pushes a pak cache layer and
 * creates a UI cache; setupBuilding must run next, since it creates the view that draw, findById
 * and runTasks use. It lists gem.buildStats in a ScrollList of ItemPanel cells, places a
 * PlotSprite for the gem and fades in. Buttons 42, 52 and 53 close, build or cancel, and closing
 * goes through the fade-out in showPanel; update clears the cache, pops the pak layer and calls
 * onClose when set.
 */
package app.village.ui2;

import app.anim.FadeAction;
import game.gem.Gem;
import game.town.view.PlotSprite;
import app.main.HomeScreen;
import app.gem.slot.StringLookup;
import app.config.NameResolver;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.ScrollList;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.dialog.DialogManager;

public final class VillageScene extends Group {
    public LayoutNode view;
    public UiCache world;
    public Gem building;
    public Listener onCancel;
    public Listener onClose;
    public Listener onBuild;
    /**
     * Reused list that the scroll list reads; setupBuilding clears and refills it.
     */
    public ObjectList pathList;
    // The name the popup goes by (GameState.popupTransition).
    public Text transition;

    public VillageScene() {
        pathList = null;
        transition = game.popupTransition;
        game.pakCache.pushLayer();
        world = game.createUiCache();
        pathList = new ObjectList();
    }

    private void showPanel() {
        // Fades from 255 to 0 and hands the popup with that fade to DialogManager.
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        DialogManager.show(this, fade);
    }

    @Override
    public final Widget findChild(Text text, boolean keep) {
        return Group.findChildAt(this, text, keep);
    }

    @Override
    public final Rect findById(int id) {
        // Ids of 1000 and up give null; this popup maps no child rects.
        if (id < 1000)
            return view.computeRect(id);
        return null;
    }

    @Override
    public final void update() {
        world.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
        // setupBuilding clears onClose, so this call happens only if it is set afterwards.
        if (onClose != null)
            onClose.onComplete(null);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action followUp) {
        Group.addChild(this, child, followUp);
    }

    @Override
    public final void removeChild(Widget child, Action followUp) {
        Group.removeChild(this, child, followUp);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void draw(Canvas2 g) {
        view.posX = (short) originX(this);
        view.posY = (short) originY(this);
        view.alpha = Canvas2.blend(opacity, pointerState);
        view.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        int btn = view.renderFrame();
        switch (btn) {
            // Button 42 closes without calling any listener.
            case 42 -> {
                game.sound.play(0);
                showPanel();
            }
            case 52 -> {
                game.sound.play(0);
                // onBuild gets the gem before closing; from the queue screen it is MenuCallback
                // code 3.
                if (onBuild != null)
                    onBuild.onComplete(building);
                showPanel();
            }
            case 53 -> {
                game.sound.play(0);
                // Nothing happens on button 53 when checkStartup fails.
                if (HomeScreen.checkStartup()) {
                    // high-grade gems ask for confirmation first
                    if (building.getDefinition().quality >= 4) {
                        // Mode 0 sends the dialog's completion back to cancelBuilding.
                        SceneAction confirmAction = new SceneAction();
                        confirmAction.mode = 0;
                        confirmAction.scene = this;
                        Text title = NameResolver.nameOf(22005);
                        Text message = StringLookup.nameOf(166374);
                        new GameDialog().showWithListeners(title, message, 6, confirmAction, null);
                    } else {
                        cancelBuilding();
                    }
                }
            }
        }
        Group.dispatchInput(this);
    }

    /**
     * Stores the gem and callbacks, builds the view, hides the build or cancel button when its
     * callback is null, and fills the list.
     */
    public final void setupBuilding(Gem gem, Listener onBuild, Listener onCancelAction) {
        building = gem;
        this.onBuild = onBuild;
        onCancel = onCancelAction;
        onClose = null;
        world.loadScreen(48, -1);
        view = world.createView(48);
        view.resourceId = 24;
        view.width2 = (short) width;
        view.height2 = (short) height;
        if (onBuild == null)
            view.findById(52).visible = false;
        if (onCancelAction == null)
            view.findById(53).visible = false;
        // pathList keeps its identity, so the list bound below reads the gem's stats.
        ObjectList paths = gem.buildStats();
        pathList.clear();
        pathList.addAll(paths);
        Rect listRect = view.computeRect(41);
        ItemPanel itemPanel = new ItemPanel();
        // build gives the ItemPanel its layout node before the list takes it as the template cell.
        itemPanel.build();
        ScrollList list = new ScrollList();
        ScrollList.init(list, false, pathList, itemPanel, null);
        list.spacing = 0;
        list.scrollPos = 0;
        Group.addChild(this, list, null);
        listRect = view.computeRect(41);
        Widget.setBounds(list, listRect.x, listRect.y, listRect.width, listRect.height);
        Rect gemSlot = view.computeRect(43);
        PlotSprite plotSprite = new PlotSprite();
        plotSprite.initNode();
        plotSprite.setItem(gem);
        Group.addChild(this, plotSprite, null);
        Widget.setBounds(plotSprite, gemSlot.x, gemSlot.y, gemSlot.width, gemSlot.height);
        TiledImageLayer levelIcon = (TiledImageLayer) view.findById(24);
        Text levelText = Text.valueOf(gem.totalExp());
        // The level image text has its placeholder swapped for the gem's total exp.
        levelIcon.image = levelIcon.image.replace(game.placeholder0, levelText);
        FadeAction fadeIn = new FadeAction();
        // Fades in from 0 to 255 while the popup takes interaction over its full bounds.
        FadeAction.start(fadeIn, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fadeIn, 0, 0, width, height);
    }

    /**
     * onCancel gets the gem first, then the popup fades out; from the queue screen onCancel is
     * MenuCallback code 2.
     */
    public final void cancelBuilding() {
        if (onCancel != null)
            onCancel.onComplete(building);
        showPanel();
    }
}
