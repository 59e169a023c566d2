/*
 * Draws and drives the screen for one viewed player. Each frame it fills the scene layout from
 * player: attribute 9, the name, and whether the player is in AppState's itemStore. runTasks then
 * turns the element id reported by scene.renderFrame into a scene change, sound, popup or request.
 * It also keeps a side list, dialog, of GameCommand entries that PanelScreen cells draw and
 * CommandHandler acts on; that list is rebuilt only when wasBlocked or wasHighlighted changes.
 * player and every layout field must be set before update, draw or runTasks run.
 */
package m.bb.main;

import app.anim.FadeAction;
import app.village6.VillageScene;
import app.friend.AddFriendPrompt;
import app.home.load.PmWindow;
import app.model3.PlayerInfo;
import game.battle2.BattleState;
import app.ui.city.CityScene;
import app.scene7.VillagePanel;
import village.state.VillageConfig;
import village.state.VillageText;
import app.game.behavior.GameScene;
import app.config.AppState;
import app.config.GameState;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class GameScreen extends Group {

    /**
     * timer and bounds come from the shared game object; timer is the cache that update clears
     * before each pass over the children.
     */
    public GameScreen() {
        this.dirty = true;
        this.timer = game.createUiCache();
        this.bounds = game.villageBounds;
    }

    public PlayerInfo player;
    public LayoutNode scene;
    public TextureElement hud;
    public TextLayer input;
    public TiledImageLayer topBar;
    public TiledImageLayer bottomBar;
    public GroupElement leftPanel;
    public GroupElement rightPanel;
    public GroupElement centerPanel;
    public ScrollList dialog;
    /**
     * These flags remember which of the two side-list entries is shown, so runTasks rebuilds the
     * list only when one of them changes.
     */
    public boolean wasBlocked;
    public boolean wasHighlighted;

    public Rect layout;
    public UiCache timer;

    @Override
    public final Widget findChild(Text text, boolean flag) {
        return Group.findChildAt(this, text, flag);
    }

    @Override
    public final Rect findById(int id) {
        return scene.computeRect(id);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final void update() {
        timer.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The layout is re-anchored at the widget origin on every draw, so moving the widget needs
        // no extra step.
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        PlayerInfo player = this.player;
        // Attribute 9 is the same value that case 16 of runTasks compares with the slot's
        // minLevel. player must be non-null here.
        Text text = Text.valueOf(player.attributes.get(9));
        Text name = player.userName;

        input.setShiftedText(text, (char) 48);
        topBar.image = name;

        // rightPanel shows when the viewed player is in the item store; leftPanel takes
        // MathUtil.invert of that same flag.
        boolean isFriend = AppState.getInstance().itemStore.contains(player.userId);
        rightPanel.visible = isFriend;
        leftPanel.visible = MathUtil.invert(isFriend);

        scene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        boolean dirty = false;
        // A positive id from renderFrame counts as layout activity, and the same id selects the
        // action in the switch below.
        int actionId = scene.renderFrame();

        if (actionId > 0) {
            dirty = true;
        }

        // Because of the short-circuit, scene.runTasks only runs on frames where renderFrame
        // returned no positive id.
        if (dirty == false && this.scene.runTasks().getValue() > 0) {
            dirty = true;
        }

        // Input is flushed before dispatchInput below whenever the layout reported activity on
        // this frame.
        if (dirty) {
            Input.flush();
        }

        Group.dispatchInput(this);

        // The id is a local value, so an id reported while this widget still has queued tasks is
        // dropped, not deferred to a later frame.
        if (!Widget.hasPending(this)) {
            switch (actionId) {
                // Leaves the visit: the visited player is cleared, scene 5 is set, and
                // keepMapPosition is turned on.
                case 6: {
                    game.sound.play(0);
                    game.visit.player = null;
                    game.screens.setScene(5, 1, false);
                    game.keepMapPosition = true;
                    break;
                }
                case 9: {
                    VillageScene view = new VillageScene();

                    int minWidth = view.background.width2;
                    int minHeight = view.background.height2;

                    // Centres the background in the view but keeps the top offset at 28 or more.
                    // For example, a view 400 high with a background 380 high gives (400 - 380) /
                    // 2 = 10, which is raised to 28.
                    int offsetX = (view.width - minWidth) / 2;
                    int offsetY = (view.height - minHeight) / 2;
                    if (offsetY < 28) offsetY = 28;
                    FadeAction act = new FadeAction();
                    // The fade on the view is started first, and beginInteraction then places the
                    // view at the computed offsets with the background's size.
                    FadeAction.start(act, view, false, 6, 0, 255);

                    int frameWidth = view.background.width2;
                    int frameHeight = view.background.height2;

                    Widget.beginInteraction(view, act, offsetX, offsetY, frameWidth, frameHeight);
                    break;
                }
                case 10: {
                    game.sound.play(0);
                    game.visit.player = null;
                    // Clears the visit both in game.visit and through applyPlayerSettings with no
                    // player.
                    GameScene.applyPlayerSettings((PlayerInfo) null);
                    break;
                }
                case 11: {
                    // Once the village config is past its maximum, the text for that key is shown
                    // and layout element 11 is hidden; otherwise the village panel is built.
                    if (game.villageConfig.isPastMax()) {
                        int key = 53183;
                        Text text = VillageText.getText(key);
                        new MatchScreen().castSpell(text, 36, 1, null);
                        scene.findById(11).visible = false;
                    } else {
                        new VillagePanel().buildPanel();
                    }
                    break;
                }
                case 12: {
                    BattleState.relay(this.player.serverId, this.player.userId);
                    break;
                }
                case 14: {
                    game.sound.play(0);
                    CityScene.enter((ObjectList) null);
                    break;
                }
                case 15: {
                    game.sound.play(0);
                    PmWindow.open(null, this.player.userId, null);
                    break;
                }
                case 16: {
                    game.sound.play(0);

                    // Picks a random player to visit from the item store. Candidates exclude the
                    // shown player, anyone whose attribute 9 is not above the minLevel of building
                    // slot 3022, and anyone whose user id, as text, is in the activity's
                    // blockedMap. With minLevel 10, a player at 10 is skipped and a player at 11
                    // qualifies.
                    AppState state = AppState.getInstance();
                    int minLevel = game.buildingsCache.findSlot(3022).minLevel;

                    ObjectList list = new ObjectList();
                    int size = state.itemStore.records.views.size();
                    for (int i = 0; i < size; i = i + 1) {
                        PlayerInfo info = (PlayerInfo) state.itemStore.records.getView(i);

                        if (this.player.userId == info.userId) {
                            continue;
                        }

                        int level = info.attributes.get(9);
                        if (level <= minLevel) {
                            continue;
                        }

                        // blockedMap is looked up with the user id converted to Text, not with the
                        // int.
                        boolean isBlocked = game.activity.blockedMap.contains(Text.valueOf(info.userId));
                        if (isBlocked) {
                            continue;
                        }

                        list.add(info);
                    }

                    // Nobody qualified: fall back to any player other than the shown one
                    if (list.size() <= 0) {
                        // This loop only ends when it draws someone other than the shown player,
                        // so it only runs when the store holds such a player.
                        size = state.itemStore.records.views.size();
                        boolean hasOther = false;
                        for (int i = 0; i < size; i = i + 1) {
                            if (this.player.userId != ((PlayerInfo) state.itemStore.records.getView(i)).userId) {
                                hasOther = true;
                                break;
                            }
                        }
                        while (hasOther) {
                            int slot = game.random.nextInt(0, size);
                            PlayerInfo player = (PlayerInfo) state.itemStore.records.getView(slot);

                            if (this.player.userId != player.userId) {
                                list.add(player);
                                break;
                            }
                        }
                    }

                    // An empty list here means the store held nobody besides the shown player, so
                    // the case ends without changing scene.
                    if (list.size() <= 0) {
                        break;
                    }
                    int optionsCount = list.size();
                    int selected = game.random.nextInt(0, optionsCount);
                    PlayerInfo playerInfo = (PlayerInfo) list.get(selected);

                    game.visit.player = playerInfo;
                    game.screens.setScene(4, 1, false);

                    break;
                }
                case 21: {
                    // A full store only plays sound 13; otherwise sound 0 plays and the add-friend
                    // prompt opens for the shown player.
                    boolean isFull = AppState.getInstance().itemStore.checkFull();
                    if (isFull) {
                        game.sound.play(13);
                    } else {
                        game.sound.play(0);
                        new AddFriendPrompt();
                        AddFriendPrompt.show(this.player);
                        break;
                    }
                    break;
                }
            }
        }

        // The side list is maintained only after dialog reports ready; nothing below runs before
        // then.
        if (dialog.ready) {
            boolean wasUpdated = false;
            boolean isDifferent = false;

            if (game.visit.player != null) {
                // Statuses 0 and -5 turn the first entry on, and any other status turns it off.
                // wasUpdated is then reused for the second entry further down.
                int status = game.friendData.checkEnterState(game.visit.player.userId);
                switch (status) {
                    // Resetting the flag here makes the comparison below always report a change
                    case -5:
                        this.wasBlocked = false;
                        wasUpdated = true;
                        break;
                    case 0: {
                        wasUpdated = true;
                        break;
                    }
                    default:
                        wasUpdated = false;
                        break;
                }
                // Only a change in a flag marks the list for rebuilding; an unchanged flag leaves
                // the current adapter in place.
                if (this.wasBlocked != wasUpdated) {
                    this.wasBlocked = wasUpdated;
                    isDifferent = true;
                }
            }

            VillageConfig villageConfig = game.villageConfig;
            GameState gameState = GameState.getInstance();

            int value = gameState.clock.now();
            // The second entry is shown only while the server clock lies within
            // minValue..threshold inclusive, a player is selected, that player has no item in the
            // village config, and rank is positive.
            if ((value < villageConfig.minValue) || (value > villageConfig.threshold)) {
                wasUpdated = false;
            } else if (gameState.visit.player == null) {
                wasUpdated = false;
            } else {
                int friendId = gameState.visit.player.userId;
                boolean isPremium = villageConfig.hasItem(friendId);

                if (isPremium == false) {
                    if (villageConfig.rank > 0) {
                        wasUpdated = true;
                    } else {
                        wasUpdated = false;
                    }
                } else {
                    wasUpdated = false;
                }
            }

            if (this.wasHighlighted != wasUpdated) {
                this.wasHighlighted = wasUpdated;
                isDifferent = true;
            }

            // Rebuilds the list in a fixed order: first a type 0 entry carrying the local
            // game.player id, then a type 1 entry with the rank as text (rank 3 gives the text 3).
            // The type 1 entry keeps param -1, so its PanelScreen cell hides the number layer.
            if (isDifferent) {
                ObjectList adapter = new ObjectList();
                if (wasBlocked) {
                    GameCommand n = new GameCommand();
                    n.type = 0;
                    n.param = game.player.userId;
                    adapter.add(n);
                }
                if (wasHighlighted) {
                    GameCommand n = new GameCommand();
                    n.type = 1;
                    n.text = Text.valueOf(game.villageConfig.rank);
                    adapter.add(n);
                }
                dialog.adapter = adapter;
                dialog.computeContentSize();

                // The list is right-aligned within layout element 22 and is no wider than its
                // content. With x 100, width 300 and content 120, listWidth is 120 and startX is
                // 100 + 300 - 120 = 280.
                Rect layout = scene.computeRect(22);
                int listWidth = layout.width;

                if (listWidth > dialog.contentSize) {
                    listWidth = dialog.contentSize;
                }

                int startX = layout.x + layout.width - listWidth;
                Widget.setBounds(dialog, startX, layout.y, listWidth, layout.height);
            }
        }
    }

}
