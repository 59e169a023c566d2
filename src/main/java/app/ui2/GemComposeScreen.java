/*
 * Scene for composing gems. It shows a paged grid of composable entries and, for the selected one,
 * preview panels for the result and up to two required materials, plus labels comparing the
 * player's level and owned counts with the requirements. runTasks builds the layout on its first
 * call, then each frame updates the page indicator, detects selection changes and handles clicks
 * on layout controls. refreshSelection turns the grid's selected index into panel cards, label
 * texts and the stateGroup flag. Pressing control 6 opens a confirmation dialog whose
 * ComposeClickListener sends the request, and ComposeResultHandler calls refreshSelection again
 * after a successful reply.
 */
package app.ui2;

import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.GridView;
import app.stage.GridPoint;
import app.stage.StageEntry;
import app.stage.TextLookup;
import game.gem.Gem;
import game.gem.GemDefinition;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class GemComposeScreen extends Scene
{
  public boolean initialized;
  public LayoutNode layout;
  public UiCache builder;
  public StageEntry selectedGem;
  /**
   * Last grid index applied to the panels. It is set to -1 on setup, meaning nothing is selected.
   */
  public int selectedIndex;
  public TextLayer timerText;
  public AnimatedLayer levelLabel;
  public AnimatedLayer gemsLabel;
  public AnimatedLayer timesLabel;
  public GroupElement stateGroup;
  /**
   * Templates looked up once during setup. refreshSelection fills placeholder0 and placeholder1 in
   * them on every selection change.
   */
  public Text levelText;
  public Text countText;
  public Text countTextAlt;
  public EffectPanel gemPanel;
  public EffectPanel materialPanel;
  public EffectPanel extraPanel;
  public GridView grid = (GridView)pn;

  @Override
  public final Widget findChild(Text marker, boolean create)
  {
    return Group.findChildAt(this, marker, create);
  }

  @Override
  public final Rect findById(int id)
  {
    return null;
  }

  /**
   * Clears the UI cache, updates the children, then pops the cache layer; runTasks pushes a layer
   * during setup.
   */
  @Override
  public final void update()
  {
    builder.clear();
    Group.updateChildren(this);
    game.pakCache.popLayer();
  }

  @Override
  public final void queueTask(Action action)
  {
    Widget.addTask(this, action);
  }

  @Override
  public final void addChild(Widget child, Action action)
  {
    Group.addChild(this, child, action);
  }

  @Override
  public final void removeChild(Widget child, Action action)
  {
    Group.removeChild(this, child, action);
  }

  @Override
  public final void setContent(Actor data)
  {
  }

  @Override
  public final boolean hasPendingTasks()
  {
    return Widget.hasPending(this);
  }

  @Override
  public final Actor renderFrame()
  {
    return null;
  }

  @Override
  public final int isEnabled()
  {
    return -1;
  }

  @Override
  public final void draw(Canvas2 canvas)
  {
    // The layout exists only after runTasks has initialized the screen, so drawing it is skipped
    // before then; child widgets are drawn in either case.
    if(initialized)
      layout.draw(canvas);
    Group.drawChildren(this, canvas);
  }

  @Override
  public final void createCopy()
  {
  }

  @Override
  public final boolean canGoBack()
  {
    return true;
  }

  @Override
  public final boolean canGoForward()
  {
    return true;
  }

  @Override
  public final boolean canSkip()
  {
    return false;
  }

  @Override
  public final boolean isLocked()
  {
    return false;
  }

  @Override
  public final void runTasks()
  {
    // One-time setup. It pushes a cache layer, builds screen 160 sized to the display, and looks
    // up the three requirement labels by layout id, hiding them until a gem is selected.
    if(!initialized)
    {
      selectedIndex = -1;
      initialized = true;
      game.pakCache.pushLayer();
      builder = game.createUiCache();
      builder.loadScreen(160, -1);
      layout = builder.createView(160);
      layout.resourceId = 0;
      layout.width2 = (short)screenX;
      layout.height2 = (short)screenY;

      stateGroup = (GroupElement)layout.findById(6);
      levelLabel = (AnimatedLayer)layout.findById(22);
      levelLabel.visible = false;
      levelText = TextLookup.lookup(201423);
      gemsLabel = (AnimatedLayer)layout.findById(7);
      gemsLabel.visible = false;
      countText = TextLookup.lookup(201426);
      timesLabel = (AnimatedLayer)layout.findById(10);
      timesLabel.visible = false;
      countTextAlt = TextLookup.lookup(201426);

      // Template used by the grid to render its cells, built from the same screen 160 layout in
      // its own UI cache.
      CardPanel cardPanel = new CardPanel();
      cardPanel.view = cardPanel.game.createUiCache();
      cardPanel.view.loadScreen(160, -1);
      LayoutNode cardLayout = cardPanel.view.createView(160);
      cardPanel.bindLayout(cardLayout);

      Rect gridRect = layout.computeRect(2);
      GridView gridView = new GridView();
      grid = gridView;
      // The grid pages over composeInfo.items, so grid indexes are indexes into that list, which
      // refreshSelection relies on.
      GridView.setup(gridView, true, game.composeInfo.items, cardPanel, null);
      gridView.cellSpacingX = 3;
      gridView.cellSpacingY = 3;
      Widget.setBounds(gridView, gridRect.x, gridRect.y, gridRect.width, gridRect.height);
      Group.addChild(this, gridView, null);

      EffectPanel gemPanelView;
      Rect itemRect;

      // Result, first-material and second-material panels are placed in layout rects 18, 15 and 5.
      // Each starts with no card and not ready, so nothing is shown until a selection fills it.
      itemRect = layout.computeRect(18);
      gemPanelView = new EffectPanel();
      gemPanel = gemPanelView;
      gemPanelView.init();
      gemPanelView.setCard((GemDefinition)null);
      gemPanelView.ready = false;
      Widget.setBounds(gemPanelView, itemRect.x, itemRect.y, itemRect.width, itemRect.height);
      Group.addChild(this, gemPanelView, null);

      EffectPanel materialPanelView;

      itemRect = layout.computeRect(15);
      materialPanelView = new EffectPanel();
      materialPanel = materialPanelView;
      materialPanelView.init();
      materialPanelView.setCard((GemDefinition)null);
      materialPanelView.ready = false;
      Widget.setBounds(materialPanelView, itemRect.x, itemRect.y, itemRect.width, itemRect.height);
      Group.addChild(this, materialPanelView, null);

      EffectPanel extraPanelView;

      itemRect = layout.computeRect(5);
      extraPanelView = new EffectPanel();
      extraPanel = extraPanelView;
      extraPanelView.init();
      extraPanelView.setCard((GemDefinition)null);
      extraPanelView.ready = false;
      Widget.setBounds(extraPanelView, itemRect.x, itemRect.y, itemRect.width, itemRect.height);
      Group.addChild(this, extraPanelView, null);

      timerText = (TextLayer)layout.findById(1);
      timerText.size = -1;
    }
    Group.layoutChildren(this);
    // Page indicator is 1-based. For example, pageIndex 0 of pageCount 3 builds "1:=:3".
    Text pageText = new Text("").append(grid.pageIndex + 1).append(":=:").append(grid.pageCount);
    timerText.setShiftedText(pageText, '0');
    timerText.visible = true;
    // Comparing with the grid's index avoids rebuilding the panels every frame; the -1 set during
    // setup makes the first real selection trigger a refresh.
    if(selectedIndex != grid.selectedIndex)
    {
      selectedIndex = grid.selectedIndex;
      refreshSelection();
    }
    // Id of the layout control that was clicked this frame
    switch(layout.renderFrame())
    {
      // Controls 3 and 4 page the grid; 20 plays a sound and switches to scene 36.
      case 3:
        grid.prevPage();
        break;
      case 4:
        grid.nextPage();
        break;
      case 20:
        game.sound.play(0);
        game.screens.setScene(36, 1, true);
        break;
      // Compose asks for confirmation only when a gem is selected. The listener carries this
      // screen and action 1, which is the only action it acts on.
      case 6:
        if(selectedGem != null)
        {
          game.sound.play(0);
          GameDialog dlg = new GameDialog();
          ComposeClickListener listener = new ComposeClickListener();
          listener.screen = this;
          listener.action = 1;
          dlg.showWithListeners(TextLookup.lookup(201427), TextLookup.lookup(201425), 3, listener, null);
        }
        break;
    }
    // Input is passed to the children after the layout's own click has been handled.
    Group.dispatchInput(this);
  }

  /**
   * Reads the entry at selectedIndex and runs three checks, clearing canCompose when any fails:
   * player level against unlockLevel, owned count of the first material, and owned count of the
   * optional second material. With no selection, every panel and label is switched off and
   * stateGroup.hasStates is false.
   */
  public final void refreshSelection()
  {
    Text levelBody;
    Text requiredText;
    int requiredLevel;
    int currentCount;
    GridPoint spawnEntry;
    int recipeCount;
    GemDefinition spawnDef;
    Text statusLabel;
    int index;
    StageEntry selectedEntry;
    boolean canCompose;

    if(selectedIndex != -1)
      selectedEntry = (StageEntry)game.composeInfo.items.get(selectedIndex);
    else
      selectedEntry = null;
    selectedGem = selectedEntry;
    if(selectedGem != null)
    {
      GemDefinition previewDef = game.gems.getDefinition(selectedGem.buildTime);
      gemPanel.setCard(previewDef);
      gemPanel.refreshEffects();

      requiredLevel = game.player.getLevel();
      canCompose = true;
      // An unmet level requirement uses the same template wrapped in the markup prefix and suffix
      // that every unmet requirement line gets.
      if(selectedGem.unlockLevel > requiredLevel)
      {
        canCompose = false;
        levelBody = levelText;
        requiredText = Text.valueOf(selectedGem.unlockLevel);
        Text currentLevelText = new Text("`cff0000");
        currentLevelText = currentLevelText.append(levelBody).append("`C");
        Text levelLine = currentLevelText.replace(game.placeholder0, requiredText);
        levelLabel.name = levelLine;
        levelLabel.visible = true;
      }
      else
      {
        levelBody = levelText;
        requiredText = Text.valueOf(selectedGem.unlockLevel);
        Text levelLine = levelBody.replace(game.placeholder0, requiredText);
        levelLabel.name = levelLine;
        levelLabel.visible = true;
      }

      int primaryIndex = 0;
      // Expects at least one spawn entry. column is the material's gem definition id and row is
      // the required count.
      spawnEntry = (GridPoint)selectedGem.spawns.get(primaryIndex);
      spawnDef = game.gems.getDefinition(spawnEntry.column);
      materialPanel.setCard(spawnDef);
      materialPanel.refreshEffects();

      currentCount = 0;
      recipeCount = game.gems.bag.slots.size();
      index = 0;
      // Counts bag slots holding this material, skipping empty slots. For example, a requirement
      // row of 3 with 2 matching gems fails the check.
      while(index < recipeCount)
      {
        Gem owned = (Gem)game.gems.bag.slots.get(index);
        if(owned != null && owned.gemId == spawnDef.id)
          currentCount = currentCount + 1;
        index = index + 1;
      }

      if(currentCount < spawnEntry.row)
      {
        canCompose = false;
        statusLabel = countText;
        Text currentText = Text.valueOf(currentCount);
        Text requiredCountText = Text.valueOf(spawnEntry.row);
        Text countMarkup = new Text("`cff0000");
        countMarkup = countMarkup.append(statusLabel).append("`C");
        Text countLine = countMarkup.replace(game.placeholder0, currentText).replace(game.placeholder1, requiredCountText);
        gemsLabel.name = countLine;
        gemsLabel.visible = true;
      }
      else
      {
        Text counterBody = countText;
        Text currentText = Text.valueOf(currentCount);
        Text requiredCountText = Text.valueOf(spawnEntry.row);
        Text countLine = counterBody.replace(game.placeholder0, currentText).replace(game.placeholder1, requiredCountText);
        gemsLabel.name = countLine;
        gemsLabel.visible = true;
      }

      int secondaryIndex = 1;
      // A second material is optional; when it is absent, its panel is marked not ready and its
      // label is hidden, and it does not affect canCompose.
      if(selectedGem.spawns.size() > secondaryIndex)
      {
        GridPoint spawnExtra = (GridPoint)selectedGem.spawns.get(1);
        GemDefinition extraDef = game.gems.getDefinition(spawnExtra.column);
        extraPanel.setCard(extraDef);
        extraPanel.refreshEffects();

        int extraCount = 0;
        int extraEntries = game.gems.bag.slots.size();
        int extraIndex = 0;
        while(extraIndex < extraEntries)
        {
          Gem extraOwned = (Gem)game.gems.bag.slots.get(extraIndex);
          if(extraOwned != null && extraOwned.gemId == extraDef.id)
            extraCount = extraCount + 1;
          extraIndex = extraIndex + 1;
        }

        if(extraCount < spawnExtra.row)
        {
          canCompose = false;
          // The second material reuses countText, so both count lines share the same template.
          Text extraCountText = countText;
          Text extraCurrentText = Text.valueOf(extraCount);
          Text extraRequiredText = Text.valueOf(spawnExtra.row);
          Text extraMarkup = new Text("`cff0000");
          extraMarkup = extraMarkup.append(extraCountText).append("`C");
          Text extraCountLine = extraMarkup.replace(game.placeholder0, extraCurrentText).replace(game.placeholder1, extraRequiredText);
          timesLabel.name = extraCountLine;
          timesLabel.visible = true;
        }
        else
        {
          Text extraCountText = countText;
          Text extraCurrentText = Text.valueOf(extraCount);
          Text extraRequiredText = Text.valueOf(spawnExtra.row);
          Text extraCountLine = extraCountText.replace(game.placeholder0, extraCurrentText).replace(game.placeholder1, extraRequiredText);
          timesLabel.name = extraCountLine;
          timesLabel.visible = true;
        }
      }
      else
      {
        extraPanel.ready = false;
        timesLabel.visible = false;
      }
      // Set true only when the level and every material count are satisfied.
      stateGroup.hasStates = canCompose;
    }
    else
    {
      gemPanel.ready = false;
      materialPanel.ready = false;
      extraPanel.ready = false;
      levelLabel.visible = false;
      gemsLabel.visible = false;
      timesLabel.visible = false;
      stateGroup.hasStates = false;
    }
  }
}
