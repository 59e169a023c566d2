package app.game.behavior;

import app.config.GameState;
import app.mathutil.Text;
import app.model3.PlayerInfo;

/**
 * What the island's HUD panels show of the island's owner (the player, or the visited player):
 * the name, the title, the picture id (the owner's server id) and the caption.
 */
public final class IslandProfile {

	public Text ownerName = new Text();
	public Text titleName = new Text();
	public Text picture = new Text();
	public Text captionText = new Text();
	// The number editor's mode and digit limit (account form, phone binding) and the name being entered.
	public int editorMode = 11;
	public int editorLimit = 11;
	public Text draftName;

	/** Reads the owner's data again; the home scene calls it when it opens. */
	public final void refresh() {
		GameState game = GameState.getInstance();
		PlayerInfo owner = game.visit.isOwnVillage() ? game.player : game.visit.player;
		this.ownerName = owner.userName == null ? new Text() : owner.userName;
		this.picture = owner.serverId == null ? new Text() : owner.serverId;
		this.titleName = game.visit.title == null ? new Text() : game.visit.title;
		this.captionText = owner.getServerName() == null ? new Text() : owner.getServerName();
	}
}
