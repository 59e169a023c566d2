package app.game.hud;

import app.anim.BoundsAction;
import app.dialog.DialogManager;
import app.dialog.ItemCell;
import app.dialog.PagedList;
import app.dialog.ScrollList;
import app.layout2.GroupElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.scene.Scene;
import app.sprite.Sprite;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.controller.PanelListener;
import app.ui.controller.StageController;
import game.village.model.LandNames;

/**
 * The HUD over the home island: one layout whose elements are the top-bar buttons. A click on an
 * element is handed to a MessageHandler in mode 0 as a CommandEvent carrying the element id;
 * the scenes and menus it opens are chosen there. The function menu (window 1 of the same layout)
 * hands its presses to a second MessageHandler in mode 2, and the side panel lists the missions
 * waiting for the player, whose tapped cell goes to a third in mode 1.
 */
public final class GameHud extends Scene {
    // The top-bar layout; the city screen builds its own bar from the same layout and element ids
    public static final int LAYOUT = 39;
    // The function menu's entry that opens the building shop (no source names its id)
    public static final int BUILD = 44;
    // and the one that opens the life skills bought with souls (nothing else opens CraftScreen)
    public static final int CRAFT = 45;

    public UiCache loader;
    public LayoutNode root;
    public Rect contentArea;
    public MessageHandler commands;
    // The island's move handler and the cancel handler of open popups
    public Listener tutorialLayer;
    public Listener messageBox;
    public Listener parentScreen;
    public int lastCommand;
    public int tooltipId;
    public boolean expanded;
    public boolean showBadge;
    public Widget target;
    public Widget sidePanel;
    public TiledImageLayer titleLayer;
    // What the title layer shows; the map scene hides it
    public LayoutElement titleContent;
    public TiledImageLayer crystalLayer;
    public GroupElement buttonGroup;
    // The function menu: window 1 of the HUD layout, whose elements are the commands of a
    // MessageHandler in mode 2; it shows while the HUD is expanded (sidePanel is ready then)
    public LayoutNode functionMenu;
    public MessageHandler menuCommands;
    // The side panel: the missions waiting for the player (guide.finishedEntries), one
    // BattleMapScene cell each, in the title's place (no element of the layout gives the panel a
    // rect: the guide finds it as 1000); a tapped one goes to a MessageHandler in mode 1
    public ScrollList missions;
    public MessageHandler missionCommands;

    public GameHud() {
        this.lastCommand = -1;
        this.tooltipId = -1;
        this.showBadge = true;
        // the bar covers the screen: a press it does not take passes to the island or map below
        this.enabled = true;
        this.bounds = this.game.hudKey;
        this.commands = new MessageHandler();
        this.commands.bind(this, 0);
        this.menuCommands = new MessageHandler();
        this.menuCommands.bind(this, 2);
        this.missionCommands = new MessageHandler();
        this.missionCommands.bind(this, 1);
        this.missions = new ScrollList();
        this.sidePanel = this.missions;
        // The game state keeps the HUD so that actions can ask it to re-read its figures.
        this.game.hud = this;
    }

    /** Loads the HUD layout and sizes it to the screen; expanded shows the side buttons. */
    public final void initLayout(boolean expanded) {
        this.loader = this.game.createUiCache();
        this.loader.loadScreen(LAYOUT, -1);
        this.root = this.loader.createView(LAYOUT);
        this.root.setBounds(0, 0, this.screenX, this.screenY);
        this.contentArea = this.root.computeRect(0);
        this.titleLayer = (TiledImageLayer) this.root.findById(8);
        this.buttonGroup = (GroupElement) this.root.findById(9);
        this.crystalLayer = (TiledImageLayer) this.root.findById(2);
        // element 4 of the layout is the map layer (the city screen's mapLayer); the map scene
        // hides it in the HUD's copy, which is drawn over the city screen
        this.titleContent = this.root.findById(4);
        this.functionMenu = this.loader.createView(LAYOUT);
        this.functionMenu.resourceId = 1;
        this.functionMenu.setBounds(0, 0, this.screenX, this.screenY);
        // the mission cells: the HUD layout's cell windows (9, 8, 7), the portraits from its frame
        // list 0, the guide arrow's sprite drawn over each
        BattleMapScene cell = new BattleMapScene();
        cell.setLayers(this.loader.createView(LAYOUT), this.root, Sprite.create(this.game.guide.renderer.stage));
        ScrollList.init(this.missions, false, this.game.guide.finishedEntries, cell, this.missionCommands);
        this.missions.scrollPos = 0;
        Rect side = this.root.computeRect(8);
        Widget.setBounds(this.missions, side.x, side.y, side.width, side.height);
        addChild(this.missions, null);
        setExpanded(expanded);
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (this.buttonGroup != null) {
            this.buttonGroup.visible = expanded;
        }
        if (this.functionMenu != null) {
            this.functionMenu.visible = expanded;
        }
        this.sidePanel.ready = expanded;
    }

    /** Closes the tooltip and the popups the HUD opened over the island. */
    public final void closePopups() {
        this.tooltipId = -1;
        if (this.target != null) {
            removeChild(this.target, null);
            this.target = null;
        }
    }

    /** Shows the tooltip of a goal type; -1 hides it. */
    public final void showTooltip(int id) {
        this.tooltipId = id;
    }

    /** Re-reads the HUD's figures on the next frame. */
    public final void refresh() {
        this.dirty = true;
    }

    /** The event window badge follows whether events are on. */
    public final void checkEventWindow() {
        refresh();
    }

    /** The date window badge follows the server day. */
    public final void checkDateWindow() {
        refresh();
    }

    /**
     * The rect of element id of the HUD (the guide's hints point at it); 1000 is the mission entry,
     * the side panel's list; none for other ids from 1000.
     */
    @Override
    public final Rect findById(int id) {
        if (this.root == null || id > 1000) {
            return null;
        }
        if (id == 1000) {
            return new Rect(this.missions.left, this.missions.top, this.missions.screenX, this.missions.screenY);
        }
        return this.root.computeRect(id);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (this.root != null) {
            this.root.draw(canvas);
            this.functionMenu.draw(canvas);
        }
        super.draw(canvas);
    }

    @Override
    public final void runTasks() {
        super.runTasks();
        if (this.root == null) {
            return;
        }
        // the layout reports a tapped element once, on the step of its release; the HUD acts only
        // as the island's HUD (expanded): over the city map (collapsed) the map's own bar takes its
        // elements
        boolean island = this.expanded;
        int id = this.root.renderFrame();
        if (id > 0 && island) {
            HeatList event = new HeatList();
            event.value = id;
            this.commands.onComplete(event);
        }
        if (this.functionMenu.visible) {
            int menuId = this.functionMenu.renderFrame();
            // a tapped entry is the menu's: the island under it does not also take it (as the minimap's)
            if (menuId > 0) {
                app.mathutil.Input.consume();
            }
            if (menuId == BUILD) {
                openShop();
            } else if (menuId == CRAFT) {
                new app.craft.view.CraftScreen().openDialog();
            } else if (menuId > 0) {
                HeatList pick = new HeatList();
                pick.value = menuId;
                this.menuCommands.onComplete(pick);
            }
        }
    }

    /**
     * Opens the building shop (StageController, layout 22) the way the crop page opens: its tabs
     * (window 0 area 20) pick a group of building types, its panel lies at area 9, and a type
     * chosen there goes to the island's placing handler (tutorialLayer, ActionHandler mode 6).
     */
    public final void openShop() {
        StageController shop = new StageController();
        // the guide (app/bot/task/ClickQuestTask) finds the shop under this name
        shop.bounds = this.game.buildingId;
        shop.sink = this.tutorialLayer;
        shop.targetId = -1;
        shop.timer.loadScreen(22, -1);
        shop.data = shop.timer.createView(22);
        shop.data.resourceId = 0;
        shop.data.hasPendingTasks();
        shop.anchor = shop.data.computeRect(9);
        Rect tabArea = shop.data.computeRect(20);
        // the tabs by group (StageController.selectPanel); only the events tab's name (69254) is
        // known, the others are numbered
        ObjectList tabs = new ObjectList();
        for (int i = 0; i < 6; i++) {
            tabs.add(i == 4 ? LandNames.lookupName(69254) : Text.valueOf(i + 1));
        }
        PanelListener tabListener = new PanelListener();
        tabListener.bind(shop, 0);
        ItemCell tabCell = new ItemCell();
        tabCell.init(true);
        shop.mode = new PagedList();
        PagedList.init(shop.mode, true, tabs, tabCell, tabListener);
        shop.mode.spacing = 1;
        shop.mode.scrollbarWidth = 0;
        shop.mode.left = tabArea.x;
        shop.mode.top = tabArea.y;
        shop.mode.screenY = tabArea.height;
        shop.mode.scrollPos = 0;
        shop.mode.selectedIndex = 0;
        shop.addChild(shop.mode, null);
        shop.mode.resizeToContent();
        shop.limit = shop.mode.contentSize;
        shop.mode.setSelected(0);
        shop.selectPanel();
        // slides in from the screen's bottom edge
        int width = ScreenMetrics.getScaledWidth();
        int height = ScreenMetrics.getScaledHeight();
        BoundsAction slide = new BoundsAction();
        BoundsAction.start(slide, shop, false, 6, 0, height, width, height, 0, 0, width, height);
        shop.dirty = true;
        DialogManager.show(shop, slide);
    }
}
