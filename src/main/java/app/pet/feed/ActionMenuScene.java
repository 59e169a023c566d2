/*
 * Shows a pet's header line and a paged action menu, and opens one detail panel for whichever menu
 * entry is chosen. showActionMenu fills the menu with a stats entry, an entry gated by
 * activityConfig.activityToggleM, and an entry shown when PetRoster.isInactive reports the pet. It
 * must run before handleMenuChoice, which reads the chosen entry's text back from the adapter.
 * handleMenuChoice removes any open panel from game.screens, then builds a StatsPanel, DetailPanel
 * or MenuPanel by matching that text against the same lookups used to fill the menu. draw rebuilds
 * the header from save each frame, and runTasks clamps the selection and places the menu.
 */
package app.pet.feed;

import app.dialog.PagedList;
import app.dialog.ScrollPanel;
import app.dragon.data.DragonStats;
import app.dragon.data.TextLookup;
import app.layout2.AnimatedLayer;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.ItemRecord;
import app.model2.MessageLookup;
import app.model2.Pet;
import app.model2.PetLookup;
import app.model2.PetRoster;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class  ActionMenuScene extends Group {
    public LayoutNode      pet;
    public TiledImageLayer petData;

    public PagedList       menu;
    public StatsPanel      feedItem;
    public DetailPanel     sleepItem;
    public MenuPanel       actionItem;

    /**
     * Pet whose data fills the header and every panel; draw, showActionMenu and handleMenuChoice
     * all dereference it, so it must be set before any of them run.
     */
    public Pet save;
    /**
     * Bounds for the StatsPanel; sleepSprite below is shared by the DetailPanel and the MenuPanel,
     * and actionSprite gives the menu's origin in runTasks.
     */
    public Rect feedSprite;
    public Rect sleepSprite;
    public Rect actionSprite;
    /**
     * The menu's screenX as it was when showActionMenu filled the menu; runTasks compares the
     * layout width against it.
     */
    public int lastTimer;
    public UiCache renderer = game.createUiCache();

    @Override
    public final Widget findChild(Text name, boolean recurse) {
        return Group.findChildAt(this, name, recurse);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        renderer.clear();
        Group.updateChildren(this);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        pet.posX = (short) Widget.originX(this);
        pet.posY = (short) Widget.originY(this);
        pet.alpha = Canvas2.blend(this.opacity, this.pointerState);

        int idx = save.petId;
        // The pet's yield for its id fills placeholder1 of the looked-up message, which becomes
        // the text of petData, and the star level picks the colour through mapView.getColor.
        int level = game.petData.pets.calcPetYield(idx, true);
        Text text = Text.valueOf(level);
        int stars = save.getStarLevel();

        Text message = MessageLookup.getMessage(438900);
        message = message.replace(game.placeholder1, text);
        petData.image = message;
        petData.originX = game.mapView.getColor(stars);
        pet.draw(canvas);

        Group.drawChildren(this, canvas);
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final void runTasks() {
        // A negative selection is reset to 0 before layout, so a later handleMenuChoice reads a
        // valid first entry.
        if (menu.selectedIndex < 0) {
            menu.selectedIndex = 0;
        }

        Group.layoutChildren(this);

        if (menu!=null) {
            // The menu sits at actionSprite's origin and takes its size from layout rect 6,
            // recomputed on every run.
            Rect r1 = pet.computeRect(6);
            Rect base = actionSprite;
            Widget.setBounds(menu, base.x, base.y, r1.width, r1.height);
        }

        Rect r2 = pet.computeRect(6);
        // screenX is narrowed only when rect 6 is narrower than the recorded width: with lastTimer
        // 300 and width 240, screenX becomes 240; with width 320 it is left as is.
        if (r2.width<lastTimer) {
            menu.screenX=r2.width;
        }
        Group.dispatchInput(this);
    }

    public final void showActionMenu(){
        Text message;
        // The stats entry is always added first, so index 0 exists once the menu is filled; the
        // other two entries are added only when their condition holds.
        ObjectList menuOptions=new ObjectList();
        message = MessageLookup.getMessage(438914);
        menuOptions.add(message);
        if (game.activityConfig.activityToggleM){
            message = MessageLookup.getMessage(438921);
            menuOptions.add(message);
        }

        boolean show= PetRoster.isInactive(save);
        if (show) {
            message = TextLookup.getText(494036);
            menuOptions.add(message);
        }
        menu.adapter.clear();
        menu.adapter.setItems(menuOptions);
        // Records screenX and resets the selection so the first entry is current after each
        // refill.
        lastTimer=menu.screenX;
        menu.selectedIndex=0;
    }

    public final void handleMenuChoice() {
        Group details;
        // Element 1 of the pet layout takes resource 7, 8 or 9 depending on the chosen entry.
        IndexedElement sprite = (IndexedElement) pet.findById(1);
        // Closing all three panels first leaves at most one panel open after each choice; nulling
        // the fields also makes each "== null" check below always pass.
        if (sleepItem != null) {
            game.screens.removeChild(sleepItem, null);
            sleepItem = null;
        }
        if (feedItem != null) {
            game.screens.removeChild(feedItem, null);
            feedItem = null;
        }

        if (actionItem != null) {
            game.screens.removeChild(actionItem, null);
            actionItem = null;
        }

        int idx = menu.selectedIndex;
        // The choice is matched by text, so the menu text and these comparisons must come from the
        // same message and text ids.
        Text choice = (Text) menu.adapter.get(idx);
        Text message;
        if (choice.matches(MessageLookup.getMessage(438914))) {
            sprite.resourceIndex = 7;
            if (feedItem == null) {
                feedItem = new StatsPanel();
                feedItem.applyStats(save);
                details = feedItem;
                Group.addChild(this, details, null);
                Rect bounds = feedSprite;
                Widget.setBounds(details, bounds.x, bounds.y, bounds.width, bounds.height);

                // Element 4 shows the message with placeholder1 replaced by the name looked up
                // from the pet's power.
                AnimatedLayer petNameLabel = (AnimatedLayer) pet.findById(4);
                message = MessageLookup.getMessage(438922);
                Text petName=PetLookup.getPetNameById(PetLookup.getPetPower(save));
                petNameLabel.name= message.replace(game.placeholder1,petName);
            }


        } else if (choice.matches(MessageLookup.getMessage(438921))) {
            sprite.resourceIndex = 8;
            if (sleepItem == null) {
                sleepItem = new DetailPanel();
                sleepItem.applyDetails(save);
                details = sleepItem;
                Group.addChild(this, details, null);
                Rect bounds = sleepSprite;
                Widget.setBounds(details, bounds.x, bounds.y, bounds.width, bounds.height);
            }

        } else if (choice.matches(TextLookup.getText(494036))) {
            sprite.resourceIndex = 9;
            if (actionItem == null) {
                actionItem = new MenuPanel();
                MenuPanel panel = actionItem;
                panel.save = save;
                panel.layouts.loadScreen(36, -1);
                panel.layout = panel.layouts.createView(36);
                panel.layout.resourceId = 9;
                panel.layout.hasPendingTasks();
                // The scroll list is created and placed at layout rect 13 only when the panel has
                // none yet.
                if (panel.list == null) {
                    panel.list = new ScrollPanel();
                    panel.list.focusable = false;
                    ScrollPanel.setVertical(panel.list, true);
                    panel.list.gap = 0;
                    panel.list.offsetX = 0;
                    panel.list.offsetY = 0;
                    panel.list.scrollPos = 0;
                    Group.addChild(panel, panel.list, null);
                    Rect listBounds = panel.layout.computeRect(13);
                    Widget.setBounds(panel.list, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                }
                // Old entries are cleared before refilling so repeated builds do not duplicate
                // rows.
                panel.list.children.clear();
                DragonStats stats = panel.game.dragonData.getOrCreateDragon(panel.save.petId);
                int length = stats.skillIds.length;
                // One HeaderPanel per skill id; indices 0 to 3 pair with passive1 to passive4,
                // while any further entry, such as a fifth skill, is added without buildHeader.
                for (int i = 0; i < length; i++) {
                    ItemRecord item = PetLookup.getItemRecord(stats.skillIds[i]);
                    HeaderPanel entry = new HeaderPanel();
                    switch (i) {
                    case 0:
                        entry.buildHeader(i, item, stats.passive1);
                        break;
                    case 1:
                        entry.buildHeader(i, item, stats.passive2);
                        break;
                    case 2:
                        entry.buildHeader(i, item, stats.passive3);
                        break;
                    case 3:
                        entry.buildHeader(i, item, stats.passive4);
                        break;
                    default:
                    }
                    Group.addChild(panel.list, entry, null);
                }
                details = actionItem;
                Group.addChild(this, details, null);
                // The MenuPanel reuses sleepSprite, so it takes the same spot as the DetailPanel.
                Rect bounds = sleepSprite;
                Widget.setBounds(details, bounds.x, bounds.y, bounds.width, bounds.height);
            }
        }
    }

}
