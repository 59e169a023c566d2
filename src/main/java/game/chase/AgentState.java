package game.chase;

import engine.Actor;
import app.pet.data2.PetInfo;
import app.sprite.Sprite;

/**
 * Per-agent data, stored as the item of a FollowAgent cell.
 */
public final class AgentState extends Actor {

	// ==================== Fields ====================
	public PetInfo body; // Reference to pet data
	/**
	 * Null until the owning cell's first runTasks creates it.
	 */
	public Sprite position = null; // Reference to sprite instance
	public int targetX; // Destination X
	public int targetY; // Destination Y
	public boolean active; // Rendering flag

}
