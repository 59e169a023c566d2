/*
 * Turns one task reward, an attribute key in text plus a number, into display text. Most keys pick
 * a label from the shared text table and append "+" and amount. JueZhao and BeiDong instead look
 * up a name from the dragon data in GameState. An unrecognized key yields a fixed fallback text.
 */
package app.dragon.data;

import app.model2.PetLookup;
import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class TaskRewardText extends Actor {
    /**
     * Attribute key matched against fixed names in buildDescription; amount is the bonus, or an
     * offset or slot number for JueZhao and BeiDong.
     */
    public Text text;
    public int amount;
    /**
     * Shown only in the BeiDong text, as the skill level.
     */
    public int level;

    public final Text buildDescription() {
        GameState state = GameState.getInstance();

        Text key;
        Text name;
        // Each branch assigns key only to compare it; the first matching name wins.
        if (text.matches(key = new Text("PF"))) {
            name = state.texts.labels.pfAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("FF"))) {
            name = state.texts.labels.ffAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("MingZhong"))) {
            name = state.texts.labels.hitAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("JG"))) {
            name = state.texts.labels.jgAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("FG"))) {
            name = state.texts.labels.fgAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("BaoJi"))) {
            name = state.texts.labels.baojiAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("PoJi"))) {
            name = state.texts.labels.pojiAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("BiSha"))) {
            name = state.texts.labels.bishaAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("JF"))) {
            name = state.texts.labels.jfAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("RenXing"))) {
            name = state.texts.labels.renxingAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("ShanBi"))) {
            name = state.texts.labels.shanbiAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("GeDang"))) {
            name = state.texts.labels.gedangAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("HP"))) {
            name = state.texts.labels.hpAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("HP"))) {
            name = state.texts.labels.hpAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("JueZhao"))) {
            // the label is read but the result comes from the name lookup below
            Text jueZhaoLabel = state.texts.labels.jueZhaoAttr;
            // The name id is maxLevel minus one plus amount: with maxLevel 10 and amount 2,
            // getPetName receives 11.
            int level = state.dragonData.view.template.maxLevel;
            name = PetLookup.getPetName(level - 1 + amount);
        } else if (text.matches(key = new Text("WuLi"))) {
            name = state.texts.labels.wuLiAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("JueJi"))) {
            name = state.texts.labels.jueJiAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("FaShu"))) {
            name = state.texts.labels.faShuAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("PG"))) {
            name = state.texts.labels.pgAttr.append("+").append(amount);
        } else if (text.matches(key = new Text("BeiDong"))) {
            // amount is a one-based passive slot from 1 to 4; any other value falls outside the
            // array and throws.
            int skillIndex = amount - 1;
            // The dragon comes from the view's petId and is created if absent; its four passive
            // ids are gathered in slot order.
            DragonStats dragon = state.dragonData.getOrCreateDragon(state.dragonData.view.petId); int[] skillIds = {dragon.passive1, dragon.passive2, dragon.passive3, dragon.passive4};
            int skillId = skillIds[skillIndex];
            Text skillName = PetLookup.getItemName(skillId);
            // The result is the text for id 494036, a full-width colon, the skill name, then "
            // Lv." and the level field.
            name = TextLookup.getText(494036)
                    .append("：")
                    .append(skillName)
                    .append(" Lv.")
                    .append(level);
        } else {
            name = new Text("无法识别的字段");
        }

        return name;
    }
}
