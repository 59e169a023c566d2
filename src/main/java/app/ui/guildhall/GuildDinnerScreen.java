/*
 * Drives the guild dinner subscreen from its per-tick runTasks. The first call loads the
 * background sprite and layout 151 and caches its nodes. It builds a paged three-column grid of
 * guest ids whose completions go to a mode-1 GuildDinnerCallback, then requests dinner info. Once
 * GuildDinnerResponseHandler sets ready2, each tick does three things. It re-requests info every
 * refreshInterval while input is active, sets visibility from the dinner end time, and maps panel
 * clicks to create, eat, paging or guild navigation. update releases the cache layer pushed during
 * setup, and draw scales and centres the background behind the panel.
 */
package app.ui.guildhall;

import app.battle2.TimeSpan;
import app.guild.GuildInfo;
import app.guild.GuildMember;
import app.guild.ItemNames;
import game.guild.GuildRequests;
import app.guild2.GuildNavigator;
import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.GridView;
import app.dialog.MatchScreen;
import engine.Actor;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class GuildDinnerScreen extends Scene {
    public UiCache stage;
    public LayoutNode panel;
    // Node refs
    public IndexedElement dinnerButton;
    public GroupElement createButton;
    public IndexedElement infoButton;
    public AnimatedLayer dinnerText;
    public GroupElement eatButton;
    public CenteredImageElement viewButton;
    public AnimatedLayer guildNameText;
    public TextureElement guildIcon;
    // State
    public Text dinnerTextTemplate;
    /**
     * Clock value after which the next automatic dinner-info request may be sent.
     */
    public int nextRefreshTime;
    /**
     * Set only by the response handler on a successful 7022 reply. Until then, runTasks skips all
     * state updates and click handling.
     */
    public boolean ready2;
    /**
     * Ensures the host's avatar and name are loaded only once while this screen lives.
     */
    public boolean guildInfoLoaded;

    public GuildDinnerScreen() {
        // GuildDinnerResponseHandler finds this screen by this exact name.
        bounds = new Text("Subscreen_GuildDinner");
    }

    @Override
    public final void createCopy() {
        // Shows nothing when no building is stored under dinnerKey. Both values are linear in the
        // building level. For example, level 3, manaA 10 and manaB 5 give 3*10+5 = 35.
        var building = (GuildInfo) game.guild.guildInfo.builds.get(game.guild.dinnerKey);
        if (building != null) {
            var title = ItemNames.lookup(212507);
            var min = Text.valueOf(building.level * game.guild.dinnerState.manaA + game.guild.dinnerState.manaB);
            title = title.replace(this.game.placeholder1, min);
            var max = Text.valueOf(building.level * game.guild.dinnerState.repA + game.guild.dinnerState.repB);
            title = title.replace(this.game.placeholder2, max);
            var message = ItemNames.lookup(212486);
            var dialog = new GameDialog();
            dialog.showWithListener(message, title, 6, null);
        }
    }

    /**
     * Sends the eat request for the dinner whose host id is in guildDinner.userId, passed as
     * "uId2". Clearing dinnerRewardEx first means the 7023 branch shows labels only if the reply
     * sets a new reward.
     */
    private void onClickEat() {
        var handler2 = new GuildDinnerResponseHandler();
        var controller = game.session.guildRequests;
        var guildId = game.guild.guildDinner.userId;
        // Clear the previous reward.
        var reactorState = GameState.getInstance();
        reactorState.guild.dinnerRewardEx = null;
        var app_key = new Text("villagecp");
        var svc_key = new Text("guild");
        var cmd_key = new Text("actDinnerEat");
        var data = new JsonObject();
        data.put(new Text("uId2"), guildId);
        // make the request.
        var geneType = 7023;
        var appState = AppState.getInstance();
        reactorState.session.send(appState.baseUrl, app_key, svc_key, cmd_key, geneType, data, true, true, true, handler2);
    }

    /**
     * Checks run in order, and each failure shows a MatchScreen message and returns. First the
     * player's level is compared with reqGuildLevel, then attribute 0 with the cost fb. Only when
     * both pass does a confirm dialog appear, whose callback in mode 2 sends the create request.
     * For example, fb 500 with 300 gold shows text 212467 filled with 500.
     */
    private void onClickDinnerDialog() {
        var title = ItemNames.lookup(212498);
        var msg = new Text();
        if (game.player.getLevel() < game.guild.dinnerState.reqGuildLevel) {
            msg = ItemNames.lookup(212448);
            var str = Text.valueOf(game.guild.dinnerState.reqGuildLevel);
            msg = msg.replace(game.placeholder1, str);
            var dialog = new MatchScreen();
            dialog.castSpell(msg, 6, 1, null);
            return;
        }
        // Attribute index 0 is the value compared against the dinner cost fb below.
        int goldCount = game.player.attributes.get(0);
        var dialog = new GameDialog();
        var cb = new GuildDinnerCallback();
        cb.configure(this, 2);
        // not enough currency.
        if (game.guild.dinnerState.fb > goldCount) {
            msg = ItemNames.lookup(212467);
            var str = Text.valueOf(game.guild.dinnerState.fb);
            msg = msg.replace(game.placeholder1, str);
            var dialog2 = new MatchScreen();
            dialog2.castSpell(msg, 6, 1, null);
            return;
        }
        msg = ItemNames.lookup(212439);
        var str = Text.valueOf(game.guild.dinnerState.fb);
        msg = msg.replace(game.placeholder1, str);
        dialog.showWithListeners(title, msg, 3, cb, null);
    }

    /**
     * Background sprite, assigned on the first runTasks. draw reads it only after initialized is
     * set.
     */
    public Sprite villageView = null;
    /**
     * Number of clock units between automatic dinner-info refreshes, set to 15 during setup.
     */
    public int refreshInterval;
    public boolean initialized;
    /**
     * Guest grid. It stays UNSET until the first runTasks builds it.
     */
    public GridView dinnerDialog = (GridView) GuildDinnerScreen.UNSET;

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void setContent(Actor message) {
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    @Override
    public final void runTasks() {
        // One-time setup. The pushLayer here is paired with the popLayer in update.
        if (!initialized) {
            initialized = true;
            var villageCp = game.pakCache;
            villageCp.pushLayer();
            refreshInterval = 15;
            // The first automatic refresh falls due one interval after opening. For example, now
            // 1000 makes it due after 1015.
            nextRefreshTime = game.clock.now();
            nextRefreshTime += refreshInterval;
            var resName = new Text("bg_yanhuiting");
            var sprite = villageCp.getPakByName(resName, null);
            villageView = sprite;
            stage = game.createUiCache();
            stage.loadScreen(151, -1);
            panel = stage.createView(151);
            // The layout is sized to the full screen.
            panel.width2 = (short) screenX;
            panel.height2 = (short) screenY;
            dinnerButton = (IndexedElement) panel.findById(22);
            createButton = (GroupElement) panel.findById(19);
            infoButton = (IndexedElement) panel.findById(18);
            eatButton = (GroupElement) panel.findById(26);
            viewButton = (CenteredImageElement) panel.findById(6);
            dinnerText = (AnimatedLayer) panel.findById(24);
            dinnerTextTemplate = ItemNames.lookup(212461);
            guildNameText = (AnimatedLayer) panel.findById(21);
            guildIcon = (TextureElement) panel.findById(20);
            // The selector gets its own UiCache and view of layout 151, separate from the main
            // panel. It is passed to the grid together with the guest id list.
            var builder = new GuildSelector();
            builder.scene = builder.game.createUiCache();
            builder.scene.loadScreen(151, -1);
            builder.setLayout(builder.scene.createView(151));
            var generator = new GuildDinnerCallback();
            generator.configure(this, 1);
            // The grid takes the rectangle of layout node 28.
            var bounds = panel.computeRect(28);
            dinnerDialog = new GridView();
            GridView.setup(dinnerDialog, true, game.guild.guildDinner.userIds, builder, generator);
            dinnerDialog.columns = 3;
            dinnerDialog.cellSpacingX = 0;
            Widget.setBounds(dinnerDialog, bounds.x, bounds.y, bounds.width, bounds.height);
            Group.addChild(this, dinnerDialog, null);
            // The grid stays inactive until a dinner is found active below.
            dinnerDialog.active = false;
            // Load content.
            var handler = new GuildDinnerResponseHandler();
            var controller = game.session.guildRequests;
            // The initial request. Its successful 7022 reply sets ready2.
            GuildRequests.requestDinnerInfo(handler);
        }
        Group.updateChildren(this);
        // Nothing below runs while the screen manager has pending tasks or before the first
        // successful info reply.
        if (!Widget.hasPending(game.screens) && ready2) {
            if (Input.isActive()) {
                var currentTime = game.clock.now();
                if (nextRefreshTime < currentTime) {
                    var handler = new GuildDinnerResponseHandler();
                    var controller = game.session.guildRequests;
                    GuildRequests.requestDinnerInfo(handler);
                    // The next due time is counted from now, not from the previous due time, so
                    // missed intervals do not cause a burst of requests.
                    nextRefreshTime = currentTime + refreshInterval;
                }
            }
            // Update dinner state.
            var menu = game.guild.guildDinner;
            var state = GameState.getInstance();
            var currentTime = state.clock.now();
            // activeState is true when the span TimeSpan.between gives for endTime and now is
            // positive. Every visibility flag below follows from it.
            int activeTime = TimeSpan.between(menu.endTime, currentTime).seconds;
            var activeState = activeTime > 0;
            dinnerButton.visible = activeState;
            if (activeState) {
                createButton.visible = false;
                viewButton.visible = true;
            } else {
                createButton.visible = true;
                viewButton.visible = false;
            }
            infoButton.visible = activeState;
            dinnerText.visible = activeState;
            dinnerDialog.active = activeState;
            // The eat button is hidden by default and shown below only during an active dinner
            // that the player has not joined.
            eatButton.visible = false;
            // Update active state.
            if (activeState) {
                // The host is looked up in the guild member map by the text form of
                // guildDinner.userId.
                if (!guildInfoLoaded) {
                    guildInfoLoaded = true;
                    var guildIdText = Text.valueOf(game.guild.guildDinner.userId);
                    var guild = (GuildMember) game.guild.guildInfo.members.get(guildIdText);
                    var avatar = game.loadAvatar(guild.avatar);
                    guildIcon.image = avatar;
                    guildNameText.name = guild.userName;
                }
                var title = Text.valueOf(game.guild.guildDinner.userIds.size());
                int eatTime = game.guild.guildDinner.endTime;
                var timeState = GameState.getInstance();
                var timeLeftText = new Text();
                var timeLeft = TimeSpan.between(eatTime, timeState.clock.now());
                // The time-left text stays empty once the span is no longer positive.
                if (timeLeft.seconds > 0) {
                    timeLeftText = timeLeft.format(true);
                }
                // placeholder1 takes the remaining time and placeholder2 the guest count. For
                // example, 3 guests put "3" in the second slot.
                var expanded = dinnerTextTemplate.replace(game.placeholder1, timeLeftText);
                title = expanded.replace(game.placeholder2, title);
                dinnerText.name = title;
                // Show the eat button while the player is not among the guests.
                int guestCount = game.guild.guildDinner.userIds.size();
                var playerIdText = Text.valueOf(game.player.userId);
                int guestIndex = -1;
                // Linear scan comparing the player's id text with each guest id. guestIndex stays
                // -1 when there is no match.
                for (int index = 0; index < guestCount; index++) {
                    if (playerIdText.matches((Text) game.guild.guildDinner.userIds.get(index))) {
                        guestIndex = index;
                        break;
                    }
                }
                if (guestIndex < 0) {
                    eatButton.visible = true;
                }
            }
            // The returned value matches node ids looked up in setup: 19 is create, 26 is eat, and
            // 23 and 25 page the guest grid.
            switch (panel.renderFrame()) {
                case 19:
                    onClickDinnerDialog();
                    break;
                case 23:
                    dinnerDialog.prevPage();
                    break;
                case 25:
                    dinnerDialog.nextPage();
                    break;
                case 4:
                    // Opens the guild screen when the player has a guild id above 0. Otherwise it
                    // falls back to scene (4, 1).
                    if (game.guild.guildInfo.guildId > 0) {
                        GuildNavigator.openGuildScreen(game.guild.guildInfo.guildId);
                        break;
                    }
                    game.screens.setScene(4, 1, true);
                    break;
                case 26:
                    onClickEat();
                    break;
                default:
                    break;
            }
        }
        // Input is dispatched to children on every tick, even before ready2.
        Group.dispatchInput(this);
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final boolean canSkip() {
        return true;
    }

    @Override
    public final boolean canGoForward() {
        return false;
    }

    @Override
    public final void update() {
        // The stage is cleared and the pak cache layer pushed during setup is popped here.
        stage.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void draw(Canvas2 g) {
        if (initialized) {
            // The scale is computed once, while scaleX still holds 10000. It is set to
            // screenY*10000/height, so 720 over a height of 1080 gives 6666 (integer division
            // truncates).
            if (villageView.stage.isLoaded()) {
                if (villageView.scaleX == 10000) {
                    int scale = screenY * 10000 / villageView.bounds.height;
                    villageView.scaleX = scale;
                    villageView.scaleY = scale;
                }
                // The background is drawn at the screen centre.
                int x = screenX / 2;
                int y = screenY / 2;
                villageView.draw(g, x, y);
            }
            // draw top panel
            panel.posX = (short) Widget.originX(this);
            panel.posY = (short) Widget.originY(this);
            // The panel's alpha is recomputed each frame from the scene's opacity and
            // pointerState.
            panel.alpha = Canvas2.blend(opacity, pointerState);
            panel.draw(g);
        }
        Group.drawChildren(this, g);
    }

    @Override
    public final int isEnabled() {
        return 38;
    }
}
