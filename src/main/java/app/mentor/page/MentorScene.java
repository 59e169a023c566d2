/*
 * Screen for the mentor relation, driven by a small phase machine in runTasks: phase 0 sends the
 * list request, phase 1 shows up to three mentee slots and turns the values root.renderFrame
 * returns into dialogs and server requests, and phase 2 polls the server about once a second until
 * mentorManager.endTime, drawing its elapsed share as a growing bar. MentorResponseHandler replies
 * change the phase only by writing nextPhase and needsInit, which runTasks applies on its next
 * call. refreshPanels draws the details of selectedMentee into the root layout, caches the
 * elements it looks up, and rebuilds a scroll list of rank rewards made of MentorPanel cells. The
 * constructor pushes a pakCache layer that update pops.
 */
package app.mentor.page;

import app.anim.FadeAction;
import app.arena.page.ArenaPage;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.home.load.PmWindow;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mentor.ConfigLookup;
import app.mentor.MentorShipRecord;
import app.mentor.RankEntry;
import app.membercard.MonthCard;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MentorScene extends Group {
    public LayoutNode root;
    public Listener listener;
    /**
     * Its selectedIndex is kept when phase 1 rebuilds the slots, clamped to the new slot count.
     */
    public ScrollList mentorPanel;
    /**
     * Null when the first slot is empty; refreshPanels then shows the layout for having no mentee.
     */
    public MentorShipRecord selectedMentee;
    /**
     * Frames since the last phase change; phase 2 polls when this is a multiple of 60.
     */
    public int frameCount;
    public LayoutElement icon2;
    public GroupElement header;
    public GroupElement button;
    public LayoutElement mangHarvest;
    public Rect mangHarvestRect;
    public TiledImageLayer flag;
    public TiledImageLayer harvestTime;
    /**
     * Reward list owned by the scene; each refreshPanels removes the old one before it makes
     * another.
     */
    public ScrollList popup;
    public Rect thanksRect;
    /**
     * Rect of element 42, looked up once; placeIcon lays icons out relative to it, so
     * refreshPanels must run before any icon is placed.
     */
    public Rect rect;
    public Rect clockRect;
    public LayoutElement icon;
    public UiCache resources;
    /**
     * Entering phase 1 rebuilds the slot list only while this is set, and clears it.
     */
    public boolean needsInit;
    /**
     * 0 requests the list, 1 handles taps on the list, 2 polls until the countdown ends.
     */
    public int phase;
    // The phase runTasks enters next; -1 keeps the current one. 0 at the start asks for the list.
    public int nextPhase;

    public MentorScene() {
        GameState instance = GameState.getInstance();
        // The pakCache layer pushed here is popped in update, so the two must stay paired.
        instance.pakCache.pushLayer();
        this.resources = instance.createUiCache();
        // Set so that the first entry into phase 1 builds the slot list.
        this.needsInit = true;
    }

    /**
     * Sets the icon's width to the share part/total of rect's width and hides it when that width would
     * be under 12 pixels. A zero or negative total always hides it. With part=5, total=10 and width 200,
     * the icon is 100 pixels wide.
     */
    private void placeIcon(LayoutElement layoutElement, Rect rect, int part, int total) {
        int iconWidth = 0;
        if (total > 0) {
            // The clamp keeps any nonzero share at least 12 wide, so only total <= 0 or a scaled
            // result that clamps to under 12 hides the icon.
            iconWidth = MathUtil.clamp(MathUtil.scaleBetween(part, 0, 0, total, rect.width), 12, rect.width);
        }
        if (iconWidth < 12) {
            layoutElement.visible = false;
            return;
        }
        layoutElement.visible = true;
        // Offsets are taken relative to this.rect, the rect of element 42, whose size is passed as
        // the parent size.
        layoutElement.applyLayout(this.rect.width, this.rect.height, rect.x - this.rect.x, rect.y - this.rect.y, iconWidth, rect.height);
    }

    @Override
    public final Widget findChild(Text text, boolean z) {
        return null;
    }

    @Override
    public final Rect findById(int i) {
        return this.root.computeRect(i);
    }

    @Override
    public final void update() {
        if (this.listener != null) {
            this.listener.onComplete(null);
        }
        this.resources.clear();
        Group.updateChildren(this);
        this.host.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        LayoutNode layoutNode = this.root;
        layoutNode.posX = (short) originX(this);
        layoutNode.posY = (short) originY(this);
        layoutNode.alpha = Canvas2.blend(this.opacity, this.pointerState);
        switch (this.phase) {
            case 2: {
                // endTime was set to start + duration on entering phase 2, so this is the time
                // since that start; e.g. 30 into a 60 long countdown over a 200 wide clockRect
                // gives a 100 wide icon.
                int elapsed = this.host.clock.now() - (this.host.mentorManager.endTime - this.host.mentorManager.duration);
                placeIcon(this.icon, this.clockRect, elapsed, this.host.mentorManager.duration);
                break;
            }
            default:
                // Outside phase 2 the icon is drawn at full width, once refreshPanels has looked
                // it up.
                if (this.icon != null) {
                    placeIcon(this.icon, this.clockRect, 100, 100);
                }
                break;
        }
        this.root.draw(canvas);
        // Children such as the reward list are drawn after root, so they sit on top of it.
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Phase changes set elsewhere, by replies or by the case 26 tap below, take effect here on
        // the following runTasks call.
        if (this.nextPhase != -1) {
            switch (this.phase) {
                // Leaving phase 2 undoes what entering it did: icon2 is hidden and the header gets
                // its states again.
                case 2:
                    this.icon2.visible = false;
                    this.header.hasStates = true;
                    break;
                default:
                    break;
            }
            this.phase = this.nextPhase;
            this.nextPhase = -1;
            // frameCount restarts, so phase 2 polls on its first frame, as 0 % 60 is 0.
            this.frameCount = 0;
            switch (this.phase) {
                case 0: {
                    MentorResponseHandler handler = new MentorResponseHandler();
                    handler.screen = this;
                    this.host.session.mentorActions.sendSearchMaster(handler);
                    break;
                }
                case 1:
                    if (this.needsInit) {
                        this.needsInit = false;
                        // The old selection index is kept and clamped below; e.g. index 2 with one
                        // mentor (two slots) becomes 1.
                        int i = this.mentorPanel.selectedIndex;
                        ObjectList objectList = new ObjectList();
                        ObjectList mentors = this.host.mentorManager.getMentorList(1);
                        int size = mentors.size();
                        // Always show at least one slot, with an empty one for a new mentee, up to three
                        int min = MathUtil.min(size + 1, 3);
                        // E.g. two mentors give three slots, both records and one null; five
                        // mentors give only the first three.
                        for (int i2 = 0; i2 < min; i2++) {
                            if (i2 < size) {
                                objectList.add((MentorShipRecord) mentors.get(i2));
                            } else {
                                objectList.add((Object) null);
                            }
                        }
                        this.mentorPanel.adapter.clear();
                        this.mentorPanel.adapter.setItems(objectList);
                        // selectedMentee becomes the first slot, which is null when there are no
                        // mentors.
                        if (objectList.size() > 0) {
                            this.selectedMentee = (MentorShipRecord) objectList.get(0);
                        }
                        this.mentorPanel.selectedIndex = MathUtil.min(i, objectList.size() - 1);
                        refreshPanels();
                    }
                    break;
                case 2: {
                    int now = this.host.clock.now();
                    // Entering phase 2 starts the countdown that draw and the polling below
                    // measure against.
                    this.host.mentorManager.endTime = now + this.host.mentorManager.duration;
                    this.header.hasStates = false;
                    this.icon2.visible = true;
                    break;
                }
                default:
                    break;
            }
        }
        switch (this.phase) {
            case 1:
                // The value renderFrame returns picks this frame's action; values not listed do
                // nothing.
                switch (this.root.renderFrame()) {
                    case 14: {
                        this.host.sound.play(0);
                        Text title = ConfigLookup.getConfigItem(367741);
                        // Needs the selected mentee to have an apprentice, whose name goes into
                        // the confirmation text.
                        Text message = ConfigLookup.getConfigItem(367737).replace(this.host.placeholder0, this.selectedMentee.apprentice.userName);
                        MentorActionHandler confirmHandler = new MentorActionHandler();
                        // Mode 1 sends the disengage request only when the dialog completes this
                        // listener, and a MentorResponseHandler gets the reply.
                        confirmHandler.configure(this, 1);
                        new GameDialog().showWithListeners(title, message, 6, confirmHandler, null);
                        break;
                    }
                    case 24: {
                        // At player level 3 or above only a notice is shown and no request is
                        // sent.
                        if (this.host.player.getLevel() >= 3) {
                            Text configItem = ConfigLookup.getConfigItem(367768);
                            new MatchScreen().castSpell(configItem, 6, 1, null);
                            break;
                        }
                        MentorResponseHandler handler = new MentorResponseHandler();
                        handler.screen = this;
                        // The selected mentee's id is the only field of the request.
                        int menteeId = this.selectedMentee.id;
                        GameState state = GameState.getInstance();
                        Text service = new Text("villagecp");
                        Text module = new Text("mentor");
                        Text action = new Text("chuangong");
                        JsonObject data = new JsonObject();
                        Text key = new Text();
                        key.value = "id";
                        data.put(key, menteeId);
                        AppState appState = AppState.getInstance();
                        // Reply code 10004 tells MentorResponseHandler which branch to take.
                        state.session.send(appState.baseUrl, service, module, action, 10004, data, true, true, true, handler);
                        break;
                    }
                    case 26:
                        // Phase 2 starts on the next runTasks call.
                        this.nextPhase = 2;
                        break;
                    case 31:
                    case 34:
                        this.host.sound.play(0);
                        // Both values send the same ranking request.
                        new ArenaPage().requestRanking();
                        break;
                    case 33:
                        this.host.sound.play(0);
                        // Opens a private message window to the selected mentee's apprentice.
                        new PmWindow().show(null, this.selectedMentee.apprentice.userId, null, false);
                        break;
                    case 44: {
                        this.host.sound.play(0);
                        Text nameOf = NameResolver.nameOf(22006);
                        Text configItem2 = ConfigLookup.getConfigItem(367747);
                        new GameDialog().showWithListener(nameOf, configItem2, 6, null);
                        break;
                    }
                    case 45: {
                        this.host.sound.play(0);
                        MentorResponseHandler handler = new MentorResponseHandler();
                        handler.screen = this;
                        int menteeId = this.selectedMentee.id;
                        GameState state = GameState.getInstance();
                        Text service = new Text("villagecp");
                        Text module = new Text("mentor");
                        Text action = new Text("getMM");
                        JsonObject data = new JsonObject();
                        Text key = new Text();
                        key.value = "id";
                        data.put(key, menteeId);
                        AppState appState = AppState.getInstance();
                        // Reply 10012 updates levelLast and mentor morality, then redraws the
                        // panels.
                        state.session.send(appState.baseUrl, service, module, action, 10012, data, true, true, true, handler);
                        break;
                    }
                    case 53: {
                        this.host.sound.play(0);
                        FadeAction fadeAction = new FadeAction();
                        // The scene is removed through its container with a fade action started on
                        // it.
                        FadeAction.start(fadeAction, this, true, 6, 255, 0);
                        this.container.removeChild(this, fadeAction);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 2:
                // Once the countdown ends, a notice is shown and the scene returns to phase 1
                // without a rebuild, since needsInit is left alone.
                if (this.host.clock.now() >= this.host.mentorManager.endTime) {
                    Text configItem3 = ConfigLookup.getConfigItem(367750);
                    Text configItem4 = ConfigLookup.getConfigItem(367749);
                    new GameDialog().showWithListener(configItem3, configItem4, 6, null);
                    this.nextPhase = 1;
                    break;
                }
                // Poll about once a second while no request is pending
                if (this.frameCount % 60 == 0 && this.host.session.getPendingCount() <= 0) {
                    MentorResponseHandler handler = new MentorResponseHandler();
                    handler.screen = this;
                    GameState state = GameState.getInstance();
                    Text service = new Text("villagecp");
                    Text module = new Text("mentor");
                    Text action = new Text("zhaotuFast");
                    JsonObject data = new JsonObject();
                    AppState appState = AppState.getInstance();
                    // Reply 10001 moves to phase 1 only when it lists a user not yet among
                    // apprenticeRecords; otherwise polling goes on.
                    state.session.send(appState.baseUrl, service, module, action, 10001, data, false, true, false, handler);
                }
                break;
            default:
                break;
        }
        // Input is dispatched after the phase work, and frameCount advances once per call.
        Group.dispatchInput(this);
        this.frameCount++;
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public final void refreshPanels() {
        RankEntry nextRank = null;
        boolean claimable = true;
        // Lookups below run with resourceId 5; the saved value is put back at the end.
        short savedResourceId = this.root.resourceId;
        this.root.resourceId = 5;
        TiledImageLayer tiledImageLayer = (TiledImageLayer) this.root.findById(48);
        // Element 48 shows the mentor count and the mentor morality in the config text's two
        // placeholders.
        tiledImageLayer.image = ConfigLookup.getConfigItem(367736).replace(this.host.placeholder0, Text.valueOf(this.host.mentorManager.getMentorCount())).replace(this.host.placeholder1, Text.valueOf(this.host.player.mentorMorality));
        IndexedElement indexedElement = (IndexedElement) this.root.findById(42);
        if (this.rect == null) {
            this.rect = this.root.computeRect(42);
        }
        // The previous reward list is removed every time but is rebuilt only when a mentee is
        // selected.
        if (this.popup != null) {
            Group.removeChild(this, this.popup, null);
        }
        if (this.selectedMentee == null) {
            // Without a mentee, the empty layout (index 8) is used and the countdown elements are
            // looked up once.
            indexedElement.resourceIndex = 8;
            if (this.clockRect == null) {
                this.clockRect = this.root.computeRect(27);
            }
            if (this.icon == null) {
                this.icon = this.root.findById(27);
            }
            if (this.icon2 == null) {
                this.icon2 = this.root.findById(43);
                // icon2 starts hidden; entering phase 2 shows it.
                this.icon2.visible = false;
                this.header = (GroupElement) this.root.findById(26);
            }
        } else {
            indexedElement.resourceIndex = 7;
            if (this.button == null) {
                this.button = (GroupElement) this.root.findById(24);
            }
            GameState state = GameState.getInstance();
            // The button gets its states only if cgStartDateline falls before the start of the
            // current day in the game's time zone offset.
            int dayStart = MonthCard.dayStart(state.clock.now(), state.timeZoneOffset);
            this.button.hasStates = this.selectedMentee.cgStartDateline < dayStart;
            if (this.flag == null) {
                this.flag = (TiledImageLayer) this.root.findById(41);
            }
            // Flag and button images follow the mentee's level result: reached and succeeded,
            // reached but not succeeded, or not yet reached.
            if (this.selectedMentee.isLevelReached()) {
                if (this.selectedMentee.isSucceeded()) {
                    this.flag.image = ConfigLookup.getConfigItem(367739);
                    this.button.imageRef = ConfigLookup.getConfigItem(367739);
                } else {
                    this.flag.image = ConfigLookup.getConfigItem(367758);
                    this.button.imageRef = ConfigLookup.getConfigItem(367745);
                }
            } else {
                this.flag.image = ConfigLookup.getConfigItem(367759);
                this.button.imageRef = this.host.texts.strings.defaultImage;
            }
            if (this.mangHarvest == null) {
                this.mangHarvest = this.root.findById(52);
                this.mangHarvestRect = this.root.computeRect(52);
            }
            int daysSince = this.selectedMentee.getDaysSince();
            // Closeness minus days since, kept in 1..10 and drawn as a share of 10; e.g. closeness
            // 7 after 2 days gives 5, a half-width bar and a text built from 5 and 10.
            int clamp = MathUtil.clamp(this.selectedMentee.closeness - daysSince, 1, 10);
            placeIcon(this.mangHarvest, this.mangHarvestRect, clamp, 10);
            TextLayer textLayer = (TextLayer) this.root.findById(51);
            Text replace = new Text("$0=$1").replace(this.host.placeholder0, Text.valueOf(clamp)).replace(this.host.placeholder1, Text.valueOf(10));
            textLayer.setShiftedText(replace, '0');
            if (this.harvestTime == null) {
                this.harvestTime = (TiledImageLayer) this.root.findById(16);
            }
            int daysSince2 = this.selectedMentee.getDaysSince();
            if (daysSince2 > 0) {
                this.harvestTime.visible = true;
                // The second value is how much closeness the days took away while keeping at least
                // 1: closeness 7 after 2 days shows 2, and closeness 3 after 5 days also shows 2.
                this.harvestTime.image = ConfigLookup.getConfigItem(367764).replace(this.host.placeholder0, Text.valueOf(daysSince2)).replace(this.host.placeholder1, Text.valueOf(this.selectedMentee.closeness - MathUtil.max(1, this.selectedMentee.closeness - (daysSince2 * 1))));
            } else {
                this.harvestTime.visible = false;
            }
            ((TiledImageLayer) this.root.findById(21)).image = Text.valueOf(this.selectedMentee.getPendingReward());
            Rect computeRect = this.root.computeRect(32);
            if (this.thanksRect == null) {
                this.thanksRect = this.root.computeRect(29);
            }
            ObjectList objectList = this.host.mentorManager.chushiReward;
            int size = objectList.size();
            // chushiReward must be non-empty, since its size divides the width; each cell gets an
            // equal share.
            int cellWidth = this.thanksRect.width / size;
            MentorPanel mentorPanel = new MentorPanel();
            // This cell owns a new cache with screen 147 loaded, and its view is created from that
            // cache.
            mentorPanel.resources = mentorPanel.host.createUiCache();
            mentorPanel.resources.loadScreen(147, -1);
            mentorPanel.init(mentorPanel.resources.createView(147), cellWidth);
            this.popup = new ScrollList();
            // The list shows chushiReward with mentorPanel as its cell and is placed inside
            // element 32's rect.
            ScrollList.init(this.popup, true, objectList, mentorPanel, null);
            this.popup.scrollPos = 0;
            this.popup.spacing = 0;
            Widget.setBounds(this.popup, computeRect.x, computeRect.y, computeRect.width, computeRect.height);
            Group.addChild(this, this.popup, null);
            // Progress bar over the rank thresholds, left empty once no levels remain
            int pendingReward = this.selectedMentee.getPendingReward();
            int remainingLevels = (60 - this.selectedMentee.levelStart) * 10;
            Rect barRect = new Rect();
            barRect.x = this.thanksRect.x + this.left;
            barRect.y = this.thanksRect.y + this.top;
            barRect.width = this.thanksRect.width;
            barRect.height = this.thanksRect.height;
            int fillWidth;
            if (remainingLevels > 0) {
                int rankCount = this.host.mentorManager.chushiReward.size();
                int index = rankCount - 1;
                RankEntry reached;
                // Walks down from the last entry to the highest threshold uId not above
                // pendingReward, leaving reached null if there is none; the entry after it, if
                // any, becomes nextRank.
                while (true) {
                    if (index < 0) {
                        index = 0;
                        reached = null;
                        break;
                    }
                    reached = (RankEntry) this.host.mentorManager.chushiReward.get(index);
                    if (pendingReward < reached.uId) {
                        index--;
                        continue;
                    }
                    int nextIndex = index + 1;
                    if (nextIndex < rankCount) {
                        nextRank = (RankEntry) this.host.mentorManager.chushiReward.get(nextIndex);
                    }
                    break;
                }
                // Each reached threshold fills one equal step. E.g. thresholds 100, 200, 300, 400
                // on a 400 wide bar give step 100: reward 50 fills 50, reward 250 (reached 200,
                // next 300) fills 2*100 + 50 = 250, and reward 450 fills all 400.
                int step = barRect.width / rankCount;
                int barWidth;
                if (reached == null) {
                    barWidth = MathUtil.scaleBetween(pendingReward, 0, 0, ((RankEntry) this.host.mentorManager.chushiReward.get(0)).uId, step);
                } else if (nextRank == null) {
                    barWidth = barRect.width;
                } else {
                    index++;
                    int base = reached.uId;
                    barWidth = index * step + MathUtil.scaleBetween(pendingReward - base, 0, 0, nextRank.uId - base, step);
                }
                // A non-empty bar is at least 10 wide.
                fillWidth = MathUtil.max(barWidth, 10);
            } else {
                fillWidth = 0;
            }
            Rect anchorRect = this.root.computeRect(42);
            LayoutElement findById = (SpriteLayer) this.root.findById(29);
            int dx = barRect.x - anchorRect.x;
            int dy = barRect.y - anchorRect.y;
            // The fill sprite (element 29) is laid out relative to element 42's rect, at the
            // thanks area shifted by the scene's own left and top.
            findById.applyLayout(anchorRect.width, anchorRect.height, dx, dy, fillWidth, barRect.height);
            ((TiledImageLayer) this.root.findById(40)).image = Text.valueOf(this.selectedMentee.getBonusSum());
            GroupElement groupElement2 = (GroupElement) this.root.findById(45);
            MentorShipRecord mentorShipRecord2 = this.selectedMentee;
            GameState state2 = GameState.getInstance();
            // Claimable only after at least minDays whole days (86400 seconds each) since dateline
            // and with a positive bonus sum; e.g. 3 days against minDays 7 turns it off.
            if ((state2.clock.now() - mentorShipRecord2.dateline) / 86400 < state2.mentorManager.minDays || mentorShipRecord2.getBonusSum() <= 0) {
                claimable = false;
            }
            groupElement2.hasStates = claimable;
        }
        this.root.resourceId = savedResourceId;
    }
}
