package app.treasure;

import app.battle2.Skill;

/** A bonus of {@code value} for the single stat {@code statType}; every other stat gets 0. */
public final class StatBonus extends Skill
{
    public int statType;
    public int value;

    @Override public final int bonusForStat3() {  return statType == 3 ? value : 0; }
    @Override public final int bonusForStat6() {  return statType == 6 ? value : 0; }
    @Override public final int bonusForStat5() {  return statType == 5 ? value : 0; }
    @Override public final int bonusForStat7() {  return statType == 7 ? value : 0; }
    @Override public final int bonusForStat9() {  return statType == 9 ? value : 0; }
    @Override public final int bonusForStat8() {  return statType == 8 ? value : 0; }
    @Override public final int bonusForStat11() {  return statType == 11 ? value : 0; }
    @Override public final int bonusForStat15() {  return statType == 15 ? value : 0; }
    @Override public final int bonusForStat16() {  return statType == 16 ? value : 0; }
    @Override public final int bonusForStat12() {  return statType == 12 ? value : 0; }
    @Override public final int bonusForStat14() {  return statType == 14 ? value : 0; }
    @Override public final int bonusForStat13() {  return statType == 13 ? value : 0; }
    @Override public final int bonusForStat17() {  return statType == 17 ? value : 0; }
    @Override public final int bonusForStat10() {  return statType == 10 ? value : 0; }
}
