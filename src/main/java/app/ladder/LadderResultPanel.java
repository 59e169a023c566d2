/*
 * Holds one ladder battle result and turns it into a LadderBattlePanel. parseResult must run
 * first. It reads both players' level, name and avatar, the win flag, money and reputation, and
 * the score into myRank, then sets hasResult. onTransition builds the result layout, picks the
 * variant from the win flag and shows up to three of elements 100 to 102. It then writes a
 * one-line reward summary and fades the panel in over the full view.
 */
package app.ladder;

import app.config.GameState;
import app.config.NameResolver;
import app.anim.FadeAction;
import app.battle2.MatchInfo;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutElement;
import app.ladder.data.ItemList;
import app.ladder.data.LadderItem;
import app.ladder.data.LadderTexts;
import app.arena.rank.GridPosition;
import app.mathutil.MathUtil;
import app.mathutil.Text;
import app.match.screen.SimpleScreen;
import app.pet.team.PropKeys;
import app.res.loader.ResourceLoader;
import app.ui.Listener;
import app.ui.Widget;

// 对战结束的UI。
public final class LadderResultPanel extends SimpleScreen {

    // ====== 对象引用 ======

    public GridPosition rewardPool;

    // ====== 成员变量 ======

    public boolean hasResult;

    public int myRank;

    public LadderResultPanel() {
        kind = 0;
    }

    @Override
    public final void onTransition(Listener mainUi, Listener myUi) {
        LadderBattlePanel panel = new LadderBattlePanel();
        int i = myRank;
        // mainUi and myUi become the listeners the battle panel notifies on frame results 9 and
        // 14.
        panel.tertiaryUi = mainUi;
        panel.secondaryUi = myUi;
        panel.resultPanel = this;
        panel.background.loadScreen(54, -1);
        panel.view = panel.background.createView(54);
        if (info.isOwn) {
            panel.view.resourceId = 8;

            // Win variant 8 shows element 100 + j for each j below myRank. myRank 2 shows 100 and
            // 101 and hides 102; 0 or less hides all three, and 3 or more shows all.
            for (int j = 0; j < 3; j++) {
                LayoutElement e = panel.view.findById(j + 100);
                if (j < i) {
                    e.visible = true;
                } else {
                    e.visible = false;
                }
            }
        } else {
            panel.view.resourceId = 9;
        }
        // The layout spans the panel's full size; the fade and interaction below use the view's
        // width2 and height2.
        panel.view.setBounds(0, 0, panel.screenX, panel.screenY);
        AnimatedLayer layer = (AnimatedLayer) panel.view.findById(4);
        Text text = new Text("");
        Text text1;
        if (hasResult) {
            ItemList itemList = panel.host.ladder.rewardLists;
            Text text2 = new Text();
            // Only the orange reward list is summarised. Each non-zero item becomes a name, a sign
            // and the absolute amount.
            for (int j = itemList.orange.size(), k = 0; k < j; k++) {
                LadderItem item = (LadderItem) itemList.orange.get(k);
                int amount = item.amount;
                if (amount == 0) continue;
                Text sign = new Text();
                // Zero amounts were skipped above, so + marks a gain and - a loss; the amount
                // itself is written without a sign.
                if (item.amount >= 0)
                    sign.value = "+";
                else
                if (item.amount < 0)
                    sign.value = "-";
                Text prefix;
                int absAmount = MathUtil.abs(amount);
                Text entry = new Text();
                Text key = new Text("gold");
                // Keys are checked in a fixed order. A name matching none of them leaves entry
                // empty, and the item is skipped.
                if (item.itemName.matches(key))
                    entry = entry.append(new Text().append(NameResolver.nameOf(22044)).append(sign).append(absAmount));
                else
                {
                    key = new Text("mana");
                    if (item.itemName.matches(key))
                        entry = entry.append(new Text().append(NameResolver.nameOf(22046)).append(sign).append(absAmount));
                    else
                    {
                        key = new Text("reputation");
                        if (item.itemName.matches(key))
                            entry = entry.append(new Text().append(NameResolver.nameOf(22058)).append(sign).append(absAmount));
                        else
                        {
                            // "pet" and "gem" entries match but add no text, so they are
                            // left out of the line along with their separator.
                            key = new Text("pet");
                            if (item.itemName.matches(key));
                            else
                            {
                                key = new Text("diamond");
                                if (item.itemName.matches(key))
                                    entry = entry.append(new Text().append(NameResolver.nameOf(22063)).append(sign).append(absAmount));
                                else
                                {
                                    key = new Text("food");
                                    if (item.itemName.matches(key))
                                        entry = entry.append(new Text().append(NameResolver.nameOf(22110)).append(sign).append(absAmount));
                                    else
                                    {
                                        key = new Text("yueli");
                                        if (item.itemName.matches(key))
                                            entry = entry.append(new Text().append(NameResolver.nameOf(22100)).append(sign).append(absAmount));
                                        else
                                        {
                                            key = new Text("soul");
                                            if (item.itemName.matches(key))
                                                entry = entry.append(new Text().append(NameResolver.nameOf(22009)).append(sign).append(absAmount));
                                            else
                                            {
                                                key = new Text("monball");
                                                if (item.itemName.matches(key))
                                                    entry = entry.append(new Text().append(NameResolver.nameOf(22018)).append(sign).append(absAmount));
                                                else
                                                {
                                                    key = new Text("gem");
                                                    if (item.itemName.matches(key));
                                                    else
                                                    {
                                                        key = new Text("cup");
                                                        if (item.itemName.matches(key))
                                                            entry = entry.append(new Text().append(LadderTexts.getText(241543)).append(sign).append(absAmount));
                                                        else
                                                        {
                                                            key = new Text("orange");
                                                            if (item.itemName.matches(key))
                                                                entry = entry.append(new Text().append(LadderTexts.getText(241544)).append(sign).append(absAmount));
                                                            else
                                                            {
                                                                key = new Text("exstone");
                                                                if (item.itemName.matches(key))
                                                                    entry = entry.append(new Text().append(NameResolver.nameOf(22076)).append(sign).append(absAmount));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The separator goes before every entry after the first one actually written, so
                // the line never starts with spaces.
                if (GameState.isNullOrEmpty(entry)) continue;
                // For example, gold 120, mana 0 and cup -5 give name 22044 with +120, two spaces,
                // then text 241543 with -5; mana is dropped.
                if (GameState.isNullOrEmpty(text2))
                    prefix = text2;
                else
                    prefix = text2.append("  ");
                text2 = prefix.append(entry);
            }

            // text is empty, so the label shows only the summary, which is itself empty when every
            // item was zero or unmatched.
            text1 = text.append(text2);
        } else
        if (info.isOwn)
        {
            // Without a parsed result the label falls back to one of two loaded texts, chosen by
            // the win flag.
            text1 = ResourceLoader.loadSprite(150362);
        } else
        {
            text1 = ResourceLoader.loadSprite(150363);
        }
        
        layer.name = text1;
        FadeAction fade = new FadeAction();
        // Fades in from 0 to 255, the reverse of the fade-out in showBattle, while the interaction
        // covers the whole view from 0, 0.
        FadeAction.start(fade, panel, false, 6, 0, 255);
        Widget.beginInteraction(panel, fade, 0, 0, panel.view.width2, panel.view.height2);
    }

    public final void parseResult(JsonObject data) {
        GameState.getInstance();
        Text s = new Text();
        s.value = "Init";
        JsonObject o = data.getObject(s);
        s.value = "A";
        // Init, A, B and result are read with no presence check, so data must contain them; money,
        // reputation and score are read only when present. A is this player and fills name, level
        // and avatar; B is the opponent and fills caption, count and subtitle.
        JsonObject oSelf = o.getObject(s);
        s.value = "B";
        JsonObject oOther = o.getObject(s);
        s.value = "uId";
        oSelf.getInt(s);

        // 等级
        s.value = "uLv";
        int selfLevel = oSelf.getInt(s);
        int otherLevel = oOther.getInt(s);

        // 名称
        s.value = "uName";
        Text name = oSelf.getText(s);
        Text caption = oOther.getText(s);

        // 图标
        s.value = "uAvatar";
        Text avatar = oSelf.getText(s);
        // A missing or empty avatar falls back to the text noavatar, for either side.
        if (GameState.isNullOrEmpty(avatar)) {
            avatar = new Text("noavatar");
        }
        Text subtitle = oOther.getText(s);
        if (GameState.isNullOrEmpty(subtitle)) {
            subtitle = new Text("noavatar");
        }

        // 胜负
        Text res = PropKeys.result();
        JsonObject result = data.getObject(res);
        Text win = PropKeys.win();
        // The win flag is stored in info.isOwn, which onTransition uses to choose variant 8 or 9.
        boolean isOwn = result.getBoolean(win);

        rewardPool = new GridPosition();
        Text key = new Text();
        key.value = "money";
        if (result.has(key)) {
            rewardPool.x = result.getInt(key);
        }
        key.value = "reputation";
        if (result.has(key)) {
            rewardPool.y = result.getInt(key);
        }

        key.value = "score";
        if (data.has(key)) {
            myRank = data.getInt(key);
        }

        this.name = name;
        this.level = selfLevel;
        this.caption = caption;
        this.count = otherLevel;

        MatchInfo info = new MatchInfo();
        this.info = info;
        info.data = data;
        info.isOwn = isOwn;
        this.avatar = avatar;
        this.subtitle = subtitle;
        // hasResult makes onTransition write the reward summary instead of the fallback texts.
        hasResult = true;
    }
}
