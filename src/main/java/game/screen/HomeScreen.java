/*
 * Displays the arena finals bracket. The first runTasks call loads layout 168 and binds the timer
 * label, background panel and round label; later calls act according to mode. nextMode is a
 * one-shot request that runTasks applies at the start of a frame, resetting tick. Mode 0 rebuilds
 * every round layer from game.arenaEvent.finalBrackets, keyed by 16, 8, 4 and 1, and then handles
 * the value renderFrame returns by opening player popups or report requests through ReportHandler.
 * When the clock reaches a phase end, mode 1 waits 30 frames, asks the server for fresh data and
 * returns to mode 0, while draw keeps the countdown text and background scale current.
 */
package game.screen;

import app.arena.event.ArenaEvent;
import app.arena.event.ArenaTexts;
import app.arena.event.DayLevelInfo;
import app.arena.event.ReportListResult;
import app.arena.event.RoundPlayer;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.layout2.UiWindow;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.request2.FightRequests;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.menu2.TipPopup;
import engine.Actor;

public final class HomeScreen extends Scene {
   // The mode the next frame switches to (-1 none) and the current one.
   public int nextMode = 0;
   public int mode = -1;


   /**
    * Counts frames since the last mode change: runTasks resets it when it applies nextMode and
    * increments it at the end of every call.
    */
   public int tick;

   /**
    * Set by the first runTasks call, which builds the stage; draw and findById dereference the
    * stage and so depend on that call having happened.
    */
   public boolean initialized;

   public UiCache renderer;

   public Listener onExit;

   public NestedEffectLayer infoPanel;

   /**
    * Layout view built in runTasks. Each lookup below sets its resourceId just before calling
    * runTasks() or findById on it, and the rebuild puts the saved value back afterwards.
    */
   public LayoutNode stage;

   public TiledImageLayer timerLabel;

    /**
     * The pak layer pushed here is popped in update, which also clears the cache created here.
     */
    public HomeScreen() {
        GameState instance = GameState.getInstance();
        instance.pakCache.pushLayer();
        this.renderer = instance.createUiCache();
    }

    // Position of the player among the first-round slots, 0 when not found.
    private int findSlotIndex(int playerId) {
        new Text();
        // Slots are numbered two per first-round report: the slotIndex player of report i gets 2i
        // and the winnerSide player gets 2i+1, so a winnerSide match in report 3 gives 7. Callers
        // divide the result by 8, 4, 2 or 1 to reach the child in later rounds, so 7 maps to
        // children 0, 1, 3 and 7.
        Text key = Text.valueOf(16);
        if(game.arenaEvent.finalBrackets.contains(key)) {
           ReportListResult list = (ReportListResult)game.arenaEvent.finalBrackets.getViewByKey(key);
           int count = list.reports.size();

           for(int i = 0; i < count; ++i) {
              RoundPlayer round = (RoundPlayer)list.reports.get(i);
              if(round.slotIndex == playerId) {
                 return i * 2;
              }

              if(round.winnerSide == playerId) {
                 return i * 2 + 1;
              }
           }
        }

        return 0;
    }

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        // Ids resolve through the stage, so this needs the first runTasks call to have built it.
        return this.stage.computeRect(id);
    }

    @Override
    public final void update() {
        // The exit listener runs first, while the cache and pak layer are still in place; cleanup
        // follows.
        if(this.onExit != null) {
            this.onExit.onComplete(null);
        }

        this.renderer.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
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
    public final void draw(Canvas2 canvas) {
        // The stage follows the widget's origin and blended opacity on every frame.
        this.stage.posX = (short)Widget.originX(this);
        this.stage.posY = (short)Widget.originY(this);
        this.stage.alpha = Canvas2.blend(opacity, pointerState);
        if(this.timerLabel != null) {
            int clockTime = game.clock.now();
            ArenaEvent event = game.arenaEvent;
            int now = GameState.getInstance().clock.now();
            int remaining;
            boolean inPhase = false;
            // The cascade stops at the first boundary not yet reached. Before a phase starts,
            // remaining holds that phase's start time itself; inside a phase it holds the time
            // left until the phase's end. For example, with top16Time 500, top16End 2000 and now
            // 1000, remaining is 1000 and inPhase is true.
            if(now < event.top16Time) {
               remaining = event.top16Time;
            } else if(now < event.top16End) {
               remaining = event.top16End - now;
               inPhase = true;
            } else if(now < event.top8Time) {
               remaining = event.top8Time;
            } else if(now < event.top8End) {
               remaining = event.top8End - now;
               inPhase = true;
            } else if(now < event.top4Time) {
               remaining = event.top4Time;
            } else if(now < event.top4End) {
               remaining = event.top4End - now;
               inPhase = true;
            } else if(now < event.top1Time) {
               remaining = event.top1Time;
            } else if(now < event.top1End) {
               remaining = event.top1End - now;
               inPhase = true;
            } else {
               remaining = 0;
            }

            // Zero means every phase is over and a fixed text is shown. Under 3600, or inside a
            // phase, the value is formatted directly; other values have the current clock
            // subtracted first.
            if(remaining == 0) {
               this.timerLabel.image = ArenaTexts.getText(354711);
            } else if(remaining < 3600 || inPhase) {
               this.timerLabel.image = ArenaTexts.getText(354717).replace(game.placeholder0, Text.formatTime(remaining, 1, 3));
            } else {
               this.timerLabel.image = ArenaTexts.getText(354709).replace(game.placeholder0, Text.formatTime(remaining - clockTime, 1, 3));
            }
        }

        // The background panel stays hidden until its effect's stage has loaded, and until then
        // the whole screen is filled with a solid colour.
        if(!this.infoPanel.visible) {
            if(this.infoPanel.effect.stage.isLoaded()) {
                this.infoPanel.visible = true;
                // Scale is in units of 1/10000 and takes the larger of the width and height
                // ratios, so the panel covers the screen. For example, an 800x480 screen with
                // 400x300 bounds gives max(20000, 16000) = 20000, which doubles the panel. This
                // runs only once, because visible becomes true.
                int scale = MathUtil.max(this.screenX * 10000 / this.infoPanel.effect.bounds.width, this.screenY * 10000 / this.infoPanel.effect.bounds.height);
                this.infoPanel.effect.scaleX = scale;
                this.infoPanel.effect.scaleY = this.infoPanel.effect.scaleX;
            } else {
                canvas.fillRect(0, 0, this.screenX, this.screenY, -16777216);
            }
        }

        // The stage is drawn before the children, so child widgets appear on top.
        this.stage.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        // Popup size for player slots below id 43; higher slots use 4.
        int popupSize = 8;
        // One-time layout setup. draw dereferences stage and infoPanel without null checks, so it
        // relies on this block having run first.
        if(!this.initialized) {
            this.initialized = true;
            this.renderer.loadScreen(168, -1);
            this.stage = this.renderer.createView(168);
            this.stage.resourceId = 2;
            this.stage.setBounds(0, 0, this.screenX, this.screenY);
            // Ids 12, 33 and 13 are looked up once with resourceId 2, and draw and the mode 0
            // rebuild keep using these references.
            this.timerLabel = (TiledImageLayer)this.stage.findById(12);
            this.infoPanel = (NestedEffectLayer)this.stage.findById(33);
            this.infoPanel.visible = false;
            // The background effect is taken from the pak cache by the event's background name and
            // stays hidden until draw finds it loaded.
            this.infoPanel.effect = game.pakCache.getPakByName(game.arenaEvent.backgroundName, null);
            ((AnimatedLayer)this.stage.findById(13)).visible = false;
        }

        Group.layoutChildren(this);
        // A pending mode change is applied once, and tick is reset. nextMode starts at 0, so the
        // very first frame builds the bracket.
        if(this.nextMode != -1) {
            this.mode = this.nextMode;
            this.nextMode = -1;
            this.tick = 0;
            switch(this.mode) {
            case 0: {
                // The current resourceId is saved and later restored, so the rebuild leaves the
                // stage's selection as it found it.
                short savedLayer = this.stage.resourceId;
                // All markers are hidden first: 16 top-16, 8 top-8, 4 top-4 and 2 final children,
                // plus the 15 connecting lines. A rebuild therefore starts from a blank bracket.
                this.stage.resourceId = 33;
                UiWindow round16Layer = this.stage.runTasks();
                for(int i = 0; i < 16; ++i) {
                   ((GroupElement)round16Layer.getChild(i)).visible = false;
                }

                this.stage.resourceId = 34;
                UiWindow round8Layer = this.stage.runTasks();
                for(int i = 0; i < 8; ++i) {
                   ((GroupElement)round8Layer.getChild(i)).visible = false;
                }

                this.stage.resourceId = 35;
                UiWindow round4Layer = this.stage.runTasks();
                for(int i = 0; i < 4; ++i) {
                   ((GroupElement)round4Layer.getChild(i)).visible = false;
                }

                this.stage.resourceId = 36;
                UiWindow finalLayer = this.stage.runTasks();
                for(int i = 0; i < 2; ++i) {
                   ((GroupElement)finalLayer.getChild(i)).visible = false;
                }

                this.stage.resourceId = 37;
                UiWindow lineLayer = this.stage.runTasks();
                for(int i = 0; i < 15; ++i) {
                   ((GroupElement)lineLayer.getChild(i)).visible = false;
                }

                this.stage.resourceId = 32;
                UiWindow slotLayer = this.stage.runTasks();
                // The 16 slot children from index 8 onward are shown, all in the alternate state;
                // the first-round data below may switch some of them back.
                for(int i = 0; i < 16; ++i) {
                   GroupElement slot = (GroupElement)slotLayer.getChild(i + 8);
                   slot.visible = true;
                   slot.altStateActive = true;
                }

                // The winner picture and name stay hidden unless a resolved final shows them
                // below.
                this.stage.resourceId = 2;
                ((TextureElement)this.stage.findById(16)).visible = false;
                ((TiledImageLayer)this.stage.findById(34)).visible = false;
                this.stage.resourceId = savedLayer;
                short restoreLayer = this.stage.resourceId;
                new Text();
                // For the final (key 1), in a resolved list, finished decides which side's marker
                // is shown and which is hidden. Slot index / 8 maps a first-round position to
                // final child 0 or 1.
                Text finalKey = Text.valueOf(1);
                if(game.arenaEvent.finalBrackets.contains(finalKey)) {
                    this.stage.resourceId = 36;
                    UiWindow layer = this.stage.runTasks();
                    ReportListResult list = (ReportListResult)game.arenaEvent.finalBrackets.getViewByKey(finalKey);
                    if(list.resolved) {
                        int count = list.reports.size();
                        Text winnerLabel = null;
                        Text winnerImage = null;
                        // Each report overwrites the winner fields, so the last report in the list
                        // decides them; finished chooses between the right/left name fields and
                        // the right/left avatar fields.
                        for(int i = 0; i < count; ++i) {
                            RoundPlayer round = (RoundPlayer)list.reports.get(i);
                            ((GroupElement)layer.getChild(this.findSlotIndex(round.slotIndex) / 8)).visible = round.finished;
                            ((GroupElement)layer.getChild(this.findSlotIndex(round.winnerSide) / 8)).visible = MathUtil.invert(round.finished);
                            if(round.finished) {
                                winnerImage = round.rightName;
                                winnerLabel = round.leftName;
                            } else {
                                winnerImage = round.rightAvatar;
                                winnerLabel = round.leftAvatar;
                            }
                        }

                        // Line child 14 is shown once the final is resolved.
                        this.stage.resourceId = 37;
                        ((GroupElement)this.stage.runTasks().getChild(14)).visible = true;
                        this.stage.resourceId = 2;
                        TextureElement winnerTexture = (TextureElement)this.stage.findById(16);
                        winnerTexture.visible = true;
                        // The cache fetch receives the texture's current image, and its result
                        // replaces that image.
                        winnerTexture.image = game.imageCache.fetch(winnerImage, winnerTexture.image).getImage();
                        TiledImageLayer winnerName = (TiledImageLayer)this.stage.findById(34);
                        winnerName.visible = true;
                        winnerName.image = winnerLabel;
                    }
                }

                Text semiKey = Text.valueOf(4);
                if(game.arenaEvent.finalBrackets.contains(semiKey)) {
                    this.stage.resourceId = 35;
                    UiWindow layer = this.stage.runTasks();
                    ReportListResult list = (ReportListResult)game.arenaEvent.finalBrackets.getViewByKey(semiKey);
                    if(list.resolved) {
                        int count = list.reports.size();
                        for(int i = 0; i < count; ++i) {
                            RoundPlayer round = (RoundPlayer)list.reports.get(i);
                            ((GroupElement)layer.getChild(this.findSlotIndex(round.slotIndex) / 4)).visible = round.finished;
                            ((GroupElement)layer.getChild(this.findSlotIndex(round.winnerSide) / 4)).visible = MathUtil.invert(round.finished);
                        }

                        this.stage.resourceId = 37;
                        UiWindow lines = this.stage.runTasks();
                        for(int i = 12; i <= 13; ++i) {
                            ((GroupElement)lines.getChild(i)).visible = true;
                        }
                    }
                }

                Text quarterKey = Text.valueOf(8);
                if(game.arenaEvent.finalBrackets.contains(quarterKey)) {
                    this.stage.resourceId = 34;
                    UiWindow layer = this.stage.runTasks();
                    ReportListResult list = (ReportListResult)game.arenaEvent.finalBrackets.getViewByKey(quarterKey);
                    if(list.resolved) {
                        int count = list.reports.size();
                        for(int i = 0; i < count; ++i) {
                            RoundPlayer round = (RoundPlayer)list.reports.get(i);
                            ((GroupElement)layer.getChild(this.findSlotIndex(round.slotIndex) / 2)).visible = round.finished;
                            ((GroupElement)layer.getChild(this.findSlotIndex(round.winnerSide) / 2)).visible = MathUtil.invert(round.finished);
                        }

                        this.stage.resourceId = 37;
                        UiWindow lines = this.stage.runTasks();
                        for(int i = 8; i <= 11; ++i) {
                            ((GroupElement)lines.getChild(i)).visible = true;
                        }
                    }
                }

                Text firstRoundKey = Text.valueOf(16);
                if(game.arenaEvent.finalBrackets.contains(firstRoundKey)) {
                    this.stage.resourceId = 33;
                    UiWindow layer = this.stage.runTasks();
                    ReportListResult list = (ReportListResult)game.arenaEvent.finalBrackets.getViewByKey(firstRoundKey);
                    if(list.resolved) {
                        int count = list.reports.size();
                        for(int i = 0; i < count; ++i) {
                            RoundPlayer round = (RoundPlayer)list.reports.get(i);
                            ((GroupElement)layer.getChild(this.findSlotIndex(round.slotIndex) / 1)).visible = round.finished;
                            ((GroupElement)layer.getChild(this.findSlotIndex(round.winnerSide) / 1)).visible = MathUtil.invert(round.finished);
                        }

                        this.stage.resourceId = 37;
                        UiWindow lines = this.stage.runTasks();
                        for(int i = 0; i <= 7; ++i) {
                            ((GroupElement)lines.getChild(i)).visible = true;
                        }
                    }
                }

                // Slot labels come from the first-round reports whether or not the list is
                // resolved: report i fills children 8+2i and 9+2i, so report 3 fills 14 and 15.
                // The alternate state changes only once the list is resolved; until then every
                // slot keeps the true value set above.
                Text slotKey = Text.valueOf(16);
                if(game.arenaEvent.finalBrackets.contains(slotKey)) {
                    this.stage.resourceId = 32;
                    UiWindow layer = this.stage.runTasks();
                    ReportListResult list = (ReportListResult)game.arenaEvent.finalBrackets.getViewByKey(slotKey);
                    int count = list.reports.size();
                    for(int i = 0; i < count; ++i) {
                        RoundPlayer round = (RoundPlayer)list.reports.get(i);
                        int childIndex = i * 2 + 8;
                        GroupElement first = (GroupElement)layer.getChild(childIndex);
                        GroupElement second = (GroupElement)layer.getChild(childIndex + 1);
                        if(list.resolved) {
                            first.altStateActive = round.finished;
                            second.altStateActive = MathUtil.invert(round.finished);
                        }

                        first.imageRef = round.leftName;
                        second.imageRef = round.leftAvatar;
                    }
                }

                // Restores the resourceId that was saved before the rebuild.
                this.stage.resourceId = restoreLayer;
                Text roundText;
                // The round label text follows the latest round present, checked from the final
                // down to the top 16.
                if(game.arenaEvent.finalBrackets.contains(Text.valueOf(1))) {
                    roundText = ArenaTexts.getText(354707);
                } else if(game.arenaEvent.finalBrackets.contains(Text.valueOf(4))) {
                    roundText = ArenaTexts.getText(354702);
                } else if(game.arenaEvent.finalBrackets.contains(Text.valueOf(8))) {
                    roundText = ArenaTexts.getText(354721);
                } else if(game.arenaEvent.finalBrackets.contains(Text.valueOf(16))) {
                    roundText = ArenaTexts.getText(354712);
                } else {
                    roundText = null;
                }

                AnimatedLayer roundLabel = (AnimatedLayer)this.stage.findById(13);
                roundLabel.visible = true;
                Text sessionText = Text.valueOf(game.arenaEvent.periodNo);
                if(roundText != null) {
                    DayLevelInfo range = game.arenaEvent.group;
                    roundLabel.visible = true;
                    // Placeholders 0, 1 and 2 take the period number and the group's minimum and
                    // maximum level. The break leaves the mode switch with the label shown; when
                    // no round exists, execution falls through and the label is hidden.
                    roundLabel.name = roundText.replace(game.placeholder0, sessionText).replace(game.placeholder1, Text.valueOf(range.minLv)).replace(game.placeholder2, Text.valueOf(range.maxLv));
                    break;
                }

                roundLabel.visible = false;
                break;
            }
            default:
                break;
            }
        }

        switch(this.mode) {
        case 0: {
            ArenaEvent event = game.arenaEvent;
            int now = GameState.getInstance().clock.now();
            // Only a clock value exactly equal to a phase end triggers the switch to mode 1, and
            // the frame that triggers it handles no input value.
            if(now == event.top16End || now == event.top8End || now == event.top4End || now == event.top1End) {
                this.nextMode = 1;
                break;
            }

            // The value from renderFrame selects the action. 16 and 34 are the same ids the
            // rebuild uses for the winner picture and name.
            int clicked = this.stage.renderFrame();
            switch(clicked) {
            case 16:
            case 34: {
                // The winner popup fills info from the final's first report, taking the
                // slotIndex-side or winnerSide-side fields according to finished. If no final
                // exists, info keeps its defaults. No popup appears when the id matches the local
                // player.
                PlayerInfo info = new PlayerInfo();
                new Text();
                Text key = Text.valueOf(1);
                if(game.arenaEvent.finalBrackets.contains(key)) {
                    RoundPlayer round = (RoundPlayer)((ReportListResult)game.arenaEvent.finalBrackets.getViewByKey(key)).reports.get(0);
                    if(round.finished) {
                        info.userId = round.slotIndex;
                        info.userName = round.leftName;
                        info.serverId = Text.valueOf(round.roundNo);
                        info.avatar = round.rightName;
                    } else {
                        info.userId = round.winnerSide;
                        info.userName = round.leftAvatar;
                        info.serverId = Text.valueOf(round.rightLevel);
                        info.avatar = round.rightAvatar;
                    }
                }

                if(info.userId != game.player.userId) {
                    Rect rect = this.stage.computeRect(clicked);
                    TipPopup popup = new TipPopup();
                    popup.showAt(info, rect.x, rect.y, rect.width, rect.height, 8);
                    popup.callback = null;
                }
                break;
            }
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            // Ids 18 to 25 map to first-round reports 0 to 7, so 21 gives report 3. Its leftScore
            // goes to a report request whose response ReportHandler turns into a ProfileScreen.
            case 25: {
                int index = clicked - 18;
                Text key = Text.valueOf(16);
                if(game.arenaEvent.finalBrackets.contains(key)) {
                    RoundPlayer round = (RoundPlayer)((ReportListResult)game.arenaEvent.finalBrackets.getViewByKey(key)).reports.get(index);
                    ReportHandler handler = new ReportHandler();
                    FightRequests fightRequests = game.session.luckyModule;
                    FightRequests.reviewReport(handler, round.leftScore, false);
                }
                break;
            }
            case 26:
            case 27:
            case 28:
            // Ids 26 to 29 map to top-8 reports 0 to 3 in the same way.
            case 29: {
                int index = clicked - 26;
                Text key = Text.valueOf(8);
                if(game.arenaEvent.finalBrackets.contains(key)) {
                    RoundPlayer round = (RoundPlayer)((ReportListResult)game.arenaEvent.finalBrackets.getViewByKey(key)).reports.get(index);
                    ReportHandler handler = new ReportHandler();
                    FightRequests fightRequests = game.session.luckyModule;
                    FightRequests.reviewReport(handler, round.leftScore, false);
                }
                break;
            }
            case 30:
            // Ids 30 and 31 map to top-4 reports 0 and 1.
            case 31: {
                int index = clicked - 30;
                Text key = Text.valueOf(4);
                if(game.arenaEvent.finalBrackets.contains(key)) {
                    RoundPlayer round = (RoundPlayer)((ReportListResult)game.arenaEvent.finalBrackets.getViewByKey(key)).reports.get(index);
                    ReportHandler handler = new ReportHandler();
                    FightRequests fightRequests = game.session.luckyModule;
                    FightRequests.reviewReport(handler, round.leftScore, false);
                }
                break;
            }
            // Id 32 is the final's single report, at index 0.
            case 32: {
                int index = clicked - 32;
                Text key = Text.valueOf(1);
                if(game.arenaEvent.finalBrackets.contains(key)) {
                    RoundPlayer round = (RoundPlayer)((ReportListResult)game.arenaEvent.finalBrackets.getViewByKey(key)).reports.get(index);
                    ReportHandler handler = new ReportHandler();
                    FightRequests fightRequests = game.session.luckyModule;
                    FightRequests.reviewReport(handler, round.leftScore, false);
                }
                break;
            }
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            // Ids 35 to 50 are the 16 first-round player slots, two per report, with even slots
            // taking the slotIndex-side fields. For example, 40 gives slot 5, which is report 2,
            // side 1, so the winnerSide fields are used.
            case 50: {
                int slot = clicked - 35;
                int pairIndex = slot / 2;
                int side = slot % 2;
                PlayerInfo info = new PlayerInfo();
                new Text();
                Text key = Text.valueOf(16);
                if(game.arenaEvent.finalBrackets.contains(key)) {
                    RoundPlayer round = (RoundPlayer)((ReportListResult)game.arenaEvent.finalBrackets.getViewByKey(key)).reports.get(pairIndex);
                    if(side == 0) {
                        info.userId = round.slotIndex;
                        info.userName = round.leftName;
                        info.serverId = Text.valueOf(round.roundNo);
                        info.avatar = round.rightName;
                    } else {
                        info.userId = round.winnerSide;
                        info.userName = round.leftAvatar;
                        info.serverId = Text.valueOf(round.rightLevel);
                        info.avatar = round.rightAvatar;
                    }
                }

                // Slots from 43 onward get size 4 instead of 8. Unlike the winner case, these
                // popups appear even for the local player.
                int size = clicked >= 43 ? 4 : popupSize;
                Rect rect = this.stage.computeRect(clicked);
                TipPopup popup = new TipPopup();
                popup.showAt(info, rect.x, rect.y, rect.width, rect.height, size);
                popup.callback = null;
                break;
            }
            default:
                break;
            }
            break;
        }
        case 1:
            // The request fires on the 31st frame in mode 1, when tick reaches 30, using a handler
            // bound to this screen. nextMode is set to 0 at once, so the bracket rebuilds on the
            // next frame with whatever data is present; a 10800 response requests the rebuild
            // again.
            if(this.tick == 30) {
                ReportHandler handler = new ReportHandler();
                handler.screen = this;
                FightRequests fightRequests = game.session.luckyModule;
                FightRequests.requestFightInfo(handler);
                this.nextMode = 0;
            }
            break;
        default:
            break;
        }

        // tick is incremented after the mode logic, so the first frame after a mode change sees
        // tick 0.
        ++this.tick;
        Group.dispatchInput(this);
    }

    @Override
    public final void setContent(Actor actor) {
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final boolean canGoForward() {
        return true;
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean canSkip() {
        return true;
    }

    @Override
    public final void createCopy() {
        // Shows the event's description in a dialog with a fixed title.
        Text title = NameResolver.nameOf(22006);
        Text description = game.arenaEvent.desc;
        new GameDialog().showWithListener(title, description, 6, null);
    }

    @Override
    public final int isEnabled() {
        return -1;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }
}
