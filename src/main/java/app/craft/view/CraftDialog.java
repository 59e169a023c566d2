/*
 * Renders one row of the crafting list for a CraftCursor and handles buying its next requirement.
 * The row shows the skill name, names for the cursor's stage and level, and the current
 * requirement cost. Action 8 checks the recipe level and the soul attribute, deducts the cost and
 * advances the cursor. It then sends a create request (code 7500) for the first purchase and an
 * update request (7501) after that. bindState must bind a layout tree first, as newCell does for
 * each copy, and setItem must supply the cursor before draw or runTasks.
 */
package app.craft.view;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.craft.data.CraftCursor;
import app.craft.event.CraftEvents;
import app.dialog.MatchScreen;
import app.dialog.TileCell;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.IntList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class CraftDialog extends TileCell {
    public UiCache window;
    public LayoutNode state;
    public CraftCursor recipes;
    public TiledImageLayer nameLabel;
    public TiledImageLayer levelLabel;
    public TiledImageLayer stageLabel;
    public GroupElement button;
    /**
     * Original image of the stage label, kept as the template whose placeholder draw fills with
     * the cost.
     */
    public Text text;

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
        // Only the prototype that CraftScreen builds gets a window; cells from newCell leave it
        // null, hence the check.
        if (this.window != null)
            this.window.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public final void draw(Canvas2 ctx) {
        this.state.posX = (short)originX(this);
        this.state.posY = (short)originY(this);
        // The layout takes the cell's current size, which bindState first set from the tree.
        this.state.width2 = (short)this.screenX;
        this.state.height2 = (short)this.screenY;
        this.state.alpha = Canvas2.blend(opacity, pointerState);

        this.nameLabel.image = game.nameTable.nameOf(this.recipes.recipe.skillId);
        // Names are looked up at fixed offsets from the cursor's indices; for example stage 1,
        // level 2 reads entries 50201 and 50213, joined by a space.
        this.levelLabel.image = GameState.getInstance().nameTable.nameOf(this.recipes.outerIndex + 50200)
            .append(" ")
            .append(GameState.getInstance().nameTable.nameOf(this.recipes.innerIndex + 50211));

        // When nothing further can be bought, the stage label keeps its last text and is hidden
        // along with the button.
        boolean hasNext = this.recipes.hasNext();
        if (hasNext) {
            int count = this.recipes.current();
            Text text = Text.valueOf(count);
            this.stageLabel.image = this.text.replace(game.placeholder0, text);
        }
        this.stageLabel.visible = hasNext;
        this.button.visible = hasNext;
        this.state.draw(ctx);
    }

    @Override
    public final void onLayout(Canvas2 ctx, int w, int h) {
    }

    @Override
    public final void setItem(Actor obj) {
        this.recipes = (CraftCursor)obj;
    }

    /**
     * Binds a layout tree and caches its elements by id (8 button, 4 name, 5 level, 7 stage). The
     * stage label's image must still be the unfilled template here, because it is saved into text.
     */
    public final void bindState(LayoutNode tree) {
        this.state = tree;
        this.state.resourceId = 5;
        this.state.hasPendingTasks();
        this.button = (GroupElement)this.state.findById(8);
        this.nameLabel = (TiledImageLayer)this.state.findById(4);
        this.levelLabel = (TiledImageLayer)this.state.findById(5);
        this.stageLabel = (TiledImageLayer)this.state.findById(7);
        this.text = this.stageLabel.image;

        // Cell size comes from the tree, so draw later writes the same size back.
        this.screenX = this.state.width2;
        this.screenY = this.state.height2;
    }

    @Override
    public final void runTasks() {
        int action = this.state.renderFrame();
        switch (action) {
        case 8: {
            int playerLevel = game.getLevel();
            int plv = this.recipes.recipe.level;
            // The purchase is refused when the recipe's level exceeds the value returned by
            // getLevel.
            if (plv > playerLevel) {
                game.sound.play(13);
                // A message with the required level substituted for placeholder0, shown through
                // MatchScreen.
                Text text = new Text("主角等级需要达到$0。");
                Text text2 = Text.valueOf(this.recipes.recipe.level);
                text = text.replace(game.placeholder0, text2);
                new MatchScreen().castSpell(text, 6, 1, null);
                break;
            }
            boolean hasNext = this.recipes.hasNext();
            if (hasNext) {
                int count = this.recipes.current();
                // Attribute 8 is compared with the cost, and addSoul(-count) then charges it.
                int soul = game.player.attributes.get(8);
                if (soul >= count) {
                    game.sound.play(0);
                    game.addSoul(-count);

                    // The first purchase creates the skill entry, later ones update it.
                    boolean created = this.recipes.outerIndex == 0 && this.recipes.innerIndex == 0;

                    // created must be computed before the cursor advances, because afterwards the
                    // position is no longer (0,0).
                    IntList tempList;
                    tempList = (IntList)this.recipes.recipe.requirements.get(this.recipes.outerIndex);
                    // Advance within the current list, rolling over to the next stage's first
                    // entry at its end; for example, with [[10,20],[30]], (0,1) goes to (1,0).
                    this.recipes.innerIndex = this.recipes.innerIndex + 1;
                    if (this.recipes.innerIndex >= tempList.values.length) {
                        this.recipes.innerIndex = 0;
                        this.recipes.outerIndex = this.recipes.outerIndex + 1;
                    }

                    if (created) {
                        CraftEvents events = game.session.craftEvents;
                        int skillId = this.recipes.recipe.skillId;
                        // The stage and level sent are the cursor's new position after advancing;
                        // for example, buying at (0,0) of [[10,20],[30]] sends stage 0, level 1
                        // and soul 10.
                        int stage = this.recipes.outerIndex;
                        int level = this.recipes.innerIndex;
                        GameState game = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text category = new Text("lifeskill");
                        Text command = new Text("create");
                        JsonObject params = new JsonObject();
                        params.put(new Text("skillId"), skillId);
                        params.put(new Text("skillStage"), stage);
                        params.put(new Text("skillLevel"), level);
                        params.put(new Text("soul"), count);
                        AppState appState = AppState.getInstance();
                        // Request code 7500 marks the create reply; the update branch uses 7501.
                        game.session.send(appState.baseUrl, module, category, command, 7500, params, true, true, true, null);
                    } else {
                        CraftEvents events = game.session.craftEvents;
                        int skillId = this.recipes.recipe.skillId;
                        int stage = this.recipes.outerIndex;
                        int level = this.recipes.innerIndex;
                        GameState game = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text category = new Text("lifeskill");
                        Text command = new Text("update");
                        JsonObject params = new JsonObject();
                        params.put(new Text("skillId"), skillId);
                        params.put(new Text("skillStage"), stage);
                        params.put(new Text("skillLevel"), level);
                        params.put(new Text("soul"), count);
                        AppState appState = AppState.getInstance();
                        game.session.send(appState.baseUrl, module, category, command, 7501, params, true, true, true, null);
                    }
                } else {
                    game.sound.play(13);
                    // Not enough soul: error sound 13 and a message, with no charge and no cursor
                    // change.
                    Text text = new Text("灵识不够。");
                    new MatchScreen().castSpell(text, 6, 1, null);
                }
            } else {
                // No further requirement: only the error sound plays.
                game.sound.play(13);
            }
            break;
        }
        }
        return;
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        // Reports false; purchases go through action 8 in runTasks instead.
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.recipes;
    }

    @Override
    public final TileCell newCell() {
        // Each new cell binds its own copy of this cell's tree and has no window of its own.
        LayoutNode copy = this.state.createCopy();
        CraftDialog ret = new CraftDialog();
        ret.bindState(copy);
        return ret;
    }
}
