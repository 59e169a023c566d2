/*
 * Parses one reward spec of the form key:value into fields and renders it as display text. parse
 * splits on the first colon, then reads one of three shapes depending on the key: a pet id with
 * level and extra, a gem id with extra, or a plain amount with an optional extra. describe later
 * picks a localized label from the same key, lowercased, and combines it with the parsed numbers.
 * hasPet and hasGem report which of the two id branches was filled.
 */
package app.dragon.data;

import game.gem.GemText;
import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class RewardEntry extends Actor {
    /**
     * Text before the first colon; a key beginning with a digit is itself a numeric name id for
     * describe.
     */
    public Text key;
    public int amount;
    public int extra;
    public Text petId;
    public boolean flag;
    public int petLevel;
    public Text gemId;

    /**
     * Null or empty input leaves every field as it was. Example: "gold:500,3" gives key "gold",
     * amount 500 and extra 3; "pet:12,5,2" gives petId "12", petLevel 5 and extra 2; "gem:7,4"
     * gives gemId "7", extra 4 and amount 1.
     */
    public final void parse(Text args) {
        if (!GameState.isNullOrEmpty(args)) {
            int idx = args.indexOf(':');
            this.key = args.substring(0, idx);
            // One Text is reused as the comparison token, and its value is switched to "gem" below
            // rather than allocating another.
            Text token = new Text("pet");
            if (token.matches(this.key)) {
                idx++;
                int comma = args.indexOf(',');
                if (comma >= 0) {
                    this.petId = args.substring(idx, comma);
                    // The split covers the whole string, so item 0 is "pet:" plus the id, and
                    // items 1 and 2 hold level and extra; a pet spec with a comma therefore needs
                    // both.
                    ObjectList items = args.split(',');
                    this.petLevel = Integer.parseInt(((Text)items.get(1)).value);
                    this.extra = Integer.parseInt(((Text)items.get(2)).value);
                } else {
                    this.petId = args.substringFrom(idx);
                }
            } else {
                token.value = "gem";
                if (token.matches(this.key)) {
                    idx++;
                    int comma = args.indexOf(',');
                    if (comma >= 0) {
                        this.gemId = args.substring(idx, comma);
                        this.extra = Integer.parseInt(args.substringFrom(comma + 1).value);
                        // A gem with an extra value counts as one item; without a comma, amount
                        // keeps its prior value.
                        this.amount = 1;
                    } else {
                        this.gemId = args.substringFrom(idx);
                    }
                } else {
                    // Any other key takes the numeric amount after the colon, with an optional
                    // extra after the comma.
                    idx++;
                    int comma = args.indexOf(',');
                    if (comma >= 0) {
                        this.amount = Integer.parseInt(args.substring(idx, comma).value);
                        this.extra = Integer.parseInt(args.substringFrom(comma + 1).value);
                    } else {
                        this.amount = Integer.parseInt(args.substringFrom(idx).value);
                    }
                }
            }
        }
    }

    public final boolean hasGem() {
        return this.gemId != null;
    }

    public final boolean hasPet() {
        return this.petId != null;
    }

    public final boolean startsWithDigit() {
        return Text.isDigit(this.key.charAt(0));
    }

    /**
     * Unmatched keys return an empty Text. The key is lowercased here, while parse compares it as
     * written.
     */
    public final Text describe() {
        GameState state = GameState.getInstance();
        Text result = new Text();

        Text normalized = this.key.toLowerCase();
        // Example: key "1050" with amount 3 gives the name-table entry for id 1050 followed by
        // "+3".
        if (this.startsWithDigit()) {
            int lookupId = Integer.parseInt(this.key.value);
            result = state.nameTable.nameOf(lookupId).append("+").append(Text.valueOf(this.amount));
        } else if (normalized.matches(new Text("gold"))) {
            result = result.append(new Text()
                    .append(NameResolver.nameOf(22044))
                    .append("+")
                    .append(Text.valueOf(this.amount))
                    .append(NameResolver.nameOf(22092)));
        } else if (normalized.matches(new Text("mana"))) {
            result = result.append(new Text()
                    .append(NameResolver.nameOf(22046))
                    .append("+")
                    .append(Text.valueOf(this.amount)));
        } else if (normalized.matches(new Text("reputation"))) {
            result = result.append(new Text()
                    .append(NameResolver.nameOf(22058))
                    .append("+")
                    .append(Text.valueOf(this.amount)));
        } else if (normalized.matches(new Text("pet"))) {
            // The pet template has placeholder0 replaced by the pet's name from the name table and
            // placeholder1 by its level.
            result = result.append(new Text()
                    .append(NameResolver.nameOf(22015))
                    .append(" ")
                    .append(NameResolver.nameOf(22139)
                            .replace(state.placeholder0,
                                    state.nameTable.nameOf(Integer.parseInt(this.petId.value)))
                            .replace(state.placeholder1,
                                    Text.valueOf(this.petLevel))));
        } else if (normalized.matches(new Text("diamond"))) {
            result = result.append(new Text()
                    .append(NameResolver.nameOf(22063))
                    .append("+")
                    .append(Text.valueOf(this.amount)));
        } else if (normalized.matches(new Text("food"))) {
            result = result.append(new Text()
                    .append(NameResolver.nameOf(22110))
                    .append("+")
                    .append(Text.valueOf(this.amount)));
        } else if (normalized.matches(new Text("yueli"))) {
            result = result.append(new Text()
                    .append(NameResolver.nameOf(22100))
                    .append("+")
                    .append(Text.valueOf(this.amount)));
        } else if (normalized.matches(new Text("soul"))) {
            result = result.append(new Text()
                    .append(NameResolver.nameOf(22009))
                    .append("+")
                    .append(Text.valueOf(this.amount)));
        } else if (normalized.matches(new Text("monball"))) {
            result = result.append(new Text()
                    .append(NameResolver.nameOf(22018))
                    .append("+")
                    .append(Text.valueOf(this.amount)));
        } else if (normalized.matches(new Text("gem"))) {
            result = result.append(new Text()
                    .append(GemText.gemText(196413))
                    .append(" ")
                    .append(state.nameTable.nameOf(Integer.parseInt(this.gemId.value))));
        }

        return result;
    }
}
