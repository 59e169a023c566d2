/*
 * A guild village screen showing guild details, a two-tab list, and the member or join-application
 * list of the selected tab. `open` loads layout 154, fetches its layers by id, builds the tab
 * list, installs the member view through `updateForState`, fades in, requests guild and
 * application data, and fills the texts via `populateList`. Each frame, `runTasks` sets button
 * visibility from the player's own member position. It then turns the background's reported
 * element into confirmation dialogs, whose `GuildActionHandler`s send the requests. While a notice
 * edit is open, it instead waits for `host.eventCode` 8 or 9. `update` drops the cached list views
 * so the next `updateForState` builds them again.
 */
package app.guild.village2;

import app.guild.other.GuildRankPanel;
import app.anim.FadeAction;
import app.battle2.TimeSpan;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.ItemCell;
import app.dialog.MatchScreen;
import app.dialog.PagedList;
import app.guild.GuildInfo2;
import app.guild.GuildMember;
import app.guild.ItemNames;
import app.guild.MemberPosComparator;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.GameTextLookupAlt;
import app.stack.ViewSorter;
import app.core.TextInputPlugin;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.guild.GuildRequests;

public final class GuildVillageScene extends Group {
  /**
   * True while the notice text input is open. It switches `runTasks` from button handling to
   * waiting for `host.eventCode`.
   */
  public boolean inProgress;
  public UiCache cache;
  public LayoutNode background;
  public TiledImageLayer title;
  public AnimatedLayer header;
  public AnimatedLayer nameLabel;
  public AnimatedLayer descLabel;
  public IndexedElement toggleOn;
  public IndexedElement toggleOff;
  public Text titleText;
  public Text descText;
  public GroupElement memberButton;
  public GroupElement leaveButton;
  public GroupElement upgradeButton;
  public GroupElement dismissButton;
  public Listener handler;
  public PagedList listView;
  public PagedList memberView;
  public PagedList applyView;
  /**
   * The sub-list currently added as a child. `setCurrentView` removes it before another view is
   * added.
   */
  public PagedList currentView = (PagedList) placeholder;
  public Rect contentBounds;
  /**
   * The tab list's width right after `resizeToContent` in `open`. `runTasks` compares the list
   * rectangle's width against it.
   */
  public int scrollOffset;
  /**
   * Draft notice kept across input sessions. It is seeded from `guildInfo.notice` when empty, and
   * cleared after a send or a cancel.
   */
  public Text noticeText;
  /**
   * Members sorted by position. This list is the data of `memberView` itself, so refilling it in
   * `populateList` changes the shown rows.
   */
  public ObjectList items = null;

  public GuildVillageScene() {
    this.items = new ObjectList();
  }

  // Removes the shown view if it differs; returns false when it is already shown.
  private boolean setCurrentView(Widget view) {
    boolean changed = true;
    if (this.currentView != null) {
      if (this.currentView != view) {
        removeChild(this, this.currentView, null);
        this.currentView = null;
      } else {
        changed = false;
      }
    }
    return changed;
  }

  @Override
  public final Widget findChild(Text id, boolean recursive) {
    return Group.findChildAt(this, id, recursive);
  }

  @Override
  public final Rect findById(int resourceId) {
    return null;
  }

  /**
   * Updates and drops both lazily built lists so a later `updateForState` creates them anew. It
   * then clears the UI cache and calls `handler`, which `open` sets to null.
   */
  @Override
  public final void update() {
    if (this.memberView != null) {
      this.memberView.update();
      this.memberView = null;
    }
    if (this.applyView != null) {
      this.applyView.update();
      this.applyView = null;
    }
    this.cache.clear();
    updateChildren(this);
    if (this.handler != null) {
      this.handler.onComplete(null);
    }
  }

  @Override
  public final void queueTask(Action action) {
    addTask(this, action);
  }

  @Override
  public final void addChild(Widget child, Action action) {
    Group.addChild(this, child, action);
  }

  @Override
  public final void draw(Canvas2 canvas) {
    background.posX = (short) originX(this);
    background.posY = (short) originY(this);
    // The background's alpha combines opacity and pointer state, so fades started on this group
    // show on the background too.
    background.alpha = Canvas2.blend(this.opacity, this.pointerState);
    background.draw(canvas);
    drawChildren(this, canvas);
  }

  @Override
  public final void runTasks() {
    layoutChildren(this);

    GuildInfo2 guildInfo = this.host.guild.guildInfo;

    if (!this.inProgress) {
      // Position 2 shows the leave and dismiss elements only. Other positions show the member
      // element, add dismiss for position 1, and show upgrade only when the owner's last activity
      // is too far back.
      int role = this.host.guild.getSelfMember().pos;
      if (role == 2) {
        this.memberButton.visible = false;
        this.leaveButton.visible = true;
        this.upgradeButton.visible = false;
        this.dismissButton.visible = true;
      } else {
        this.memberButton.visible = true;
        this.leaveButton.visible = false;
        this.upgradeButton.visible = false;

        if (role == 1) {
          this.dismissButton.visible = true;
        } else {
          this.dismissButton.visible = false;
        }

        // Members are keyed by the owner id as text. A missing owner entry keeps the upgrade
        // element hidden.
        Text ownerId = Text.valueOf(this.host.guild.guildInfo.ownerId);
        GuildMember ownerEntry = (GuildMember) this.host.guild.guildInfo.members.get(ownerId);

        // For example, with `inactiveSeconds` 86400 and a span of 90000 seconds from
        // `lastActivity` to now, the upgrade element becomes visible.
        if (ownerEntry != null
            && TimeSpan.between(this.host.clock.now(), ownerEntry.lastActivity).seconds
                > this.host.guild.inactiveSeconds) {
          this.upgradeButton.visible = true;
        }
      }
      // The cases use the ids of elements fetched in `open`: 26, 33, 79 and 28 are the member,
      // leave, upgrade and dismiss elements. Any other result does nothing.
      switch (this.background.renderFrame()) {
        case 26: {
          this.host.sound.play(0);
          GameDialog gameDialog = new GameDialog();
          Text resServName = this.host.texts.strings.iconMk;
          Text contentServName = ItemNames.lookup(212483);
          GuildActionHandler listeners = new GuildActionHandler();
          // Action 1 means the confirmation listener sends the quit request (code 7013).
          listeners.init(0, this, 1);
          gameDialog.showWithListeners(resServName, contentServName, 6,
              listeners, null);
          break;
        }
        case 27: {
          this.host.sound.play(0);
          showDialog();
          break;
        }
        case 28: {
          this.host.sound.play(0);
          // Set before the input opens, so later frames take the else branch until event 8 or 9
          // arrives.
          this.inProgress = true;
          // A draft left from an earlier edit is reused instead of the current notice.
          if (this.noticeText == null) {
            this.noticeText = guildInfo.notice;
          }
          new TextInputPlugin(0, false, this.noticeText);
          break;
        }
        case 33: {
          this.host.sound.play(0);
          GameDialog gameDialog = new GameDialog();
          Text resServName = this.host.texts.strings.iconMl;
          Text contentServName = ItemNames.lookup(212477);
          GuildActionHandler listeners = new GuildActionHandler();
          listeners.init(0, this, 3);
          gameDialog.showWithListeners(resServName, contentServName, 6,
              listeners, null);
          break;
        }
        case 79: {
          this.host.sound.play(0);
          GameDialog gameDialog = new GameDialog();
          Text resServName = ItemNames.lookup(212435);
          Text contentServName = ItemNames.lookup(212442);
          Text flexValue = Text.valueOf(this.host.guild.usurpFb);
          contentServName = contentServName.replace(this.host.placeholder0, flexValue);
          // The usurp cost is compared with player attribute 0. For example, a cost of 500 against
          // 300 shows the dialog with name 22050 appended and no listener, so no request is sent.
          int remainingSpace = this.host.player.attributes.get(0);
          if (this.host.guild.usurpFb > remainingSpace) {
            Text flexName = NameResolver.nameOf(22050);
            gameDialog.showWithListener(resServName, contentServName.append(flexName), 6, null);
            break;
          }
          GuildActionHandler listeners = new GuildActionHandler();
          listeners.init(0, this, 4);
          // Action 4 sends "usurp" under code 7016 once confirmed.
          gameDialog.showWithListeners(resServName, contentServName, 6,
              listeners, null);
          break;
        }
        default:
          break;
      }
    } else {
      switch (this.host.eventCode) {
        case 8: {
          // Resetting to -1 keeps the same event from being handled again next frame.
          this.host.eventCode = -1;
          Text noticeText = this.host.pendingText;
          int textLength = noticeText.length();
          // Empty text sends nothing. Over 300 characters shows a toast and sends nothing, and the
          // draft field keeps its old value. In every case of event 8, `inProgress` is cleared
          // below.
          if (textLength > 0) {
            if (textLength > 300) {
              MatchScreen matchScreen = new MatchScreen();
              Text resName = GameTextLookupAlt.getText(554238);
              matchScreen.castSpell(resName, 6, 1, null);
            } else {
              GuildActionResponseHandler handler = new GuildActionResponseHandler();
              handler.b = this;
              GuildRequests gr = this.host.session.guildRequests;
              GameState gs = GameState.getInstance();
              Text service = new Text("villagecp");
              Text action = new Text("guild");
              Text method = new Text("updateInfo");
              JsonObject params = new JsonObject();
              Text key = new Text("notice");
              params.put(key, noticeText);
              key.value = "desc";
              params.put(key, (Text) null);
              AppState as = AppState.getInstance();
              // Code 7017 is answered by `GuildActionResponseHandler`, which repopulates the list
              // on success.
              gs.session.send(as.baseUrl, service, action, method,
                  7017, params, false, true, true, handler);
              this.noticeText = null;
            }
          }
          this.inProgress = false;
          break;
        }
        case 9: {
          this.host.eventCode = -1;
          this.inProgress = false;
          this.noticeText = null;
          break;
        }
      }
    }

    // The list rectangle is recomputed every frame. For example, a list 400 wide after
    // `resizeToContent` with a rectangle 360 wide is narrowed to 360.
    Rect widgetBounds = this.background.computeRect(20);
    if (widgetBounds.width < this.scrollOffset) {
      this.listView.screenX = widgetBounds.width;
    }
    dispatchInput(this);
  }

  @Override
  public final void removeChild(Widget child, Action action) {
    Group.removeChild(this, child, action);
  }

  @Override
  public final boolean hasPendingTasks() {
    return Widget.hasPending(this);
  }

  public final void open() {
    // The background and all layer references must exist before `updateForState` and
    // `populateList` run, because both read them.
    this.cache = this.host.createUiCache();
    this.handler = null;
    this.cache.loadScreen(154, -1);
    this.background = this.cache.createView(154);
    this.background.resourceId = 1;
    this.background.width2 = (short) this.screenX;
    this.background.height2 = (short) this.screenY;

    this.header = (AnimatedLayer) this.background.findById(18);
    // `titleText` and `descText` hold templates. `populateList` fills their placeholders, so they
    // must be set before it runs.
    this.titleText = ItemNames.lookup(212471);

    this.descLabel = (AnimatedLayer) this.background.findById(68);
    this.descText = ItemNames.lookup(212463);

    this.nameLabel = (AnimatedLayer) this.background.findById(21);

    this.title = (TiledImageLayer) this.background.findById(71);

    this.memberButton = (GroupElement) this.background.findById(26);

    this.leaveButton = (GroupElement) this.background.findById(33);

    this.upgradeButton = (GroupElement) this.background.findById(79);

    this.dismissButton = (GroupElement) this.background.findById(28);

    this.toggleOn = (IndexedElement) this.background.findById(94);
    this.toggleOff = (IndexedElement) this.background.findById(95);
    this.contentBounds = this.background.computeRect(32);

    Rect listBounds = this.background.computeRect(20);

    GuildActionHandler actionListener = new GuildActionHandler();
    actionListener.init(0, this, 5);

    // Two tabs: `selectedIndex` 0 shows members and 1 shows join applications in `updateForState`.
    ObjectList headers = new ObjectList();
    headers.add(ItemNames.lookup(212458));
    headers.add(ItemNames.lookup(212445));
    ItemCell itemView = new ItemCell();
    itemView.init(true);
    this.listView = new PagedList();
    // Listener action 5 makes a tab change call `updateForState`.
    PagedList.init(this.listView, true, headers, itemView, actionListener);

    this.listView.scrollbarWidth = 0;
    this.listView.spacing = 1;
    this.listView.left = listBounds.x;
    this.listView.top = listBounds.y;
    this.listView.resizeToContent();

    this.scrollOffset = this.listView.screenX;
    this.listView.screenY = listBounds.height;

    this.listView.scrollPos = 0;
    this.listView.selectedIndex = 0;
    Group.addChild(this, this.listView, null);
    // Runs after the tab list is added, with `selectedIndex` 0, so the member view is installed
    // first.
    updateForState();

    FadeAction fade = new FadeAction();
    FadeAction.start(fade, this, false, 6, 0, 255);
    Widget.beginInteraction(this, fade, 0, 0, this.background.width2,
        this.background.height2);

    GuildRequests gr = this.host.session.guildRequests;
    GuildRequests.requestGuild(null, false);
    gr = this.host.session.guildRequests;
    // Both requests are issued before `populateList`, which fills the screen from the guild data
    // already held in `host.guild`.
    GuildRequests.requestJoinApplys();

    populateList();
  }

  public final void populateList() {
    GuildInfo2 info = this.host.guild.guildInfo;
    Text rawLevel = Text.valueOf(info.guildLevel);
    Text rawMembers = Text.valueOf(info.memCount);
    Text rawQuota = Text.valueOf(info.memMax);
    Text rawRank = Text.valueOf(info.rank);

    // Fills placeholders 0 to 3 with level, owner name, member count and maximum. For example,
    // level 3 with 12 of 20 members puts "3", the owner's name, "12" and "20" into the title.
    Text formatted = this.titleText
        .replace(this.host.placeholder0, rawLevel)
        .replace(this.host.placeholder1, info.ownerName)
        .replace(this.host.placeholder2, rawMembers)
        .replace(this.host.placeholder3, rawQuota);

    this.header.name = formatted;
    this.title.image = info.guildName;
    this.nameLabel.name = info.notice;
    this.descLabel.name = this.descText.replace(this.host.placeholder0, rawRank);

    this.items.clear();
    ObjectList members = this.host.guild.guildInfo.members.values();
    this.items.addAll(members);

    MemberPosComparator ordering = new MemberPosComparator();
    ViewSorter.sort(this.items, ordering, true);

    // After sorting, each member's `memberFlag` is set to its row index, so index 0 goes to the
    // first member in sort order.
    int totalMembers = this.items.size();
    for (int i = 0; i < totalMembers; i++) {
      ((GuildMember) this.items.get(i)).memberFlag = i;
    }
  }

  /**
   * Fades from 255 to 0 and removes this scene from its container with the fade as the removal
   * action. It is used wherever the scene closes.
   */
  public final void showDialog() {
    FadeAction fade = new FadeAction();
    FadeAction.start(fade, this, true, 6, 255, 0);
    this.container.removeChild(this, fade);
  }

  public final void updateForState() {
    // Only tabs 0 and 1 are handled; any other index leaves the current view unchanged.
    switch (this.listView.selectedIndex) {
      case 0: {
        if (this.setCurrentView(this.memberView)) {
          this.toggleOn.visible = true;
          this.toggleOff.visible = false;
          // The member list is built once and reused until `update` drops it. It shares `items`
          // and uses a `GuildRankPanel` row, with action 6, which `GuildActionHandler` ignores.
          if (this.memberView == null) {
            GuildRankPanel memberPanel = new GuildRankPanel();
            memberPanel.window = memberPanel.host.createUiCache();
            memberPanel.window.loadScreen(154, -1);
            memberPanel.setLayout(memberPanel.window.createView(154));
            this.memberView = new PagedList();
            this.memberView.pooled = false;
            GuildActionHandler listeners = new GuildActionHandler();
            listeners.init(0, this, 6);
            PagedList.init(this.memberView, false, this.items, memberPanel,
                listeners);
            this.memberView.scrollPos = 0;
            this.memberView.spacing = 0;
          }
          this.currentView = this.memberView;
          Widget.setBounds(this.currentView, this.contentBounds.x, this.contentBounds.y,
              this.contentBounds.width, this.contentBounds.height);
          Group.addChild(this, this.currentView, null);
        }
        break;
      }
      case 1: {
        if (this.setCurrentView(this.applyView)) {
          this.toggleOn.visible = false;
          this.toggleOff.visible = true;
          if (this.applyView == null) {
            // The application list reads `host.guild.joinApplys` directly, with `GuildJoinPanel`
            // rows bound to this scene.
            ObjectList applyList = this.host.guild.joinApplys;
            GuildJoinPanel joinPanel = new GuildJoinPanel();
            joinPanel.root = joinPanel.host.createUiCache();
            joinPanel.root.loadScreen(154, -1);
            joinPanel.init(joinPanel.root.createView(154), this);
            this.applyView = new PagedList();
            this.applyView.pooled = false;
            GuildActionHandler listeners = new GuildActionHandler();
            listeners.init(0, this, 7);
            PagedList.init(this.applyView, false, applyList, joinPanel,
                listeners);
            this.applyView.scrollPos = 0;
            this.applyView.spacing = 0;
          }
          this.currentView = this.applyView;
          Widget.setBounds(this.currentView, this.contentBounds.x, this.contentBounds.y,
              this.contentBounds.width, this.contentBounds.height);
          Group.addChild(this, this.currentView, null);
        }
        // Join applications are requested every time tab 1 is handled, even when its view is
        // already shown.
        GuildRequests gr = this.host.session.guildRequests;
        GuildRequests.requestJoinApplys();
        break;
      }
    }
  }
}
