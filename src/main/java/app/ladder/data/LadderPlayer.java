package app.ladder.data;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class LadderPlayer extends Actor {
	// --- Instance fields ---
	public int rank;
	public int wins;
	public int losses;
	public int points;
	public int streak;
	public int kills;
	public Text name;
	public Text avatar;
	public ObjectList history;
	public ObjectList recent;
	// The opponent the attack goes to (user and server id) and the image of its reward pool.
	public int targetId;
	public int targetSlot;
	public Text rewardPool;

	// --- Constructor ---
	public LadderPlayer() {
		this.history = null;
		this.recent = null;
		this.history = new ObjectList();
		this.recent = new ObjectList();
	}

}
