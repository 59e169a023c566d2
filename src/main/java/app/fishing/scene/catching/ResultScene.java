/*
 * Renders one SpotGroup of the catch results as a list cell whose height follows its text. setItem
 * stores the group and builds the text at once, and draw rebuilds it whenever current differs from
 * lastShown. onShow writes a header with the group number and entry count. Each entry then gets
 * its level, star level, colored name, two catch rate values, a status text and either a caught
 * level or a not-caught line. The cell is then resized to fit. newCell creates further cells from
 * a copy of the layout.
 */
package app.fishing.scene.catching;

import engine.Actor;
import app.config.ColorPalette;
import app.config.GameState;
import app.dialog.TileCell;
import m.av.pet.PetTemplates;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ResultScene extends TileCell
{
    public UiCache uiCache;
    public LayoutNode node;

    /**
     * The group whose text is currently in the label; draw compares it with current by reference.
     */
    public SpotGroup lastShown;
    public SpotGroup current;

    public final void bindLayout(LayoutNode layout)
    {
        this.node = layout;
        this.node.resourceId = 4;
        this.node.hasPendingTasks();
        this.screenX = this.node.width2;
        this.screenY = this.node.height2;
    }

    @Override
    public final void runTasks()
    {
        this.node.renderFrame();
    }

    @Override
    public final Widget findChild(Text name, boolean recursive)
    {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    @Override
    public final void update()
    {
        if (this.uiCache != null) {
            this.uiCache.clear();
        }

        Group.updateChildren(this);
    }

    @Override
    public final void removeChild(Widget child, Action action)
    {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    @Override
    public final Rect findById(int id)
    {
        return null;
    }

    @Override
    public final void addChild(Widget child, Action action)
    {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas)
    {
        this.node.posX = (short)Widget.originX(this);
        this.node.posY = (short)Widget.originY(this);
        this.node.width2 = (short)this.screenX;
        this.node.height2 = (short)this.screenY;
        this.node.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // Because the text is rebuilt only when the group reference changes, the text layout stays
        // off the per-frame path.
        if (this.lastShown != this.current) {
            this.onShow();
        }

        this.node.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y)
    {
    }

    @Override
    public final boolean isTappable()
    {
        return false;
    }

    @Override
    public final Actor getItem()
    {
        return this.current;
    }

    @Override
    public final void setItem(Actor item)
    {
        this.current = (SpotGroup)item;
        this.onShow();
    }

    @Override
    public final void onShow()
    {
        this.lastShown = this.current;
        int entryCount = this.current.items.size();

        Text text = PetTemplates.findPet(330614);
        // Shown as count + 1, so a group with count 0 is labelled 1.
        Text value = Text.valueOf(this.current.count + 1);
        text = text.replace(game.placeholder0, value);
        value = Text.valueOf(entryCount);
        text = text.replace(game.placeholder1, value);
        for (int index = 0; index < entryCount; index++) {
            CatchEntry entry = (CatchEntry)this.current.items.get(index);
            Text line = PetTemplates.findPet(330603);
            Text number = Text.valueOf(entry.info.pLevel);
            // placeholder4 receives the pet level and placeholder0 the star level; the line
            // template decides where each appears.
            line = line.replace(game.placeholder4, number);
            number = Text.valueOf(entry.info.starLevel);
            line = line.replace(game.placeholder0, number);
            int colorId = GameState.getInstance().petData.petSlots.getPetById(entry.info.pId).colorId;
            ColorPalette palette = game.mapView;
            Text color = ColorPalette.getColorHex(colorId);
            // name wrapped in colour markup
            Text coloredName = new Text("`c").append(color).append(entry.getLabel()).append("`C");
            line = line.replace(game.placeholder1, coloredName);
            // placeholder2 gets the value computed by getCatchRate() and placeholder3 the stored
            // catchRate field.
            Text detail = Text.valueOf(entry.info.getCatchRate());
            line = line.replace(game.placeholder2, detail);
            detail = Text.valueOf(entry.info.catchRate);

            text = text.append(line.replace(game.placeholder3, detail));
            // The status text is chosen in order. Any entry that is not new gets the first text,
            // even if it is rare; only new entries are split into rare and plain.
            if (!entry.isNew) {
                text = text.append(PetTemplates.findPet(330609));
            } else if (entry.rare) {
                text = text.append(PetTemplates.findPet(330637));
            } else {
                text = text.append(PetTemplates.findPet(330616));
            }

            // Caught entries show their own level field, not info.pLevel.
            if (entry.caught) {
                Text caughtLine = PetTemplates.findPet(330635);
                detail = Text.valueOf(entry.level);
                text = text.append(caughtLine.replace(game.placeholder0, detail));
            } else {
                text = text.append(PetTemplates.findPet(330605));
            }
        }

        // grow the cell so the whole text fits
        Rect area = this.node.computeRect(5);
        // The label's speed, frame and spacing settings configure the pager, so the text is
        // measured with the label's own parameters.
        AnimatedLayer label = (AnimatedLayer)this.node.findById(5);
        TextPager pager = new TextPager();
        pager.setSize(this.screenX, this.screenY);
        pager.setOptions(label.speed, 0, 0, label.frameWidth, label.frameHeight, label.frameCount, label.direction, label.lineSpacing);
        pager.layoutText(text);
        pager.updateViewHeight();
        // The height keeps the layout's space outside the label and replaces the label's share
        // with the measured text height. For example, node height 120, label area 40 and view
        // height 100 give 180.
        this.screenY = ((this.node.height2 - area.height) + pager.viewHeight);
        this.node.height2 = (short)this.screenY;
        label.name = text;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final TileCell newCell() {
        LayoutNode copy = this.node.createCopy();
        ResultScene cell = new ResultScene();
        cell.bindLayout(copy);
        return cell;
    }
}
