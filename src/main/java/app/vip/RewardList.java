/*
 * Holds reward strings of the form "type:value" and classifies them by type. resourceIndex maps a
 * type name to a fixed index by a lowercase substring test against eleven tokens in a fixed order,
 * returning -1 when none matches. petRewards splits each entry on ':' and collects the value part
 * of entries whose type maps to the pet index 9.
 */
package app.vip;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class RewardList extends Actor {

    public ObjectList items = null;

    public RewardList() {
        items = new ObjectList();
    }

    /**
     * Matching is by containment and the first hit wins, so order matters: "Gold" lowercases to
     * "gold" and returns 1, and a name containing both "gem" and "pet" returns 8, not 9.
     */
    public static int resourceIndex(Text rewardType) {
        Text lowercase = rewardType.toLowerCase();
        Text token = new Text("diamond");
        if (lowercase.contains(token)) {
            return 0;
        }
        // The same token object is reused, with only its value replaced before each test.
        token.value = "gold";
        if (lowercase.contains(token)) {
            return 1;
        }
        token.value = "reputation";
        if (lowercase.contains(token)) {
            return 2;
        }
        token.value = "food";
        if (lowercase.contains(token)) {
            return 3;
        }
        token.value = "yueli";
        if (lowercase.contains(token)) {
            return 4;
        }
        token.value = "mana";
        if (lowercase.contains(token)) {
            return 5;
        }
        token.value = "soul";
        if (lowercase.contains(token)) {
            return 6;
        }
        token.value = "monball";
        if (lowercase.contains(token)) {
            return 7;
        }
        token.value = "gem";
        if (lowercase.contains(token)) {
            return 8;
        }
        token.value = "pet";
        if (lowercase.contains(token)) {
            return 9;
        }
        token.value = "vipexp";
        if (lowercase.contains(token)) {
            return 10;
        }
        return -1;
    }

    public final ObjectList petRewards() {
        ObjectList out = new ObjectList();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            // Every entry must contain ':' with text after it whenever its type is a pet, since
            // the value is read from the second token.
            Text text = (Text) items.get(i);
            ObjectList tokens = text.split(':');
            Text tag = (Text) tokens.get(0);
            int resource = resourceIndex(tag);
            // Only index 9 is kept; all other types, including unknown ones at -1, are skipped.
            switch (resource) {
                case 9:
                    out.add((Text) tokens.get(1));
                    break;
            }
        }
        return out;
    }

}
