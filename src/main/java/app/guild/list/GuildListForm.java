/*
 * Runs the browsable guild list dialog. refresh must be called once after construction: it loads
 * screen 154, fades the form in, sets the Apply area's visibility, installs a ScrollList fed by
 * game.guild.guildList with a GuildInfoForm template row, and asks the server for page 0. Each
 * runTasks lays out and forwards input to the list, rewrites the page label from game.guild, and
 * turns button presses into close, create-guild or page requests. Page changes are only requested
 * here; guildPage and guildList are read, never written.
 */
package app.guild.list;

import app.dialog.DialogManager;
import app.anim.FadeAction;

import app.config.NameResolver;

import app.dialog.ScrollList;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

import app.guild.ItemNames;

import app.guild.village.VillageForm;

import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.layout2.GroupElement;

public final class GuildListForm extends Group {

    public UiCache ui = game.createUiCache();
    public LayoutNode layout;
    /**
     * Page label pattern whose two placeholders runTasks fills with game.placeholder0 and
     * game.placeholder1.
     */
    public Text format = new Text("$0=$1");
    public TextLayer pageText;
    public GroupElement joinButton;
    public Listener listener;

    public GuildListForm() {
        // The same text GuildNavigator and GuildPacketHandler pass to rootScreen.findChild when
        // looking for an open list.
        bounds = new Text("GuildListForm");
    }

    @Override
    public final Widget findChild(Text name, boolean all) {
        return Group.findChildAt(this, name, all);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        ui.clear();
        Group.updateChildren(this);
        // refresh sets listener to null, so this stays silent unless a caller installs one
        // afterwards.
        if (listener != null) {
            listener.onComplete(null);
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        layout.posX = (short) Widget.originX(this);
        layout.posY = (short) Widget.originY(this);
        layout.alpha = Canvas2.blend(opacity, pointerState);
        layout.draw(canvas);
        // Children, including the ScrollList added in refresh, are drawn after the layout so rows
        // appear on top of it.
        Group.drawChildren(this, canvas);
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
    public final void runTasks() {
        Group.layoutChildren(this);
        // the list of guilds takes its rows and their presses
        Group.dispatchInput(this);

        // Set page indicator.
        Text pageStr = Text.valueOf(game.guild.guildPage + 1);
        // guildPage is zero-based and shown one higher, e.g. guildPage 2 with guildPageCount 5
        // fills in 3 and 5.
        Text pageCountStr = Text.valueOf(game.guild.guildPageCount);
        Text pageText = format.replace(game.placeholder0, pageStr).replace(game.placeholder1, pageCountStr);
        this.pageText.setShiftedText(pageText, '0');

        // Handle button presses.
        switch (layout.renderFrame()) {
            case 1: {
                // Close
                game.sound.play(0);
                close();
                break;
            }
            case 10: {
                // Create a guild
                game.sound.play(0);
                // The callback carries this form so that a successful create can close the list
                // and open the new guild through its page 0 branch.
                GuildListCallback cb = new GuildListCallback();
                cb.form = this;
                cb.page = 0;
                VillageForm villageForm = new VillageForm();
                // No close hook is set; only createdListener reacts, and only after the server
                // confirms the create.
                villageForm.closeListener = null;
                villageForm.createdListener = cb;
                // The creation dialog uses the same screen 154 as the list, with resourceId 11
                // instead of 8.
                villageForm.ui.loadScreen(154, -1);
                villageForm.layout = villageForm.ui.createView(154);
                villageForm.layout.resourceId = 11;
                villageForm.layout.width2 = (short) villageForm.screenX;
                villageForm.layout.height2 = (short) villageForm.screenY;
                TiledImageLayer qualifier = (TiledImageLayer) villageForm.layout.findById(13);
                // Work out qualifications for forming a guild.
                Text costStr;
                // Costs above 10000 are shown in units of 10000 with NameResolver.nameOf(22092)
                // appended, using integer division: 25000 shows as 2 plus that suffix, while
                // exactly 10000 is still shown in full.
                if (villageForm.game.guild.createMoney > 10000) {
                    costStr = Text.valueOf(villageForm.game.guild.createMoney / 10000)
                            .append(NameResolver.nameOf(22092));
                } else {
                    costStr = Text.valueOf(villageForm.game.guild.createMoney);
                }
                Text thresholdStr = Text.valueOf(villageForm.game.guild.reqLv);
                // Template 212479 takes the cost string as placeholder0 and reqLv as placeholder1.
                qualifier.image = ItemNames.lookup(212479).replace(villageForm.game.placeholder0, costStr).replace(villageForm.game.placeholder1, thresholdStr);
                FadeAction villageFormAction = new FadeAction();
                // Fades alpha from 0 to 255 with the flag false; close and VillageForm.open use
                // the reverse, 255 to 0 with true.
                FadeAction.start(villageFormAction, villageForm, false, 6, 0, 255);
                Widget.beginInteraction(villageForm, villageFormAction, 0, 0, villageForm.layout.width2, villageForm.layout.height2);
                break;
            }
            case 49: {
                // Next page.
                if (game.guild.guildPage < game.guild.guildPageCount - 1) {
                    game.sound.play(0);
                    int nextPage = game.guild.guildPage + 1;
                    game.session.guildRequests.requestGuilds(nextPage);
                }
                break;
            }
            case 50: {
                // Previous page
                if (game.guild.guildPage > 0) {
                    game.sound.play(0);
                    int prevPage = game.guild.guildPage - 1;
                    game.session.guildRequests.requestGuilds(prevPage);
                }
                break;
            }
        }
        // Children update after the button handling, once per runTasks.
        Group.updateChildren(this);
    }

    public final void refresh() {
        listener = null;
        ui.loadScreen(154, -1);
        layout = ui.createView(154);
        layout.resourceId = 8;
        layout.width2 = (short) screenX;
        layout.height2 = (short) screenY;
        FadeAction action = new FadeAction();
        FadeAction.start(action, this, false, 6, 0, 255);
        Widget.beginInteraction(this, action, 0, 0, layout.width2, layout.height2);
        // Hidden when already in a guild.
        GroupElement qualifier = (GroupElement) layout.findById(10);
        if (game.guild.guildInfo.guildId > 0) {
            qualifier.visible = false;
        }
        pageText = (TextLayer) layout.findById(67);
        // The same element 10 is fetched again as joinButton and its visibility is recomputed: it
        // ends visible only when the active pet count reaches game.guild.reqLv and
        // MathUtil.lessOrEqual(guildId, 0) holds; otherwise it stays false.
        joinButton = (GroupElement) layout.findById(10);
        int petCount = game.petData.pets.getActiveCount();
        joinButton.visible = false;
        if (petCount >= game.guild.reqLv) {
            joinButton.visible = MathUtil.lessOrEqual(game.guild.guildInfo.guildId, 0);
        }
        // Prepare guild info viewer.
        Rect bounds = layout.computeRect(3);
        // This cell is the list's template row: only it gets a UiCache, and listForm is set so
        // that rows made by newCell inherit it.
        GuildInfoForm settingsLayout = new GuildInfoForm();
        settingsLayout.ui = settingsLayout.game.createUiCache();
        settingsLayout.ui.loadScreen(154, -1);
        LayoutNode guildInfoLayout = settingsLayout.ui.createView(154);
        settingsLayout.listForm = this;
        settingsLayout.bindLayout(guildInfoLayout);
        ScrollList scrollList = new ScrollList();
        // Rows come from game.guild.guildList and are drawn with the template cell built above.
        ScrollList.init(scrollList, false, game.guild.guildList, settingsLayout, null);
        scrollList.scrollPos = 0;
        scrollList.spacing = 0;
        // The scroll area takes the rectangle of layout element 3.
        Widget.setBounds(scrollList, bounds.x, bounds.y, bounds.width, bounds.height);
        Group.addChild(this, scrollList, null);

        // Request the first page.
        game.session.guildRequests.requestGuilds(0);
    }

    public final void close() {
        FadeAction action = new FadeAction();
        // Fades from 255 to 0 with the flag true and passes the action to DialogManager.show;
        // GuildNavigator and GuildListCallback call this to dismiss the list.
        FadeAction.start(action, this, true, 6, 255, 0);
        DialogManager.show(this, action);
    }
}
