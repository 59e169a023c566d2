/*
 * Reports one stat bonus through the Skill stat getters. Each getter returns value only when
 * statType equals its own code and 0 otherwise, so at most one getter returns value. For example,
 * statType 6 with value 40 makes getDefense return 40. A code that no getter tests, such as 4,
 * leaves every getter at 0.
 */
package app.treasure;

import app.battle2.Skill;

/** A bonus of {@code value} for the single stat {@code statType}; every other stat gets 0. */
public final class StatBonus extends Skill
{
    /**
     * Compared with the fixed code in each getter below.
     */
    public int statType;
    public int value;

    @Override public final int getPower() {  return statType == 3 ? value : 0; }
    @Override public final int getDefense() {  return statType == 6 ? value : 0; }
    @Override public final int getSpeed() {  return statType == 5 ? value : 0; }
    @Override public final int getLuck() {  return statType == 7 ? value : 0; }
    @Override public final int getCritical() {  return statType == 9 ? value : 0; }
    @Override public final int getEvasion() {  return statType == 8 ? value : 0; }
    @Override public final int getAccuracy() {  return statType == 11 ? value : 0; }
    @Override public final int getHealth() {  return statType == 15 ? value : 0; }
    @Override public final int getMana() {  return statType == 16 ? value : 0; }
    @Override public final int getArmor() {  return statType == 12 ? value : 0; }
    @Override public final int getResist() {  return statType == 14 ? value : 0; }
    @Override public final int getBlock() {  return statType == 13 ? value : 0; }
    @Override public final int getDodge() {  return statType == 17 ? value : 0; }
    @Override public final int getRegen() {  return statType == 10 ? value : 0; }
}
