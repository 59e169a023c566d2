/*
 * One forge recipe built by ArtifactManager.loadConfig: its id, a level taken from the first stuff
 * pair, material pairs, and stone lists for three holes. The constructor creates every list so
 * none starts null.
 */
package com.game.artifact;

import app.mathutil.ObjectList;
import engine.Actor;

public final class ForgeRecipe extends Actor {
    public int forgeId;
    public int forgeLevel;
    public ObjectList materials = null;
    public ObjectList hole1Stones = null;
    public ObjectList hole2Stones = null;
    public ObjectList hole3Stones = null;

    public ForgeRecipe() {
        this.materials = new ObjectList();
        this.hole1Stones = new ObjectList();
        this.hole2Stones = new ObjectList();
        this.hole3Stones = new ObjectList();
    }
}
