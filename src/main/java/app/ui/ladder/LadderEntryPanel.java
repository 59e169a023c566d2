/*
 * List cell that shows one ladder opponent: placement, avatar, level, name, ladder title, attack
 * and defence win counts, and a kind value. onShow fills the views from current and records it in
 * shown. runTasks lays out and renders, then opens a player popup when a press lands on the
 * avatar. It calls onShow again whenever the bound opponent differs from the one last shown, which
 * is how a reused cell picks up a new item. The cell itself is never tappable, so the avatar check
 * is its own input handling besides dispatching to children.
 */
package app.ui.ladder;

import app.dialog.TileCell;
import engine.Actor;
import app.ladder.data.LadderLevel;
import app.ladder.data.LadderOpponent;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.sprite.SlotPanel;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.ui.menu2.TipPopup;

public final class LadderEntryPanel extends TileCell {

    public UiCache uiCache;
    public LayoutNode sprite;
    /**
     * Opponent bound through setItem; it may change between frames when the list reuses the cell.
     */
    public LadderOpponent current;
    /**
     * Opponent last passed through onShow, or null if onShow ran with none bound.
     */
    public LadderOpponent shown;

    @Override
    public final Widget findChild(Text key, boolean ignoreCase) { return Group.findChildAt(this, key, ignoreCase); }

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
    public final void draw(Canvas2 gfx) {
        // Children are drawn before the sprite here, so the sprite paints over them.
        Group.drawChildren(this, gfx);
        LayoutNode view = sprite;
        view.posX = (short)originX(this);
        view.posY = (short)originY(this);
        view.width2 = (short)screenX;
        view.height2 = (short)screenY;
        view.alpha = Canvas2.blend(opacity, pointerState);
        sprite.draw(gfx);
    }

    /**
     * Taps reach the avatar through the press check in runTasks instead of the list's item tap.
     */
    @Override
    public final boolean isTappable() { return false; }

    @Override
    public final Actor getItem() { return current; }

    /**
     * Items must be LadderOpponent; other actor types fail the cast.
     */
    @Override
    public final void setItem(Actor item) { current = (LadderOpponent) item; }

    @Override
    public final void onLayout(Canvas2 gfx, int index, int stackHeight2) {}

    @Override
    public final TileCell newCell() {
        LayoutNode sprite2 = sprite.createCopy();
        LadderEntryPanel cell = new LadderEntryPanel();
        cell.setSprite(sprite2);
        return cell;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // shown is updated even when current is null, so a cell with no item does not call onShow
        // every frame; its views keep their last content.
        shown = current;
        if (current != null) {
            sprite.resourceId = 26;

            // Placement is capped at 3: extra 0 shows 0 and extra 5 shows 3. extra is the
            // zero-based sorted position stamped by the rank response handler.
            Text ladderText = Text.valueOf(MathUtil.min(current.extra, 3));
            // Set ladder rank
            TextLayer extraRankText = (TextLayer) sprite.findById(83);
            extraRankText.setShiftedText(ladderText, '0');

            // The current rank is one-based, so extra 0 shows 1.
            Text rankText = Text.valueOf(current.extra + 1);
            // Set current rank
            TextLayer currentRankText = (TextLayer) sprite.findById(84);
            currentRankText.setShiftedText(rankText, '0');

            TextureElement userAvatarView = (TextureElement) sprite.findById(82);
            userAvatarView.image = game.imageCache.fetch(current.uAvatar, userAvatarView.image).getImage();

            // Set user level
            var userLevelText = new Text("Lv.").append(current.level);
            TiledImageLayer userLevel  = (TiledImageLayer) sprite.findById(85);
            userLevel.image = userLevelText;
            
            TiledImageLayer userNameText = (TiledImageLayer) sprite.findById(18);
            userNameText.image = current.uName;
            
            // The ladder title is looked up by the opponent's ladderId. findLevelById must return
            // a level, since its label is read directly.
            LadderLevel ladderType = game.ladder.findLevelById(current.ladderId);
            TiledImageLayer titleText = (TiledImageLayer) sprite.findById(19);
            titleText.image = ladderType.label;
            
            // The attack and defence lines are templates with a $0 placeholder, which
            // game.placeholder0 replaces with the win count.
            var tb = new Text("攻击取胜：$0");
            Text attackSuccess = Text.valueOf(current.attackTimes);
            Text attackText = tb.replace(game.placeholder0, attackSuccess);
            TiledImageLayer attackView = (TiledImageLayer) sprite.findById(20);
            attackView.image = attackText;
            
            var td = new Text("防御取胜：$0");
            Text defenseSuccess = Text.valueOf(current.defenseTimes);
            Text defenseText = td.replace(game.placeholder0, defenseSuccess);
            TiledImageLayer defenseView = (TiledImageLayer) sprite.findById(21);
            defenseView.image = defenseText;


            Text training = Text.valueOf(current.kind);
            TextLayer timeText = (TextLayer) sprite.findById(17);
            timeText.setShiftedText(training, '0');
            timeText.size = -1;
        }
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        sprite.renderFrame();
        // Layout and rendering run first, so rect 82 reflects this frame before the press is
        // tested against it.
        if (Input.isPressed()) {
            Rect memberRect = sprite.computeRect(82);
            int px = Input.getX();
            int py = Input.getY();
            // tapping the avatar opens the player popup
            if (SlotPanel.contains(memberRect.x, memberRect.y, memberRect.width, memberRect.height, px, py)) {
                TipPopup dialog = new TipPopup();
                PlayerInfo owner = new PlayerInfo();
                // The popup gets a PlayerInfo built from the opponent: sequence as user id, name,
                // avatar, and status as the server id text.
                owner.userId = current.sequence;
                owner.userName = current.uName;
                owner.avatar = current.uAvatar;
                owner.serverId = Text.valueOf(current.status);
                sprite.computeRect(82);
                var buttons = new ObjectList();
                buttons.add(dialog.okText);
                buttons.add(dialog.shareText);
                dialog.showAt(owner, memberRect.x, memberRect.y, memberRect.width, memberRect.height, 8);
            }
        }

        // The comparison is by reference, so re-binding the same opponent object does not refill
        // the views.
        if (shown != current) {
            onShow();
        }
        Group.dispatchInput(this);
    }

    public final void setSprite(LayoutNode newSprite) {
        sprite = newSprite;
        // Resource 26 matches the one onShow sets again before filling the views.
        sprite.resourceId = 26;
        sprite.hasPendingTasks();
        screenX = sprite.width2;
        screenY = sprite.height2;
    }

    @Override
    public final void update() {
        if (uiCache != null) {
            uiCache.clear();
        }
        Group.updateChildren(this);
    }
}
