/*
 * Holds the player's search and radar state. loadPetSettings applies a "mysearchedpets"-style
 * object: it sets the cooldown end time and red flag, then rebuilds viewStack with one PetInfo per
 * entry of "pets", keyed by the text of the pet id. loadRadarRules fills the shared radarRules
 * object with level rules, time limits, exp values and star rates. Both loaders skip any key that
 * is absent, so a partial reply changes only the fields it names. The constructor turns on levels,
 * radarEnabled, travelEnabled and catchEnabled and sets expB to 3.
 */
package m.av.pet.data;

import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.mathutil.IntList2;
import app.mathutil.ObjectList;
import app.mathutil.MathUtil;
import app.stack.ViewStack;

public final class PlayerState extends engine.Actor {
    /**
     * Set from "cdEndTime" by loadPetSettings.
     */
    public int radarTime;
    public int radarTimeMax;
    /**
     * Maps the text form of each pet id to its PetInfo. loadPetSettings rebuilds it only when the
     * reply has "pets".
     */
    public ViewStack viewStack;
    /**
     * The one RadarRuleList that loadRadarRules writes into. It is never replaced after
     * construction.
     */
    public RadarRuleList radarRules;
    /**
     * Set from MathUtil.notEqual of the JSON's "cdIsRed" value and 0.
     */
    public boolean expA;
    public boolean radarFlag;
    public boolean petsFlag;
    public boolean levels;
    public boolean radarEnabled;
    public boolean travelEnabled;
    public int expB;
    public boolean catchEnabled;
    public int expC;
    public boolean expD;
    /**
     * PetApi's 1500 and 1501 handlers clear it and fill it with the ids parsed from "allpets".
     */
    public IntList2 intList;
    // The radar's level (the user info's radarLevel), 1-based into radarRules.
    public int radarIndex;
    // The fast catch's filters: new pets only, rare only, at least minStar stars, at least minLevel.
    public boolean filterNew;
    public boolean filterRare;
    public boolean filterStar;
    public boolean filterLevel;
    public int minStar;
    public int minLevel;

    /**
     * viewStack is set to null and then replaced by a new ViewStack, so it is non-null once
     * construction ends.
     */
    public PlayerState() {
        viewStack = null;
        radarRules = new RadarRuleList();
        levels = true;
        radarEnabled = true;
        travelEnabled = true;
        expB = 3;
        catchEnabled = true;
        expC = 0;
        expD = false;
        viewStack = new ViewStack();
        intList = new IntList2();
    }

    /**
     * Null input returns without touching anything. Each of the three keys is applied only if
     * present.
     */
    public final void loadPetSettings(JsonObject object) {
        if (object == null) {
            return;
        }

        Text key = new Text("cdEndTime");
        if (object.has(key)) {
            radarTime = object.getInt(key);
        }

        key.value = "cdIsRed";
        if (object.has(key)) {
            expA = MathUtil.notEqual(object.getInt(key), 0);
        }

        key.value = "pets";
        // Without "pets" it returns here, so the previous stack is kept. With "pets" the stack is
        // cleared and rebuilt in array order.
        if (!object.has(key)) {
            return;
        }

        // Gets the pets array
        viewStack.clear();
        JsonArray petArray = object.getArray(key);
        int count = petArray.items.size();
        for (int i = 0; i < count; i++) {
            JsonObject petObject = petArray.getObject(i);
            PetInfo pet = new PetInfo();
            // If an array element is null, loadPet leaves the new PetInfo's fields at 0, so that
            // pet is keyed as id 0.
            pet.loadPet(petObject);
            Text petKey = Text.valueOf(pet.id);
            viewStack.add(pet, petKey);
        }
    }

    /**
     * Returns false only for null input. Otherwise it returns true, even when none of the keys are
     * present.
     */
    public final boolean loadRadarRules(JsonObject object) {
        if (object == null) {
            return false;
        }

        // list is the same object as radarRules, so every write below updates the player's shared
        // rule list.
        RadarRuleList list = radarRules;
        Text key = new Text("RadarRule");
        if (object.has(key)) {
            JsonArray array = object.getArray(key);
            if (array != null) {
                // Existing rules are cleared only when a non-null "RadarRule" array arrives, so a
                // reply without it keeps the old rules.
                list.rules.clear();
                int ruleCount = array.items.size();
                for (int i = 0; i < ruleCount; i++) {
                    JsonObject ruleObject = array.getObject(i);
                    // A field missing from the rule JSON stays at Java's int default of 0.
                    RadarLevel radarLevel = new RadarLevel();
                    Text ruleKey = new Text();
                    ruleKey.value = "radarLevel";
                    if (ruleObject.has(ruleKey)) {
                        radarLevel.radarLevel = ruleObject.getInt(ruleKey);
                    }

                    ruleKey.value = "userLevel";
                    if (ruleObject.has(ruleKey)) {
                        radarLevel.userLevel = ruleObject.getInt(ruleKey);
                    }

                    ruleKey.value = "FBPrice";
                    if (ruleObject.has(ruleKey)) {
                        radarLevel.fbPrice = ruleObject.getInt(ruleKey);
                    }

                    ruleKey.value = "pLevelMin";
                    if (ruleObject.has(ruleKey)) {
                        radarLevel.pLevelMin = ruleObject.getInt(ruleKey);
                    }

                    ruleKey.value = "pLevelMax";
                    if (ruleObject.has(ruleKey)) {
                        radarLevel.pLevelMax = ruleObject.getInt(ruleKey);
                    }

                    // Rules keep array order, so RadarRuleList.getRule(1) returns the first
                    // element of "RadarRule".
                    list.rules.add(radarLevel);
                }
            }
        }

        key.value = "TimeMax";
        if (object.has(key)) {
            list.timeMax = object.getInt(key);
        }

        key.value = "Time";
        if (object.has(key)) {
            list.time = object.getInt(key);
        }

        key.value = "Exp";
        if (object.has(key)) {
            // Inside "Exp", the keys A to D are read without presence checks, unlike the other
            // keys here.
            JsonObject subObject = object.getObject(key);
            key.value = "A";
            list.expA = subObject.getInt(key);
            key.value = "B";
            list.expB = subObject.getInt(key);
            key.value = "C";
            list.expC = subObject.getInt(key);
            key.value = "D";
            list.expD = subObject.getInt(key);
        }

        key.value = "StarRate";
        if (object.has(key)) {
            // "StarRate" is pipe-separated text. For example, "60|30|10" gives starRates 60, 30
            // and 10.
            ObjectList stars = object.getText(key).split('|');
            list.starRates.clear();
            int maxStars = stars.size();
            for (int i = 0; i < maxStars; i++) {
                Text starText = (Text) stars.get(i);
                // A part that is not a number makes Integer.parseInt throw NumberFormatException.
                // starRates has already been cleared by then, so it is left holding only the
                // entries before that part.
                int starRate = Integer.parseInt(starText.value);
                // Earlier rates are cleared first, so loading twice does not repeat the entries.
                list.starRates.add(starRate);
            }
        }

        return true;
    }
}
