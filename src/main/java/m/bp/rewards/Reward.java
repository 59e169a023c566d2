/*
 * Holds one reward as parsed in VillageRewards: its id, an end time, a dateline, a description and
 * a list of "type:payload" entries. It also maps an entry's type key to the numeric code that
 * CollectTask and ItemAction switch on.
 */
package m.bp.rewards;

import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class Reward extends engine.Actor{
public Text id;
public int status;
public int dateline;
public ObjectList rewardList;
public Text description;
/**
 * True when the id contains "e"; such rewards show a countdown and are claimed with code 8602.
 */
public boolean isValid() {
	Text e = new Text("e");
    return id.contains(e);
	}
// Maps a reward type key to its index, or -1 for an unknown key.
public static int getRewardType(Text t) {
    // The key is lowercased first, so "GEM" gives 8. A single Text is reused for the comparisons
    // by changing its value before each one.
    Text text = t.toLowerCase();Text text2 = new Text("diamond");
    if (text.matches(text2))
        return 0;
    text2.value = "gold";
    if (text.matches(text2))
        return 1;
    text2.value = "reputation";
    if (text.matches(text2))
        return 2;
    text2.value = "food";
    if (text.matches(text2))
        return 3;
    text2.value = "yueli";
    if (text.matches(text2))
        return 4;
    text2.value = "mana";
    if (text.matches(text2))
        return 5;
    text2.value = "soul";
    if (text.matches(text2))
        return 6;
    text2.value = "monball";
    if (text.matches(text2))
        return 7;
    text2.value = "gem";
    if (text.matches(text2))
        return 8;
    text2.value = "pet";
    if (text.matches(text2))
        return 9;
    text2.value = "vipexp";
    if (text.matches(text2))
        return 10;
    text2.value = "build";
    if (text.matches(text2))
        return 11;
    text2.value = "stuff";
    if (text.matches(text2))
        return 12;
    text2.value = "arti";
    if (text.matches(text2))
        return 13;
    text2.value = "orange";
    if (text.matches(text2))
        return 14;
    return -1;
	}
public Reward() {
	super();
	// A fresh reward starts with no entries and an empty description.
	rewardList = new ObjectList();
	description = new Text("");
	}}
