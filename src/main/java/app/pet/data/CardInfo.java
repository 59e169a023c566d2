package app.pet.data;

import engine.Actor;

/**
 * One pet the fragment exchange offers (the "psId" entries PetExchangeData loads): the
 * fragments it takes, the pet it gives and how it may be bought.
 */
public final class CardInfo extends Actor {
    public int petId;
    public int exchangePetId;
    public int takeType;
    public int exchangeNum;
    public int starLevel;
    public int buyType;
    public int psPrice;
    public int minNum;
}
