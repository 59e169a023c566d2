/*
 * Keeps one count in slot 0 of an IntList2 seeded with 1, which lets getCount and setCount use
 * index 0 directly. getGiftStuff looks up a GiftStuff by the text of its type in the shared game
 * state's stuffs map.
 */
package m.aj.gift;

import app.config.GameState;

import engine.Actor;

import app.mathutil.IntList2;

import app.mathutil.Text;

public final class PetGiftCounter extends Actor {
	public IntList2 counter;
	public int index;
	
	public PetGiftCounter() {
		counter = new IntList2();
		counter.add(1);
	}
	
	public static GiftStuff getGiftStuff(int giftType) {
		GameState gameState = GameState.getInstance();
		Text key = Text.valueOf(giftType) ;
		return (GiftStuff) gameState.giftCounter.stuffs.get(key);
	}
	
	public final int getCount() {
		return counter.get(0);
	}
	
    public final void setCount(int val) {
    	counter.set(0, val);
    }
}
