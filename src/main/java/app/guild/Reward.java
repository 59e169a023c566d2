/*
 * Parses a reward string of the form type:value, with optional comma-separated extras, into public
 * fields, then compares rewards and builds their display text. parse must run first, since every
 * other method reads the type and the pet or gem text it fills. The type picks the branch in both
 * parse and describe: pet and gem rewards carry an id text, and all other types carry a numeric
 * amount.
 */
package app.guild;

import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import game.gem.GemText;

public final class Reward extends Actor {

    /**
     * Text before the first ':'; either a keyword such as gold or pet, or a numeric id that
     * describe looks up in the name table.
     */
    public Text type;
    /** amount after the ':' separator */
    public int amount;
    /** trailing numeric value after a ',' */
    public int extra;
    public Text petText;
    public int petLevel;
    public Text gemText;
    public boolean extraFlag;

    /**
     * Null or empty text leaves every field untouched. For example "pet:12,3,7" gives petText
     * "12", petLevel 3 and extra 7; "gem:55,2" gives gemText "55", extra 2 and amount 1;
     * "gold:100,5" gives amount 100 and extra 5. A numeric part that is not an integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    public final void parse(Text text) {
        if (GameState.isNullOrEmpty(text)) return;
        int colon = text.indexOf(':');
        type = text.substring(0, colon);
        Text petKey = new Text("pet");
        if (petKey.matches(type)) {
            colon++;
            int comma = text.indexOf(',');
            if (comma >= 0) {
                petText = text.substring(colon, comma);
                // The split covers the whole string, so item 0 is still "pet:id" and the level and
                // extra are items 1 and 2; a pet string with a comma must carry both values after
                // the id.
                ObjectList parts = text.split(',');
                petLevel = Integer.parseInt(((Text) parts.get(1)).value);
                extra = Integer.parseInt(((Text) parts.get(2)).value);
            } else {
                // Without a comma only the pet id is stored; petLevel and extra keep whatever
                // values they held before.
                petText = text.substringFrom(colon);
            }
        } else {
            petKey.value = "gem";
            if (petKey.matches(type)) {
                colon++;
                int comma = text.indexOf(',');
                if (comma >= 0) {
                    gemText = text.substring(colon, comma);
                    extra = Integer.parseInt(text.substringFrom(comma + 1).value);
                    // Only the comma form sets amount to 1; the plain gem form leaves amount
                    // unchanged.
                    amount = 1;
                } else {
                    gemText = text.substringFrom(colon);
                }
            } else {
                colon++;
                int comma = text.indexOf(',');
                if (comma >= 0) {
                    amount = Integer.parseInt(text.substring(colon, comma).value);
                    extra = Integer.parseInt(text.substringFrom(comma + 1).value);
                } else {
                    amount = Integer.parseInt(text.substringFrom(colon).value);
                }
            }
        }
    }

    public final boolean hasGem() {
        return gemText != null;
    }

    /**
     * Types must match first; then pets compare by pet id, gems by gem id and every other type by
     * amount, so extra and petLevel never affect the result.
     */
    public final boolean sameAs(Reward other) {
        return type.matches(other.type)
            && (hasPet()
                ? petText.matches(other.petText)
                : (hasGem() ? gemText.matches(other.gemText) : amount == other.amount));
    }

    public final boolean hasPet() {
        return petText != null;
    }

    public final boolean isNumericType() {
        return Text.isDigit(type.charAt(0));
    }

    /**
     * Numeric types are checked before any keyword; keywords are matched against the lower-cased
     * type, and a type that matches none yields an empty Text.
     */
    public final Text describe() {
        GameState gs = GameState.getInstance();
        Text out = new Text();
        Text typeLower = type.toLowerCase();
        if (isNumericType()) {
            int id = Integer.parseInt(type.value);
            // For example, type "1234" with amount 5 gives the table name for 1234 followed by
            // "+5".
            return gs.nameTable.nameOf(id).append("+").append(Text.valueOf(amount));
        }
        if (typeLower.matches(new Text("gold"))) {
            // Gold is the only keyword whose line ends with a second resolved name after the
            // amount.
            return out.append(
                new Text()
                    .append(NameResolver.nameOf(22044))
                    .append("+")
                    .append(Text.valueOf(amount))
                    .append(NameResolver.nameOf(22092))
            );
        }
        if (typeLower.matches(new Text("mana"))) {
            return out.append(
                new Text()
                    .append(NameResolver.nameOf(22046))
                    .append("+")
                    .append(Text.valueOf(amount))
            );
        }
        if (typeLower.matches(new Text("reputation"))) {
            return out.append(
                new Text()
                    .append(NameResolver.nameOf(22058))
                    .append("+")
                    .append(Text.valueOf(amount))
            );
        }
        // A label, a space, then a template whose two placeholders take the pet's name from the
        // table and its level.
        if (typeLower.matches(new Text("pet"))) {
            Text base =
                new Text()
                    .append(NameResolver.nameOf(22015))
                    .append(" ")
                    .append(
                        NameResolver
                            .nameOf(22139)
                            .replace(
                                gs.placeholder0,
                                gs
                                    .nameTable.nameOf(Integer.parseInt(petText.value))
                            )
                            .replace(gs.placeholder1, Text.valueOf(petLevel))
                    );
            return out.append(base);
        }
        if (typeLower.matches(new Text("diamond"))) {
            return out.append(
                new Text()
                    .append(NameResolver.nameOf(22063))
                    .append("+")
                    .append(Text.valueOf(amount))
            );
        }
        if (typeLower.matches(new Text("food"))) {
            return out.append(
                new Text()
                    .append(NameResolver.nameOf(22110))
                    .append("+")
                    .append(Text.valueOf(amount))
            );
        }
        if (typeLower.matches(new Text("yueli"))) {
            return out.append(
                new Text()
                    .append(NameResolver.nameOf(22100))
                    .append("+")
                    .append(Text.valueOf(amount))
            );
        }
        if (typeLower.matches(new Text("soul"))) {
            return out.append(
                new Text()
                    .append(NameResolver.nameOf(22009))
                    .append("+")
                    .append(Text.valueOf(amount))
            );
        }
        if (typeLower.matches(new Text("monball"))) {
            return out.append(
                new Text()
                    .append(NameResolver.nameOf(22018))
                    .append("+")
                    .append(Text.valueOf(amount))
            );
        }
        // Gem lines show a prefix and the gem's name, with no amount.
        if (typeLower.matches(new Text("gem"))) {
            Text prefix =
                new Text()
                    .append(GemText.gemText(196413))
                    .append(" ");
            return out.append(
                prefix.append(gs.nameTable.nameOf(Integer.parseInt(gemText.value)))
            );
        }
        return out;
    }
}
