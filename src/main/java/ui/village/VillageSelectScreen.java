/*
 * Lists the villages of the current visit and shows one village's hero and stats in a detail
 * panel. The player can step through the entries that have a hero and open artifact and gem popups
 * for the selection. runTasks runs a small state machine in which height holds a pending state and
 * width the active one. State 0 sends request 9710 with a VillageListHandler, whose reply fills
 * villages and sets state 1 for an empty list or 2 otherwise. In state 2, moveSelection changes
 * selectedVillage and calls rebuildPanels and updateCounter, which read layout rects and layers by
 * numeric id.
 */
package ui.village;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dialog.DialogManager;
import app.layout.AnchorPanel;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import com.game.artifact.Artifact;
import app.village.data.ArtifactLevel;
import com.game.artifact.ArtifactManager;
import game.contract.ContractTier;
import game.gem.Gem;
import game.gem.GemInventory;
import app.model2.Pet;
import app.model2.PetLookup;
import app.pet.feed.DetailPanel;
import app.view.scene.ItemPanel;
import app.model3.BattleState;
import app.model3.GameTextLookup;
import app.reward2.RewardApplier;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageSelectScreen extends Group {

    /**
     * Supplies rects and text layers by id and draws the screen; its renderFrame result selects
     * the action in runTasks.
     */
    public LayoutNode layoutNode;
    /**
     * ItemPanel added by the last rebuildPanels call, kept so that the next call can remove it
     * before adding a new one.
     */
    public ItemPanel listBackground;
    /**
     * DetailPanel from the last rebuildPanels call, removed the same way before each rebuild.
     */
    public DetailPanel detailPanel;
    /**
     * Layer that rebuildPanels fills with the contract title of the selected village.
     */
    public TiledImageLayer countView;
    /**
     * Cache created in the constructor and cleared at the start of update.
     */
    public UiCache resources;
    /**
     * If set, receives onComplete(this) as the last step of update.
     */
    public Listener listener;

    /**
     * Set by VillageListHandler on reply 9710 and null until then; moveSelection does nothing
     * while it is null.
     */
    public ObjectList villages = null;
    /**
     * Entry whose hero is shown. The handler sets it to the first entry, and moveSelection
     * replaces it with the next entry that has a hero.
     */
    public BattleState selectedVillage;
    /**
     * runTasks copies listScrollX into listScrollY at the start of each call.
     */
    public int listScrollX;
    public int listScrollY;

    /**
     * Filled by rebuildPanels with text looked up from the hero argument's template.
     */
    public TiledImageLayer nameLayer;

    /**
     * The pak cache layer pushed here is popped in update, so the two calls form a pair around the
     * screen's life.
     */
    public VillageSelectScreen() {
        host.pakCache.pushLayer();
        this.bounds = host.shopConfig;
        resources = host.createUiCache();
    }

    // Moves the selection by step, wrapping around and skipping entries without a hero.
    private void moveSelection(int step) {
        if (villages == null) {
            return;
        }

        // idx stays -1 when selectedVillage is not in the list. A step of 1 then starts the search
        // at entry 0, and a step of -1 wraps to the last entry.
        int count = villages.size();
        int idx = -1;
        if (villages != null) {
            for (int i = 0, c = villages.size(); i < c; i++) {
                BattleState v = (BattleState) villages.get(i);
                if (v == null || v != selectedVillage) {
                    continue;
                }
                idx = i;
                break;
            }
        }

        // Wraps at both ends. With 3 entries, idx 2 plus step 1 gives 3, which becomes 0; idx 0
        // plus step -1 gives -1, which becomes 2. Entries without a hero are passed over, so the
        // loop ends only on reaching an entry with a hero, and at least one must exist.
        while (true) {
            idx += step;
            if (idx < 0) {
                idx = count - 1;
            } else if (idx >= count) {
                idx = 0;
            }

            BattleState next = (BattleState) villages.get(idx);
            if (next.hero == null) {
                continue;
            }

            // If the only entry with a hero is the current one, the search wraps back to it. In
            // that case only the counter is refreshed and the panels are not rebuilt.
            if (next != selectedVillage) {
                selectedVillage = next;
                rebuildPanels(selectedVillage.hero);
            }
            updateCounter();
            return;
        }
    }

    /**
     * Starts a FadeAction on this screen and passes it to DialogManager.show; runTasks calls it
     * for control 7 in states 1 and 2.
     */
    private void showMenu() {
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, true, 6, 255, 0);
        DialogManager.show(this, action);
    }

    @Override
    public Widget findChild(Text name, boolean deep) {
        return findChildAt(this, name, deep);
    }

    @Override
    public Rect findById(int i) {
        // Ids from 1000 upward yield null; smaller ids are resolved by layoutNode.
        if (i >= 1000) {
            return null;
        }
        return layoutNode.computeRect(i);
    }

    @Override
    public void update() {
        // Clears the cache and updates the children, then pops the pak layer pushed by the
        // constructor. The listener is notified only after these steps.
        resources.clear();

        updateChildren(this);

        host.pakCache.popLayer();

        if (listener != null) {
            listener.onComplete(this);
        }
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget child, Action listener) {
        addChild(this, child, listener);
    }

    /**
     * Replaces both panels for selectedVillage and refreshes the title and name layers. The panels
     * read selectedVillage, while nameLayer reads the hero argument, so callers pass
     * selectedVillage.hero to keep them matched.
     */
    public void rebuildPanels(Pet hero) {
        // Removing the previous panels first keeps repeated calls from stacking panels on the
        // screen.
        if (listBackground != null) {
            removeChild(this, listBackground, null);
        }
        if (detailPanel != null) {
            removeChild(this, detailPanel, null);
        }

        // Layout rect 43 gives the item panel's bounds; rect 37 below gives those of the detail
        // panel.
        Rect r = layoutNode.computeRect(43);
        ItemPanel itemPanel = new ItemPanel();
        itemPanel.createSprite();
        itemPanel.setItem(selectedVillage.hero);

        addChild(this, itemPanel, null);
        Widget.setBounds(itemPanel, r.x, r.y, r.width, r.height);

        listBackground = itemPanel;

        Rect r2 = layoutNode.computeRect(37);
        DetailPanel details = new DetailPanel();
        BattleState v = selectedVillage;
        // The detail panel loads screen 144 and builds its view from it. The layer ids used below
        // belong to that view, not to layoutNode.
        details.display.loadScreen(144, -1);
        details.layout = details.display.createView(144);
        details.layout.resourceId = 1;
        details.layout.hasPendingTasks();
        TiledImageLayer layer = (TiledImageLayer) details.layout.findById(38);
        int templateId = v.hero.template.id;
        layer.image = details.host.nameTable.nameOf(templateId);
        // Each value is written as decimal text into a fixed layer of the detail view: level→17,
        // pg→10, jg→13, fg→12, bj→11, mz→26, pj→16, bs→18.
        int level = v.hero.getLevel();
        ((TiledImageLayer) details.layout.findById(17)).image = Text.valueOf(level);
        int pg = v.pg;
        ((TiledImageLayer) details.layout.findById(10)).image = Text.valueOf(pg);
        int jg = v.jg;
        ((TiledImageLayer) details.layout.findById(13)).image = Text.valueOf(jg);
        int fg = v.fg;
        ((TiledImageLayer) details.layout.findById(12)).image = Text.valueOf(fg);
        int bj = v.bj;
        ((TiledImageLayer) details.layout.findById(11)).image = Text.valueOf(bj);
        int mz = v.mz;
        ((TiledImageLayer) details.layout.findById(26)).image = Text.valueOf(mz);
        int pj = v.pj;
        ((TiledImageLayer) details.layout.findById(16)).image = Text.valueOf(pj);
        int bs = v.bs;
        ((TiledImageLayer) details.layout.findById(18)).image = Text.valueOf(bs);
        // Layer 51 shows the name for the template rank, and layer 52 shows the name PetLookup
        // gives for the hero's power value.
        int templateLevel = v.hero.template.rank;
        ((TiledImageLayer) details.layout.findById(51)).image = details.host.nameTable.nameOf(templateLevel);
        int icon = PetLookup.getPetPower(v.hero);
        ((TiledImageLayer) details.layout.findById(52)).image = PetLookup.getPetName(icon);
        // The second group maps hp→46, pf→45, jf→44, ff→43, rx→42, sb→41, gd→40.
        int hp = v.hp;
        ((TiledImageLayer) details.layout.findById(46)).image = Text.valueOf(hp);

        int pf = v.pf;
        ((TiledImageLayer) details.layout.findById(45)).image = Text.valueOf(pf);

        int jf = v.jf;
        ((TiledImageLayer) details.layout.findById(44)).image = Text.valueOf(jf);

        int ff = v.ff;
        ((TiledImageLayer) details.layout.findById(43)).image = Text.valueOf(ff);

        int rx = v.rx;
        ((TiledImageLayer) details.layout.findById(42)).image = Text.valueOf(rx);

        int sb = v.sb;
        ((TiledImageLayer) details.layout.findById(41)).image = Text.valueOf(sb);

        int gd = v.gd;
        ((TiledImageLayer) details.layout.findById(40)).image = Text.valueOf(gd);

        // Effect frames are chosen from the template id (offset 101) and the info name id (offset 1).
        NestedEffectLayer sprite = (NestedEffectLayer) details.layout.findById(57);
        sprite.effect.setFrame(v.hero.template.id - 101, 0);

        NestedEffectLayer sprite2 = (NestedEffectLayer) details.layout.findById(58);
        sprite2.effect.setFrame(v.hero.template.rank - 1, 0);

        // The detail panel is added only after all its layers are filled, then placed in rect 37.
        addChild(this, details, null);
        Widget.setBounds(details, r2.x, r2.y, r2.width, r2.height);

        detailPanel = details;

        TiledImageLayer titleView = countView;
        BattleState current = selectedVillage;
        GameState config = GameState.getInstance();
        Text title;
        // A contractId of zero or less takes the fallback branch.
        if (current.contractId > 0) {
            title = config.nameTable.nameOf(current.contractId);
        } else {
            // Without an own title the first tier's name is shown.
            ContractTier tier = (ContractTier) config.contracts.contractTable.getView(0);
            title = config.nameTable.nameOf(tier.contractId);
        }
        titleView.image = title;
        // nameLayer is written twice from the hero argument. The descId text, written second, is
        // what it holds when the method returns.
        nameLayer.image = host.nameTable.nameOf(hero.template.id);
        nameLayer.image = host.nameTable.nameOf(hero.template.descId);
    }

    @Override
    public void draw(Canvas2 canvas) {
        // Each frame, moves the layout to the widget's origin and sets its alpha from opacity and
        // pointerState, then draws the children over it.
        layoutNode.posX = (short) Widget.originX(this);
        layoutNode.posY = (short) Widget.originY(this);
        layoutNode.alpha = Canvas2.blend(opacity, pointerState);
        layoutNode.draw(canvas);
        drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        listScrollY = listScrollX;
        layoutChildren(this);

        // height holds a pending state, width the current one.
        if (height != -1) {
            // The pending state is consumed once: height goes back to -1, so the request for state
            // 0 is sent only on the call that takes the state over.
            width = height;
            height = -1;
            switch (width) {
                case 0: {
                    // The handler holds this screen. On reply 9710 it fills villages and sets
                    // height to 1 or 2, which the next runTasks call takes over.
                    VillageListHandler listener = new VillageListHandler();
                    listener.screen = this;
                    RewardApplier cardHandler = host.session.hangoutModule;
                    Text name = host.visit.player.userName;
                    int id = host.visit.player.userId;
                    GameState config = GameState.getInstance();
                    Text module = new Text("");
                    Text page = new Text("");
                    Text command = new Text("");
                    JsonObject params = new JsonObject();
                    Text key = new Text("");
                    key.value = "";
                    // The request parameters carry the visiting player's name and id.
                    params.put(key, name);
                    key.value = "";
                    params.put(key, id);
                    AppState app = AppState.getInstance();
                    // VillageListHandler matches response code 9710; other codes leave the screen
                    // in state 0.
                    config.session.send(app.baseUrl, module, page, command, 9710, params, false, true, true, listener);
                    break;
                }

                default:
                    break;
            }
        }

        // Acts on the active state. State 1, with no villages, offers only control 7. State 2 adds
        // previous and next (38, 39) and the artifact and gem popups (42, 41).
        switch (width) {

            case 1:
                switch (layoutNode.renderFrame()) {
                    case 7: {
                        host.sound.play(0);
                        showMenu();
                    }
                    break;
                }
                break;

            case 2:
                switch (layoutNode.renderFrame()) {
                    case 7: {
                        host.sound.play(0);
                        showMenu();
                    }
                    break;
                    case 38: {
                        host.sound.play(0);
                        moveSelection(-1);
                    }
                    // Controls 38 and 39 return here, so dispatchInput is not reached on that
                    // call.
                    return;
                    case 39: {
                        host.sound.play(0);
                        moveSelection(1);
                    }
                    return;

                    case 42: {
                        host.sound.play(0);
                        Rect r = layoutNode.computeRect(42);
                        // attribs stays null when the selection has no artifact list or an empty
                        // one, which selects fallback text 554200 below.
                        Text attribs = null;
                        BattleState v = selectedVillage;
                        if (v.artifacts != null) {
                            int n = v.artifacts.size();
                            if (n > 0) {
                                GameState config = GameState.getInstance();
                                attribs = new Text();
                                int last = n - 1;
                                for (int i = 0; i < n; ++i) {
                                    Artifact art = (Artifact) v.artifacts.get(i);
                                    int lvl = art.getLevel();
                                    Text colored = new Text();

                                    ArtifactManager artMgr = config.artifacts;
                                    Text levelKey = Text.valueOf(lvl);
                                    Text colorval;
                                    // The artifact's level, as text, is the key into levelTable. A
                                    // color value from 1 to 6 picks one of six color strings; any
                                    // other value picks the default string.
                                    switch (((ArtifactLevel) artMgr.levelTable.get(levelKey)).color) {
                                        case 1:
                                            colorval = new Text("");
                                            break;
                                        case 2:
                                            colorval = new Text("");
                                            break;
                                        case 3:
                                            colorval = new Text("");
                                            break;
                                        case 4:
                                            colorval = new Text("");
                                            break;
                                        case 5:
                                            colorval = new Text("");
                                            break;
                                        case 6:
                                            colorval = new Text("");
                                            break;
                                        default:
                                            colorval = new Text("ffffff");
                                            break;
                                    }
                                    // Each entry is built from its color, the artifact name and
                                    // the level, joined by fixed strings.
                                    colored = colored.append("");
                                    colored = colored.append(colorval);
                                    colored = colored.append(config.nameTable.nameOf(art.artifactId));
                                    colored = colored.append("");
                                    colored = colored.append(lvl);
                                    colored = colored.append("");
                                    // The separator goes only between entries: with 3 artifacts it
                                    // follows entries 0 and 1 but not entry 2.
                                    if (i < last) {
                                        colored = colored.append("");
                                    }
                                    attribs = attribs.append(colored);
                                }
                            }
                        }
                        if (attribs == null) {
                            attribs = GameTextLookup.getText(554200);
                        }

                        // The popup is anchored to rect 42, the control that opened it, and gets a
                        // closeCountdown of 90.
                        AnchorPanel panel = new AnchorPanel();
                        panel.place(attribs, r.x, r.y, r.width, r.height, 8, screenX);
                        panel.closeCountdown = 90;
                    }
                    break;
                    case 41: {
                        host.sound.play(0);
                        Rect r = layoutNode.computeRect(41);
                        // Follows the artifact popup's pattern: a null result means there are no
                        // gems, and fallback text 554206 is used.
                        Text attribs = null;
                        BattleState v = selectedVillage;
                        if (v.gems != null) {
                            int n = v.gems.size();
                            if (n > 0) {
                                GameState config = GameState.getInstance();
                                attribs = new Text();
                                int last = n - 1;
                                for (int i = 0; i < n; ++i) {
                                    Gem gem = (Gem) v.gems.get(i);

                                    Text colored = new Text();
                                    // The color prefix comes from the quality of the gem's
                                    // definition, looked up by gemId.
                                    colored = colored.append(GemInventory.gemColor(config.gems.getDefinition(gem.gemId).quality));
                                    colored = colored.append(config.nameTable.nameOf(gem.gemId));
                                    colored = colored.append("");
                                    colored = colored.append(gem.level);
                                    colored = colored.append("");
                                    if (i < last) {
                                        colored = colored.append("");
                                    }
                                    attribs = attribs.append(colored);
                                }
                            }
                        }
                        if (attribs == null) {
                            attribs = GameTextLookup.getText(554206);
                        }
                        AnchorPanel panel = new AnchorPanel();
                        panel.place(attribs, r.x, r.y, r.width, r.height, 8, screenX);
                        panel.closeCountdown = 90;
                    }
                    break;
                }
                break;

        }

        // Runs after the state handling on every call except those that returned early for 38 or
        // 39.
        dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action listener) {
        removeChild(this, child, listener);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    // Shows the selected position among the villages that have a hero.
    public void updateCounter() {
        // Only hero entries are counted, so completed is the 1-based position among them. With A
        // (hero), B (none) and C (hero), and C selected, both totaln and completed end at 2.
        // completed stays 0 when the selection has no hero or is not in the list.
        int completed = 0;
        int totaln = 0;
        // villages must be non-null here. Both callers run only after the 9710 reply has set it,
        // and moveSelection checks it first.
        int index = villages.size();
        for (int i = 0; i < index; ++i) {
            BattleState battleState = (BattleState) villages.get(i);
            if (battleState.hero != null) {
                ++totaln;
                if (selectedVillage == battleState) {
                    completed = totaln;
                }
            }
        }

        ((TextLayer) layoutNode.findById(40)).setShiftedText(new Text("")
                .append(completed)
                .append("")
                .append(totaln), '0');
    }
}
