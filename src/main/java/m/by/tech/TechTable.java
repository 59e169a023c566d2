/*
 * Holds the tech catalogue and the player's tech levels, both as ViewStacks keyed by the decimal
 * text of the tech id. loadTechs fills techDefs from a JSON array and has to run before
 * loadTechLevels, which looks up each entry's techId in techDefs to link a TechLevel to its
 * TechDef. getTechBonus then scans techLevels for an effect type. techCount and levelCount form a
 * side channel: CommandHandler writes them from an upgrade response and UpgradeCallback reads
 * them.
 */
package m.by.tech;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class TechTable extends Actor
{
    /** Registry of all available techs, keyed by tech id text */
    public ViewStack techDefs = null;

    /** Current level for each tech, keyed by tech id text */
    public ViewStack techLevels = null;

    /** Tech id and new level taken from the last tech upgrade response */
    public int techCount;
    public int levelCount;

    public TechTable()
    {
        this.techDefs = new ViewStack();
        this.techLevels = new ViewStack();
    }

    /**
     * Returns level times per-level bonus of the first tech with the given
     * effect type, or 0 if no tech has that effect.
     * Effect types as parsed in loadTechs:
     *   0=hp, 1=pg, 2=pf, 3=jg, 4=jf, 5=fg, 6=ff, 7=bj, 8=rx, 9=gd, 10=pj,
     *   11=sb, 12=mz, 13=xg
     */
    public final int getTechBonus(final int effectType)
    {
        // Only techs with an entry in techLevels count, so a tech that exists only in techDefs
        // adds nothing. Example: a first matching entry at level 3 with bonusPerLevel 5 gives 15,
        // and a later entry with the same effect type is never reached.
        final int n = this.techLevels.views.size();
        int i = 0;
        while (true)
        {
            if (i >= n)
            {
                break;
            }

            final TechLevel tl = (TechLevel)this.techLevels.getView(i);
            final TechDef def = tl.tech;
            if (def.effectType == effectType)
            {
                final int level = tl.getLevel();
                return level * tl.tech.bonusPerLevel;
            }

            i++;
        }

        return 0;
    }

    public final boolean loadTechs(final JsonArray arr)
    {
        int i = 0;
        // Clearing first makes each call replace the whole catalogue rather than merge into it.
        this.techDefs.clear();
        final int n = arr.items.size();
        while (true) {
            if (i >= n) {
                // This is the only return statement, so a load that completes reports true.
                return true;
            }
            final JsonObject obj = arr.getObject(i);

            TechDef def;
            def = new TechDef();

            // JSON keys: A, B, C, techId, level, desc and effect ("<type>:<bonus>")
            def.paramA = obj.getInt(new Text("A"));
            def.paramB = obj.getInt(new Text("B"));
            def.paramC = obj.getInt(new Text("C"));
            def.techId = obj.getInt(new Text("techId"));
            def.requiredLevel = obj.getInt(new Text("level"));
            def.desc = obj.getText(new Text("desc"));

            final Text effectStr = obj.getText(new Text("effect"));
            final ObjectList parts;

            // Example: effect "pg:12" splits into "pg" and "12". The trimmed first part matches
            // pg, so effectType becomes 1, and the second part is parsed below into bonusPerLevel
            // 12.
            parts = effectStr.split(':');
            {
                final Text field = ((Text)parts.get(0)).trim();
                final Text effHp = new Text("hp");
                final Text effPg = new Text("pg");
                final Text effPf = new Text("pf");
                final Text effJg = new Text("jg");
                final Text effJf = new Text("jf");
                final Text effFg = new Text("fg");
                final Text effFf = new Text("ff");
                final Text effBj = new Text("bj");
                final Text effRx = new Text("rx");
                final Text effGd = new Text("gd");
                final Text effPj = new Text("pj");
                final Text effSb = new Text("sb");
                final Text effMz = new Text("mz");
                final Text effXg = new Text("xg");

                // The names are tested in order and the first match wins. The numbers must stay
                // aligned with the table in getTechBonus's comment.
                if (field.matches(effHp))
                {
                    def.effectType = 0;
                }
                else if (field.matches(effPg))
                {
                    def.effectType = 1;
                }
                else if (field.matches(effPf))
                {
                    def.effectType = 2;
                }
                else if (field.matches(effJg))
                {
                    def.effectType = 3;
                }
                else if (field.matches(effJf))
                {
                    def.effectType = 4;
                }
                else if (field.matches(effFg))
                {
                    def.effectType = 5;
                }
                else if (field.matches(effFf))
                {
                    def.effectType = 6;
                }
                else if (field.matches(effBj))
                {
                    def.effectType = 7;
                }
                else if (field.matches(effRx))
                {
                    def.effectType = 8;
                }
                else if (field.matches(effGd))
                {
                    def.effectType = 9;
                }
                else if (field.matches(effPj))
                {
                    def.effectType = 10;
                }
                else if (field.matches(effSb))
                {
                    def.effectType = 11;
                }
                else if (field.matches(effMz))
                {
                    def.effectType = 12;
                }
                else if (field.matches(effXg))
                {
                    def.effectType = 13;
                }
            }

            // --- Parse bonus ---
            {
                final Text valStr = (Text)parts.get(1);
                // Integer.parseInt throws NumberFormatException when this part is not a plain
                // integer, and techDefs then holds only the entries added before it.
                final int bonus = Integer.parseInt(valStr.value);
                def.bonusPerLevel = bonus;
            }

            {
                // The key is the decimal text of the id, so techId 42 becomes "42". loadTechLevels
                // and VillageScreen look entries up in the same form.
                final Text idText = Text.valueOf(def.techId);
                this.techDefs.add(def, idText);
            }

            i++;
        }
    }

    public final void loadTechLevels(final JsonArray arr)
    {
        // A null array leaves the existing levels in place, while a non-null one, even an empty
        // one, clears and rebuilds them.
        if (arr != null)
        {
            int i = 0;
            this.techLevels.clear();
            final int n = arr.items.size();
            while (true) {
                if (i >= n) {
                    break;
                }
                final JsonObject obj = arr.getObject(i);

                // The id is read as text and used directly as the key, so it must equal the
                // decimal text that loadTechs stored for that tech.
                final Text techIdStr = obj.getText(new Text("techId"));
                final TechDef def = (TechDef)this.techDefs.getViewByKey(techIdStr);

                final Text techLevelKey = new Text("techLevel");
                final TechLevel techLevel = new TechLevel();
                techLevel.tech = def;
                techLevel.setLevel(obj.getInt(techLevelKey));
                this.techLevels.add(techLevel, techIdStr);

                i++;
            }
        }
    }
}
