/*
 * Shows the details of one gem definition in a panel built from layout screen 160. init loads that
 * screen, finds the title, bar, icon and hint layers by id, and places a ScrollList of ItemPanel
 * cells, backed by the effects list, over layout element 24. setCard stores a definition, and
 * refreshEffects turns it into the title, effect bars, icon, hint and one GemStat row per positive
 * bonus. runTasks reveals each bar once its effect has loaded and then renders the node. init must
 * run first, because draw, runTasks and refreshEffects use the node and layers it sets up.
 */
package app.ui2;

import app.dialog.ScrollList;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.treasure.TreasureNames;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.village.ui2.ItemPanel;
import game.gem.GemStat;
import game.gem.GemDefinition;

public final class EffectPanel extends Group {
    public UiCache view;
    public LayoutNode node;
    public GemDefinition card;
    public TextLayer title;
    public NestedEffectLayer leftBar;
    public NestedEffectLayer rightBar;
    public TiledImageLayer icon;
    public TextLayer hint;
    public boolean hintHidden;
    public ObjectList effects = null;

    @Override
    public final Widget findChild(Text name, boolean byClass) {
        return Group.findChildAt(this, name, byClass);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (this.view != null) {
            this.view.clear();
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

    /**
     * Resets hintHidden so the next refreshEffects shows the hint again. The layers themselves
     * change only when refreshEffects runs.
     */
    public final void setCard(GemDefinition newCard) {
        this.card = newCard;
        this.hintHidden = false;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.node.posX = (short) Widget.originX(this);
        this.node.posY = (short) Widget.originY(this);
        this.node.width2 = (short) this.width;
        this.node.height2 = (short) this.height;
        this.node.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.node.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Each bar becomes visible only after its effect stage reports loaded, with its scale
        // written first. refreshEffects hides both bars, so this reveal runs again for each new
        // card.
        if (!this.leftBar.visible && this.leftBar.effect != null
                && this.leftBar.effect.stage.isLoaded()) {
            this.leftBar.effect.scaleX = 7000;
            this.leftBar.effect.scaleY = 7000;
            this.leftBar.visible = true;
        }
        if (!this.rightBar.visible && this.rightBar.effect.stage.isLoaded()) {
            this.rightBar.effect.scaleX = 5000;
            this.rightBar.effect.scaleY = 5000;
            this.rightBar.visible = true;
        }
        this.node.renderFrame();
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

    public final void init() {
        ItemPanel cell;
        ScrollList inner;
        Rect area;

        this.view = game.createUiCache();
        this.effects = new ObjectList();
        // The screen is loaded before a view is created from it, and the node's layout size
        // becomes the panel size.
        this.view.loadScreen(160, -1);
        this.node = this.view.createView(160);
        this.node.resourceId = 5;
        this.node.hasPendingTasks();
        this.width = this.node.width2;
        this.height = this.node.height2;

        // These ids belong to screen 160. A layer of another type at any of them makes its cast
        // throw ClassCastException.
        this.title = (TextLayer) this.node.findById(14);
        this.leftBar = (NestedEffectLayer) this.node.findById(19);
        this.rightBar = (NestedEffectLayer) this.node.findById(23);
        this.icon = (TiledImageLayer) this.node.findById(25);
        this.hint = (TextLayer) this.node.findById(26);
        this.hint.size = -1;

        // The scroll list is given the effects list object itself. That is why refreshEffects
        // clears and refills this same list instead of replacing it.
        cell = new ItemPanel();
        cell.build();
        inner = new ScrollList();
        ScrollList.init(inner, false, this.effects, cell, null);
        inner.spacing = 0;
        inner.scrollPos = 0;
        Group.addChild(this, inner, null);

        // Layout element 24 supplies the rectangle the rows scroll inside.
        area = this.node.computeRect(24);
        Widget.setBounds(inner, area.x, area.y, area.width, area.height);
    }

    /**
     * With no card set, only ready changes, and the previous title, bars and rows stay in place.
     */
    public final void refreshEffects() {
        Text title;
        Text hintText;
        ObjectList list;
        GemStat entry;

        this.ready = true;
        if (this.card != null) {
            // Both bars are hidden and the left effect is cleared before the new effects are
            // looked up, so runTasks reveals them afresh once they load.
            this.leftBar.visible = false;
            this.leftBar.effect = null;
            this.rightBar.visible = false;

            // Quality 1, 2 and 3 give those title numbers. Quality 4 to 6 share title 4 and also
            // load the named effect into the left bar. Any other value gives 0.
            switch (this.card.quality) {
                case 1:
                    title = Text.valueOf(1);
                    break;
                case 2:
                    title = Text.valueOf(2);
                    break;
                case 3:
                    title = Text.valueOf(3);
                    break;
                case 4:
                case 5:
                case 6:
                    title = Text.valueOf(4);
                    Text bossLabel = new Text("baoshieffect");
                    this.leftBar.effect = game.pakCache.getPakByName(bossLabel, null);
                    break;
                default:
                    title = Text.valueOf(0);
                    break;
            }
            this.title.setShiftedText(title, '0');

            this.rightBar.effect = game.pakCache.getPakById(this.card.id, null);
            this.icon.image = game.nameTable.nameOf(this.card.id);

            if (this.hintHidden) {
                this.hint.visible = false;
            } else {
                this.hint.visible = true;
                hintText = new Text(">:");
                hintText = hintText.append(1);
                this.hint.setShiftedText(hintText, '0');
            }

            // Rows are collected in a separate list and added in one step, in the fixed stat order
            // below, and a stat of zero or less gets no row. For example, baseAttack 12 and
            // baseSpeed 5 with every other stat at 0 give two rows, "+12" then "+5".
            this.effects.clear();
            list = new ObjectList();
            if (this.card.baseAttack > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.firstBonusName;
                entry.current = new Text("+").append(this.card.baseAttack);
            }
            if (this.card.baseDefense > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.secondBonusName;
                entry.current = new Text("+").append(this.card.baseDefense);
            }
            if (this.card.baseMagic > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.thirdBonusName;
                entry.current = new Text("+").append(this.card.baseMagic);
            }
            if (this.card.baseResist > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.fourthBonusName;
                entry.current = new Text("+").append(this.card.baseResist);
            }
            if (this.card.baseSpeed > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.fifthBonusName;
                entry.current = new Text("+").append(this.card.baseSpeed);
            }
            if (this.card.baseCritical > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.sixthBonusName;
                entry.current = new Text("+").append(this.card.baseCritical);
            }
            if (this.card.baseEvasion > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.seventhBonusName;
                entry.current = new Text("+").append(this.card.baseEvasion);
            }
            if (this.card.baseLuck > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.eighthBonusName;
                entry.current = new Text("+").append(this.card.baseLuck);
            }
            if (this.card.baseWisdom > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.ninthBonusName;
                entry.current = new Text("+").append(this.card.baseWisdom);
            }
            if (this.card.baseVitality > 0) {
                GemStat entry2 = new GemStat();
                list.add(entry2);
                entry2.label = game.texts.labels.tenthBonusName;
                entry2.current = new Text("+").append(this.card.baseVitality);
            }
            if (this.card.baseAccuracy > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.eleventhBonusName;
                entry.current = new Text("+").append(this.card.baseAccuracy);
            }
            if (this.card.baseBlock > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.twelfthBonusName;
                entry.current = new Text("+").append(this.card.baseBlock);
            }
            if (this.card.baseCharm > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.thirteenthBonusName;
                entry.current = new Text("+").append(this.card.baseCharm);
            }
            if (this.card.baseHp > 0) {
                entry = new GemStat();
                list.add(entry);
                entry.label = game.texts.labels.fourteenthBonusName;
                entry.current = new Text("+").append(this.card.baseHp);
            }
            if (this.card.baseStamina > 0) {
                entry = new GemStat();
                list.add(entry);
                // Stamina takes its label from TreasureNames by a fixed id, not from the labels
                // table like the other stats.
                entry.label = TreasureNames.getNameById(536182);
                entry.current = new Text("+").append(this.card.baseStamina);
            }
            this.effects.addAll(list);
        }
    }
}
