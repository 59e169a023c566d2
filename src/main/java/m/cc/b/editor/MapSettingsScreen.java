/*
 * Edits the treasure grid's level settings and rebuilds its tile grid. The constructor copies the
 * current values from the shared game state with lower bounds and pushes a pak cache layer that
 * update pops, and draw shows every value in its field. runTasks is a small state machine. In
 * state 0 a tap code selects a value and queues its edit state, the next pass opens a number input
 * prefilled with it, and the edit state waits for confirm or cancel before returning to state 0.
 * The apply code writes the values back, builds a fresh square grid that keeps old cells where
 * they fit, and closes the screen.
 */
package m.cc.b.editor;

import app.anim.FadeAction;
import app.core.TextInputPlugin;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.config.GameState;
import app.treasure.MapCursor;
import app.treasure.TileMap;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MapSettingsScreen extends Group {
  @Override
  public final Widget findChild(Text key, boolean forceVisible) {
    return null;
  }

  public TiledImageLayer widthField;
  public LayoutNode view;
  public int mapId;
  @Override
  public final Rect findById(int x) {
    return view.computeRect(x);
  }

  public Listener listener;

  public int gridWidth;
  public TiledImageLayer seedField;
  public UiCache ticker;

  public int gridHeight;

  @Override
  public final void update() {
    ticker.clear();
    updateChildren(this);
    game.pakCache.popLayer();
  }

  public AnimatedLayer gridView;
  @Override
  public final void queueTask(Action action) {
    Widget.addTask(this, action);
  }
  /**
   * The value copied into the number input when the next edit state opens.
   */
  public int selected;
  // The edit step asked for (-1: none) and the one being run.
  public int action = -1;
  public int state;
  public TiledImageLayer heightField;
  @Override
  public final void addChild(Widget child, Action effect) {
    Group.addChild(this, child, effect);
  }

  public int rows;
  public MapSettingsScreen() {
    GameState state = GameState.getInstance();
    state.pakCache.pushLayer();
    ticker = state.createUiCache();
    // gridSize starts as the old grid's row count, and the apply step uses it as the side of the
    // new square grid.
    gridSize = state.treasure.grid.tiles.size();
    rows = state.treasure.grid.level.rows;
    // max raises rows to at least 80 and keeps larger values, so a stored 50 shows as 80 while 120
    // stays 120. cols gets a floor of 40 and gridHeight a floor of 303 in the same way.
    rows = MathUtil.max(80, rows);
    cols = state.treasure.grid.level.cols;
    cols = MathUtil.max(40, cols);
    gridWidth = state.treasure.grid.level.width;
    gridHeight = state.treasure.grid.level.height;
    gridHeight = MathUtil.max(303, gridHeight);
    seed = state.treasure.grid.level.seed;
    // The map name is shown through gridView's name and is replaced by a confirmed text entry in
    // state 7.
    pendingText = state.treasure.grid.level.mapName;
  }
  public int cols;
  @Override
  public final void draw(Canvas2 canvas) {
    view.posX = (short) originX(this);
    view.posY = (short) originY(this);
    int alpha = Canvas2.blend(opacity, pointerState);
    view.alpha = alpha;
    sizeField.image = Text.valueOf(gridSize);
    rowsField.image = Text.valueOf(rows);
    colsField.image = Text.valueOf(cols);
    widthField.image = Text.valueOf(gridWidth);
    heightField.image = Text.valueOf(gridHeight);
    seedField.image = Text.valueOf(seed);
    gridView.name = pendingText;
    view.draw(canvas);
    drawChildren(this, canvas);
  }

  public TiledImageLayer sizeField;
  public TiledImageLayer colsField;
  public TiledImageLayer rowsField;
  public int seed;
  public int gridSize;
  @Override
  public final void runTasks() {
    layoutChildren(this);
    // entering an edit state opens the number input with the selected value
    if (action >= 0) {
      // The state changes one pass after the tap that asks for it. States 1 to 7 all open the
      // input, and 0 just returns to the button state.
      state = action;
      action = -1;
      switch (state) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        new TextInputPlugin(1, true, Text.valueOf(selected));
        break;
      default:
      }
    }
    switch (state) {
    case 0:
      // Tap codes map to edit states: 36 is size, 40 rows, 41 cols, 39 width and 38 height, while
      // 42 applies the settings.
      switch (view.renderFrame()) {
      case 36:
        selected = gridSize;
        action = 1;
        break;
      case 38:
        selected = gridHeight;
        action = 5;
        break;
      case 39:
        selected = gridWidth;
        action = 4;
        break;
      case 40:
        selected = rows;
        action = 2;
        break;
      case 41:
        selected = cols;
        action = 3;
        break;
      case 42:
        // The grid is replaced as a whole rather than resized in place, and the old row lists are
        // only read from.
        TileMap mapRef = game.treasure.grid;
        // Rows are stored in height and cols in mines, so settings.rows gets rows and
        // settings.cols gets cols; gridHeight is written to level.height, seed is not written back.
        int cl = gridSize;
        int width = gridWidth;
        int height = rows;

        int mines = cols;
        mapRef.level.width = width;
        mapRef.level.rows = height;
        mapRef.level.cols = mines;
        mapRef.level.height = gridHeight;
        ObjectList cwords = new ObjectList();

        // Every row is a new list of gridSize cells, so the grid is gridSize by gridSize; a size
        // of 0 builds no rows and copies nothing.
        cwords.setSize(cl);
        for (int cy = 0; cy < cl; ++cy) {
          ObjectList rwords = new ObjectList();
          rwords.setSize(cl);
          cwords.set(cy, (Object) rwords);
          for (int cx = 0; cx < cl; ++cx) {
            int value;
            int type;
            // Only the corner cell (0,0) starts as type 1 with value 1, and every other cell is
            // type 0 with value 0.
            if (cx == 0 && cy == 0) {
              value = 1;
              type = 1;
            } else {
              value = 0;
              type = 0;
            }
            app.action.Action cell = app.action.Action.create(type, value);
            cell.type = type;
            cell.value = value;
            // cost and range hold the cell's column and row, so cell (2,5) gets cost 2 and range
            // 5.
            cell.cost = cx;
            cell.range = cy;
            cell.owner = mapRef;
            cell.target = Sprite.create(mapRef.gridPak);
            // The grid sprite shows the type as its frame and the style sprite shows value plus
            // one, so a default cell uses frames 0 and 1.
            cell.target.setFrame(cell.type, 0);
            cell.source = Sprite.create(mapRef.stylePak);
            cell.source.setFrame(cell.value + 1, 0);
            rwords.set(cx, cell);
          }
        }
        // keep the cells of the old grid that still fit
        int se = MathUtil.min(mapRef.tiles.size(), cl);
        // One bound serves both rows and columns, which requires each old row to hold at least se
        // cells. With an old side of 5 and a new one of 8, the 5 by 5 block is copied and the rest
        // stays default. With an old side of 10 and a new one of 4, only the top-left 4 by 4 block
        // is kept. Copied cells, including the old corner, replace the new defaults.
        for (int cy = 0; cy < se; ++cy) {
          ObjectList rs = (ObjectList) mapRef.tiles.get(cy);
          ObjectList rd = (ObjectList) cwords.get(cy);
          for (int cx = 0; cx < se; ++cx) {
            rd.set(cx, (app.action.Action) rs.get(cx));
          }
        }
        mapRef.tiles = cwords;
        // The cursor is rebuilt after the tiles are swapped, so findStartTile searches the new
        // grid.
        mapRef.cursor = new MapCursor();
        mapRef.cursor.tile = mapRef.findStartTile();
        game.guide.handleInput(10, 0, 1);
        FadeAction effect = new FadeAction();
        FadeAction.start(effect, this, true, 6, 255, 0);
        app.dialog.DialogManager.show(this, effect);
        break;
      default:
      }
      break;
    case 1:
      switch (game.eventCode) {
      case 8:
        // Result 8 confirms, 9 cancels; both reset dialogResult to -1 so the same result is not
        // read again next frame. A non-numeric entry keeps the old value.
        try {
          gridSize = Integer.parseInt(((Text) game.eventData).trim().value);
        } catch (NumberFormatException e) {
        }
        game.eventCode = -1;
        action = 0;
        break;
      case 9:
        game.eventCode = -1;
        action = 0;
        break;
      }
      break;
    case 2:
      switch (game.eventCode) {
      case 8:
        try {
          rows = Integer.parseInt(((Text) game.eventData).trim().value);
        } catch (NumberFormatException e) {
        }
        game.eventCode = -1;
        action = 0;
        break;
      case 9:
        game.eventCode = -1;
        action = 0;
        break;
      }
      break;
        case 3:
      switch (game.eventCode) {
      case 8:
        try {
          cols = Integer.parseInt(((Text) game.eventData).trim().value);
        } catch (NumberFormatException e) {
        }
        game.eventCode = -1;
        action = 0;
        break;
      case 9:
        game.eventCode = -1;
        action = 0;
        break;
      }
      break;
    case 4:
      switch (game.eventCode) {
      case 8:
        try {
          gridWidth = Integer.parseInt(((Text) game.eventData).trim().value);
        } catch (NumberFormatException e) {
        }
        game.eventCode = -1;
        action = 0;
        break;
      case 9:
        game.eventCode = -1;
        action = 0;
        break;
      }
      break;
    case 5:
      switch (game.eventCode) {
      case 8:
        try {
          gridHeight = Integer.parseInt(((Text) game.eventData).trim().value);
        } catch (NumberFormatException e) {
        }
        game.eventCode = -1;
        action = 0;
        break;
      case 9:
        game.eventCode = -1;
        action = 0;
        break;
      }
      break;
    case 6:
      switch (game.eventCode) {
      case 8:
        try {
          seed = Integer.parseInt(((Text) game.eventData).trim().value);
        } catch (NumberFormatException e) {
        }
        game.eventCode = -1;
        action = 0;
        break;
      case 9:
        game.eventCode = -1;
        action = 0;
        break;
      }
      break;
    case 7:
      switch (game.eventCode) {
      case 8:
        // Unlike the numeric states, the name is stored as trimmed text with no parsing, so any
        // confirmed entry, an empty one included, replaces it.
        pendingText = ((Text) game.eventData).trim();
        game.eventCode = -1;
        action = 0;
        break;
      case 9:
        game.eventCode = -1;
        action = 0;
        break;
      }
      break;
    }
    dispatchInput(this);
  }

  public Text pendingText;

  @Override
  public final void removeChild(Widget child, Action effect) {
    removeChild(this, child, effect);
  }
  @Override
  public final boolean hasPendingTasks() {
    return hasPending(this);
  }
}
