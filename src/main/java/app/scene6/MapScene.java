/*
 * One row of a quest list, handed to ScrollList.init as the row template. load builds the template
 * from screens 77 and 82, and newCell builds a new row from the template's view with the same
 * kind. kind is 1, 2 or 4; it picks the row's resource layout and decides which text and image the
 * row shows. setItem assigns the QuestNode, and draw calls onShow whenever model.missionId differs
 * from selectedId, so the bindings are refreshed from the model during drawing. runTasks turns the
 * row's frame events into running the quest with the BattleScene popup, or into opening the guide
 * entry.
 */
package app.scene6;

import app.dialog.TileCell;

import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

import app.condition.QuestNode;

import engine.Actor;

import app.mathutil.Canvas2;
import app.mathutil.Response;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;

public final class MapScene extends TileCell {
    public int kind;
    public AnimatedLayer label;
    public boolean locked;
    public QuestNode model;
    public UiCache ui;
    public LayoutNode sprite;
    public LayoutNode spriteSource;
    public GroupElement detailView;
    public int selectedId;

    public MapScene() {
        model = (QuestNode) MapScene.PLACEHOLDER;
    }

    /**
     * Stores the view pair and sets the resource for the kind: 1 maps to 1, 2 maps to 2 and 4 maps
     * to 3. Only kind 2 keeps detailView, taken from element 5. Element 2 becomes the label for
     * every kind, and the cell takes its size from the view's width2 and height2.
     */
    private void bind(LayoutNode spriteNode, LayoutNode sourceNode, int kind) {
        sprite = spriteNode;
        this.spriteSource = sourceNode;
        this.kind = kind;

        switch (kind) {
            case 1:
                spriteNode.resourceId = 1;
                break;
            case 2:
                spriteNode.resourceId = 2;
                detailView = (GroupElement) spriteNode.findById(5);
                break;
            case 4:
                spriteNode.resourceId = 3;
                break;
            default:
                break;
        }

        spriteNode.hasPendingTasks();
        label = (AnimatedLayer) spriteNode.findById(2);
        width = spriteNode.width2;
        height = spriteNode.height2;
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return sprite.computeRect(id);
    }

    @Override
    public final void update() {
        if (ui != null) {
            ui.clear();
        }

        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        Group.drawChildren(this, canvas);

        // onShow rebinds the images and texts before the sprite is placed and drawn.
        if (model.missionId != selectedId) {
            onShow();
        }

        sprite.posX = (short) Widget.originX(this);
        sprite.posY = (short) Widget.originY(this);
        sprite.width2 = (short) width;
        sprite.height2 = (short) height;
        sprite.alpha = Canvas2.blend(opacity, pointerState);

        // The label text is rebuilt on every draw. Kinds 1 and 2 pass false to buildText and kind
        // 4 passes true, while mission 51000 in kind 2 shows its description instead.
        switch (kind) {
            case 1:
                label.name = model.buildText(false);
                break;
            case 2:
                if (model.missionId == 51000) {
                    label.name = model.description;
                } else {
                    label.name = model.buildText(false);
                }
                // For kind 2 rows, the detail element is shown exactly while the quest has a
                // pending action.
                detailView.visible = model.hasPendingAction();
                break;
            case 4:
                label.name = model.buildText(true);
                break;
            default:
                break;
        }

        sprite.draw(canvas);
    }

    @Override
    public final void setItem(Actor item) {
        model = (QuestNode) item;
        locked = model.active;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        // Event 5 plays the sound, opens the popup of the BattleScene found through game.screens,
        // and then runs the quest's actions. Event 8 plays the sound and opens the guide entry for
        // this quest.
        switch (sprite.renderFrame()) {
            case 5:
                game.sound.play(0);
                ((BattleScene) game.screens.findChild(game.sceneBounds, true)).showPopup();
                model.executeActions();
                break;
            case 8:
                game.sound.play(0);
                game.guide.showEntry(model);
                break;
            default:
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Actor getItem() {
        return model;
    }

    /**
     * The new row gets its view from createCopy and shares spriteSource and kind with the
     * template.
     */
    @Override
    public final TileCell newCell() {
        LayoutNode view = sprite.createCopy();
        MapScene copy = new MapScene();
        copy.bind(view, spriteSource, kind);
        return copy;
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
    }

    /**
     * Screen 77 supplies the row view and screen 82 supplies the source whose frames feed the npc
     * image in onShow. The id becomes the row's kind.
     */
    public final void load(int id) {
        ui = game.createUiCache();
        ui.loadScreen(77, -1);
        LayoutNode view = ui.createView(77);
        ui.loadScreen(82, -1);
        bind(view, ui.createView(82), id);
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        QuestNode quest = model;
        // The first showing of an active quest clears active and sets started.
        if (quest.active) {
            quest.active = false;
            quest.started = true;
        }

        switch (kind) {
            case 1:
                sprite.resourceId = 1;
                break;
            case 2:
                // Mission 51000 uses resource 4 and reads element 2 again as the label.
                if (model.missionId == 51000) {
                    sprite.resourceId = 4;
                    label = (AnimatedLayer) sprite.findById(2);
                } else {
                    sprite.resourceId = 2;
                }
                ((CenteredImageElement) sprite.findById(6)).visible = locked;
                break;
            case 4:
                sprite.resourceId = 3;
                break;
            default:
                break;
        }
        AnimatedLayer reward = (AnimatedLayer) sprite.findById(3);
        if (reward != null) {
            reward.name = model.rewardText();
        }
        ObjectList list = spriteSource.owner.getFrames(0);
        SpriteElement spriteElement = (SpriteElement) sprite.findById(1);
        // Npc ids start at 501, so npcId 503 picks frame 2. With 10 frames, npcId 520 gives index
        // 19, which falls back to frame 9.
        int index = model.npcId - 501;
        int count = list.size();
        // Indexes past the end fall back to the last image.
        spriteElement.image = (Response) list.get(index >= count ? count - 1 : index);

        TiledImageLayer tiled = (TiledImageLayer) sprite.findById(7);
        // Kinds 1 and 2 fill the tile with the npc's name from nameTable, and kind 4 fills it with
        // the mission id as text.
        switch (kind) {
            case 1:
            case 2:
                tiled.image = game.nameTable.nameOf(model.npcId);
                break;
            case 4:
                tiled.image = Text.valueOf(model.missionId);
                break;
            default:
                break;
        }
    }
}
