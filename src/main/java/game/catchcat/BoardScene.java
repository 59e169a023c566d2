/*
 * Runs the catch-the-cat board, an 11 by 11 grid of offset hex rows where the player blocks cells
 * and the cat tries to reach the outer ring. initBoard lays out cell positions and random blocked
 * cells in the shared game.gameData. It must run after cells, cellWidth, cellHeight and iconSprite
 * are set. runTasks turns a press near a free cell into a block, then picks the cat's next cell
 * through fillRegion and pickFarthest and sets moving. draw then slides the icon a pixel per frame
 * and judges an escape on arrival, while runTasks ends the board as a win when no move is left;
 * both outcomes adjust misses and reward and open a story dialog.
 */
package game.catchcat;

import app.anim.FadeAction;
import app.dialog.DialogManager;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.story.StoryScene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.catchcat.data.Cell;
import game.catchcat.data.GameData;

public final class BoardScene extends Group {
   public UiCache stage;
   public LayoutNode root;
   public Sprite backgroundSprite = null;
   public Sprite boardSprite = null;
   public Sprite iconSprite = null;
   /**
    * Drawable pieces kept sorted by y: type 0 entries mark blocked cells, and the single type 1
    * entry stands for the cat and takes its y from the icon.
    */
   public ObjectList cells = null;
   /**
    * cols times rows, set by initBoard (121 for the 11 by 11 board); pickFarthest uses it as the
    * upper index bound.
    */
   public int cellCount;
   /**
    * Pixel spacing used by initBoard to place cells; HomeScene sets 33 and 21 before calling
    * initBoard.
    */
   public int cellWidth;
   public int cellHeight;
   /**
    * False until the background sprite has loaded and been scaled; the frame that scales it does
    * not draw it yet.
    */
   public boolean started;
   /**
    * Number of cells blocked at random by initBoard; each escape raises it by one up to 20 and
    * each win lowers it by one down to 0.
    */
   public int misses;
   /** 1 when the last board was won (the cat trapped), 0 when the cat escaped. */
   public int reward;
   /**
    * Grid index of the cat's cell, which during a move is the target the icon is still travelling
    * to; initBoard starts it at 60.
    */
   public int catPos;
   /**
    * Cell the cat last left; pickFarthest never offers it, and runTasks uses it as the move of
    * last resort.
    */
   public int lastPos;
   /**
    * True while draw is moving the icon toward catPos; runTasks ignores presses until draw clears
    * it.
    */
   public boolean moving;

   @Override
   public final Widget findChild(Text name, boolean deep) {
      return Group.findChildAt(this, name, deep);
   }

   @Override
   public final Rect findById(int bindId) {
      return null;
   }

   @Override
   public final void update() {
      Group.updateChildren(this);
   }

   @Override
   public final void queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public final void addChild(Widget child, Action reason) {
      Group.addChild(this, child, reason);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      // Movement and the escape check run from draw, so the cat advances at most one pixel per
      // axis per drawn frame.
      if (this.moving) {
         Point2 boardCell = (Point2)game.gameData.cellPositions.get(this.catPos);
         Point2 cur = new Point2();
         cur.x = this.iconSprite.screenX;
         cur.y = this.iconSprite.screenY;
         // An escape is judged only once the icon sits exactly on the target cell's stored
         // position.
         if (cur.x == boardCell.x && cur.y == boardCell.y) {
            int col = this.catPos % game.gameData.cols;
            int row = this.catPos / game.gameData.cols;
            int maxCol = game.gameData.cols - 1;
            int maxRow = game.gameData.rows - 1;
            boolean onEdge;
            // The outer ring (column 0 or cols-1, row 0 or rows-1) counts as an escape; with 11
            // columns, cell 65 (row 5, col 10) is on it.
            if (col == 0) {
               onEdge = true;
            } else if (col == maxCol) {
               onEdge = true;
            } else if (row == 0) {
               onEdge = true;
            } else {
               onEdge = row == maxRow;
            }

            if (onEdge) {
               ++this.misses;
               this.reward = 0;
               // An escape adds one pre-blocked cell for the next board, capped at 20.
               if (this.misses > 20) {
                  this.misses = 20;
               }

               Text text = game.nameTable.nameOf(404814);
               showDialog(text);
            }

            // Back to the resting frame; this branch also runs right after a win, because catPos
            // did not change and the icon is already on its cell.
            this.iconSprite.setFrame(0, 0);
            this.moving = false;
         } else {
            // Step the cat one pixel towards its target cell, turning it to face the movement
            if (cur.x > boardCell.x) {
               if (this.iconSprite.direction != 0) {
                  this.iconSprite.toggleMirror();
               }

               --cur.x;
            } else if (cur.x < boardCell.x) {
               if (this.iconSprite.direction == 0) {
                  this.iconSprite.toggleMirror();
               }

               ++cur.x;
            }

            // x and y are stepped independently, so a diagonal target is approached on both axes
            // at once and then straight along the longer one.
            if (cur.y > boardCell.y) {
               --cur.y;
            } else if (cur.y < boardCell.y) {
               ++cur.y;
            }

            this.iconSprite.setScreenXY(cur.x, cur.y);
            // Re-sorting on every step keeps the cat's draw order in line with its changing screen
            // y.
            sortCells();
         }
      }

      if (this.started) {
         this.backgroundSprite.draw(canvas, 0, 0);
      } else if (this.backgroundSprite.stage.isLoaded()) {
         this.started = true;
         int screenW = ScreenMetrics.getScaledWidth();
         int screenH = ScreenMetrics.getScaledHeight();
         // Scale is the screen-to-image ratio times 10000; a 480 by 800 screen over a 240 by 320
         // image gives 20000 and 25000, and max takes 25000 so both axes are covered and one is
         // cropped.
         int scaleX = screenW * 10000 / this.backgroundSprite.bounds.width;
         int scaleY = screenH * 10000 / this.backgroundSprite.bounds.height;
         int scale = MathUtil.max(scaleX, scaleY);
         this.backgroundSprite.scaleX = scale;
         this.backgroundSprite.scaleY = this.backgroundSprite.scaleX;
         int cx = screenW / 2;
         int cy = screenH / 2;
         this.backgroundSprite.setScreenXY(cx, cy);
      }

      if (this.boardSprite.stage.isLoaded()) {
         int cellCount = game.gameData.cellPositions.size();

         // Free cells and the cat's cell get the plain tile; blocked cells (state 1) draw no tile
         // here, because their marker comes from the cells list below.
         for(int i = 0; i < cellCount; ++i) {
            switch (game.gameData.cellStates.values[i]) {
               case 0:
               case 2:
                  this.boardSprite.setFrame(0, 0);
                  Point2 pos = (Point2)game.gameData.cellPositions.get(i);
                  this.boardSprite.draw(canvas, pos.x, pos.y);
                  break;
               case 1:
                  this.boardSprite.setFrame(0, 0);
                  break;
               default:
                  break;
            }
         }

         // Second pass draws the y-sorted pieces, so pieces lower on screen are drawn later and
         // overlap higher ones.
         cellCount = this.cells.size();

         for(int i = 0; i < cellCount; ++i) {
            Cell cell = (Cell)this.cells.get(i);
            switch (cell.type) {
               case 0:
                  this.boardSprite.setFrame(1, cell.item);
                  this.boardSprite.advanceFrame();
                  // Writing the advanced frame back to cell.item lets each blocked marker keep its
                  // own animation phase while sharing one sprite.
                  cell.item = this.boardSprite.frameIndex;
                  this.boardSprite.draw(canvas, cell.x, cell.y);
                  break;
               case 1:
                  if (this.iconSprite.stage.isLoaded()) {
                     // The icon's position comes from setScreenXY in draw and initBoard; here it
                     // gets a fixed 4000 scale, is drawn with the -2, 4 arguments and then cycled
                     // to its next frame.
                     this.iconSprite.scaleX = 4000;
                     this.iconSprite.scaleY = 4000;
                     this.iconSprite.draw(canvas, -2, 4);
                     this.iconSprite.cycleFrame();
                  }
                  break;
               default:
                  break;
            }
         }
      }

      this.root.posX = 0;
      this.root.posY = 0;
      // The overlay layout is drawn at the origin with the scene opacity blended with its pointer
      // state, and child widgets are drawn over it.
      this.root.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.root.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
   public final void removeChild(Widget child, Action reason) {
      Group.removeChild(this, child, reason);
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      // A result of 10 from the layout starts a fade of this scene from 255 to 0 and hands it to
      // DialogManager.
      switch (this.root.renderFrame()) {
         case 10:
            FadeAction action = new FadeAction();
            FadeAction.start(action, this, true, 1, 255, 0);
            DialogManager.show(this, action);
            break;
         default:
            break;
      }

      // Presses are ignored while the cat is moving, so each turn is one block followed by one cat
      // move.
      if (!this.moving && Input.isHeld(134217728)) {
         Point2 inputPos = new Point2();
         inputPos.x = Input.getX();
         inputPos.y = Input.getY();
         int cellCount = game.gameData.cellPositions.size();
         int selected = 0;

         // The loop body runs once: it scans for the first cell within distance 15 of the press,
         // leaves selected at -1 when none is close, and then breaks.
         while(true) {
            if (selected < cellCount) {
               Point2 cell = (Point2)game.gameData.cellPositions.get(selected);
               if (GameData.distance(inputPos, cell) > 15) {
                  ++selected;
                  continue;
               }
            } else {
               selected = -1;
            }

            // Only a free cell can be blocked; pressing the cat's cell, a blocked cell or empty
            // space does nothing.
            if (selected != -1 && game.gameData.cellStates.values[selected] == 0) {
               game.gameData.cellStates.values[selected] = 1;
               addCell(selected, 0);
               IntList nextCells = new IntList();
               int cat = this.catPos;
               // Horizontal shift of the diagonal neighbours, depending on the row parity
               int rowShift;
               // Even rows sit half a cell left of odd rows, so their diagonal neighbours are one
               // column lower; for the cat at 60 (row 5, odd) the six neighbours tried below are
               // 59, 61, 49, 50, 72 and 71.
               if (cat / game.gameData.cols % 2 == 0) {
                  rowShift = -1;
               } else {
                  rowShift = 1;
               }

               // Each of the six directions that has a straight free run from the cat to a free
               // ring cell offers the first step of that run.
               nextCells = fillRegion(cat, 1, nextCells);
               nextCells = fillRegion(cat, 2, nextCells);
               nextCells = fillRegion(cat, 3, nextCells);
               nextCells = fillRegion(cat, 4, nextCells);
               nextCells = fillRegion(cat, 5, nextCells);
               nextCells = fillRegion(cat, 6, nextCells);
               // With no open run, any free adjacent cell other than lastPos is offered, in the
               // order left, right, up, up-diagonal, down-diagonal, down.
               if (nextCells.values.length == 0) {
                  nextCells = pickFarthest(cat - 1, nextCells);
                  nextCells = pickFarthest(cat + 1, nextCells);
                  nextCells = pickFarthest(cat - game.gameData.cols, nextCells);
                  nextCells = pickFarthest(cat + rowShift - game.gameData.cols, nextCells);
                  nextCells = pickFarthest(rowShift + cat + game.gameData.cols, nextCells);
                  nextCells = pickFarthest(game.gameData.cols + cat, nextCells);
               }

               boolean done = false;
               // pickFarthest adds only to an empty list, so count is 0 or 1 here.
               int count = nextCells.values.length;
               int next = -1;
               if (count > 0) {
                  int pick = game.random.nextInt(0, count);
                  next = nextCells.values[pick];
               } else if (game.gameData.cellStates.values[this.lastPos] == 0) {
                  next = this.lastPos;
               } else {
                  --this.misses;
                  this.reward = 1;
                  if (this.misses < 0) {
                     this.misses = 0;
                  }

                  Text message = game.nameTable.nameOf(404806);
                  showDialog(message);
                  done = true;
               }

               if (!done) {
                  // Moves the cat in the shared grid: its old cell becomes free and is remembered
                  // as lastPos, and the new cell gets state 2.
                  game.gameData.cellStates.values[this.catPos] = 0;
                  this.lastPos = this.catPos;
                  this.catPos = next;
                  game.gameData.cellStates.values[next] = 2;
               }

               // Set even after a win, so draw runs its arrival branch once and resets the icon
               // frame.
               this.moving = true;
               this.iconSprite.setFrame(2, 0);
            }

            break;
         }
      }

      Group.dispatchInput(this);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   // Walks from the cat in one hex direction until a blocked cell or the board edge is reached
   private IntList fillRegion(int cat, int dir, IntList nextCells) {
      // The defaults (-1, 0) are the straight up step; the direction switch below leaves them in
      // place for direction 2 on even rows and direction 3 on odd rows.
      int stepRow = -1;
      int stepCol = 0;
      int col = cat % game.gameData.cols;
      int row = cat / game.gameData.cols;
      int dy = 0;
      int dx = 0;

      int index;
      do {
         int parity = row % 2;
         // 1 is right, 2 up-right, 3 up-left, 4 left, 5 down-left and 6 down-right; parity is
         // recomputed each step because a diagonal walk changes row, and odd rows are the ones
         // shifted right.
         switch (dir) {
            case 1:
               dy = 0;
               dx = 1;
               break;
            case 2:
               if (parity == 1) {
                  dy = -1;
                  dx = 1;
                  break;
               }
               dy = -1;
               dx = 0;
               break;
            case 3:
               if (parity == 0) {
                  dy = -1;
                  dx = -1;
                  break;
               }
               dy = -1;
               dx = 0;
               break;
            case 4:
               dy = 0;
               dx = -1;
               break;
            case 5:
               if (parity == 0) {
                  dy = 1;
                  dx = -1;
                  break;
               }
               dy = 1;
               dx = 0;
               break;
            case 6:
               if (parity == 1) {
                  dy = 1;
                  dx = 1;
                  break;
               }
               dy = 1;
               dx = 0;
               break;
            default:
               break;
         }

         col += dx;
         row += dy;
         int rightCol = game.gameData.cols - 2;
         int bottomRow = game.gameData.rows - 2;
         boolean atEdge;
         // The walk stops on the outer ring, the same ring draw treats as an escape; every cell
         // before it passed the loop condition, so the run is open only if the ring cell is free.
         // For cat 60 and direction 1 the walk passes 61 to 64, reaches 65 at column 10, and
         // offers 61 if 65 is free.
         if (col <= 0) {
            atEdge = true;
         } else if (col > rightCol) {
            atEdge = true;
         } else if (row <= 0) {
            atEdge = true;
         } else {
            atEdge = row > bottomRow;
         }

         if (atEdge) {
            if (game.gameData.cellStates.values[row * game.gameData.cols + col] == 0) {
               int catParity = cat / game.gameData.cols % 2;
               // The first step is rebuilt from the cat's own row parity, because dx and dy now
               // hold the step for the last row walked.
               switch (dir) {
                  case 1:
                     stepRow = 0;
                     stepCol = 1;
                     break;
                  case 2:
                     if (catParity == 1) {
                        stepCol = 1;
                     }
                     break;
                  case 3:
                     if (catParity == 0) {
                        stepCol = -1;
                     }
                     break;
                  case 4:
                     stepCol = -1;
                     stepRow = 0;
                     break;
                  case 5:
                     if (catParity == 0) {
                        stepCol = -1;
                        stepRow = 1;
                        break;
                     }
                     stepRow = 1;
                     break;
                  case 6:
                     if (catParity == 1) {
                        stepRow = 1;
                        stepCol = 1;
                        break;
                     }
                     stepRow = 1;
                     break;
                  default:
                     stepRow = dy;
                     stepCol = dx;
                     break;
               }

               nextCells = pickFarthest(cat + stepCol + game.gameData.cols * stepRow, nextCells);
            }

            // A run that reaches the ring ends the walk, open or not, while a blocked cell ends it
            // through the loop condition and adds nothing.
            return nextCells;
         }

         index = game.gameData.cols * row + col;
      } while (game.gameData.cellStates.values[index] == 0);

      return nextCells;
   }

   // Keeps the free candidate that lies farthest from the board centre
   private IntList pickFarthest(int candidate, IntList bestCells) {
      // A candidate must be on the grid, free and not the cell the cat just left; anything else
      // leaves the list unchanged.
      if (candidate >= 0 && candidate < this.cellCount && game.gameData.cellStates.values[candidate] == 0 && candidate != this.lastPos) {
         // The list holds at most one entry: the first valid candidate is added, and later ones
         // replace it only when strictly farther out.
         if (bestCells.values.length == 0) {
            bestCells.add(candidate);
         } else {
            int ccol = candidate % game.gameData.cols;
            int crow = candidate / game.gameData.cols;
            // Distance is the larger of the row and column gaps to cell (cols/2, cols/2); 61 (row
            // 5, col 6) and 49 (row 4, col 5) both score 1, so whichever came first stays.
            int center = game.gameData.cols / 2;
            int dx = MathUtil.abs(center - ccol);
            int dy = MathUtil.abs(center - crow);
            int cdist;
            if (dy <= dx) {
               cdist = dx;
            } else {
               cdist = dy;
            }

            int best = bestCells.values[0];
            dx = MathUtil.abs(center - best % game.gameData.cols);
            dy = MathUtil.abs(center - best / game.gameData.cols);
            int bdist;
            if (dy <= dx) {
               bdist = dx;
            } else {
               bdist = dy;
            }

            if (cdist > bdist) {
               bestCells.values[0] = candidate;
            }
         }
      }

      return bestCells;
   }

   /**
    * Appends a piece at a grid cell's position (type 0 is a blocked marker, 1 the cat) and
    * re-sorts so draw order stays by y.
    */
   private void addCell(int cellIndex, int type) {
      Point2 pos = (Point2)game.gameData.cellPositions.get(cellIndex);
      Cell cell = new Cell();
      cell.x = pos.x;
      cell.y = pos.y;
      cell.type = type;
      this.cells.add(cell);
      sortCells();
   }

   /**
    * Opens a StoryScene with the outcome text and a VillageStepRunner in mode 3 that holds this
    * board.
    */
   private void showDialog(Text message) {
      VillageStepRunner callback = new VillageStepRunner();
      callback.exchangeStep = this;
      callback.mode = 3;
      StoryScene screen = new StoryScene();
      screen.setup(message, callback);
   }

   // Bubble-sorts the cells by y so lower ones are drawn on top; the cat uses its current screen y
   private void sortCells() {
      // With fewer than two pieces last is 0 or -1 and no pass runs; otherwise last full passes
      // over last adjacent pairs leave the list in ascending y.
      int last = this.cells.size() - 1;

      for(int i = 0; i < last; ++i) {
         for(int j = 0; j < last; ++j) {
            Cell next = (Cell)this.cells.get(j);
            if (next.type == 1) {
               next.y = this.iconSprite.screenY;
            }

            Cell left = (Cell)this.cells.get(j + 1);
            if (left.type == 1) {
               left.y = this.iconSprite.screenY;
            }

            if (next.y > left.y) {
               this.cells.swap(j, j + 1);
            }
         }
      }

   }

   /**
    * Starts a new round: clears the cells list, so cells must already exist, fixes the grid at 11
    * by 11 and rebuilds cellStates and cellPositions in game.gameData.
    */
   public final void initBoard() {
      this.cells.clear();
      game.gameData.cols = 11;
      game.gameData.rows = 11;
      this.cellCount = game.gameData.cols * game.gameData.rows;
      game.gameData.boardWidth = game.gameData.cols * this.cellWidth;
      game.gameData.boardHeight = game.gameData.rows * this.cellHeight;
      int screenW = ScreenMetrics.getScaledWidth();
      int screenH = ScreenMetrics.getScaledHeight();
      // The board is centred and then shifted up-left; with cells of 33 by 21 on a 480 by 800
      // screen, offsetX = 117/2 - 33 - 16 = 9 and offsetY = 569/2 - 21 = 263.
      int offsetX = (screenW - game.gameData.boardWidth) / 2 - this.cellWidth - this.cellWidth / 2;
      int offsetY = (screenH - game.gameData.boardHeight) / 2 - this.cellHeight;
      game.gameData.cellStates = new IntList();
      game.gameData.cellStates.resize(this.cellCount);
      // Cell 60 is the centre (row 5, col 5); lastPos also starts there, so at first
      // pickFarthest's lastPos check only excludes the cat's own cell.
      game.gameData.cellStates.values[60] = 2;
      this.catPos = 60;
      this.lastPos = 60;
      game.gameData.cellPositions = new ObjectList();

      int index;
      for(index = 0; index < this.cellCount; ++index) {
         int col = index % game.gameData.cols;
         int row = index / game.gameData.cols;
         int cellX;
         // Odd rows start half a cell plus a seventh further right, and every column adds a 10/35
         // width gap, so with cellWidth 33 each column is 42 apart and cell 60 lands at x = 20 +
         // 210 + 10 + 9 = 249, y = 105 + 58 + 263 = 426 in the example above.
         if (row % 2 == 0) {
            cellX = this.cellWidth * col;
            cellX += col * (this.cellWidth * 10 / 35);
         } else {
            cellX = this.cellWidth / 2 + this.cellWidth / 7 + this.cellWidth * col;
            cellX += col * (this.cellWidth * 10 / 35);
         }

         int cellY = row * this.cellHeight;
         cellX += 10;
         Point2 cell = new Point2();
         cell.x = cellX + offsetX;
         cell.y = cellY + 58 + offsetY;
         game.gameData.cellPositions.add(cell);
      }

      // Retry until the wanted number of free cells has been blocked
      for(index = 0; index < this.misses; ++index) {
         int idx = game.random.nextInt(0, this.cellCount);
         if (game.gameData.cellStates.values[idx] == 0) {
            game.gameData.cellStates.values[idx] = 1;
            addCell(idx, 0);
         } else {
            --index;
         }
      }

      // The icon is placed on the cat's cell and the cat piece is added last; sortCells then takes
      // its y from the icon.
      Point2 catCell = (Point2)game.gameData.cellPositions.get(this.catPos);
      this.iconSprite.setScreenXY(catCell.x, catCell.y);
      addCell(60, 1);
   }
}
