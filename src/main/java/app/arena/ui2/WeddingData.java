/*
 * Wedding id, partner record and own-id flag passed into WeddingScreen.
 */
package app.arena.ui2;

import engine.Actor;
import app.session2.RingMember;

public final class WeddingData extends Actor {

    public RingMember partner;
    public boolean partnerValid;
    public int weddingId;
}
