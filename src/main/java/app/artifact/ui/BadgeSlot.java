/*
 * Shows one artifact in a tile grid through a layout page, where layer 14 holds an effect sprite
 * and layer 15 holds a level label. setItem stores the artifact. runTasks compares it with the one
 * last shown and, if it differs, calls onShow to look up both layers and load the artifact's
 * effect. draw then places the page over the widget every frame and sets each layer's visibility
 * and label text. newCell builds each further slot around the node returned by page.createCopy().
 */
package app.artifact.ui;

import com.game.artifact.Artifact;
import app.config.GameState;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BadgeSlot
    extends TileCell
{
    /**
     * Cleared at the start of every update when it is set; nothing in this class assigns it.
     */
    public UiCache root;
    
    public LayoutNode page;
    
    /**
     * The artifact passed to setItem; while it is null the slot is not tappable and draw skips the
     * label logic.
     */
    public Artifact current;
    
    public NestedEffectLayer text;
    
    public TiledImageLayer icon;
    
    /**
     * The artifact that onShow last built the layers for; runTasks compares it by reference with
     * current, so only a different object triggers onShow.
     */
    public Artifact temp;
    
    /**
     * Any effect on the text layer other than this one counts, in draw, as a replacement that may
     * need the camera adjusted.
     */
    public Sprite baseEffect = null;
    
    @Override
    public final Widget findChild(Text text, boolean b)
    {
        return Group.findChildAt(this, text, b);
    }
    
    @Override
    public final Rect findById(int id)
    {
        return null;
    }
    
    @Override
    public final void update()
    {
        if (root != null)
        {
            root.clear();
        }
        Group.updateChildren(this);
    }
    
    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }
    
    @Override
    public final void addChild(Widget widget, Action action)
    {
        Group.addChild(this, widget, action);
    }
    
    @Override
    public final void draw(Canvas2 canvas2)
    {
        Group.drawChildren(this, canvas2);
        // The narrowing casts keep only the low 16 bits, so positions or sizes outside the short
        // range wrap around.
        page.posX = (short)Widget.originX(this);
        page.posY = (short)Widget.originY(this);
        page.width2 = (short)screenX;
        page.height2 = (short)screenY;
        page.alpha = Canvas2.blend(opacity, pointerState);
        // The camera is adjusted to node 14's rect only after onShow has swapped in a different
        // effect and that effect's stage reports it is loaded; before the first onShow, text is
        // null and this step is skipped.
        if (text != null && text.effect != baseEffect && text.effect.stage.isLoaded())
        {
            Rect rect = page.computeRect(14);
            GameState.adjustCamera(text, rect, 3);
        }
        if (current != null)
        {
            icon.visible = false;
            // An artifact id of 0 hides the effect layer, and the label is already hidden above,
            // so nothing of the artifact shows.
            if (current.artifactId == 0)
            {
                text.visible = false;
            }
            else
            {
                text.visible = true;
                int level = current.getLevel();
                // The label starts as "+" and gets the level appended, so level 2 gives "+2"; at
                // level 0 or below it keeps "+" but stays hidden.
                icon.image = new Text("+");
                if (level > 0)
                {
                    Text containers = Text.valueOf(level);
                    icon.image = icon.image.append(containers);
                    icon.originX = game.artifacts.getColorForLevel(level);
                    icon.visible = text.visible;
                }
            }
        }
        page.draw(canvas2);
    }
    
    @Override
    public final void onLayout(Canvas2 canvas2, int x, int y)
    {
        // Centres the page on (x, y): with x at 100 and screenX at 40, posX becomes 80.
        page.posX = (short)(x - screenX / 2);
        page.posY = (short)(y - screenY / 2);
        page.width2 = (short)screenX;
        page.height2 = (short)screenY;
        page.alpha = Canvas2.blend(opacity, pointerState);
        // Unlike draw, this path forces the effect layer visible and the label hidden whatever the
        // artifact is, and it needs text and icon already set by onShow.
        text.visible = true;
        icon.visible = false;
        page.draw(canvas2);
    }
    
    @Override
    public final void setItem(Actor actor)
    {
        current = ((Artifact)actor);
    }
    
    public final void setPage(LayoutNode layoutNode)
    {
        page = layoutNode;
        page.resourceId = 11;
        page.hasPendingTasks();
        // The page's own size becomes the slot size, which draw and onLayout write back as the
        // page width and height.
        screenX = page.width2;
        screenY = page.height2;
    }
    
    @Override
    public final void runTasks()
    {
        Group.layoutChildren(this);
        page.renderFrame();
        if (temp != current)
        {
            onShow();
        }
        Group.dispatchInput(this);
    }
    
    @Override
    public final void removeChild(Widget widget, Action action)
    {
        Group.removeChild(this, widget, action);
    }
    
    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }
    
    @Override
    public final boolean isTappable()
    {
        return current != null;
    }
    
    @Override
    public final Actor getItem()
    {
        return current;
    }
    
    @Override
    public final TileCell newCell()
    {
        // The new slot gets its own node from createCopy rather than sharing this page, so its
        // onShow finds the layers in that node.
        LayoutNode layoutNode = page.createCopy();
        BadgeSlot slot = new BadgeSlot();
        slot.setPage(layoutNode);
        return slot;
    }
    
    @Override
    public final void onHide() {}
    
    @Override
    public final void onShow()
    {
        temp = current;
        boolean firstShow = text == null;
        text = (NestedEffectLayer)page.findById(14);
        // Saved on the first show, before replacing the effect, so the sprite factory and draw can
        // both refer to the original.
        if (firstShow)
        {
            baseEffect = text.effect;
        }
        text.visible = false;
        icon = (TiledImageLayer)page.findById(15);
        icon.visible = false;
        if (current != null)
        {
            page.resourceId = 11;
            Text aid = Text.valueOf(current.artifactId);
            text.visible = true;
            // The pak cache is keyed by the artifact id as text, and the effect saved on the first
            // show is passed as the second argument.
            text.effect = game.pakCache.getPakByName(aid, baseEffect);
        }
    }
}
