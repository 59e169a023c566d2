/*
 * Shows a tabbed panel scene. open builds the frame from screen 17, fills a PagedList with tab
 * labels and shows the first tab with a fade-in. selectTab reads the selected label; each label
 * builds its own ScrollPanel of page widgets once and reuses it, while switchTab detaches the
 * previous panel only when a different one is chosen. The entry for text 485010 appears only while
 * AppState is active, and the invite entry only when inviteInfo.isLoaded is true. The invite panel
 * gets one row per reward tier from the shared InviteInfo, and runTasks keeps the tab list and the
 * active panel sized to the frame.
 */
package m.bt.invite2;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.dialog.ItemCell;
import app.dialog.PagedList;
import app.dialog.ScrollPanel;
import static app.dialog.ScrollPanel.setVertical;
import app.layout2.LayoutNode;
import app.layout2.IndexedElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import m.bt.invite.InviteReward;
import m.bt.invite.RewardText;
import app.ui.action.ArenaPage;
import app.ui.action.BlessingPage;
import app.ui.action.CommandHandler;
import app.ui.action.ExitButton;
import app.ui.action.GemPetPage;
import app.ui.action.GuildPage;
import app.ui.action.LogoutPage;
import app.ui.action.MailPage;
import app.ui.action.OptionPage;
import app.ui.action.ProfileDialogButton;
import app.ui.action.QuestPage;
import app.ui.action.RankPage;
import app.ui.action.SettingPage;
import app.ui.action.ShopPage;
import app.ui.action.ToggleOption38;
import app.ui.action.ToggleOption39;
import app.ui.action.ToggleOption40;
import app.ui.action.ToggleOption41;
import app.ui.action.ToggleOption42;
import app.ui.action.ToggleOption44;
import app.ui.action.ToggleOption45;
import app.ui.action.ToggleOption46;
import app.ui.action.ToggleOption49;
import app.ui.action.ToggleOption50;
import app.ui.action.ToggleOption51;
import app.ui.action.WidgetBase;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MainScene extends Group {
  public LayoutNode stageFrame;
  public Rect tabRect;
  public UiCache uiCache;
  public ScrollPanel petTab;
  public ScrollPanel itemTab;
  public ScrollPanel mapTab;
  public ScrollPanel shopTab;
  public ScrollPanel inviteTab;
  public ScrollPanel settingsTab;
  public PagedList tabList;
  /**
   * Set in open to the list's screenX after resizeToContent; runTasks narrows the list to the
   * width of frame rect 20 only when that width is smaller.
   */
  public int maxTabHeight;
  /**
   * Starts as EMPTY rather than null, and switchTab compares it by reference against the requested
   * panel.
   */
  public Widget activeTab = (Widget) EMPTY;
  /**
   * open resets this to null; update notifies it only when it has been set.
   */
  public Listener currentTab;

  /**
   * stageFrame, tabRect and tabList stay null until open runs, so open must come before draw or
   * runTasks.
   */
  public MainScene() {
    this.uiCache = game.createUiCache();
  }

  @Override
  public final Widget findChild(Text name, boolean deep) {
    return findChildAt(this, name, deep);
  }

  @Override
  public final Rect findById(int id) {
    return null;
  }

  @Override
  public final void update() {
    this.uiCache.clear();
    // Only panels that have already been built are updated; a tab that was never selected still
    // has a null panel.
    if (this.petTab != null) {
      updateChildren(this.petTab);
    }

    if (this.itemTab != null) {
      updateChildren(this.itemTab);
    }

    if (this.mapTab != null) {
      updateChildren(this.mapTab);
    }

    if (this.shopTab != null) {
      updateChildren(this.shopTab);
    }

    // The shared inviLoaded flag is reset only when the invite panel has been built.
    if (this.inviteTab != null) {
      updateChildren(this.inviteTab);
      game.inviteInfo.inviLoaded = false;
    }

    UiCache cache = this.uiCache;
    cache.clear();
    if (this.currentTab != null) {
      this.currentTab.onComplete((Action) null);
    }

    updateChildren(this);
  }

  @Override
  public final void queueTask(Action action) {
    addTask(this, action);
  }

  @Override
  public final void addChild(Widget child, Action action) {
    addChild(this, child, action);
  }

  @Override
  public final void draw(Canvas2 canvas) {
    // The frame is moved to the scene origin on every draw, so a scene that moves or fades needs
    // no separate relayout.
    int alpha = Canvas2.blend(this.opacity, this.pointerState);
    LayoutNode stageFrame = this.stageFrame;
    stageFrame.posX = (short) originX(this);
    stageFrame.posY = (short) originY(this);
    stageFrame.alpha = alpha;
    stageFrame.draw(canvas);
    drawChildren(this, canvas);
  }

  @Override
  public final void runTasks() {
    layoutChildren(this);
    switch (this.stageFrame.renderFrame()) {
      // Frame state 8 plays sound 0 and starts the same fade-out that showOverlay uses.
      case 8:
        game.sound.play(0);
        this.showOverlay();
        break;
      default:
        break;
    }

    // Rect 20 is the same region that open used to place the tab list, and it is re-read each
    // frame so the list follows the frame.
    Rect children = this.stageFrame.computeRect(20);
    if (children.width < this.maxTabHeight) {
      this.tabList.screenX = children.width;
    }

    if (this.activeTab != null) {
      // The panel origin comes from tabRect, captured once in open, while its size is re-read from
      // rect 6 each frame.
      Rect effective = this.stageFrame.computeRect(6);
      setBounds(this.activeTab, this.tabRect.x, this.tabRect.y, effective.width, effective.height);
    }

    dispatchInput(this);
  }

  @Override
  public final void removeChild(Widget child, Action action) {
    removeChild(this, child, action);
  }

  @Override
  public final boolean hasPendingTasks() {
    return hasPending(this);
  }

  /**
   * The steps must run in this order: loadScreen before createView, and the rects only after the
   * view exists, because each step reads what the one before it produced.
   */
  public final void open() {
    this.currentTab = null;
    this.uiCache.loadScreen(17, -1);
    this.stageFrame = this.uiCache.createView(17);
    this.stageFrame.resourceId = 37;
    // The return value is discarded; only the call itself is needed here.
    this.stageFrame.hasPendingTasks();
    this.tabRect = this.stageFrame.computeRect(6);
    Rect layout = this.stageFrame.computeRect(20);
    VillageInviteButton handler = new VillageInviteButton();
    handler.scene = this;
    handler.step = 0;
    // Labels set the display order only, because selectTab matches by text; with AppState inactive
    // and invite data not loaded, the list holds 485017, 485009, 485016 and 485015.
    ObjectList labels = new ObjectList();
    labels.add(RewardText.lookupText(485017));
    labels.add(RewardText.lookupText(485009));
    labels.add(RewardText.lookupText(485016));
    if (AppState.getInstance().active) {
      labels.add(RewardText.lookupText(485010));
    }

    if (game.inviteInfo.isLoaded) {
      labels.add(game.texts.labels.inviteTab);
    }

    labels.add(RewardText.lookupText(485015));
    ItemCell renderer = new ItemCell();
    renderer.init(true);
    this.tabList = new PagedList();
    // The handler keeps a reference back to this scene, starting at step 0.
    PagedList.init(this.tabList, true, labels, renderer, handler);
    this.tabList.scrollbarWidth = 0;
    this.tabList.spacing = 1;
    this.tabList.left = layout.x;
    this.tabList.top = layout.y;
    this.tabList.resizeToContent();
    // Recorded after resizeToContent, so it holds the content-fitted value that runTasks compares
    // against.
    this.maxTabHeight = this.tabList.screenX;
    this.tabList.screenY = layout.height;
    this.tabList.scrollPos = 0;
    // Index 0 means selectTab first shows the panel for text 485017, which is petTab.
    this.tabList.selectedIndex = 0;
    addChild(this, this.tabList, (Action) null);
    this.selectTab();
    // The frame is centred on screen; a screen 800 wide with a frame 600 wide gives originX 100.
    int originX = (this.screenX - this.stageFrame.width2) / 2;
    int originY = (this.screenY - this.stageFrame.height2) / 2;
    FadeAction fade = new FadeAction();
    FadeAction.start(fade, this, false, 6, 0, 255);
    beginInteraction(this, fade, originX, originY, this.stageFrame.width2, this.stageFrame.height2);
  }

  public final void showOverlay() {
    FadeAction fade = new FadeAction();
    FadeAction.start(fade, this, true, 6, 255, 0);
    DialogManager.show(this, fade);
  }

  /**
   * Returns true when the caller should attach newTab: with no active tab nothing is removed; with
   * a different one, including a not-yet-built null panel, the old one is removed first;
   * reselecting the current panel returns false.
   */
  public final boolean switchTab(Widget newTab) {
    boolean changed = true;
    if (this.activeTab != null) {
      if (this.activeTab != newTab) {
        removeChild(this, this.activeTab, (Action) null);
        this.activeTab = null;
      } else {
        changed = false;
      }
    }

    return changed;
  }

  public final void selectTab() {
    // Matching by text rather than by index is needed because the optional entries shift later
    // labels' positions.
    Text selectedLabel = (Text) this.tabList.adapter.get(this.tabList.selectedIndex);
    if (selectedLabel.matches(RewardText.lookupText(485017))) {
      // The panel is built only on first selection; later selections reuse it with its children
      // intact.
      if (this.switchTab(this.petTab)) {
        if (this.petTab == null) {
          this.petTab = new ScrollPanel();
          this.petTab.clickable = false;
          setVertical(this.petTab, false);
          this.petTab.scrollPos = 0;
          this.petTab.marginTop = 0;
          this.petTab.marginLeft = 0;
          this.petTab.gap = 0;
          SettingPage sg = new SettingPage();
          addChild(this.petTab, sg, (Action) null);
          ToggleOption38 pt38 = new ToggleOption38();
          addChild(this.petTab, pt38, (Action) null);
          Text logoutKey = new Text("Logout");
          // Only on platforms matching "Logout" does a login passage of 1 add ArenaPage, and any
          // other value adds LogoutPage.
          if (game.platform.matchesAny(logoutKey)) {
            if (game.settings.loginPassage == 1) {
              ArenaPage guide = new ArenaPage();
              addChild(this.petTab, guide, (Action) null);
            } else {
              LogoutPage lp = new LogoutPage();
              addChild(this.petTab, lp, (Action) null);
            }
          }

          // Zone 28 alone adds an ExitButton row.
          switch (game.zoneId) {
            case 28: {
              ExitButton eb = new ExitButton();
              addChild(this.petTab, eb, (Action) null);
              break;
            }
            default:
              break;
          }

          // alternate row backgrounds
          int rowCount = this.petTab.children.size();
          for (int row = 0; row < rowCount; row++) {
            IndexedElement background = (IndexedElement) ((WidgetBase) this.petTab.children.get(row)).panel.runTasks().getChild(0);
            // The first child of each row's panel is treated as its background; three rows get 41,
            // 40, 41.
            if (row % 2 == 0) {
              background.resourceIndex = 41;
            } else {
              background.resourceIndex = 40;
            }
          }
        }

        this.activeTab = this.petTab;
        // The panel is attached only after switchTab has approved the change, so reselecting the
        // current tab adds nothing twice.
        addChild(this, this.activeTab, (Action) null);
      }
    } else if (selectedLabel.matches(RewardText.lookupText(485009))) {
      if (this.switchTab(this.mapTab)) {
        if (this.mapTab == null) {
          this.mapTab = new ScrollPanel();
          this.mapTab.clickable = false;
          setVertical(this.mapTab, false);
          this.mapTab.scrollPos = 0;
          this.mapTab.marginTop = 0;
          this.mapTab.marginLeft = 0;
          this.mapTab.gap = 0;
          ToggleOption39 t39 = new ToggleOption39();
          addChild(this.mapTab, t39, (Action) null);
          ToggleOption40 t40 = new ToggleOption40();
          addChild(this.mapTab, t40, (Action) null);
          GuildPage g = new GuildPage();
          addChild(this.mapTab, g, (Action) null);
          int rowCount = this.mapTab.children.size();
          for (int row = 0; row < rowCount; row++) {
            IndexedElement background = (IndexedElement) ((WidgetBase) this.mapTab.children.get(row)).panel.runTasks().getChild(0);
            if (row % 2 == 0) {
              background.resourceIndex = 41;
            } else {
              background.resourceIndex = 40;
            }
          }
        }

        this.activeTab = this.mapTab;
        addChild(this, this.activeTab, (Action) null);
      }
    } else if (selectedLabel.matches(RewardText.lookupText(485016))) {
      if (this.switchTab(this.itemTab)) {
        if (this.itemTab == null) {
          this.itemTab = new ScrollPanel();
          this.itemTab.clickable = false;
          setVertical(this.itemTab, false);
          this.itemTab.scrollPos = 0;
          this.itemTab.marginTop = 0;
          this.itemTab.marginLeft = 0;
          this.itemTab.gap = 0;
          ToggleOption51 t51 = new ToggleOption51();
          addChild(this.itemTab, t51, (Action) null);
          ToggleOption50 t50 = new ToggleOption50();
          addChild(this.itemTab, t50, (Action) null);
          ToggleOption49 t49 = new ToggleOption49();
          addChild(this.itemTab, t49, (Action) null);
          ToggleOption46 t46 = new ToggleOption46();
          addChild(this.itemTab, t46, (Action) null);
          ToggleOption45 t45 = new ToggleOption45();
          addChild(this.itemTab, t45, (Action) null);
          ToggleOption44 t44 = new ToggleOption44();
          addChild(this.itemTab, t44, (Action) null);
          BlessingPage bp = new BlessingPage();
          addChild(this.itemTab, bp, (Action) null);
          ToggleOption42 t42 = new ToggleOption42();
          addChild(this.itemTab, t42, (Action) null);
          ToggleOption41 t41 = new ToggleOption41();
          addChild(this.itemTab, t41, (Action) null);
          int rowCount = this.itemTab.children.size();
          for (int row = 0; row < rowCount; row++) {
            IndexedElement background = (IndexedElement) ((WidgetBase) this.itemTab.children.get(row)).panel.runTasks().getChild(0);
            if (row % 2 == 0) {
              background.resourceIndex = 41;
            } else {
              background.resourceIndex = 40;
            }
          }
        }

        this.activeTab = this.itemTab;
        addChild(this, this.activeTab, (Action) null);
      }
    } else if (selectedLabel.matches(RewardText.lookupText(485010))) {
      if (this.switchTab(this.shopTab)) {
        if (this.shopTab == null) {
          this.shopTab = new ScrollPanel();
          this.shopTab.clickable = false;
          setVertical(this.shopTab, false);
          this.shopTab.scrollPos = 0;
          this.shopTab.marginTop = 0;
          this.shopTab.marginLeft = 0;
          this.shopTab.gap = 0;
          ProfileDialogButton pdb = new ProfileDialogButton();
          addChild(this.shopTab, pdb, (Action) null);
          OptionPage op = new OptionPage();
          addChild(this.shopTab, op, (Action) null);
          int rowCount = this.shopTab.children.size();
          for (int row = 0; row < rowCount; row++) {
            IndexedElement background = (IndexedElement) ((WidgetBase) this.shopTab.children.get(row)).panel.runTasks().getChild(0);
            if (row % 2 == 0) {
              background.resourceIndex = 41;
            } else {
              background.resourceIndex = 40;
            }
          }
        }

        this.activeTab = this.shopTab;
        addChild(this, this.activeTab, (Action) null);
      }
    } else if (selectedLabel.matches(RewardText.lookupText(485015))) {
      if (this.switchTab(this.settingsTab)) {
        if (this.settingsTab == null) {
          this.settingsTab = new ScrollPanel();
          this.settingsTab.clickable = false;
          setVertical(this.settingsTab, false);
          this.settingsTab.scrollPos = 0;
          this.settingsTab.marginTop = 0;
          this.settingsTab.marginLeft = 0;
          this.settingsTab.gap = 0;
          RankPage rp = new RankPage();
          addChild(this.settingsTab, rp, (Action) null);
          MailPage mp = new MailPage();
          addChild(this.settingsTab, mp, (Action) null);
          ShopPage sp = new ShopPage();
          addChild(this.settingsTab, sp, (Action) null);
          QuestPage qp = new QuestPage();
          addChild(this.settingsTab, qp, (Action) null);
          int rowCount = this.settingsTab.children.size();
          for (int row = 0; row < rowCount; row++) {
            IndexedElement background = (IndexedElement) ((WidgetBase) this.settingsTab.children.get(row)).panel.runTasks().getChild(0);
            if (row % 2 == 0) {
              background.resourceIndex = 41;
            } else {
              background.resourceIndex = 40;
            }
          }
        }

        this.activeTab = this.settingsTab;
        addChild(this, this.activeTab, (Action) null);
      }
    } else if (selectedLabel.matches(game.texts.labels.inviteTab) && this.switchTab(this.inviteTab)) {
      if (this.inviteTab == null) {
        this.inviteTab = new ScrollPanel();
        this.inviteTab.clickable = false;
        setVertical(this.inviteTab, false);
        this.inviteTab.scrollPos = 0;
        this.inviteTab.marginTop = 0;
        this.inviteTab.marginLeft = 0;
        this.inviteTab.gap = 0;
        GemPetPage gp = new GemPetPage();
        addChild(this.inviteTab, gp, (Action) null);
        // Row 0 is a header with resource 31; every tier row below it uses 32.
        gp.panel.resourceId = 31;
        // The row count is taken from the reward list when the panel is first built; the panel is
        // reused afterwards.
        int gmCount = game.inviteInfo.rewards.size();
        for (int index = 0; index < gmCount; ++index) {
          GemPetPage inviteReward = new GemPetPage();
          addChild(this.inviteTab, inviteReward, (Action) null);
          inviteReward.panel.resourceId = 32;
          // Tier i sits at row i + 1, below the header, in the sorted order produced by
          // InviteInfo.
          inviteReward.player = (InviteReward) game.inviteInfo.rewards.get(index);
          CommandHandler vd = new CommandHandler();
          vd.bind(inviteReward, 8);
          inviteReward.listener = vd;
        }

        int rowCount = this.inviteTab.children.size();
        for (int row = 0; row < rowCount; row++) {
          IndexedElement background = (IndexedElement) ((WidgetBase) this.inviteTab.children.get(row)).panel.runTasks().getChild(0);
          // The header row takes 41, so the first tier row gets 40.
          if (row % 2 == 0) {
            background.resourceIndex = 41;
          } else {
            background.resourceIndex = 40;
          }
        }
      }

      this.activeTab = this.inviteTab;
      addChild(this, this.activeTab, (Action) null);
    }
  }
}
