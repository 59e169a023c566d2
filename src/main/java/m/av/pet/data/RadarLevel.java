/*
 * Holds one radar rule's levels, price and pLevel bounds, filled by PlayerState.loadRadarRules.
 */
package m.av.pet.data;

public final class RadarLevel extends engine.Actor {
    public int radarLevel;
    public int userLevel;
    public int fbPrice;
    public int pLevelMin;
    public int pLevelMax;
}
