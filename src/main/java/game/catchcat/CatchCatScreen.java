/*
 * Runs a catch-the-cat minigame on an 11×11 hex board, where each tapped free cell becomes blocked
 * and the cat then steps toward an open line to the edge. init loads the sprites and calls
 * initBoard, which lays out each cell's screen position, puts the cat in the centre and seeds six
 * blockers. runTasks turns a tap into a block and picks the cat's next cell through floodFill and
 * considerCell, restarting the board when the cat reaches the border. draw walks the cat sprite
 * toward catPos and paints tiles, then blockers and cat in the y order kept by sortPathNodes,
 * while each tapped cell also advances a tutorial stage counter.
 */
package game.catchcat;

import app.anim.FadeAction;
import app.dialog.DialogManager;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.story.StoryScene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.catchcat.data.Cell;
import game.catchcat.data.GameData;
import app.scene.SceneConfig;

public final class CatchCatScreen extends Group {

    /**
     * Board index of the cat's cell; the row is index / cols and the column is index % cols, so 60
     * is row 5, column 5, the centre.
     */
    public int catPos;
    /**
     * Cell the cat left on its last move; considerCell never offers it, and runTasks falls back to
     * it only when no candidate exists and it is still free.
     */
    public int prevPos;
    /**
     * Set once the background has loaded and been scaled; the background is drawn only from the
     * following frame on.
     */
    public boolean started;
    /**
     * cols × rows, 121 after initBoard; bounds the indexes considerCell accepts.
     */
    public int cellCount;
    public int cellWidth;
    public int cellHeight;
    /**
     * Tutorial step from 0 to 4, advanced by advanceStage after each tapped cell.
     */
    public int stage;
    /**
     * Square around the hinted cell; while it is non-null and the cat is idle, runTasks re-posts
     * it with hintText on every tick.
     */
    public Rect hintSprite;
    public Text hintText;
    /**
     * True while the cat sprite walks to catPos; runTasks ignores taps until draw sees it arrive.
     */
    public boolean animating;
    public Sprite bgSprite = null;
    public Sprite boardSprite = null;
    public Sprite catSprite = null;
    /**
     * Blockers (type 0) and the cat (type 1) in drawing order, kept sorted by y.
     */
    public ObjectList pathNodes = null;

    // Walks from startCell in one hex direction; if the border is reached before a blocked
    // cell, the first neighbour in that direction is offered as a candidate.
    private IntList floodFill(int startCell, int direction, IntList result) {
        // Holds the first step from startCell, set at the border from the start row's parity,
        // because odd rows sit shifted right and one direction maps to different column offsets on
        // even and odd rows.
        int dirDx = 0;
        int dirDy = -1;

        int col = startCell % game.gameData.cols;
        int row = startCell / game.gameData.cols;
        int dx = 0;
        int dy = 0;

        // Example from cell 60 (row 5) in direction 2: cells 50, 39, 29 and 18 are interior; cell
        // 8 has row 0, so the border test fires, and if 8 is free the first step 60 + 1 − 11 = 50
        // goes to considerCell.
        do {
            boolean oddRow = (row % 2) != 0;
            switch (direction) {
                case 1: dx = 1; dy = 0; break;
                case 2: dx = oddRow ? 1 : 0; dy = -1; break;
                case 3: dx = oddRow ? 0 : -1; dy = -1; break;
                case 4: dx = -1; dy = 0; break;
                case 5: dx = oddRow ? 0 : -1; dy = 1; break;
                case 6: dx = oddRow ? 1 : 0; dy = 1; break;
                default: break;
            }
            col += dx;
            row += dy;
            // The border band is column 0 or cols − 1 and row 0 or rows − 1; a walk that starts
            // inside moves one cell at a time and lands on the band before it could leave the
            // board.
            if (col <= 0 || col > game.gameData.cols - 2 || row <= 0 || row > game.gameData.rows - 2) {
                // A blocked border cell closes this direction, just as a blocked cell met earlier
                // ends the do-while and returns result unchanged.
                if (game.gameData.cellStates.values[row * game.gameData.cols + col] != 0) {
                    return result;
                }
                oddRow = (startCell / game.gameData.cols) % 2 != 0;
                switch (direction) {
                    case 1: dirDx = 1; dirDy = 0; break;
                    case 2: dirDx = oddRow ? 1 : 0; dirDy = -1; break;
                    case 3: dirDx = oddRow ? 0 : -1; dirDy = -1; break;
                    case 4: dirDx = -1; dirDy = 0; break;
                    case 5: dirDx = oddRow ? 0 : -1; dirDy = 1; break;
                    case 6: dirDx = oddRow ? 1 : 0; dirDy = 1; break;
                    default: dirDx = dx; dirDy = dy; break;
                }
                // Only the neighbour one step away is offered, not the border cell, so the cat
                // advances a single cell along the open line.
                result = considerCell(startCell + dirDx + dirDy * game.gameData.cols, result);
                return result;
            }
        } while (game.gameData.cellStates.values[row * game.gameData.cols + col] == 0);
        return result;
    }

    // Keeps a single free candidate: the one farthest from the board centre.
    private IntList considerCell(int cell, IntList result) {
        // Rejects out-of-range indexes, cells that are blocked or hold the cat, and prevPos.
        if (cell >= 0 && cell < cellCount
                && game.gameData.cellStates.values[cell] == 0
                && cell != prevPos) {
            if (result.values.length == 0) {
                result.add(cell);
            } else {
                // The score is the larger of the column and row offsets from cols / 2, which
                // serves as the centre on both axes. Example: cell 50 (row 4, col 6) scores 1 and
                // cell 29 (row 2, col 7) scores 3, so 29 would replace 50; an equal score keeps
                // the earlier cell, so ties favour the direction considered first.
                int col = cell % game.gameData.cols;
                int row = cell / game.gameData.cols;
                int center = game.gameData.cols / 2;
                int dist = MathUtil.abs(center - col);
                int rowDist = MathUtil.abs(center - row);
                if (rowDist > dist) dist = rowDist;

                int bestCell = result.values[0];
                int bestCol = bestCell % game.gameData.cols;
                int bestRow = bestCell / game.gameData.cols;
                int bestDist = MathUtil.abs(center - bestCol);
                int bestRowDist = MathUtil.abs(center - bestRow);
                if (bestRowDist > bestDist) bestDist = bestRowDist;

                if (dist > bestDist) {
                    result.values[0] = cell;
                }
            }
        }
        return result;
    }

    /**
     * Copies the cell's screen position into a new Cell and re-sorts, so the node is drawn at its
     * depth; type 0 marks a blocker and type 1 the cat.
     */
    private void addPathNode(int pos, int type) {
        Point2 pt = (Point2) game.gameData.cellPositions.get(pos);
        Cell cell = new Cell();
        cell.x = pt.x;
        cell.y = pt.y;
        cell.type = type;
        pathNodes.add(cell);
        sortPathNodes();
    }

    /**
     * Binds a VillageStepRunner to this screen and hands it with the text to a new StoryScene;
     * used for the intro and for the message shown when the cat cannot move.
     */
    private void showDialog(Text text) {
        VillageStepRunner runner = new VillageStepRunner();
        runner.init(this, 0);
        StoryScene scene = new StoryScene();
        scene.setup(text, runner);
    }

    /**
     * Needs cellWidth, cellHeight, pathNodes and catSprite set first, which init does before
     * calling it; runTasks calls it again to restart once the cat reaches the edge.
     */
    private void initBoard() {
        game.gameData.cols = 11;
        game.gameData.rows = 11;
        cellCount = game.gameData.cols * game.gameData.rows;
        game.gameData.boardWidth = game.gameData.cols * cellWidth;
        game.gameData.boardHeight = game.gameData.rows * cellHeight;

        int viewW = app.mathutil.ScreenMetrics.getScaledWidth();
        int viewH = app.mathutil.ScreenMetrics.getScaledHeight();
        // Centres the board in the scaled view, then shifts it left by one and a half cells and up
        // by one cell; with cellWidth 33 the board is 363 wide, so startX is (viewW − 363) / 2 −
        // 49.
        int startX = (viewW - game.gameData.boardWidth) / 2 - cellWidth - cellWidth / 2;
        int startY = (viewH - game.gameData.boardHeight) / 2 - cellHeight;

        // Cell states: 0 free, 1 blocked, 2 cat; the list is resized to cellCount before any index
        // is written.
        game.gameData.cellStates = new IntList();
        game.gameData.cellStates.resize(cellCount);
        game.gameData.cellStates.values[60] = 2;
        catPos = 60;
        prevPos = 60;

        game.gameData.cellPositions = new ObjectList();
        for (int i = 0; i < cellCount; i++) {
            int col = i % game.gameData.cols;
            int row = i / game.gameData.cols;
            int x;
            if (row % 2 == 0) {
                // Even rows step 33 + 330 / 35 = 42 pixels per column with integer division; odd
                // rows start 16 + 4 = 20 pixels further right, the stagger that the parity offsets
                // in floodFill and runTasks follow.
                x = cellWidth * col + col * (cellWidth * 10 / 35);
            } else {
                x = cellWidth / 2 + cellWidth / 7 + cellWidth * col + col * (cellWidth * 10 / 35);
            }
            int y = row * cellHeight;
            x += 10;
            Point2 pt = new Point2();
            pt.x = x + startX;
            pt.y = y + 58 + startY;
            game.gameData.cellPositions.add(pt);
        }

        // Discards the previous round's blockers so they are not drawn over the fresh board.
        pathNodes.clear();
        // The seeded blockers are marked in cellStates and also added as path nodes, so the move
        // rules and the drawing agree.
        game.gameData.cellStates.values[59] = 1;
        game.gameData.cellStates.values[61] = 1;
        game.gameData.cellStates.values[48] = 1;
        game.gameData.cellStates.values[38] = 1;
        game.gameData.cellStates.values[71] = 1;
        game.gameData.cellStates.values[72] = 1;
        addPathNode(59, 0);
        addPathNode(61, 0);
        addPathNode(48, 0);
        addPathNode(38, 0);
        addPathNode(71, 0);
        addPathNode(72, 0);

        // The sprite is placed before the cat node is added, because sortPathNodes reads
        // catSprite.screenY for that node.
        Point2 catPt = (Point2) game.gameData.cellPositions.get(catPos);
        catSprite.setScreenXY(catPt.x, catPt.y);
        addPathNode(60, 1);
    }

    /**
     * Bubble sort ascending by y, so nodes lower on screen are drawn later and overlap those
     * above; with fewer than two nodes count is at most 0 and nothing runs.
     */
    private void sortPathNodes() {
        int count = pathNodes.size() - 1;
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < count; j++) {
                Cell cell0 = (Cell) pathNodes.get(j);
                // The cat node's y is refreshed from the sprite on each comparison, since the
                // sprite moves while animating and the stored y goes stale.
                if (cell0.type == 1) {
                    cell0.y = catSprite.screenY;
                }
                Cell cell1 = (Cell) pathNodes.get(j + 1);
                if (cell1.type == 1) {
                    cell1.y = catSprite.screenY;
                }
                boolean swap = cell0.y > cell1.y;
                if (swap) {
                    pathNodes.swap(j, j + 1);
                }
            }
        }
    }

    public final void init() {
        // Sizes must be set before initBoard, which lays out every position from them.
        cellWidth = 33;
        cellHeight = 21;
        pathNodes = new ObjectList();

        Text bgId = new Text("bg_zhuanian");
        bgSprite = game.pakCache.getPakByName(bgId, null);
        Text boardId = new Text("zhuanian");
        boardSprite = game.pakCache.getPakByName(boardId, null);
        catSprite = game.pakCache.getPakById(10401, null);

        initBoard();

        FadeAction fadeIn = new FadeAction();
        FadeAction.start(fadeIn, this, false, 6, 0, 255);
        int cx = screenX / 2;
        int cy = screenY / 2;
        Widget.beginInteraction(this, fadeIn, cx, cy, screenX, screenY);

        // Starting at 0 means the first tapped cell sets the first hint, on cell 50.
        stage = 0;
        showDialog(game.nameTable.nameOf(404803));
    }

    public final void advanceStage() {
        Point2 pt;
        // Stages 0 to 2 each centre a cellHeight-sized square on one tutorial cell (50, then 37,
        // then 49) with the same hint text; stage 3 only moves on, and stage 4 sends the session
        // request and fades the screen out without changing stage.
        switch (stage) {
            case 0:
                pt = (Point2) game.gameData.cellPositions.get(50);
                hintSprite = new Rect();
                hintSprite.width = cellHeight;
                hintSprite.height = cellHeight;
                hintSprite.x = pt.x - cellHeight / 2;
                hintSprite.y = pt.y - cellHeight / 2;
                hintText = game.nameTable.nameOf(404805);
                stage = 1;
                break;
            case 1:
                pt = (Point2) game.gameData.cellPositions.get(37);
                hintSprite = new Rect();
                hintSprite.width = cellHeight;
                hintSprite.height = cellHeight;
                hintSprite.x = pt.x - cellHeight / 2;
                hintSprite.y = pt.y - cellHeight / 2;
                hintText = game.nameTable.nameOf(404805);
                stage = 2;
                break;
            case 2:
                pt = (Point2) game.gameData.cellPositions.get(49);
                hintSprite = new Rect();
                hintSprite.width = cellHeight;
                hintSprite.height = cellHeight;
                hintSprite.x = pt.x - cellHeight / 2;
                hintSprite.y = pt.y - cellHeight / 2;
                hintText = game.nameTable.nameOf(404805);
                stage = 3;
                break;
            case 3:
                stage = 4;
                break;
            case 4: {
                SceneConfig result = game.session.plantModule;
                GameState gs = GameState.getInstance();
                Text viewPrev = new Text("villagecp");
                Text viewCurr = new Text("mg_catchcat");
                Text level = new Text("viewGuide");
                JsonObject dataBag = new JsonObject();
                AppState appState = AppState.getInstance();
                gs.session.send(appState.baseUrl, viewPrev, viewCurr, level, 10501, dataBag, true, true, true, null);
                FadeAction fadeOut = new FadeAction();
                FadeAction.start(fadeOut, this, true, 1, 255, 0);
                DialogManager.show(this, fadeOut);
                break;
            }
        }
    }

    @Override
    public final void addChild(Widget child, Action anim) { Group.addChild(this, child, anim); }

    @Override
    public final void removeChild(Widget child, Action anim) { Group.removeChild(this, child, anim); }

    /**
     * Returns null for every type.
     */
    @Override
    public final Rect findById(int type) { return null; }

    @Override
    public final Widget findChild(Text id, boolean deep) {
        return Group.findChildAt(this, id, deep);
    }

    @Override
    public final void update() { Group.updateChildren(this); }

    @Override
    public final void queueTask(Action task) { Widget.addTask(this, task); }

    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }

    @Override
    public final void draw(Canvas2 cv) {
        // While animating, the cat moves at most one pixel on each axis per frame toward its cell,
        // so a diagonal step covers both axes at once; the sprite is mirrored to face its
        // horizontal travel.
        if (animating) {
            Point2 target = (Point2) game.gameData.cellPositions.get(catPos);
            Point2 movePos = new Point2();
            movePos.x = catSprite.screenX;
            movePos.y = catSprite.screenY;
            // Arrival resets the frame and clears animating, which lets runTasks take taps again.
            if (movePos.x == target.x && movePos.y == target.y) {
                catSprite.setFrame(0, 0);
                animating = false;
            } else {
                if (movePos.x > target.x) {
                    if (catSprite.direction != 0) catSprite.toggleMirror();
                    movePos.x--;
                } else if (movePos.x < target.x) {
                    if (catSprite.direction == 0) catSprite.toggleMirror();
                    movePos.x++;
                }
                if (movePos.y > target.y) {
                    movePos.y--;
                } else if (movePos.y < target.y) {
                    movePos.y++;
                }
                catSprite.setScreenXY(movePos.x, movePos.y);
                // Re-sorting each step keeps the cat in depth order against the blockers as its y
                // changes.
                sortPathNodes();
            }
        }
        if (started) {
            bgSprite.draw(cv, 0, 0);
        } else if (bgSprite.stage.isLoaded()) {
            started = true;
            int viewW = app.mathutil.ScreenMetrics.getScaledWidth();
            int viewH = app.mathutil.ScreenMetrics.getScaledHeight();
            int scaleW = viewW * 10000 / bgSprite.bounds.width;
            int scaleH = viewH * 10000 / bgSprite.bounds.height;
            bgSprite.scaleX = MathUtil.max(scaleW, scaleH);
            bgSprite.scaleY = bgSprite.scaleX;
            int cx = viewW / 2;
            int cy = viewH / 2;
            bgSprite.setScreenXY(cx, cy);
        }
        if (boardSprite.stage.isLoaded()) {
            int posCount = game.gameData.cellPositions.size();
            for (int i = 0; i < posCount; i++) {
                // Free and cat cells get a base tile; blocked cells draw none here because their
                // blocker node is drawn in the next loop.
                switch (game.gameData.cellStates.values[i]) {
                    case 1:
                        boardSprite.setFrame(0, 0);
                        break;
                    case 0:
                    case 2:
                        boardSprite.setFrame(0, 0);
                        Point2 pt = (Point2) game.gameData.cellPositions.get(i);
                        boardSprite.draw(cv, pt.x, pt.y);
                        break;
                }
            }
            int nodeCount = pathNodes.size();
            for (int i2 = 0; i2 < nodeCount; i2++) {
                Cell cell = (Cell) pathNodes.get(i2);
                switch (cell.type) {
                    case 1:
                        // The cat node's own x and y are not used; the sprite draws at its own
                        // screen position, scaled and with a small offset.
                        if (catSprite.stage.isLoaded()) {
                            catSprite.scaleX = 4000;
                            catSprite.scaleY = 4000;
                            catSprite.draw(cv, -2, 4);
                            catSprite.cycleFrame();
                        }
                        break;
                    case 0:
                        // Each blocker keeps its own animation frame in cell.item, so the shared
                        // board sprite is set to that frame, advanced, and the new index is stored
                        // back before drawing.
                        boardSprite.setFrame(1, cell.item);
                        boardSprite.advanceFrame();
                        cell.item = boardSprite.frameIndex;
                        boardSprite.draw(cv, cell.x, cell.y);
                        break;
                }
            }
        }
        Group.drawChildren(this, cv);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Hints and taps are handled only while the cat is not walking.
        if (!animating) {
            if (hintSprite != null) {
                game.setPendingDialog(hintSprite, 16, hintText);
            }
            if (Input.isPressed(134217728)) {
                Point2 touchPt = new Point2();
                touchPt.x = Input.getX();
                touchPt.y = Input.getY();
                // First cell within 15 pixels of the touch point
                int hitIndex = -1;
                int posCount = game.gameData.cellPositions.size();
                for (int i = 0; i < posCount; i++) {
                    Point2 cellPt = (Point2) game.gameData.cellPositions.get(i);
                    int dist = GameData.distance(touchPt, cellPt);
                    if (dist <= 15) {
                        hitIndex = i;
                        break;
                    }
                }
                // A tap that hits no cell is ignored; a hit on a cell that is not free still
                // clears the hint and advances the stage.
                if (hitIndex != -1) {
                    if (game.gameData.cellStates.values[hitIndex] == 0) {
                        game.gameData.cellStates.values[hitIndex] = 1;
                        addPathNode(hitIndex, 0);
                        IntList free = new IntList();
                        int origin = catPos;
                        // Column offset of the diagonal neighbours in the rows above and below: −1
                        // on even rows and +1 on odd rows, matching the stagger set in initBoard.
                        int oddRow = (origin / game.gameData.cols) % 2 == 0 ? -1 : 1;
                        free = floodFill(origin, 1, free);
                        free = floodFill(origin, 2, free);
                        free = floodFill(origin, 3, free);
                        free = floodFill(origin, 4, free);
                        free = floodFill(origin, 5, free);
                        free = floodFill(origin, 6, free);
                        // When no direction has a free line to the border, the six immediate
                        // neighbours are tried instead; for centre cell 60, an odd row, they are
                        // 59, 61, 49, 50, 72 and 71.
                        if (free.values.length == 0) {
                            free = considerCell(origin - 1, free);
                            free = considerCell(origin - 1 + 2, free);
                            free = considerCell(origin - game.gameData.cols, free);
                            free = considerCell(origin - game.gameData.cols + oddRow, free);
                            free = considerCell(oddRow + origin + game.gameData.cols, free);
                            free = considerCell(origin + game.gameData.cols, free);
                        }
                        moveCat:
                        {
                            int nextPos;
                            // considerCell only adds to an empty list, so free holds at most one
                            // cell.
                            if (free.values.length > 0) {
                                int pick = game.random.nextInt(0, free.values.length);
                                nextPos = free.values[pick];
                            } else {
                                // With no candidate the cat backs into prevPos if it is free;
                                // otherwise the failure text is shown and the labelled block is
                                // left, so catPos, prevPos and the cell states stay as they are.
                                // At the start prevPos equals catPos, whose state is 2, so this
                                // path shows the message.
                                if (game.gameData.cellStates.values[prevPos] != 0) {
                                    Text failMsg = game.nameTable.nameOf(404804);
                                    showDialog(failMsg);
                                    break moveCat;
                                }
                                nextPos = prevPos;
                            }
                            // The old cell is cleared before the new one is marked, so exactly one
                            // cell holds state 2.
                            game.gameData.cellStates.values[catPos] = 0;
                            prevPos = catPos;
                            catPos = nextPos;
                            game.gameData.cellStates.values[catPos] = 2;

                            int col = catPos % game.gameData.cols;
                            int row = catPos / game.gameData.cols;
                            int maxCol = game.gameData.cols - 1;
                            int maxRow = game.gameData.rows - 1;
                            // Reaching any outer row or column restarts through initBoard, which
                            // puts the cat back on 60 and reseeds the blockers.
                            boolean edge = col == 0 || col == maxCol || row == 0 || row == maxRow;
                            if (edge) {
                                initBoard();
                            }
                        }
                        // Set even when the cat did not move or the board was reset; draw then
                        // finds the sprite already on catPos and clears it on the next frame.
                        animating = true;
                        catSprite.setFrame(2, 0);
                    }
                    // Runs for every hit cell, free or not, so the tutorial moves on with each tap
                    // on the board.
                    hintSprite = null;
                    advanceStage();
                }
            }
        }
        // Input still goes to the child widgets on every tick, including while the cat walks.
        Group.dispatchInput(this);
    }
}
