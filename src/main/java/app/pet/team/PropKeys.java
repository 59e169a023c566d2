/*
 * Names the text keys used to read and write report and battle data. Each method builds a new Text
 * with a fixed spelling, so every call gives a fresh instance that a caller can keep or change
 * without affecting other callers.
 */
package app.pet.team;

import app.mathutil.Text;

public final class PropKeys {

    /**
     * The returned spelling, not the method name, is what ends up in the data, so changing a
     * string changes the key while renaming a method does not.
     */
    public static Text gedang() {
        return new Text("GeDang");
    }

    public static Text fanJi() {
        return new Text("FanJi");
    }

    public static Text wuZhiBaTi() {
        return new Text("WuZhiBaTi");
    }

    public static Text yingZhiBaTi() {
        return new Text("YingZhiBaTi");
    }

    public static Text tianLei() {
        return new Text("TianLei");
    }

    public static Text jiFeng() {
        return new Text("JiFeng");
    }

    public static Text liZhiBaTi() {
        return new Text("LiZhiBaTi");
    }

    public static Text tianZhiBaTi() {
        return new Text("TianZhiBaTi");
    }

    public static Text renXing() {
        return new Text("RenXing");
    }

    public static Text yun() {
        return new Text("Yun");
    }

    public static Text shui() {
        return new Text("Shui");
    }

    public static Text zhongDu() {
        return new Text("ZhongDu");
    }

    public static Text jueDuiFangYu() {
        return new Text("JueDuiFangYu");
    }

    public static Text yinShen() {
        return new Text("YinShen");
    }

    public static Text jueJiGongJi() {
        return new Text("JueJiGongJi");
    }

    public static Text recovery() {
        return new Text("Recovery");
    }

    public static Text kongZhi() {
        return new Text("KongZhi");
    }

    public static Text noDamage() {
        return new Text("NoDamage");
    }

    public static Text win() {
        return new Text("Win");
    }

    public static Text xianGong() {
        return new Text("XianGong");
    }

    public static Text zhiYeId() {
        return new Text("ZhiYeId");
    }

    public static Text hpRemain() {
        return new Text("HpRemain");
    }

    /**
     * The key is "RSId", with uppercase S and I, unlike the method name.
     */
    public static Text rsId() {
        return new Text("RSId");
    }

    public static Text cd() {
        return new Text("CD");
    }

    /**
     * This is the plain "Id"; resId returns "ResId" and zhiYeId returns "ZhiYeId", which are
     * separate keys.
     */
    public static Text id() {
        return new Text("Id");
    }

    public static Text silence() {
        return new Text("Silence");
    }

    /**
     * keyA and keyB return single letters, while aAll and bAll below return the longer "AAll" and
     * "BAll".
     */
    public static Text keyA() {
        return new Text("A");
    }

    public static Text keyB() {
        return new Text("B");
    }

    /**
     * "Init", "Process" and "Result" are three separate keys, each built on its own call.
     */
    public static Text init() {
        return new Text("Init");
    }

    public static Text process() {
        return new Text("Process");
    }

    public static Text result() {
        return new Text("Result");
    }

    public static Text monsters() {
        return new Text("Monsters");
    }

    public static Text resId() {
        return new Text("ResId");
    }

    public static Text name() {
        return new Text("Name");
    }

    public static Text level() {
        return new Text("Level");
    }

    /**
     * hp returns "HP" and hpMax returns "HPMax", while hpRemain returns "HpRemain"; case differs
     * between these keys.
     */
    public static Text hp() {
        return new Text("HP");
    }

    public static Text hpMax() {
        return new Text("HPMax");
    }

    public static Text qiShi() {
        return new Text("QiShi");
    }

    public static Text from() {
        return new Text("From");
    }

    public static Text to() {
        return new Text("To");
    }

    public static Text state() {
        return new Text("State");
    }

    /**
     * "Dot_ZhongDu" contains an underscore and is a different key from zhongDu's "ZhongDu".
     */
    public static Text dotZhongDu() {
        return new Text("Dot_ZhongDu");
    }

    public static Text target() {
        return new Text("Target");
    }

    public static Text bAll() {
        return new Text("BAll");
    }

    public static Text aAll() {
        return new Text("AAll");
    }

    /**
     * bx and by return "BX" and "BY", while yValueKey returns the plain "Y".
     */
    public static Text bx() {
        return new Text("BX");
    }

    public static Text by() {
        return new Text("BY");
    }

    public static Text jueZhaoId() {
        return new Text("JueZhaoId");
    }

    public static Text side() {
        return new Text("Side");
    }

    public static Text index() {
        return new Text("Index");
    }

    public static Text shanBi() {
        return new Text("ShanBi");
    }

    public static Text baoJi() {
        return new Text("BaoJi");
    }

    // Report rounds (BattleScene): the round's y value and the acting unit's sprite and effects.

    public static Text yValueKey() {
        return new Text("Y");
    }

    public static Text animKey() {
        return new Text("Anim");
    }

    public static Text reservedKey() {
        return new Text("Reserved");
    }

    public static Text hitKey() {
        return new Text("Hit");
    }

    public static Text shadowKey() {
        return new Text("Shadow");
    }

    public static Text glowKey() {
        return new Text("Glow");
    }

    /**
     * Hit keys run from "Hit1" to "Hit6" and then jump to "Hit100" and "Hit101", with no key for
     * the numbers between; hitKey returns the plain "Hit".
     */
    public static Text hitType1Key() {
        return new Text("Hit1");
    }

    public static Text hitType2Key() {
        return new Text("Hit2");
    }

    public static Text hitType3Key() {
        return new Text("Hit3");
    }

    public static Text hitType4Key() {
        return new Text("Hit4");
    }

    public static Text hitType5Key() {
        return new Text("Hit5");
    }

    public static Text hitType6Key() {
        return new Text("Hit6");
    }

    public static Text hitType100Key() {
        return new Text("Hit100");
    }

    public static Text hitType101Key() {
        return new Text("Hit101");
    }

    public static Text bottomKey() {
        return new Text("Bottom");
    }

    public static Text overlayKey() {
        return new Text("Overlay");
    }

    public static Text powerKey() {
        return new Text("Power");
    }

    public static Text fxKey() {
        return new Text("Fx");
    }

    public static Text layerKey() {
        return new Text("Layer");
    }

    // The fight simulator (BattleSimulator): the acting unit's changes, buffs, a school's target type and effect keys.

    public static Text keyActor() {
        return new Text("Actor");
    }

    public static Text keyBuffs() {
        return new Text("Buffs");
    }

    public static Text keyTargetType() {
        return new Text("TargetType");
    }

    /**
     * Effect keys exist only for 1 to 8, 13, 21 and 24; any other number has no method here.
     */
    public static Text keyEffect1() {
        return new Text("Effect1");
    }

    public static Text keyEffect2() {
        return new Text("Effect2");
    }

    public static Text keyEffect3() {
        return new Text("Effect3");
    }

    public static Text keyEffect4() {
        return new Text("Effect4");
    }

    public static Text keyEffect5() {
        return new Text("Effect5");
    }

    public static Text keyEffect6() {
        return new Text("Effect6");
    }

    public static Text keyEffect7() {
        return new Text("Effect7");
    }

    public static Text keyEffect8() {
        return new Text("Effect8");
    }

    public static Text keyEffect13() {
        return new Text("Effect13");
    }

    public static Text keyEffect21() {
        return new Text("Effect21");
    }

    public static Text keyEffect24() {
        return new Text("Effect24");
    }

    // Battle events (BattleEventHandler): the team list and each member's value.

    public static Text teamKey() {
        return new Text("Team");
    }

    public static Text listKey() {
        return new Text("List");
    }

    /**
     * "Value" is a different key from yValueKey's "Y".
     */
    public static Text valueKey() {
        return new Text("Value");
    }

    // Report units (UnitConfig): the unit's kind, extra value and drawing scale.

    public static Text kindKey() {
        return new Text("Kind");
    }

    public static Text extraKey() {
        return new Text("Extra");
    }

    public static Text scaleKey() {
        return new Text("Scale");
    }
}
