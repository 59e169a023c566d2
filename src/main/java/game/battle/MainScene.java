/*
 * Tournament bracket screen for the mass-fight finals, driven frame by frame through runTasks. The
 * first runTasks loads screen 163 into layer and finds the countdown label, the effect loaded from
 * the pak named by bgName, and the title element; after that, an index other than -1 is taken as
 * the new mode. Mode 0 waits 30 calls and sends a join request whose handler sets index to 1.
 * Entering mode 1 rebuilds every bracket window from the finals groups keyed 16, 8, 4 and 1. It
 * then maps element ids the layer reports to player tips or fight reviews, and returns to mode 0
 * when the clock equals a round's end. draw refreshes the countdown text and scales the effect
 * once it loads.
 */
package game.battle;

import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.layout2.UiWindow;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import game.massfight.MassFight;
import game.massfight.MassFightPeriod;
import game.massfight.MassFightReport;
import game.massfight.MassFightUtil;
import game.village.fight.FightRequests;
import app.model3.PlayerInfo;
import app.ui.menu2.TipPopup;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MainScene extends Scene
{
    // The tab shown, and the one the next frame switches to (-1 none): its own field, as Scene's
    // index is the scene's id.
    public int mode;
    /**
     * Starts at 0 so the first runTasks enters mode 0. UserInfoHandler sets it to 1 on response
     * 10300, and mode 1 sets it back to 0 when the clock equals a round end. runTasks resets it to
     * -1 once it has been taken as the mode.
     */
    public int index = 0;


    /**
     * The pak layer pushed here is popped in update. The UI cache created here is the one runTasks
     * loads screen 163 into.
     */
    public MainScene()
    {
        GameState gamestate = GameState.getInstance();
        gamestate.pakCache.pushLayer();
        state = gamestate.createUiCache();
    }

    // Position of the user in the round-of-16 bracket: two slots per report.
    private int findSlotIndex(int i)
    {
        Text text = new Text();
        text = Text.valueOf(16);
        if(game.massFight.finalsGroups.contains(text))
        {
            MassFightPeriod massfightperiod = (MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text);
            // Report j holds slots 2j and 2j+1, attacker first; for example, a user who defends in
            // report 3 gets slot 7.
            int j = 0;
            while(j < massfightperiod.reports.size()) 
            {
                MassFightReport massfightreport = (MassFightReport)massfightperiod.reports.get(j);
                if(massfightreport.attackerUserId == i)
                    return j * 2;
                if(massfightreport.defenderUserId == i)
                    return j * 2 + 1;
                j++;
            }
        }
        // 0 is also the result when the key-16 group is missing or no report names the user, which
        // is the same value as report 0's attacker.
        return 0;
    }

    @Override
    public final Widget findChild(Text text, boolean flag)
    {
        return null;
    }

    @Override
    public final Rect findById(int i)
    {
        // Rectangles come from layer, which exists only after the first runTasks.
        return layer.computeRect(i);
    }

    @Override
    public final void update()
    {
        // exitCallback runs first, while the UI cache and pak layer are still in place;
        // BattleScene pops its layer before calling its own exitCallback.
        if(exitCallback != null)
            exitCallback.onComplete(null);
        state.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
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
        // Position and alpha are refreshed every frame from the widget origin and the blend of
        // opacity and pointer state. layer must already exist, so runTasks has to run before the
        // first draw.
        layer.posX = (short)Widget.originX(this);
        layer.posY = (short)Widget.originY(this);
        int i = Canvas2.blend(opacity, pointerState);
        layer.alpha = i;
        if(countdownLabel != null)
        {
            // j and k are both clock readings. k selects the phase, while j is later subtracted
            // from an absolute start time.
            int j = game.clock.now();
            MassFight massfight = game.massFight;
            int k = GameState.getInstance().clock.now();
            int l = 0;
            // Phases are tested in the order 16, 8, 4, 1. Before a round's start, l is that
            // absolute start time; inside a round, it is the time left to that round's end; after
            // end1 it stays 0. For example, time16 = 5000 and k = 1000 give l = 5000, while end16
            // = 7000 and k = 6000 give l = 1000.
            if(k < massfight.time16)
                l = massfight.time16;
            else
            if(k < massfight.end16)
                l = massfight.end16 - k;
            else
            if(k < massfight.time8)
                l = massfight.time8;
            else
            if(k < massfight.end8)
                l = massfight.end8 - k;
            else
            if(k < massfight.time4)
                l = massfight.time4;
            else
            if(k < massfight.end4)
                l = massfight.end4 - k;
            else
            if(k < massfight.time1)
                l = massfight.time1;
            else
            if(k < massfight.end1)
                l = massfight.end1 - k;
            // Zero means no phase matched, so the fixed text 424861 is shown with no time in it.
            if(l == 0)
            {
                Text text = MassFightUtil.getShopItem(424861);
                countdownLabel.image = text;
            } else
            // Remaining seconds inside a round lie below the clock value j and are formatted as
            // they are, like those under 3600.
            if(l < 3600 || l < j)
            {
                // The template's placeholder0 is replaced by the formatted time; in the example, l
                // = 1000 is formatted as it stands.
                Text text1 = MassFightUtil.getShopItem(424867);
                Text text2 = Text.formatTime(l, 1, 3);
                Text text4 = text1.replace(game.placeholder0, text2);
                countdownLabel.image = text4;
            } else
            {
                // In the example, l = 5000 with j = 1000 puts the formatted 4000 into template
                // 424859.
                Text text3 = MassFightUtil.getShopItem(424859);
                // Here l holds an absolute start time, so the clock value j is taken off it.
                Text text5 = Text.formatTime(l - j, 1, 3);
                Text text6 = text3.replace(game.placeholder0, text5);
                countdownLabel.image = text6;
            }
        }
        // visible doubles as a done flag, so the effect stays hidden until its stage loads and is
        // then shown and scaled exactly once. The scale is the larger of the two screen-to-bounds
        // ratios in units of 1/10000, so the effect covers the screen in both directions. A 960 by
        // 640 screen over 480 by 480 bounds gives max(20000, 13333) = 20000 on both axes.
        if(!progressBar.visible && progressBar.effect.stage.isLoaded())
        {
            progressBar.visible = true;
            int scale = MathUtil.max((screenX * 10000) / progressBar.effect.bounds.width, (screenY * 10000) / progressBar.effect.bounds.height);
            progressBar.effect.scaleX = scale;
            progressBar.effect.scaleY = progressBar.effect.scaleX;
        }
        // The layer is drawn before the child widgets, so children are painted over it.
        layer.draw(canvas2);
        Group.drawChildren(this, canvas2);
    }

    @Override
    public final void setContent(Actor actor)
    {
    }

    @Override
    public final void runTasks()
    {
        // Anchor for tip popups on bracket slots 35 to 42; slots 43 to 50 use 4 instead.
        int popupAnchor = 8;
        // One-time setup runs on the first call. Screen 163 is loaded and its root view is created
        // at full screen size with resourceId 2. Then the countdown label (12), the effect layer
        // (33) and the title (13) are looked up. The effect starts hidden so draw can reveal and
        // scale it after loading, and the title stays hidden until mode 1 fills it.
        if(!initialized)
        {
            initialized = true;
            state.loadScreen(163, -1);
            layer = state.createView(163);
            layer.resourceId = 2;
            layer.setBounds(0, 0, screenX, screenY);
            countdownLabel = (TiledImageLayer)layer.findById(12);
            progressBar = (NestedEffectLayer)layer.findById(33);
            progressBar.visible = false;
            progressBar.effect = game.pakCache.getPakByName(game.massFight.bgName, null);
            ((AnimatedLayer)layer.findById(13)).visible = false;
        }
        Group.layoutChildren(this);
        // A pending index becomes the mode on this call, and frameCount restarts at 0 so mode 0's
        // wait counts from the switch. Only mode 1 has setup work here.
        if(index != -1)
        {
            mode = index;
            index = -1;
            frameCount = 0;
            switch(mode)
            {
            case 1: // '\001'
                // Each window below is fetched by setting layer.resourceId and calling
                // layer.runTasks, and elements 16 and 34 are looked up under resourceId 2 as in
                // setup. The value in force on entry is saved here and put back after the reset
                // pass.
                short word0 = layer.resourceId;
                layer.resourceId = 33;
                UiWindow window = layer.runTasks();
                // Reset pass: windows 33, 34, 35 and 36 hold 16, 8, 4 and 2 slot elements for the
                // groups keyed 16, 8, 4 and 1. Window 37's 15 elements are split 0–7, 8–11, 12–13
                // and 14 among those same groups. All are hidden, so only rounds marked done
                // reappear below.
                int k1 = 0;
                for(; k1 < 16; k1++)
                    ((GroupElement)window.getChild(k1)).visible = false;

                layer.resourceId = 34;
                window = layer.runTasks();
                k1 = 0;
                for(; k1 < 8; k1++)
                    ((GroupElement)window.getChild(k1)).visible = false;

                layer.resourceId = 35;
                window = layer.runTasks();
                k1 = 0;
                for(; k1 < 4; k1++)
                    ((GroupElement)window.getChild(k1)).visible = false;

                layer.resourceId = 36;
                window = layer.runTasks();
                k1 = 0;
                for(; k1 < 2; k1++)
                    ((GroupElement)window.getChild(k1)).visible = false;

                layer.resourceId = 37;
                window = layer.runTasks();
                k1 = 0;
                for(; k1 < 15; k1++)
                    ((GroupElement)window.getChild(k1)).visible = false;

                // Window 32 holds one name element per round-of-16 slot. All 16 are shown with
                // hasStates set, and the second key-16 pass below fills in names and, once that
                // round is done, sets hasStates from the result.
                layer.resourceId = 32;
                window = layer.runTasks();
                k1 = 0;
                for(; k1 < 16; k1++)
                {
                    GroupElement groupelement2 = (GroupElement)window.getChild(k1);
                    groupelement2.visible = true;
                    groupelement2.hasStates = true;
                }

                // The champion avatar (16) and name (34) stay hidden unless a finished final shows
                // them below.
                layer.resourceId = 2;
                TextureElement textureelement4 = (TextureElement)layer.findById(16);
                textureelement4.visible = false;
                TiledImageLayer tiledimagelayer4 = (TiledImageLayer)layer.findById(34);
                tiledimagelayer4.visible = false;
                layer.resourceId = word0;
                // Saved again after the restore, so the result passes can change resourceId freely
                // and still finish on the entry value.
                short word1 = layer.resourceId;
                Text text14 = new Text();
                Text text20 = Text.valueOf(1);
                // Final: each report marks in window 36 the element at its player's slot divided
                // by 8, visible for the winner and hidden for the loser; slot 9 maps to element 1.
                // won true means the attacker won, and the last report's winner supplies the
                // champion avatar and name.
                if(game.massFight.finalsGroups.contains(text20))
                {
                    layer.resourceId = 36;
                    UiWindow window2 = layer.runTasks();
                    MassFightPeriod massfightperiod2 = (MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text20);
                    if(massfightperiod2.done)
                    {
                        int i = massfightperiod2.reports.size();
                        Text text1 = null;
                        Text text2 = null;
                        int i2 = 0;
                        for(; i2 < i; i2++)
                        {
                            MassFightReport massfightreport2 = (MassFightReport)massfightperiod2.reports.get(i2);
                            ((GroupElement)window2.getChild(findSlotIndex(massfightreport2.attackerUserId) / 8)).visible = massfightreport2.won;
                            ((GroupElement)window2.getChild(findSlotIndex(massfightreport2.defenderUserId) / 8)).visible = MathUtil.invert(massfightreport2.won);
                            if(massfightreport2.won)
                            {
                                text1 = massfightreport2.attackerAvatar;
                                text2 = massfightreport2.attackerName;
                            } else
                            {
                                text1 = massfightreport2.defenderAvatar;
                                text2 = massfightreport2.defenderName;
                            }
                        }

                        // Element 14 of window 37 belongs to the final and is shown once the final
                        // is done. The avatar image comes from the image cache keyed by the
                        // winner's avatar text, with the element's current image passed along.
                        layer.resourceId = 37;
                        GroupElement groupelement1 = (GroupElement)layer.runTasks().getChild(14);
                        groupelement1.visible = true;
                        layer.resourceId = 2;
                        TextureElement textureelement2 = (TextureElement)layer.findById(16);
                        textureelement2.visible = true;
                        textureelement2.image = game.imageCache.fetch(text1, textureelement2.image).getImage();
                        TiledImageLayer tiledimagelayer2 = (TiledImageLayer)layer.findById(34);
                        tiledimagelayer2.visible = true;
                        tiledimagelayer2.image = text2;
                    }
                }
                Text text15 = Text.valueOf(4);
                // The group keyed 4 uses the same marking in window 35 with the slot divided by 4,
                // then shows elements 12 and 13 of window 37.
                if(game.massFight.finalsGroups.contains(text15))
                {
                    layer.resourceId = 35;
                    UiWindow window1 = layer.runTasks();
                    MassFightPeriod massfightperiod1 = (MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text15);
                    if(massfightperiod1.done)
                    {
                        int j1 = massfightperiod1.reports.size();
                        int j2 = 0;
                        for(; j2 < j1; j2++)
                        {
                            MassFightReport massfightreport1 = (MassFightReport)massfightperiod1.reports.get(j2);
                            ((GroupElement)window1.getChild(findSlotIndex(massfightreport1.attackerUserId) / 4)).visible = massfightreport1.won;
                            ((GroupElement)window1.getChild(findSlotIndex(massfightreport1.defenderUserId) / 4)).visible = MathUtil.invert(massfightreport1.won);
                        }

                        layer.resourceId = 37;
                        window1 = layer.runTasks();
                        j2 = 12;
                        for(; j2 <= 13; j2++)
                            ((GroupElement)window1.getChild(j2)).visible = true;

                    }
                }
                Text text16 = Text.valueOf(8);
                // The group keyed 8 uses window 34 with the slot divided by 2, then shows elements
                // 8 to 11 of window 37; slot 7 marks element 3.
                if(game.massFight.finalsGroups.contains(text16))
                {
                    layer.resourceId = 34;
                    UiWindow window3 = layer.runTasks();
                    MassFightPeriod massfightperiod3 = (MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text16);
                    if(massfightperiod3.done)
                    {
                        int k = massfightperiod3.reports.size();
                        int k2 = 0;
                        for(; k2 < k; k2++)
                        {
                            MassFightReport massfightreport3 = (MassFightReport)massfightperiod3.reports.get(k2);
                            ((GroupElement)window3.getChild(findSlotIndex(massfightreport3.attackerUserId) / 2)).visible = massfightreport3.won;
                            ((GroupElement)window3.getChild(findSlotIndex(massfightreport3.defenderUserId) / 2)).visible = MathUtil.invert(massfightreport3.won);
                        }

                        layer.resourceId = 37;
                        window3 = layer.runTasks();
                        k2 = 8;
                        for(; k2 <= 11; k2++)
                            ((GroupElement)window3.getChild(k2)).visible = true;

                    }
                }
                Text text17 = Text.valueOf(16);
                // The group keyed 16 uses window 33 with the slot as it is, then shows elements 0
                // to 7 of window 37.
                if(game.massFight.finalsGroups.contains(text17))
                {
                    layer.resourceId = 33;
                    UiWindow window4 = layer.runTasks();
                    MassFightPeriod massfightperiod4 = (MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text17);
                    if(massfightperiod4.done)
                    {
                        int l = massfightperiod4.reports.size();
                        int l2 = 0;
                        for(; l2 < l; l2++)
                        {
                            MassFightReport massfightreport4 = (MassFightReport)massfightperiod4.reports.get(l2);
                            ((GroupElement)window4.getChild(findSlotIndex(massfightreport4.attackerUserId) / 1)).visible = massfightreport4.won;
                            ((GroupElement)window4.getChild(findSlotIndex(massfightreport4.defenderUserId) / 1)).visible = MathUtil.invert(massfightreport4.won);
                        }

                        layer.resourceId = 37;
                        window4 = layer.runTasks();
                        l2 = 0;
                        for(; l2 <= 7; l2++)
                            ((GroupElement)window4.getChild(l2)).visible = true;

                    }
                }
                Text text18 = Text.valueOf(16);
                // A second pass over the same group fills window 32 even before the round is done.
                // Report i writes the attacker name to element 2i and the defender name to 2i+1,
                // matching findSlotIndex, while hasStates follows the result only when the round
                // is done.
                if(game.massFight.finalsGroups.contains(text18))
                {
                    layer.resourceId = 32;
                    UiWindow window5 = layer.runTasks();
                    MassFightPeriod massfightperiod5 = (MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text18);
                    int i1 = massfightperiod5.reports.size();
                    int i3 = 0;
                    for(; i3 < i1; i3++)
                    {
                        MassFightReport massfightreport5 = (MassFightReport)massfightperiod5.reports.get(i3);
                        GroupElement groupelement = (GroupElement)window5.getChild(i3 * 2);
                        GroupElement groupelement4 = (GroupElement)window5.getChild(i3 * 2 + 1);
                        if(massfightperiod5.done)
                        {
                            groupelement.hasStates = massfightreport5.won;
                            groupelement4.hasStates = MathUtil.invert(massfightreport5.won);
                        }
                        groupelement.imageRef = massfightreport5.attackerName;
                        groupelement4.imageRef = massfightreport5.defenderName;
                    }

                }
                // The title template comes from the most advanced group present, tried in the
                // order 1, 4, 8, 16. With no group, element 13 is hidden; otherwise placeholder0
                // takes periodNo.
                layer.resourceId = word1;
                Text text21 = Text.valueOf(1);
                Text text = null;
                if(game.massFight.finalsGroups.contains(text21))
                {
                    text = MassFightUtil.getShopItem(424857);
                } else
                {
                    Text text24 = Text.valueOf(4);
                    if(game.massFight.finalsGroups.contains(text24))
                    {
                        text = MassFightUtil.getShopItem(424852);
                    } else
                    {
                        Text text26 = Text.valueOf(8);
                        if(game.massFight.finalsGroups.contains(text26))
                        {
                            text = MassFightUtil.getShopItem(424871);
                        } else
                        {
                            Text text28 = Text.valueOf(16);
                            if(game.massFight.finalsGroups.contains(text28))
                                text = MassFightUtil.getShopItem(424862);
                        }
                    }
                }
                AnimatedLayer animatedlayer = (AnimatedLayer)layer.findById(13);
                animatedlayer.visible = true;
                Text text29 = Text.valueOf(game.massFight.periodNo);
                if(text != null)
                {
                    animatedlayer.visible = true;
                    animatedlayer.name = text.replace(game.placeholder0, text29);
                } else
                {
                    animatedlayer.visible = false;
                }
                break;
            }
        }
        // Per-call work of the current mode, run after any switch above.
        switch(mode)
        {
        case 0: // '\0'
            // Mode 0 sends one join request on the 31st runTasks after entering it, since
            // frameCount is checked before the increment at the end. The handler is bound to this
            // scene, and its response 10300 sets index to 1.
            if(frameCount == 30)
            {
                UserInfoHandler userinfohandler = new UserInfoHandler();
                userinfohandler.scene = this;
                FightRequests fightrequests = game.session.gearModule;
                FightRequests.requestJoin(userinfohandler, true);
            }
            break;

        case 1: // '\001'
            MassFight massfight = game.massFight;
            // Only an exact match with a round's end time sends the scene back to mode 0, where
            // the join request is repeated after the wait. The break also skips element handling
            // on that call.
            int j = GameState.getInstance().clock.now();
            if(j == massfight.end16 || j == massfight.end8 || j == massfight.end4 || j == massfight.end1)
            {
                index = 0;
                break;
            }
            // renderFrame reports an element id; ids not listed below do nothing.
            int elementId = layer.renderFrame();
            switch(elementId)
            {
            // Champion avatar or name: the tip describes the winner of report 0 of the final, the
            // attacker when won is true. No popup opens when that winner's userId is the local
            // player's.
            case 16: // '\020'
            case 34: // '"'
                PlayerInfo playerinfo1 = new PlayerInfo();
                Text text7 = new Text();
                Text text22 = Text.valueOf(1);
                if(game.massFight.finalsGroups.contains(text22))
                {
                    MassFightPeriod massfightperiod6 = (MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text22);
                    MassFightReport massfightreport6 = (MassFightReport)massfightperiod6.reports.get(0);
                    if(massfightreport6.won)
                    {
                        playerinfo1.userId = massfightreport6.attackerUserId;
                        playerinfo1.userName = massfightreport6.attackerName;
                        playerinfo1.serverId = Text.valueOf(massfightreport6.attackerServerId);
                        playerinfo1.avatar = massfightreport6.attackerAvatar;
                    } else
                    {
                        playerinfo1.userId = massfightreport6.defenderUserId;
                        playerinfo1.userName = massfightreport6.defenderName;
                        playerinfo1.serverId = Text.valueOf(massfightreport6.defenderServerId);
                        playerinfo1.avatar = massfightreport6.defenderAvatar;
                    }
                }
                if(playerinfo1.userId != game.player.userId)
                {
                    Rect elementRect = layer.computeRect(elementId);
                    TipPopup tippopup = new TipPopup();
                    // The popup is placed against the element's rectangle with anchor 8, and no
                    // callback is kept.
                    tippopup.showAt(playerinfo1, elementRect.x, elementRect.y, elementRect.width, elementRect.height, 8);
                    tippopup.callback = null;
                }
                break;

            case 35: // '#'
            case 36: // '$'
            case 37: // '%'
            case 38: // '&'
            case 39: // '\''
            case 40: // '('
            case 41: // ')'
            case 42: // '*'
            case 43: // '+'
            case 44: // ','
            case 45: // '-'
            case 46: // '.'
            case 47: // '/'
            case 48: // '0'
            case 49: // '1'
            case 50: // '2'
                // Slots 35 to 50 follow findSlotIndex numbering. For example, id 44 gives slot 9,
                // then report 4 and side 1, so the defender of round-of-16 report 4 is shown.
                int slot = elementId - 35;
                int reportIndex = slot / 2;
                int side = slot % 2;
                PlayerInfo playerinfo2 = new PlayerInfo();
                Text text13 = new Text();
                Text text30 = Text.valueOf(16);
                if(game.massFight.finalsGroups.contains(text30))
                {
                    MassFightPeriod massfightperiod7 = (MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text30);
                    MassFightReport massfightreport7 = (MassFightReport)massfightperiod7.reports.get(reportIndex);
                    if(side == 0)
                    {
                        playerinfo2.userId = massfightreport7.attackerUserId;
                        playerinfo2.userName = massfightreport7.attackerName;
                        playerinfo2.serverId = Text.valueOf(massfightreport7.attackerServerId);
                        playerinfo2.avatar = massfightreport7.attackerAvatar;
                    } else
                    {
                        playerinfo2.userId = massfightreport7.defenderUserId;
                        playerinfo2.userName = massfightreport7.defenderName;
                        playerinfo2.serverId = Text.valueOf(massfightreport7.defenderServerId);
                        playerinfo2.avatar = massfightreport7.defenderAvatar;
                    }
                }
                // Elements 43 and up form the right half of the bracket and use anchor 4; the
                // others use 8.
                int anchor = elementId >= 43 ? 4 : popupAnchor;
                Rect elementRect = layer.computeRect(elementId);
                TipPopup tippopup3 = new TipPopup();
                tippopup3.showAt(playerinfo2, elementRect.x, elementRect.y, elementRect.width, elementRect.height, anchor);
                tippopup3.callback = null;
                break;

            // Review buttons: ids 18 to 25 open round-of-16 report id minus 18 (21 gives report
            // 3), 26 to 29 the key-8 reports 0 to 3, 30 and 31 the key-4 reports 0 and 1, and 32
            // the final. Each one sends requestReview with the report's fightRoundId, and response
            // 10302 builds the result scene.
            case 21: // '\025'
                Text text27 = Text.valueOf(16);
                if(game.massFight.finalsGroups.contains(text27))
                {
                    MassFightReport massfightreport9 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text27)).reports.get(3);
                    UserInfoHandler userinfohandler5 = new UserInfoHandler();
                    FightRequests fightrequests1 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler5, massfightreport9.fightRoundId);
                }
                break;

            case 20: // '\024'
                Text text25 = Text.valueOf(16);
                if(game.massFight.finalsGroups.contains(text25))
                {
                    MassFightReport massfightreport8 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text25)).reports.get(2);
                    UserInfoHandler userinfohandler4 = new UserInfoHandler();
                    FightRequests fightrequests = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler4, massfightreport8.fightRoundId);
                }
                break;

            case 19: // '\023'
                Text text23 = Text.valueOf(16);
                if(game.massFight.finalsGroups.contains(text23))
                {
                    MassFightReport massfightreport11 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text23)).reports.get(1);
                    UserInfoHandler userinfohandler3 = new UserInfoHandler();
                    FightRequests fightrequests2 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler3, massfightreport11.fightRoundId);
                }
                break;

            case 18: // '\022'
                Text text19 = Text.valueOf(16);
                if(game.massFight.finalsGroups.contains(text19))
                {
                    MassFightReport massfightreport12 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text19)).reports.get(0);
                    UserInfoHandler userinfohandler2 = new UserInfoHandler();
                    FightRequests fightrequests3 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler2, massfightreport12.fightRoundId);
                }
                break;

            case 22: // '\026'
                Text text11 = Text.valueOf(16);
                if(game.massFight.finalsGroups.contains(text11))
                {
                    MassFightReport massfightreport13 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text11)).reports.get(4);
                    UserInfoHandler userinfohandler1 = new UserInfoHandler();
                    FightRequests fightrequests4 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler1, massfightreport13.fightRoundId);
                }
                break;

            case 23: // '\027'
                Text text9 = Text.valueOf(16);
                if(game.massFight.finalsGroups.contains(text9))
                {
                    MassFightReport massfightreport14 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text9)).reports.get(5);
                    UserInfoHandler userinfohandler = new UserInfoHandler();
                    FightRequests fightrequests5 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler, massfightreport14.fightRoundId);
                }
                break;

            case 24: // '\030'
                Text text31 = Text.valueOf(16);
                if(game.massFight.finalsGroups.contains(text31))
                {
                    MassFightReport massfightreport16 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text31)).reports.get(6);
                    UserInfoHandler userinfohandler13 = new UserInfoHandler();
                    FightRequests fightrequests13 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler13, massfightreport16.fightRoundId);
                }
                break;

            case 25: // '\031'
                Text text32 = Text.valueOf(16);
                if(game.massFight.finalsGroups.contains(text32))
                {
                    MassFightReport massfightreport17 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text32)).reports.get(7);
                    UserInfoHandler userinfohandler14 = new UserInfoHandler();
                    FightRequests fightrequests14 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler14, massfightreport17.fightRoundId);
                }
                break;

            case 26: // '\032'
                Text text5 = Text.valueOf(8);
                if(game.massFight.finalsGroups.contains(text5))
                {
                    MassFightReport massfightreport1 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text5)).reports.get(0);
                    UserInfoHandler userinfohandler11 = new UserInfoHandler();
                    FightRequests fightrequests11 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler11, massfightreport1.fightRoundId);
                }
                break;

            case 27: // '\033'
                Text text3 = Text.valueOf(8);
                if(game.massFight.finalsGroups.contains(text3))
                {
                    MassFightReport massfightreport = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text3)).reports.get(1);
                    UserInfoHandler userinfohandler10 = new UserInfoHandler();
                    FightRequests fightrequests10 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler10, massfightreport.fightRoundId);
                }
                break;

            case 28: // '\034'
                Text text1 = Text.valueOf(8);
                if(game.massFight.finalsGroups.contains(text1))
                {
                    MassFightReport massfightreport2 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text1)).reports.get(2);
                    UserInfoHandler userinfohandler9 = new UserInfoHandler();
                    FightRequests fightrequests9 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler9, massfightreport2.fightRoundId);
                }
                break;

            case 29: // '\035'
                Text text2 = Text.valueOf(8);
                if(game.massFight.finalsGroups.contains(text2))
                {
                    MassFightReport massfightreport4 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text2)).reports.get(3);
                    UserInfoHandler userinfohandler8 = new UserInfoHandler();
                    FightRequests fightrequests8 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler8, massfightreport4.fightRoundId);
                }
                break;

            case 30: // '\036'
                Text text4 = Text.valueOf(4);
                if(game.massFight.finalsGroups.contains(text4))
                {
                    MassFightReport massfightreport15 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text4)).reports.get(0);
                    UserInfoHandler userinfohandler7 = new UserInfoHandler();
                    FightRequests fightrequests12 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler7, massfightreport15.fightRoundId);
                }
                break;

            case 31: // '\037'
                Text text6 = Text.valueOf(4);
                if(game.massFight.finalsGroups.contains(text6))
                {
                    MassFightReport massfightreport3 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text6)).reports.get(1);
                    UserInfoHandler userinfohandler6 = new UserInfoHandler();
                    FightRequests fightrequests6 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler6, massfightreport3.fightRoundId);
                }
                break;

            case 32: // ' '
                Text text33 = Text.valueOf(1);
                if(game.massFight.finalsGroups.contains(text33))
                {
                    MassFightReport massfightreport18 = (MassFightReport)((MassFightPeriod)game.massFight.finalsGroups.getViewByKey(text33)).reports.get(0);
                    UserInfoHandler userinfohandler15 = new UserInfoHandler();
                    FightRequests fightrequests15 = game.session.gearModule;
                    FightRequests.requestReview(userinfohandler15, massfightreport18.fightRoundId);
                }
                break;
            }
            break;
        }
        // Counted on every call in every mode, after the mode work, so mode 0's wait is measured
        // in runTasks calls.
        frameCount++;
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
    public final Actor renderFrame()
    {
        return null;
    }

    @Override
    public final boolean canGoBack()
    {
        return false;
    }

    @Override
    public final boolean canGoForward()
    {
        return true;
    }

    @Override
    public final boolean canSkip()
    {
        return true;
    }

    @Override
    public final void createCopy()
    {
        // Opens a dialog titled with name 22006 whose body is the mass fight's description.
        Text text = NameResolver.nameOf(22006);
        Text text1 = game.massFight.description;
        GameDialog gamedialog = new GameDialog();
        gamedialog.showWithListener(text, text1, 6, null);
    }

    @Override
    public final int isEnabled()
    {
        return -1;
    }

    @Override
    public final boolean isLocked()
    {
        return false;
    }



    /**
     * Created in the constructor; screen 163 is loaded into it on the first runTasks, and update
     * clears it.
     */
    public UiCache state;
    /**
     * Root view of screen 163, null until the first runTasks.
     */
    public LayoutNode layer;
    /**
     * Element 33 of the layout; hidden until its pak's stage loads, after which draw shows and
     * scales it once.
     */
    public NestedEffectLayer progressBar;
    /**
     * Element 12; while it is set, draw rewrites its text with the countdown on every frame.
     */
    public TiledImageLayer countdownLabel;
    public Listener exitCallback;
    /**
     * Set by the first runTasks so the screen is built only once.
     */
    public boolean initialized;
    /**
     * runTasks calls since the last mode switch.
     */
    public int frameCount;
}
