package app.model3;

/**
 * The level at which more buildings unlock: on reaching nextLevelCap, buildingUnlock takes the
 * value of buildingDefault.
 */
public final class LevelUnlock {

    public int nextLevelCap;
    public int buildingUnlock;
    public int buildingDefault;
}
