/*
 * Shows one artifact in a tile grid through a layout page with a group element (id 25), an effect
 * layer (id 26) and a label layer (id 27), styled by the artifact's quality. setItem stores the
 * artifact in data, and runTasks calls onShow whenever data differs from the artifact last shown.
 * onShow rebuilds the layers for quality 0, 1 or 2. For quality 2, draw also rewrites the name and
 * level label each frame, and only quality 2 slots are tappable. newCell builds each further slot
 * around a node from page.createCopy().
 */
package app.artifact.ui;

import com.game.artifact.Artifact;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ItemSlot
    extends TileCell
{
    /**
     * Cleared at the start of every update when it is set.
     */
    public UiCache root;
    
    public LayoutNode page;
    
    /**
     * The artifact that onShow last built the layers for; runTasks compares it with data by
     * reference.
     */
    public Artifact current;
    
    /**
     * The artifact passed to setItem; draw, isTappable and onShow all read its fields, so it must
     * be set before any of them runs.
     */
    public Artifact data;
    
    public NestedEffectLayer effectLayer;
    
    public TiledImageLayer icon;
    
    public GroupElement element;
    
    @Override
    public final Widget findChild(Text text, boolean flag)
    {
        return Group.findChildAt(this, text, flag);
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
        page.posX = (short)Widget.originX(this);
        page.posY = (short)Widget.originY(this);
        page.width2 = (short)screenX;
        page.height2 = (short)screenY;
        page.alpha = Canvas2.blend(opacity, pointerState);
        // Only quality 2 is refreshed on every frame; quality 0 and 1 keep whatever onShow set.
        if (data.quality == 2)
        {
            if (data.artifactId == 0)
            {
                effectLayer.visible = false;
                icon.visible = false;
            }
            else
            {
                effectLayer.visible = true;
                icon.visible = true;
                // The label is the artifact's name, with "+level" appended when the level is
                // positive, so level 3 gives the name followed by "+3".
                icon.image = game.nameTable.nameOf(data.artifactId);
                int level = data.getLevel();
                if (level > 0)
                {
                    Text plus = new Text("+");
                    icon.image = icon.image.append(plus);
                    Text levelText = Text.valueOf(level);
                    icon.image = icon.image.append(levelText);
                }
                // originX is set from getColorForLevel even when the level is 0 and no suffix is
                // shown.
                int origin = game.artifacts.getColorForLevel(level);
                icon.originX = origin;
            }
        }
        page.draw(canvas2);
    }
    
    @Override
    public final void onLayout(Canvas2 canvas2, int x, int y)
    {
        // Centres the page on (x, y) by subtracting half the slot size; integer division rounds
        // down, so screenX 41 at x 100 gives posX 80.
        page.posX = (short)(x - screenX / 2);
        page.posY = (short)(y - screenY / 2);
        page.width2 = (short)screenX;
        page.height2 = (short)screenY;
        page.alpha = Canvas2.blend(opacity, pointerState);
        // Drawn this way, the label is hidden and the effect shown whatever the quality is.
        icon.visible = false;
        effectLayer.visible = true;
        page.draw(canvas2);
    }
    
    @Override
    public final void setItem(Actor actor)
    {
        data = ((Artifact)actor);
    }
    
    public final void setPage(LayoutNode layoutNode)
    {
        page = layoutNode;
        // Records the page and copies its size into screenX and screenY for draw and onLayout.
        page.resourceId = 12;
        page.hasPendingTasks();
        screenX = page.width2;
        screenY = page.height2;
    }
    
    @Override
    public final void runTasks()
    {
        Group.layoutChildren(this);
        page.renderFrame();
        if (current != data)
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
        return data.quality == 2;
    }
    
    @Override
    public final Actor getItem()
    {
        return data;
    }
    
    @Override
    public final TileCell newCell()
    {
        // Each new slot wraps its own node from createCopy, so the layer lookups in its onShow do
        // not touch this slot's page.
        LayoutNode layoutNode = page.createCopy();
        ItemSlot slot = new ItemSlot();
        slot.setPage(layoutNode);
        return slot;
    }
    
    @Override
    public final void onHide() {}
    
    @Override
    public final void onShow()
    {
        current = data;
        element = ((GroupElement)page.findById(25));
        effectLayer = ((NestedEffectLayer)page.findById(26));
        icon = ((TiledImageLayer)page.findById(27));
        // Every show starts with states on and both layers hidden; each quality case turns on only
        // what it needs, and any other quality value leaves everything hidden.
        element.hasStates = true;
        effectLayer.visible = false;
        icon.visible = false;
        switch (data.quality)
        {
        case 0:
            {
                // star effects are stored as numbered .pak files
                int resourceIndex = data.star + 121;
                effectLayer.visible = true;
                SpriteFile file = new SpriteFile();
                file.loadResource(Text.valueOf(resourceIndex).append(new Text(".pak")));
                effectLayer.effect = Sprite.create(file);
                effectLayer.effect.setFrame(1, 0);
                break;
            }
        case 1:
            {
                element.hasStates = false;
                icon.visible = true;
                // Quality 1 shows only the label, "Lv." plus the rarity, so rarity 5 gives "Lv.5",
                // and it turns states off.
                icon.image = new Text("Lv.");
                Text rarityText = Text.valueOf(data.rarity);
                icon.image = icon.image.append(rarityText);
                icon.originX = -1;
                break;
            }
        case 2:
            {
                effectLayer.visible = true;
                icon.visible = true;
                Text id = Text.valueOf(data.artifactId);
                // The effect comes from the pak cache keyed by the artifact id as text, with null
                // as the second argument.
                effectLayer.effect = game.pakCache.getPakByName(id, null);
                break;
            }
        default:
            break;
        }
    }
}
