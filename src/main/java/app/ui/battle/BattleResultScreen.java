/*
 * Builds and runs a ladder rank summary screen from layout 171 with resource 47. On the first
 * runTasks pass it fills views for the player's current ladder level, the last level in the list,
 * and either the next unreached level or a summary block. It then adds two scroll lists: every
 * third level on the left, and every third level already reached on the right. Every pass lays out
 * children, renders the sprite and dispatches input. After that first layout it centres the title
 * over the current level's panel and sets built, so the one-time work runs once. draw places the
 * sprite at the widget's origin and paints children over it.
 */
package app.ui.battle;

import app.dialog.ScrollList;
import app.config.GameState;
import app.ladder.data.LadderInfo;
import app.ladder.data.LadderLevel;
import app.layout2.IndexedElement;
import app.layout2.LabelLayer;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Action;
import app.ui.Widget;

public final class BattleResultScreen extends Group {

    /**
     * Cache that owns the loaded screen layout; created in the constructor and cleared in update.
     */
    public UiCache layer;
    public LayoutNode sprite;
    /**
     * Set at the end of the first runTasks pass; guards both one-time blocks there.
     */
    public boolean built;
    public ScrollList leftList;
    public ScrollList rightList;
    /**
     * Rectangle of element 2, captured right after the sprite is created and reused to size and
     * place the title once the lists are laid out.
     */
    public Rect titleBounds;
    /**
     * Notified with null from update, after the cache has been cleared.
     */
    public Listener handler;

    public BattleResultScreen() {
        layer = game.createUiCache();
    }

    @Override
    public final void addChild(Widget child, Action onDone) { Group.addChild(this, child, onDone); }

    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }

    @Override
    public final void queueTask(Action task) { Widget.addTask(this, task); }

    @Override
    public final void removeChild(Widget child, Action onDone) { Group.removeChild(this, child, onDone); }

    @Override
    public final Rect findById(int id) { return null; }

    @Override
    public final Widget findChild(Text key, boolean ignoreCase) { return Group.findChildAt(this, key, ignoreCase); }

    @Override
    public final void update() {
        // Closing updates the children and clears its cache before notifying the handler.
        Group.updateChildren(this);
        layer.clear();
        if (handler != null) {
            handler.onComplete(null);
        }
        Group.updateChildren(this);
    }

    @Override
    public final void draw(Canvas2 canvas2) {
        // Alpha comes from blending opacity with pointer state. It is applied to the sprite every
        // frame along with its on-screen origin.
        int alpha = Canvas2.blend(opacity, pointerState);
        LayoutNode sprite2 = sprite;
        sprite2.posX = (short)originX(this);
        sprite2.posY = (short)originY(this);
        sprite2.alpha = alpha;
        sprite.draw(canvas2);
        // Children, including both lists, are drawn after the sprite so they appear over it.
        Group.drawChildren(this, canvas2);
    }

    @Override
    public final void runTasks() {
        if (!built) {
            // Player level is read once here and compared with ladder.refreshSeconds for all three
            // slot-count blocks below.
            int playerLevel = game.player.getLevel();
            layer.loadScreen(171, -1);
            sprite = layer.createView(171);
            sprite.resourceId = 47;
            sprite.hasPendingTasks();
            titleBounds = sprite.computeRect(2);
            // Ranks are shown by group: a level's list index divided by three. Indices 6, 7 and 8
            // all display 2, here and in both stat panels.
            LadderInfo ladder = game.ladder;
            LadderLevel currentLevel = ladder.currentLevel();
            int totalLevels = ladder.levels.size();
            // The next level is the first level in list order whose minPoints exceeds
            // currentPoints. With minPoints 0, 100 and 250 and 120 points it is the 250 level;
            // with 300 points none is found and it stays null.
            LadderLevel nextLevel = null;
            for (int i = 0; i < totalLevels; ++i) {
                LadderLevel level = (LadderLevel) ladder.levels.get(i);
                if (ladder.currentPoints < level.minPoints) {
                    nextLevel = level;
                    break;
                }
            }

            ((LabelLayer)sprite.findById(75)).setText(Text.valueOf(ladder.levels.indexOf(currentLevel) / 3));
            var currentTitleView = (TiledImageLayer)sprite.findById(53);
            currentTitleView.image = game.nameTable.nameOf(currentLevel.levelId);
            var currentScoreView = (TiledImageLayer)sprite.findById(54);
            Text minPointsText = Text.valueOf(currentLevel.minPoints);
            // The score range runs from this level's minPoints to one below the next level's, so
            // 100 and 250 give "100-249". With no next level it is open-ended, e.g. "250+".
            currentScoreView.image = nextLevel != null ? minPointsText.append("-").append(nextLevel.minPoints - 1) : minPointsText.append("+");
            var currentRewardView = (TiledImageLayer)sprite.findById(57);
            // Bonus is multiplied by 10000 before short formatting; the peak and next levels use
            // the same scaling.
            currentRewardView.image = GameState.formatNumberShort(currentLevel.bonus * 10000);
            var currentRefreshCostView = (TiledImageLayer)sprite.findById(58);
            currentRefreshCostView.image = Text.valueOf(currentLevel.needs);
            var currentSlotCountView = (TiledImageLayer)sprite.findById(59);
            var currentSlotCountGroup = sprite.findById(89);
            currentSlotCountView.image = Text.valueOf(currentLevel.count);
            // The slot count and its group element show only when greaterOrEqual(playerLevel,
            // refreshSeconds) holds. The peak and next sections use the same test, so all three
            // show or hide together.
            boolean currentShowSlotCount = MathUtil.greaterOrEqual(playerLevel, ladder.refreshSeconds);
            currentSlotCountView.visible = currentShowSlotCount;
            currentSlotCountGroup.visible = currentShowSlotCount;
            // The peak is the last entry of levels, so this needs at least one level; with an
            // empty list the get throws.
            var peakLevel = (LadderLevel)ladder.levels.get(totalLevels - 1);
            var peakRewardView = (TiledImageLayer)sprite.findById(64);
            peakRewardView.image = GameState.formatNumberShort(peakLevel.bonus * 10000);
            var peakRefreshCostView = (TiledImageLayer)sprite.findById(65);
            peakRefreshCostView.image = Text.valueOf(peakLevel.needs);
            var peakSlotCountView = (TiledImageLayer)sprite.findById(66);
            var peakSlotCountGroup = sprite.findById(90);
            peakSlotCountView.image = Text.valueOf(peakLevel.count);
            boolean peakShowSlotCount = MathUtil.greaterOrEqual(playerLevel, ladder.refreshSeconds);
            peakSlotCountView.visible = peakShowSlotCount;
            peakSlotCountGroup.visible = peakShowSlotCount;
            // With a next level, header 78 switches to index 51 and the next level's name, group,
            // bonus, cost and slot count are filled. At the top, index 52 and a summary naming the
            // current level are used instead.
            if (nextLevel != null) {
                IndexedElement header = (IndexedElement)sprite.findById(78);
                header.resourceIndex = 51;
                var nextTitleView = (TiledImageLayer)sprite.findById(56);
                nextTitleView.image = game.nameTable.nameOf(nextLevel.levelId);
                ((LabelLayer)sprite.findById(73)).setText(Text.valueOf(ladder.levels.indexOf(nextLevel) / 3));
                var nextScoreView = (TiledImageLayer)sprite.findById(72);
                nextScoreView.image = GameState.formatNumberShort(nextLevel.bonus * 10000);
                var nextRefreshCostView = (TiledImageLayer)sprite.findById(71);
                nextRefreshCostView.image = Text.valueOf(nextLevel.needs);
                var nextSlotCountView = (TiledImageLayer)sprite.findById(68);
                var nextSlotCountGroup = sprite.findById(91);
                nextSlotCountView.image = Text.valueOf(nextLevel.count);
                boolean nextShowSlotCount = MathUtil.greaterOrEqual(playerLevel, ladder.refreshSeconds);
                nextSlotCountView.visible = nextShowSlotCount;
                nextSlotCountGroup.visible = nextShowSlotCount;
            } else {
                IndexedElement summaryHeader = (IndexedElement)sprite.findById(78);
                summaryHeader.resourceIndex = 52;
                var summarySlotTitleView = (TiledImageLayer)sprite.findById(79);
                summarySlotTitleView.image = game.nameTable.nameOf(currentLevel.levelId);
                ((LabelLayer)sprite.findById(80)).setText(Text.valueOf(ladder.levels.indexOf(currentLevel) / 3));
            }

            if (leftList == null) {
                // Each list takes its bounds from a layout rect computed on the freshly created
                // sprite: 51 for the left list, 67 for the right.
                Rect listBounds = sprite.computeRect(51);
                ObjectList groupLevels = new ObjectList();
                int totalRankedLevels = ladder.levels.size();
                // one entry for every group of three levels
                for (int i = 0; i < totalRankedLevels; i += 3) {
                    // With ten levels this adds indices 0, 3, 6 and 9, giving four entries.
                    groupLevels.add((LadderLevel) ladder.levels.get(i));
                }
                // The panel acts as the cell template. It gets its own cache and view of layout
                // 171, and its newCell copies that sprite for each further cell.
                var panel = new PlayerStatPanel();
                panel.uiCache = panel.game.createUiCache();
                panel.uiCache.loadScreen(171, -1);
                panel.setSprite(panel.uiCache.createView(171));
                leftList = new ScrollList();
                // The left list passes true as init's flag and uses spacing 4. It is the only list
                // that gets syncItems right after being added.
                ScrollList.init(leftList, true, groupLevels, panel, null);
                leftList.scrollPos = 0;
                leftList.spacing = 4;
                Widget.setBounds(leftList, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                Group.addChild(this, leftList, null);
                leftList.syncItems();
            }

            if (rightList == null) {
                Rect listBounds = sprite.computeRect(67);
                int totalRankedLevels = ladder.levels.size();
                ObjectList visibleLevels = new ObjectList();
                // one entry for every reached group of three levels
                for (int i = 0; i < totalRankedLevels; i += 3) {
                    LadderLevel level = (LadderLevel) ladder.levels.get(i);
                    // A group is listed only if its first level's minPoints is at or below
                    // currentPoints. With group starts at 0, 300 and 900 and 350 points, the first
                    // two are listed.
                    if (ladder.currentPoints >= level.minPoints) {
                        visibleLevels.add(level);
                    }
                }
                var panel = new EnemyStatPanel();
                panel.uiCache = panel.game.createUiCache();
                panel.uiCache.loadScreen(171, -1);
                panel.setSprite(panel.uiCache.createView(171));
                rightList = new ScrollList();
                ScrollList.init(rightList, false, visibleLevels, panel, null);
                rightList.scrollPos = 0;
                rightList.spacing = 2;
                Widget.setBounds(rightList, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                Group.addChild(this, rightList, null);
            }
        }
        // Layout and rendering happen before the title is positioned, so the panel origins read
        // below are current for this frame.
        Group.layoutChildren(this);
        sprite.renderFrame();
        Group.dispatchInput(this);
        if (!built) {
            LadderInfo ladderInfo = game.ladder;
            LadderLevel currentLevel = ladderInfo.currentLevel();
            // The current level's group number selects the left list child the title is centred
            // over; that child must exist.
            int index = ladderInfo.levels.indexOf(currentLevel) / 3;
            var titleView = (IndexedElement)sprite.findById(2);
            var currentPanel = (PlayerStatPanel)leftList.children.get(index);
            int selectedScrollX = originX(currentPanel);
            // center the title above the current level's panel
            int centeredTitleX = selectedScrollX + (currentPanel.screenX - this.titleBounds.width) / 2 - this.left;
            titleView.applyLayout(screenX, screenY, centeredTitleX, titleBounds.y, titleBounds.width, titleBounds.height);
            // Set only after the title is placed, so both one-time blocks complete in the same
            // first pass.
            built = true;
        }
    }

}
