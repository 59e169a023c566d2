/*
 * Holds the succession rules read from a JSON config: a minimum level and two parameter groups,
 * FBSuccession and Succession. The screen and PetGiftService read fields of the same names: gLevel
 * as the minimum level, sucM, sucN and sucO for the mode 0 price, and fbM and fbN for the mode 1
 * price. Every field is 0 until loadSlots runs.
 */
package app.pet.model;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class SuccessionSlots extends Actor {
    public int gLevel;
    public int fbContract; public int fbPLevel;
    public int fbGLevel; public int fbGColor;
    public int fbWuLi; public int fbJueJi; public int fbFaShu;
    public int fbM; public int fbN;
    public int sucContract; public int sucPLevel;
    public int sucGLevel; public int sucGColor;
    public int sucWuLi; public int sucJueJi; public int sucFaShu;
    public int sucM; public int sucN; public int sucO;

    /**
     * Reads gLevel from the top level and the same seven keys from each group, plus M and N in
     * FBSuccession and M, N and O in Succession. The group keys pLevel_B, gLevel_B and gColor_B
     * land in the PLevel, GLevel and GColor fields. The only return in the method returns true.
     */
    public final boolean loadSlots(JsonObject j) {
        this.gLevel = j.getInt(new Text("gLevel"));
        JsonObject fb = j.getObject(new Text("FBSuccession"));
        this.fbContract = fb.getInt(new Text("contract"));
        this.fbPLevel = fb.getInt(new Text("pLevel_B"));
        this.fbGLevel = fb.getInt(new Text("gLevel_B"));
        this.fbGColor = fb.getInt(new Text("gColor_B"));
        this.fbWuLi = fb.getInt(new Text("WuLi"));
        this.fbJueJi = fb.getInt(new Text("JueJi"));
        this.fbFaShu = fb.getInt(new Text("FaShu"));
        this.fbM = fb.getInt(new Text("M"));
        this.fbN = fb.getInt(new Text("N"));
        JsonObject suc = j.getObject(new Text("Succession"));
        this.sucContract = suc.getInt(new Text("contract"));
        this.sucPLevel = suc.getInt(new Text("pLevel_B"));
        this.sucGLevel = suc.getInt(new Text("gLevel_B"));
        this.sucGColor = suc.getInt(new Text("gColor_B"));
        this.sucWuLi = suc.getInt(new Text("WuLi"));
        this.sucJueJi = suc.getInt(new Text("JueJi"));
        this.sucFaShu = suc.getInt(new Text("FaShu"));
        this.sucM = suc.getInt(new Text("M"));
        this.sucN = suc.getInt(new Text("N"));
        this.sucO = suc.getInt(new Text("O"));
        return true;
    }
}
