/*
 * Holds one id and value pair that ArtifactManager parses from a stuff config string.
 */
package com.game.artifact;

import engine.Actor;

public final class AttributeEntry extends Actor {
    public int attrId;
    public int attrValue;
}
