/*
 * Represents one invite reward tier: the number of successful invites it needs, and a map from
 * reward kind to its value as text. It reads the shared invite state through the game singleton,
 * so getIndex and isReached are meaningful only for tiers held in the inviteInfo.rewards list that
 * InviteInfo.readFrom fills. getDescription turns the map into a single readable line, looking up
 * a localized name for each known kind.
 */
package m.bt.invite;

import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import game.gem.GemText;

public final class InviteReward extends Actor {
    public int count;
    /**
     * Keyed by the base names InviteInfo.readFrom stores; the values stay raw text and are parsed
     * only where a number is needed.
     */
    public RenderContext rewardMap = null;

    public InviteReward() {
        this.rewardMap = new RenderContext();
    }

    /**
     * Position in the shared sorted list, so index 0 is the tier with the highest count; a tier
     * not in that list gets whatever indexOf returns for a miss.
     */
    public final int getIndex() {
        return GameState.getInstance().inviteInfo.rewards.indexOf(this);
    }

    /**
     * With succNum 3, a tier needing 3 is reached and a tier needing 5 is not.
     */
    public final boolean isReached() {
        GameState game = GameState.getInstance();
        return game.inviteInfo.succNum >= this.count;
    }

    /**
     * Entries are joined with a full-width comma, added for every entry after the first before its
     * kind is checked; a key that matches no kind adds no text.
     */
    public final Text getDescription() {
        GameState game = GameState.getInstance();
        Text descr = new Text();
        ObjectList keyList = this.rewardMap.keys();
        int len = keyList.size();

        for (int i = 0; i < len; ++i) {
            if (i > 0) {
                descr = descr.append("\uff0c");
            }

            Text key = (Text) keyList.get(i);
            if (key.matches(new Text("gold"))) {
                // Gold reads as name, "+", the amount, then the text for id 22092; for example, an
                // amount of 500 sits between the two names.
                descr = descr.append(new Text().append(NameResolver.nameOf(22044)).append("+").append((Text) this.rewardMap.get(key)).append(NameResolver.nameOf(22092)));
            } else if (key.matches(new Text("mana"))) {
                descr = descr.append(new Text().append(NameResolver.nameOf(22046)).append("+").append((Text) this.rewardMap.get(key)));
            } else if (key.matches(new Text("reputation"))) {
                descr = descr.append(new Text().append(NameResolver.nameOf(22058)).append("+").append((Text) this.rewardMap.get(key)));
            } else if (key.matches(new Text("pet"))) {
                Text prefix = new Text().append(NameResolver.nameOf(22015)).append(" ");
                Text value = (Text) this.rewardMap.get(key);
                // The template is filled twice, first placeholder0 with the pet's name, then
                // placeholder1 with the level.
                Text template = NameResolver.nameOf(22139);
                // value holds "petId,level"
                ObjectList parts = value.split(',');
                // For a value such as "12,5", pet id 12 is looked up in the name table; a
                // non-numeric part throws NumberFormatException, and a value without a comma fails
                // at parts.get(1).
                int petId = Integer.parseInt(((Text) parts.get(0)).value);
                Text petName = game.nameTable.nameOf(petId);
                Text withName = template.replace(game.placeholder0, petName);
                // The level is parsed and then reformatted, so "05" is shown as "5".
                Text level = Text.valueOf(Integer.parseInt(((Text) parts.get(1)).value));
                descr = descr.append(prefix.append(withName.replace(game.placeholder1, level)));
            } else if (key.matches(new Text("diamond"))) {
                descr = descr.append(new Text().append(NameResolver.nameOf(22063)).append("+").append((Text) this.rewardMap.get(key)));
            } else if (key.matches(new Text("food"))) {
                descr = descr.append(new Text().append(NameResolver.nameOf(22110)).append("+").append((Text) this.rewardMap.get(key)));
            } else if (key.matches(new Text("yueli"))) {
                descr = descr.append(new Text().append(NameResolver.nameOf(22100)).append("+").append((Text) this.rewardMap.get(key)));
            } else if (key.matches(new Text("soul"))) {
                descr = descr.append(new Text().append(NameResolver.nameOf(22009)).append("+").append((Text) this.rewardMap.get(key)));
            } else if (key.matches(new Text("monball"))) {
                descr = descr.append(new Text().append(NameResolver.nameOf(22018)).append("+").append((Text) this.rewardMap.get(key)));
            } else if (key.matches(new Text("gem"))) {
                Text prefix = new Text().append(GemText.gemText(196413)).append(" ");
                // The gem value must be a plain integer id, which is resolved through the same
                // name table as pets.
                int gemId = Integer.parseInt(((Text) this.rewardMap.get(key)).value);
                descr = descr.append(prefix.append(game.nameTable.nameOf(gemId)));
            }
        }

        return descr;
    }
}
