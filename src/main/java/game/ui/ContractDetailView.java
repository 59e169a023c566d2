package game.ui;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.contract.ContractLabels;
import game.contract.ContractManager;
import game.contract.ContractTier;
import game.contract.OwnedContract;
import game.hint.Tooltip;
import app.battle.hero.HeroCombatant;

public final class ContractDetailView extends Group {
    /**
     * Contract upgrade panel: shows the pet's current and next contract tier
     * with the upgrade requirements, and sends the upgrade request.
     */
    public ContractDetailView() {
        // Fields are filled by ContractScene.prepare before setContract runs; refreshStats
        // dereferences every layer without null checks.
        surface = game.createUiCache();
    }
    // ── Backing layout ──
    public LayoutNode layout;
    public Pet contract;
    public UiCache surface;
    public TiledImageLayer currentSoulLabel;
    public TiledImageLayer nextSoulLabel;
    public TextLayer hpCostLabel;
    public TextLayer hpCurrentLabel;
    public TextLayer hpNextLabel;
    public AnimatedLayer statsWidget;
    public Text statsMarkup;
    public TiledImageLayer soulNameLabel;
    public TextLayer hpLabel;
    public TiledImageLayer infoText;
    public IndexedElement levelLabel;

    /**
     * Populates all display layers with the owner's name and the next
     * contract tier's requirements. Toggles between the two panel
     * states based on whether the ContractManager has a next tier for this owner.
     */
    private void refreshStats() {
        // Set panel title to the owner's name
        infoText.image = game.contracts.getOwnerName(contract.petId);

        // Get the owner's current contract tier template
        ContractManager cb = game.contracts;
        ContractTier info;
        Text ownerKey = Text.valueOf(contract.petId);
        // Repeats the fallback from nextTemplate, so that the "current" and "next" tiers agree for
        // owners with no contract.
        if (!cb.ownedContracts.hasKey(ownerKey)) {
            info = (ContractTier) cb.contractTable.getView(0);
        } else {
            OwnedContract pActor = (OwnedContract) cb.ownedContracts.get(ownerKey);
            Text tierKey = Text.valueOf(pActor.contractId);
            // Looked up by key rather than by index. If the id is missing, info may be null and
            // nameOf(info.contractId) would fail.
            info = (ContractTier) cb.contractTable.getViewByKey(tierKey);
        }

        // Look up the next tier after the owner's current one
        ContractTier nextInfo = game.contracts.nextTemplate(contract.petId);

        if (nextInfo == null) {
            // No more tiers — panel type 8: show the current HP total
            levelLabel.resourceIndex = 0x8;
            Text ownerName = game.nameTable.nameOf(info.contractId);
            soulNameLabel.image = ownerName;

            Pet heroA = contract;
            HeroCombatant heroAActor = heroA.toBattleInfo();
            Text hpText = Text.valueOf(heroAActor.getHp());
            ContractDetailView view = this;
            view.hpLabel.setShiftedText(hpText, '0');
        } else {
            // Has a next tier — panel type 7: show upgrade cost details
            levelLabel.resourceIndex = 0x7;
            Text ownerName = game.nameTable.nameOf(info.contractId);
            currentSoulLabel.image = ownerName;

            ownerName = game.nameTable.nameOf(nextInfo.contractId);
            nextSoulLabel.image = ownerName;

            Text hpText = Text.valueOf(nextInfo.hp);
            ContractDetailView view = this;
            view.hpCostLabel.setShiftedText(hpText, '0');

            Pet heroA = contract;
            HeroCombatant heroAActor = heroA.toBattleInfo();
            // The current HP comes from the pet's battle info. The next value is that plus the
            // next tier's hp. Example: 120 + 30 shows 150.
            int owned = heroAActor.getHp();
            hpText = Text.valueOf(owned);
            view = this;
            view.hpCurrentLabel.setShiftedText(hpText, '0');

            hpText = Text.valueOf(owned + nextInfo.hp);
            view = this;
            view.hpNextLabel.setShiftedText(hpText, '0');

            // Format the stats markup with owner-level comparison and soul count
            Text markup = statsMarkup;
            Pet heroA2 = contract;
            int levA = heroA2.getLevel();
            // Shown green when the requirement is met and red when it is not. These are the same
            // checks runTasks applies before upgrading.
            Text color = levA >= nextInfo.level ? new Text("245000") : new Text("ff0000");
            markup = markup.replace(game.placeholder0, color);
            hpText = Text.valueOf(nextInfo.level);
            markup = markup.replace(game.placeholder1, hpText);
            // Item slot 8 holds the soul balance that is compared against soulCost and spent by
            // addSoul.
            int slot8 = game.player.attributes.get(8);
            color = slot8 >= nextInfo.soulCost ? new Text("245000") : new Text("ff0000");
            markup = markup.replace(game.placeholder2, color);
            hpText = Text.valueOf(nextInfo.soulCost);
            markup = markup.replace(game.placeholder3, hpText);
            hpText = Text.valueOf(slot8);
            markup = markup.replace(game.placeholder4, hpText);
            statsWidget.name = markup;
        }
    }

    @Override
    public final Widget findChild(Text id, boolean last) {
        return Group.findChildAt(this, id, last);
    }

    /**
     * Assigns the contract owner and triggers a display refresh.
     * @param data the Pet who owns or is upgrading this contract
     */
    public final void setContract(Pet data) {
        contract = data;
        refreshStats();
    }

    @Override
    public final Rect findById(int widgetId) { return null; }

    /**
     * Per-frame update: clears the UI cache, then updates the children.
     */
    @Override
    public final void update() {
        surface.clear();

        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action behavior) {
        Widget.addTask(this, behavior);
    }

    @Override
    public final void addChild(Widget child, Action animation) {
        Group.addChild(this, child, animation);
    }

    /**
     * Renders the contract panel. Positions the layout at this node's
     * accumulated coordinates, sets alpha, and delegates to attached children.
     */
    @Override
    public final void draw(Canvas2 g) {
        layout.posX = (short) Widget.originX(this);
        layout.posY = (short) Widget.originY(this);
        layout.alpha = Canvas2.blend(opacity, pointerState);
        layout.draw(g);
        Group.drawChildren(this, g);
    }

    /**
     * Per-frame tasks: lays out the children and, when the layout reports
     * state 2, tries to upgrade the pet's contract to the next tier.
     */
    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        LayoutNode ps = layout;
        // renderFrame also advances the layout. State 2 is handled as the upgrade press.
        int state = ps.renderFrame();

        switch (state) {
            case 0x2: {
                ContractDetailView self = this;
                ContractManager cb = game.contracts;
                Pet pActor = self.contract;

                // Look up the owner's current tier to find the next one
                int currentContractId;
                boolean firstActivation;
                OwnedContract owner = null;
                Text key = Text.valueOf(pActor.petId);
                if (cb.ownedContracts.hasKey(key)) {
                    owner = (OwnedContract) cb.ownedContracts.get(key);
                    currentContractId = owner.contractId;
                    firstActivation = false;
                } else {
                    ContractTier tier = (ContractTier) cb.contractTable.getView(0);
                    currentContractId = tier.contractId;
                    firstActivation = true;
                }

                int nextIdx = cb.findTemplateIndex(currentContractId) + 1;
                int count = cb.contractTable.views.size();
                GameState gs = GameState.getInstance();
                boolean success;
                Text errMsg;

                // Level is checked before souls, so only the first unmet requirement is reported.
                if (nextIdx < count) {
                    ContractTier tier = (ContractTier) cb.contractTable.getView(nextIdx);

                    // Check level requirement
                    if (pActor.getLevel() < tier.level) {
                        Text levelStr = Text.valueOf(tier.level);
                        errMsg = app.config.NameResolver.nameOf(22075).replace(gs.placeholder0, levelStr);
                        new app.dialog.MatchScreen().castSpell(errMsg, 0x6, 0x1, null);
                        success = false;
                    } else if (gs.player.attributes.get(8) < tier.soulCost) {
                        // Check soul balance
                        Text costStr = Text.valueOf(tier.soulCost);
                        errMsg = app.config.NameResolver.nameOf(22088).replace(gs.placeholder0, costStr);
                        new app.dialog.MatchScreen().castSpell(errMsg, 0x6, 0x1, null);
                        success = false;
                    } else {
                        // Requirements met — purchase the upgrade
                        if (firstActivation) {
                            owner = new OwnedContract();
                            // A new owner is keyed by the pet's petId, the same key refreshStats
                            // and nextTemplate use.
                            owner.mypId = pActor.petId;
                            Text insertKey = Text.valueOf(owner.mypId);
                            cb.ownedContracts.put(insertKey, owner);
                        }
                        owner.contractId = tier.contractId;
                        // Subtracts the cost from the soul balance by adding its negative.
                        gs.addSoul(0 - tier.soulCost);

                        // Build action dispatch request for contract upgrade
                        Tooltip tip = gs.session.noticeModule;

                        int outContractId = owner.contractId;
                        int outMypId = owner.mypId;
                        int soulCost = tier.soulCost;

                        GameState settings = GameState.getInstance();
                        Text head = new Text("villagecp");
                        Text action = new Text("contract");
                        Text sub = new Text("upLevel");

                        JsonObject params = new JsonObject();
                        Text contractIdKey = new Text("contractId");
                        params.put(contractIdKey, outContractId);
                        Text mypIdKey = new Text("mypId");
                        params.put(mypIdKey, outMypId);
                        Text soulKey = new Text("soul");
                        params.put(soulKey, soulCost);
                        Text actKey = new Text("act");
                        // "new" tells the request that no contract existed before; "update" means
                        // one was upgraded.
                        if (firstActivation) {
                            params.put(actKey, new Text("new"));
                        } else {
                            params.put(actKey, new Text("update"));
                        }

                        AppState appState = AppState.getInstance();
                        app.session.GameSession dlgs = settings.session;
                        Text baseUrl = appState.baseUrl;
                        // Sends villagecp/contract/upLevel with contractId, mypId, soul and act.
                        // Code 0x1D4C is passed through unchanged.
                        dlgs.send(baseUrl, head, action, sub, 0x1D4C, params, true, true, true, null);
                        success = true;
                    }
                } else {
                    // No next tier available
                    Text msg = ContractLabels.getLabel();
                    new app.dialog.MatchScreen().castSpell(msg, 0x6, 0x1, null);
                    success = false;
                }

                if (success) {
                    // Success goes to flow state 0 and failure to 0xD. Each failure path has
                    // already shown its own message.
                    game.sound.play(0);
                    // Check if there's another tier available for this owner
                    ContractManager cb2 = game.contracts;
                    app.model2.Pet pAct3 = self.contract;
                    // Checked again after the upgrade. If this was the last tier, a "no further
                    // tier" message is shown as well, and the refreshed panel switches to the
                    // final-tier layout.
                    ContractTier nextOne = cb2.nextTemplate(pAct3.petId);
                    if (nextOne == null) {
                        Text confirmMsg = ContractLabels.getLabel();
                        new app.dialog.MatchScreen().castSpell(confirmMsg, 0x6, 0x1, null);
                        self.refreshStats();
                    } else {
                        self.refreshStats();
                    }
                } else {
                    game.sound.play(0xD);
                }

                break;
            }

            default:
                break;
        }

        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action animation) {
        Group.removeChild(this, child, animation);
    }

    @Override public final boolean hasPendingTasks() { return Widget.hasPending(this); }

}
