/*
 * Drives the upgrade panel for one artifact. open loads layout screen 0x20, caches its elements
 * and sets visibility from the player's VIP reward, and updateLabels fills names, stat values and
 * cost lines from the level config. draw and runTasks then render the scene and react to the tag
 * it returns. Button tags either act directly or open a GameDialog whose ArtifactActionHandler2
 * listener calls back into updateLabels or tryUpgrade. tryUpgrade uses the required and held
 * amounts cached by updateLabels, and when every check passes it sends the "upLevel" request and
 * sets mode to 1. Repeating runs through confirming, levelTarget and the mode 2 countdown in
 * runTasks, which calls tryUpgrade again until the artifact reaches levelTarget.
 */
package app.artifact.ui;

import engine.Actor;
import app.anim.FadeAction;
import app.artifact.text.ArtifactText;
import app.view.action.StatUpgrade;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.gift.GiftCounter;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.main.HomeScreen;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import m.cf.vip.VipRewardItem;
import app.ui.Action;
import app.ui.Widget;
import app.village.artifact.ArtifactRequests;
import com.game.artifact.Artifact;
import app.village.data.ArtifactLevel;
import com.game.artifact.AttributeEntry;

/**
 * Artifact upgrade panel. Shows the artifact's current level, stats, and upgrade cost. The player
 * selects a target level and can upgrade with optional safe mode.
 */
public final class ArtifactDetailScreen extends Widget {
  public Artifact artifact; // the artifact being upgraded
  public UiCache layout; // UI layout cache
  public LayoutNode scene; // UI element tree
  public int mode; // interaction mode: 0=normal, 1=upgrading, 2=cooldown
  public ArtifactScene owner; // parent panel
  /**
   * safeMode is sent as useSafe by tryUpgrade and keeps its last value until button 0x14 or 0x15
   * sets it, so repeated steps reuse the last choice.
   */
  public int safeMode; // safe-mode flag (1 = upgrade with safe mode)
  public GameState text = (GameState) ArtifactDetailScreen.placeholder;

  // level selection
  public int levelTarget; // currently selected upgrade level target

  // cost requirements (for the current level)
  public int requiredGold; // gold needed for the next upgrade
  /**
   * The required and player fields are caches written by updateLabels. tryUpgrade compares them
   * without rereading, so they reflect the state at the last updateLabels call. requiredGold and
   * playerGold hold amounts of item 0x384: the first stuff entry of the level config and the gift
   * counter's count.
   */
  public int requiredFood; // food needed
  public int requiredWood; // wood needed

  // player resources
  public int playerGold; // player's current gold
  public int playerFood; // player's current food
  public int playerWood; // player's current wood

  /**
   * draw mirrors this on confirmButton's alt state. Every failed check in tryUpgrade clears it, as
   * do the stop button and reaching the target.
   */
  public boolean confirming; // whether upgrading repeats until the target level is reached
  /**
   * runTasks decrements this once per call in mode 2, and the next step fires once it drops below
   * 0, so a value of n waits n + 1 calls (0 fires on the first call).
   */
  public int cooldownTicks; // countdown in mode 2 before the next step

  // ---- cached UI elements ----
  public GroupElement primaryButton; // button 17, shown only while idle
  public GroupElement upgradeButton; // safe upgrade button (visible when VIP allows)
  public GroupElement cancelButton; // upgrade button without safe mode
  public GroupElement confirmButton; // toggle for repeating the upgrade up to the target level
  public GroupElement safeButton; // stops the repeated upgrade
  public TiledImageLayer statusLabel; // status text label
  public TiledImageLayer levelLabel; // target level label

  // ---- constructor ----
  public ArtifactDetailScreen() {
    text = GameState.getInstance();
    layout = text.createUiCache();
    // This is only a starting value. updateLabels, run from open, raises it to the current level +
    // 1 when not repeating, capped at 15.
    levelTarget = 1; // default upgrade target is level 1
  }

  @Override
  public final Widget findChild(Text t, boolean mode) {
    // Name lookup finds no children here; presses are handled through scene tags in runTasks.
    return null;
  }

  @Override
  public final void queueTask(Action task) {
    Widget.addTask(this, task);
  }

  // ---- open: load layout, initialize fade in, cache UI elements ----
  public final void open(ArtifactScene owner, Artifact artifact) {
    this.owner = owner;
    this.artifact = artifact;

    // load layout screen 0x20
    layout.loadScreen(0x20, 0xffffffff);
    // The view is created only after loadScreen(0x20) for the same id. It is sized to the screen,
    // and beginInteraction centres it using width2 and height2.
    scene = layout.createView(0x20);
    scene.resourceId = 0x1b;
    scene.width2 = (short) screenX;
    scene.height2 = (short) screenY;

    // fade in animation
    FadeAction fadeAction = new FadeAction();
    // Fades the panel in from alpha 0 to 0xff; closing uses the reverse values with the flag set
    // to true.
    FadeAction.start(fadeAction, this, false, 6, 0, 0xff);
    Widget.beginInteraction(
        this,
        fadeAction,
        (screenX - scene.width2) / 2,
        (screenY - scene.height2) / 2,
        scene.width2,
        scene.height2);

    // cache UI element references
    primaryButton = (GroupElement) scene.findById(0x11);
    // These ids match the tags runTasks switches on: 0x11, 0x14, 0x15 and 4 are the buttons it
    // handles there.
    upgradeButton = (GroupElement) scene.findById(0x15);
    cancelButton = (GroupElement) scene.findById(0x14);
    safeButton = (GroupElement) scene.findById(4);
    statusLabel = (TiledImageLayer) scene.findById(10);

    levelLabel = (TiledImageLayer) scene.findById(0x2d);

    // set artifact icon name and change effect
    NestedEffectLayer iconElem = (NestedEffectLayer) scene.findById(0x2f);
    // The pak effect is looked up by the decimal text of the artifact id.
    Text nameIndex = Text.valueOf(artifact.artifactId);

    iconElem.effect = text.pakCache.getPakByName(nameIndex, null);

    // VIP flag check: show VIP-only elements based on VIP reward state
    GroupElement vipGroup = (GroupElement) scene.findById(0xc);
    // Player attribute 0xc indexes vip.vipItems, and counter 0x17 of that reward item gates the
    // group below.
    int vipRewardIndex = text.player.attributes.get(0xc);
    VipRewardItem vipReward = (VipRewardItem) text.vip.vipItems.get(vipRewardIndex);
    // VipRewardItem counter at index 0x17 controls VIP-level group visibility
    boolean vipFlag = vipReward.counters.get(0x17) == 0 ? false : true;
    // Ids 0x2a, 0x2b, 0x2c and 0x2d are also the repeat toggle, the level decrement and increment
    // buttons and the target level label used in runTasks and draw. When the flag is off, those
    // controls are hidden along with the group.
    LayoutElement vipLevelElem = scene.findById(0x30);
    LayoutElement vipLevelValElem = scene.findById(0x2d);
    LayoutElement vipNumElem = scene.findById(0x2b);
    LayoutElement vipTextElem = scene.findById(0x2c);
    LayoutElement vipLineElem = scene.findById(0x2a);
    if (vipFlag) {
      vipGroup.visible = true;
      vipLevelElem.visible = true;
      vipNumElem.visible = true;
      vipTextElem.visible = true;
      vipLineElem.visible = true;
      vipLevelValElem.visible = true;
    } else {
      vipGroup.visible = false;
      vipLevelElem.visible = false;
      vipNumElem.visible = false;
      vipTextElem.visible = false;
      vipLineElem.visible = false;
      vipLevelValElem.visible = false;
    }

    // the safe upgrade button needs this VIP reward
    if (vipReward.artifactsProtect) {
      upgradeButton.visible = true;
    } else {
      upgradeButton.visible = false;
    }

    // the refresh button needs this VIP reward
    GroupElement vipCapElem = (GroupElement) scene.findById(46);
    if (vipReward.artifactsReset) {
      vipCapElem.visible = true;
    } else {
      vipCapElem.visible = false;
    }

    // confirmButton is the same element as vipLineElem above, so its visibility follows the VIP
    // flag.
    confirmButton = (GroupElement) scene.findById(0x2a);

    // Fills the labels and the cost caches that tryUpgrade depends on.
    updateLabels();
  }

  @Override
  public final void update() {
    layout.clear();
  }

  @Override
  public final Rect findById(int id) {
    return scene.computeRect(id);
  }

  @Override
  public final void draw(Canvas2 screen) {
    // set confirm button alt-state based on confirming
    if (confirming) {
      confirmButton.altStateActive = true;
    } else {
      confirmButton.altStateActive = false;
    }

    // update target level indicator
    levelLabel.image = Text.valueOf(levelTarget);

    // Each frame the scene follows the widget origin and the blended opacity, and visibility is
    // recomputed from mode and confirming, so runTasks only has to change those fields.
    scene.posX = (short) Widget.originX(this);
    scene.posY = (short) Widget.originY(this);
    scene.alpha = Canvas2.blend(opacity, pointerState);

    // show different UI based on mode
    if (mode != 0) // busy: show status label, hide the action buttons
    {
      // While busy, only the status label and, when repeating, the stop button remain; the status
      // text also follows confirming.
      statusLabel.visible = true;
      if (confirming) // repeating: show the stop button
      {
        safeButton.visible = true;
        statusLabel.image = ArtifactText.get(460987);
      } else {
        safeButton.visible = false;
        statusLabel.image = ArtifactText.get(460981);
      }

      primaryButton.visible = false;
      upgradeButton.visible = false;
      cancelButton.visible = false;
    } else // normal mode: show main UI buttons
    {
      primaryButton.visible = true;
      cancelButton.visible = true;

      // Rereads the VIP reward on each frame so the safe button matches the current reward state.
      int vipRewardIndex = text.player.attributes.get(0xc);
      VipRewardItem vipReward = (VipRewardItem) text.vip.vipItems.get(vipRewardIndex);
      // the safe upgrade button needs this VIP reward
      if (vipReward.artifactsProtect) {
        upgradeButton.visible = true;
      }

      safeButton.visible = false;
      statusLabel.visible = false;
    }

    scene.draw(screen);
  }

  @Override
  public final void runTasks() {
    // renderFrame returns a tag that the switches compare with the element ids used in open. While
    // mode is not 0, only tag 4 (stop) is acted on.
    int tag = scene.renderFrame();
    if (mode != 0) {
      switch (tag) {
        case 0x04: // stop button
          text.sound.play(0); // sound: button click
          confirming = false;
          break;
        default:
          break;
      }

      // Mode 2 runs the countdown. Example: level 6, target 8, confirming on: once the countdown
      // falls below 0, tryUpgrade is called. If one of its checks fails it clears confirming, and
      // with cooldownTicks still negative the next call returns to mode 0.
      if (mode == 2) {
        cooldownTicks--;
        if (cooldownTicks < 0) {
          if (confirming) {
            if (artifact.getLevel() < levelTarget) {
              tryUpgrade();
            } else {
              // Target reached: repeating stops, the panel goes idle and updateLabels runs, which
              // now moves levelTarget above the new level because confirming is false.
              confirming = false;
              mode = 0;
              updateLabels();
            }

          } else {
            // Without repeating, the panel only returns to idle; labels are not refreshed here.
            mode = 0;
          }
        }
      }
    } else {
      switch (tag) {
        case 0x02: // close button
          {
            // Close fades out with reversed alpha, detaches the panel from its container and has
            // the owner refresh its panels before returning.
            text.sound.play(0);
            FadeAction fadeOut = new FadeAction();
            FadeAction.start(fadeOut, this, true, 6, 0xff, 0);
            container.removeChild(this, fadeOut);
            owner.refreshPanels();
          }
          return;
        case 0x0c: // VIP-level feature button
          {
            // click sound
            text.sound.play(0);

            // The stat dialog's listener is a mode 1 handler, so when it completes, updateLabels
            // reruns on this panel.
            ArtifactActionHandler2 h = new ArtifactActionHandler2();
            h.setTarget(this, 1);
            StatUpgrade statDlg = new StatUpgrade();
            statDlg.listener = h;
            statDlg.root.loadScreen(0x4c, 0xffffffff);
            statDlg.page = statDlg.root.createView(0x4c);
            statDlg.page.width2 = (short) statDlg.screenX;
            statDlg.page.height2 = (short) statDlg.screenY;
            statDlg.marker = (TiledImageLayer) statDlg.page.findById(3);
            statDlg.layout = ArtifactText.get(460986);
            TiledImageLayer attackElem = (TiledImageLayer) statDlg.page.findById(6);
            Actor ref = StatUpgrade.placeholder;
            // Elements 6, 8 and 10 get template 460980 with placeholder0 replaced by fbPrice0,
            // fbPrice1 and fbPrice2.
            Text rangeFormat = ArtifactText.get(460980);
            Text value = Text.valueOf(statDlg.game.artifacts.fbPrice0);
            attackElem.image = rangeFormat.replace(statDlg.game.placeholder0, value);
            TiledImageLayer defenseElem = (TiledImageLayer) statDlg.page.findById(8);
            value = Text.valueOf(statDlg.game.artifacts.fbPrice1);
            defenseElem.image = rangeFormat.replace(statDlg.game.placeholder0, value);
            TiledImageLayer hpElem = (TiledImageLayer) statDlg.page.findById(10);
            value = Text.valueOf(statDlg.game.artifacts.fbPrice2);
            hpElem.image = rangeFormat.replace(statDlg.game.placeholder0, value);
            TiledImageLayer attackBonusElem = (TiledImageLayer) statDlg.page.findById(7);
            // Elements 7, 9 and 11 all use the template read from element 7's image before that
            // image is replaced, filled with count0, count1 and count2.
            rangeFormat = attackBonusElem.image;
            value = Text.valueOf(statDlg.game.artifacts.count0);
            attackBonusElem.image = rangeFormat.replace(statDlg.game.placeholder0, value);
            TiledImageLayer defenseBonusElem = (TiledImageLayer) statDlg.page.findById(9);
            value = Text.valueOf(statDlg.game.artifacts.count1);
            defenseBonusElem.image = rangeFormat.replace(statDlg.game.placeholder0, value);
            TiledImageLayer hpBonusElem = (TiledImageLayer) statDlg.page.findById(11);
            value = Text.valueOf(statDlg.game.artifacts.count2);
            hpBonusElem.image = rangeFormat.replace(statDlg.game.placeholder0, value);
            FadeAction fadeIn = new FadeAction();
            // The stat dialog fades in over the full screen, while this panel is not removed.
            FadeAction.start(fadeIn, statDlg, false, 6, 0, 0xff);
            Widget.beginInteraction(statDlg, fadeIn, 0, 0, statDlg.screenX, statDlg.screenY);
          }
          break;
        case 0x11:
          {
            text.sound.play(0);
            // Unless HomeScreen.checkStartup returns true, nothing happens, not even closing.
            if (HomeScreen.checkStartup()) {
              ArtifactScene parent = this.owner;
              Artifact detailArt = this.artifact;
              // The parent records this artifact as selectedArtifact before either branch runs.
              parent.selectedArtifact = detailArt;
              // With none of item 0x384 held and no free slot for it (collectNames), the bag-full notice is shown
              // instead of showing the dialog. The screen closes in both branches.
              if (parent.game.giftCounter.getCount(0x384) == 0 && parent.game.giftCounter.collectNames(null, false)) {
                GiftCounter tracker = parent.game.giftCounter;
                GiftCounter.showNotice();
              } else {
                ArtifactActionHandler str = new ArtifactActionHandler();
                str.setScene(parent, 0);
                Text artName = ArtifactText.get(460970);
                // Message example: at level 3 with resolve 2, it reads text 460970, the artifact
                // name and " + 3", then text 460982, the name of item 0x384 and "x2". At level 0
                // the " + " part is left out.
                artName = artName.append(parent.game.nameTable.nameOf(detailArt.artifactId));
                int levelStars = detailArt.getLevel();
                if (levelStars > 0) {
                  artName = artName.append(new Text(" + ")).append(Text.valueOf(levelStars));
                }
                ArtifactLevel nextRow = parent.game.artifacts.getLevelConfig(levelStars);
                if (nextRow.resolve > 0) {
                  artName =
                      artName.append(ArtifactText.get(460982));
                  artName =
                      artName
                          .append(parent.game.nameTable.nameOf(0x384))
                          .append(new Text("x"))
                          .append(Text.valueOf(nextRow.resolve));
                }
                GameDialog dialog = new GameDialog();
                dialog.showWithListeners(ArtifactText.get(460975), artName, 6, str, null);
              }
              // Both branches close this panel, and unlike the close button this path does not
              // call the owner's refreshPanels.
              FadeAction fadeOut = new FadeAction();
              FadeAction.start(fadeOut, this, true, 6, 0xff, 0);
              container.removeChild(this, fadeOut);
            } else {
              return;
            }
          }
          break;
        case 0x14: // upgrade without safe mode
          // The plain upgrade clears safeMode first, so tryUpgrade skips the safePrice check and
          // sends useSafe 0.
          safeMode = 0;
          tryUpgrade();
          break;
        case 0x15: // safe upgrade button
          {
            // safeMode is set before the dialog opens, so it stays 1 even if the dialog never
            // completes. The mode 3 handler then leads to tryUpgrade.
            safeMode = 1;
            ArtifactActionHandler2 h = new ArtifactActionHandler2();
            h.setTarget(this, 3);
            Text msg = ArtifactText.get(460976);
            Text price = Text.valueOf(text.artifacts.safePrice);
            msg = msg.replace(text.placeholder0, price);
            GameDialog dialog = new GameDialog();
            dialog.showWithListeners(text.texts.strings.safeUpgradeTitle, msg, 6, h, null);
          }
          break;
        case 0x2a:
          // Toggles repeating. While confirming is on, updateLabels stops pushing levelTarget
          // above the current level.
          if (confirming) {
            confirming = false;
          } else {
            confirming = true;
          }

          break;
        case 0x27: // unlock buttons
        case 0x28:
          {
            // Both unlock buttons open the same confirmation. Ids 39 and 40 are the left and right
            // sub-attribute groups shown while bId or cId is 0, and the request sends only the
            // artifact id, not which side.
            ArtifactActionHandler2 h = new ArtifactActionHandler2();
            h.setTarget(this, 0);
            Text msg = ArtifactText.get(460971);
            Text price = Text.valueOf(text.artifacts.unlockPrice);
            msg = msg.replace(text.placeholder0, price);
            GameDialog dialog = new GameDialog();
            dialog.showWithListeners(text.texts.strings.unlockTitle, msg, 6, h, null);
          }
          break;
        case 0x2b: // decrement upgrade level
          // Decrement never lands at or below the current level. At level 5, target 7 becomes 6,
          // while target 6 drops to 5 and is reset to 6. At level 15 that reset is capped back to
          // 15.
          if (levelTarget > 1) {
            levelTarget--;
            int start = artifact.getLevel();

            if (levelTarget <= start) {
              levelTarget = start + 1;
              if (levelTarget > 15) {
                levelTarget = 15;
              }
            }
          }

          break;
        case 0x2c: // increment upgrade level
          // Increment stops at 15, the level cap used throughout; it does not look at the current
          // level, which the decrement and updateLabels handle.
          if (levelTarget < 15) {
            levelTarget++;
          }
          break;
        case 0x2e: // refresh button
          {
            // Refresh shows refreshPrice and hands off to a mode 2 handler, which checks attribute
            // 0 again before sending.
            ArtifactActionHandler2 h = new ArtifactActionHandler2();
            h.setTarget(this, 2);
            Text msg = ArtifactText.get(460969);
            Text price = Text.valueOf(text.artifacts.refreshPrice);
            msg = msg.replace(text.placeholder0, price);
            GameDialog dialog = new GameDialog();
            dialog.showWithListeners(text.texts.strings.refreshTitle, msg, 6, h, null);
          }
          break;
      }
    }
  }

  @Override
  public final boolean hasPendingTasks() {
    return Widget.hasPending(this);
  }

  // ---- updateLabels: refresh all UI labels from current artifact state ----
  public final void updateLabels() {
    // read player resources
    playerFood = text.player.attributes.get(3);
    playerWood = text.player.attributes.get(7);
    // get current artifact level
    int currentLevel = artifact.getLevel();

    // keep the target above the current level unless upgrading repeats
    if (!confirming) {
      // Example: at level 15 with target 15, the target becomes 16 and is capped back to 15. While
      // repeating, the target is left alone so the loop can run up to it.
      if (levelTarget <= currentLevel) {
        levelTarget = currentLevel + 1;
        if (levelTarget > 15) {
          levelTarget = 15;
        }
      }
    }

    // info is the config for the current level and supplies the costs, the success rate and the
    // hint.
    ArtifactLevel info = text.artifacts.getLevelConfig(currentLevel);

    // ---- label: artifact name + level ----
    Text baseName = null;
    TiledImageLayer nameElem = (TiledImageLayer) scene.findById(0x16);
    nameElem.image = text.nameTable.nameOf(artifact.artifactId);
    if (currentLevel > 0) {
      baseName = new Text("+");
      nameElem.image = nameElem.image.append(baseName);
      baseName = Text.valueOf(currentLevel);
      nameElem.image = nameElem.image.append(baseName);
    }

    // text color for the current level
    nameElem.originX = text.artifacts.getColorForLevel(currentLevel);

    // ---- label: main attribute name ----
    TiledImageLayer mainAttrNameElem = (TiledImageLayer) scene.findById(28);
    mainAttrNameElem.image = text.nameTable.nameOf(artifact.aId);
    mainAttrNameElem.originX = nameElem.originX;

    // ---- label: current main-attribute value ----
    TiledImageLayer mainAttrValElem = (TiledImageLayer) scene.findById(29);
    // buildPriceText formats attribute aId's value at the given level; the same call with
    // nextLevel gives the preview.
    mainAttrValElem.image = text.artifacts.buildPriceText(artifact.aId, currentLevel);
    mainAttrValElem.originX = nameElem.originX;

    // ---- label: next-level main-attribute value ----
    TiledImageLayer mainAttrNextValElem = (TiledImageLayer) scene.findById(30);
    LayoutElement mainAttrArrowElem = scene.findById(49);
    LayoutElement mainAttrNextBgElem = scene.findById(50);
    // At the cap nextLevel is 16, but it is only used inside the below-15 branches.
    int nextLevel = currentLevel + 1;
    if (currentLevel < 15) // below 15: show next-level info
    {
      mainAttrNextValElem.visible = true;
      mainAttrArrowElem.visible = true;
      mainAttrNextBgElem.visible = true;
      mainAttrNextValElem.image = text.artifacts.buildPriceText(artifact.aId, nextLevel);
      mainAttrNextValElem.originX = nameElem.originX;
    } else // at 15 max: hide next-level info
    {
      mainAttrNextValElem.visible = false;
      mainAttrArrowElem.visible = false;
      mainAttrNextBgElem.visible = false;
    }

    // ---- left sub-attribute ----
    GroupElement leftSubNameElem = (GroupElement) scene.findById(39);
    // These are the defaults for a locked sub-attribute: unlock group 39 shown, the value shown as
    // "????" and every other part hidden.
    leftSubNameElem.visible = true;
    LayoutElement leftSubArrowRef = scene.findById(51);
    leftSubArrowRef.visible = false;
    LayoutElement leftSubNextBgElem = scene.findById(31);
    leftSubNextBgElem.visible = false;
    TiledImageLayer leftSubNameRef = (TiledImageLayer) scene.findById(32);
    leftSubNameRef.visible = false;
    TiledImageLayer leftSubValRef = (TiledImageLayer) scene.findById(33);
    leftSubValRef.image = new Text("????");
    TiledImageLayer leftSubNextRef = (TiledImageLayer) scene.findById(34);
    leftSubNextRef.visible = false;
    // an unlocked sub-attribute replaces the unlock button with its values
    if (artifact.bId != 0) {
      leftSubNameElem.visible = false;
      leftSubNameRef.image = text.nameTable.nameOf(artifact.bId);
      leftSubNameRef.originX = nameElem.originX;
      leftSubNameRef.visible = true;
      leftSubValRef.image = text.artifacts.buildPriceText(artifact.bId, currentLevel);
      leftSubValRef.originX = nameElem.originX;
      // At level 15 the preview stays hidden, so only the current value shows.
      if (currentLevel < 15) {
        leftSubNextRef.visible = false;
        leftSubArrowRef.visible = true;
        leftSubNextBgElem.visible = true;
        leftSubNextRef.image = text.artifacts.buildPriceText(artifact.bId, nextLevel);
        leftSubNextRef.originX = nameElem.originX;
        leftSubNextRef.visible = true;
      }
    }

    // ---- right sub-attribute ----
    GroupElement rightSubNameElem = (GroupElement) scene.findById(40);
    // Mirrors the left side, using cId, ids 40 and 35 to 38, and arrow 52.
    rightSubNameElem.visible = true;
    LayoutElement rightSubArrowRef = scene.findById(52);
    rightSubArrowRef.visible = false;
    LayoutElement rightSubNextBgElem = scene.findById(35);
    rightSubNextBgElem.visible = false;
    TiledImageLayer rightSubNameRef = (TiledImageLayer) scene.findById(36);
    rightSubNameRef.visible = false;
    TiledImageLayer rightSubValRef = (TiledImageLayer) scene.findById(37);
    rightSubValRef.image = new Text("????");
    TiledImageLayer rightSubNextRef = (TiledImageLayer) scene.findById(38);
    rightSubNextRef.visible = false;
    if (artifact.cId != 0) {
      rightSubNameElem.visible = false;
      rightSubNameRef.image = text.nameTable.nameOf(artifact.cId);
      rightSubNameRef.originX = nameElem.originX;
      rightSubNameRef.visible = true;
      rightSubValRef.image = text.artifacts.buildPriceText(artifact.cId, currentLevel);
      rightSubValRef.originX = nameElem.originX;
      if (currentLevel < 15) {
        rightSubNextRef.visible = false;
        rightSubArrowRef.visible = true;
        rightSubNextBgElem.visible = true;
        rightSubNextRef.image = text.artifacts.buildPriceText(artifact.cId, nextLevel);
        rightSubNextRef.originX = nameElem.originX;
        rightSubNextRef.visible = true;
      }
    }

    // ---- requirement: gold ----
    Text slashText = new Text(" / ");
    // The gold requirement is the attrValue of the first stuff entry, compared with the gift
    // counter's count of item 0x384 rather than a player attribute.
    AttributeEntry goldEntry = (AttributeEntry) info.stuff.get(0);

    this.requiredGold = goldEntry.attrValue;

    this.playerGold = text.giftCounter.getCount(0x384);
    TiledImageLayer goldElem = (TiledImageLayer) scene.findById(11);
    // Each cost line reads "required / held", e.g. "20 / 35". originX takes one value when the
    // requirement is met and another when it is short.
    goldElem.image = Text.valueOf(this.requiredGold);
    goldElem.image = goldElem.image.append((slashText));
    goldElem.image = goldElem.image.append(playerGold);
    if (this.playerGold >= requiredGold) {
      goldElem.originX = -11850987;
    } else {
      goldElem.originX = -52480;
    }

    // ---- requirement: food ----
    requiredFood = info.gold;
    TiledImageLayer foodElem = (TiledImageLayer) scene.findById(0x10);
    foodElem.image = Text.valueOf(this.requiredFood);
    foodElem.image = foodElem.image.append((slashText));
    // Only the held food is shortened with formatNumberShort; the required amounts and the other
    // lines show raw numbers.
    Text foodText = GameState.formatNumberShort(this.playerFood);
    foodElem.image = foodElem.image.append(foodText);
    if (this.playerFood >= requiredFood) {
      foodElem.originX = -11850987;
    } else {
      foodElem.originX = -52480;
    }

    // ---- requirement: wood ----
    requiredWood = info.yueLi;
    TiledImageLayer woodElem = (TiledImageLayer) scene.findById(0xd);
    woodElem.image = Text.valueOf(this.requiredWood);
    woodElem.image = woodElem.image.append((slashText));
    woodElem.image = woodElem.image.append(playerWood);
    if (this.playerWood >= requiredWood) {
      woodElem.originX = -11850987;
    } else {
      woodElem.originX = -52480;
    }

    // ---- success rate ----
    TiledImageLayer levelUpElem = (TiledImageLayer) scene.findById(23);
    Text sp =
        ArtifactText.get(460968);
    Text rateText = Text.valueOf(info.chances);
    // Replaces placeholder0 in template 460968 with info.chances; tryUpgrade refuses any level
    // whose chances is 0.
    levelUpElem.image = sp.replace(text.placeholder0, rateText);

    TiledImageLayer hintElem = (TiledImageLayer) scene.findById(24);
    hintElem.image = ArtifactText.get(460977);
    hintElem.visible = true;
    // A negative punish appends text 460985. Otherwise 460983 is appended, and the hint is hidden
    // when punish equals the current level.
    if (info.punish < 0) {
      baseName =
          ArtifactText.get(460985);
      hintElem.image = hintElem.image.append(baseName);
    } else {
      baseName =
          ArtifactText.get(460983);
      hintElem.image = hintElem.image.append(baseName);
      if (info.punish == currentLevel) {
        hintElem.visible = false;
      }
    }

    // at 15 max: hide both upgrade buttons
    if (currentLevel == 15) {
      // At the cap both upgrade buttons are hidden and the hint text is replaced.
      scene.findById(0x14).visible = false;
      scene.findById(0x15).visible = false;
      hintElem.image =
          ArtifactText.get(460967);
    }
  }

  /**
   * The checks run in order: a rate of 0, then safePrice against attribute 0 when safeMode is 1,
   * then gold, food and wood from the updateLabels caches. The first failure shows a notice and
   * clears confirming. If every check passes, mode becomes 1 and the upLevel request is sent.
   */
  public final void tryUpgrade() {
    // a success rate of 0 means this level cannot be upgraded
    int currentLevel = artifact.getLevel();
    if (text.artifacts.getLevelConfig(currentLevel).chances == 0) {
      MatchScreen dialog = new MatchScreen();
      dialog.castSpell(ArtifactText.get(460966), 6, 1, null);
      confirming = false;
    } else // check if safe mode can be paid
    {
      if (this.safeMode == 1) {
        int safeCost = text.artifacts.safePrice;
        int balance = text.player.attributes.get(0);
        // Only this check returns early; the other failures end the else chain instead.
        if (balance < safeCost) {
          MatchScreen dialog = new MatchScreen();
          dialog.castSpell(NameResolver.nameOf(22050), 6, 1, null);
          confirming = false;
          return;
        }
      }

      // check resources for current level upgrade cost
      if (this.playerGold < requiredGold) {
        MatchScreen dialog = new MatchScreen();
        dialog.castSpell(NameResolver.nameOf(22074), 6, 1, null);
        confirming = false;
      } else if (this.playerFood < requiredFood) {
        MatchScreen dialog = new MatchScreen();
        dialog.castSpell(NameResolver.nameOf(22066), 6, 1, null);
        confirming = false;
      } else if (this.playerWood < requiredWood) {
        MatchScreen dialog = new MatchScreen();
        dialog.castSpell(NameResolver.nameOf(22032), 6, 1, null);
        confirming = false;
      } else {
        // Mode 1 hides the action buttons in draw and makes runTasks ignore every tag but stop.
        mode = 1; // 1 is upgrading mode

        ArtifactMessageHandler task = new ArtifactMessageHandler();

        task.listPanelRef = this;

        ArtifactRequests botui = text.session.artifactRequests;

        int selectedOwnArtifactLevel = artifact.ownArtifactId;

        int selectedLevel = safeMode;
        GameState app = GameState.getInstance();
        Text str = new Text("villagecp");

        Text str2 = new Text("artifacts2");
        Text str3 = new Text("upLevel");
        JsonObject json = new JsonObject();
        Text str4 = new Text();
        str4.value = "myartifactsId";
        json.put(str4, selectedOwnArtifactLevel);

        str4.value = "useSafe";
        // useSafe carries safeMode, so a repeated step uses whichever upgrade button was pressed
        // last.
        json.put(str4, selectedLevel);

        AppState ui = AppState.getInstance();
        app.session.send(ui.baseUrl, str, str2, str3, 0x1C87, json, true, true, false, task);
      }
    }
  }
}
