/*
 * Empty class; GiftScene only reads game.session.giftStuff as this type.
 */
package app.gift.stuff;

public final class GiftStuffStub {
}
