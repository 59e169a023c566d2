/*
 * On transition, builds the village scene, chooses its layout resource and title text, and fades
 * the scene in. The resource (6 or 7) and the title depend on whether the info is the player's own
 * and whether the player's id matches slotA or slotB. With useSelected set, the title becomes a
 * text showing the selected column and row. The two listeners passed in are handed to the scene,
 * which calls them when its animation reaches frames 9 and 14.
 */
package app.village.page;

import app.anim.FadeAction;
import game.arena.model.FightDataTexts;
import app.config.GameState;
import app.layout2.AnimatedLayer;
import app.mathutil.Text;
import app.match.screen.SimpleScreen;
import app.res.loader.ResourceLoader;
import app.ui.Listener;
import app.ui.Widget;

public final class VillagePainter extends SimpleScreen {
	// --- Instance fields ---
	public int slotA;
	public int slotB;
	public boolean useSelected;
	public GridPoint selected;

	// --- Constructor ---
	public VillagePainter() {
		this.kind = 0;
	}

	// --- Behavior ---
	/**
	 * Builds the village scene that follows this screen and fades it in.
	 * 
	 * @param oldListener notified when the scene ends on frame 9
	 * @param newListener notified when the scene ends on frame 14
	 */
	@Override
	public final void onTransition(Listener oldListener, Listener newListener) {
		VillageScene handler = new VillageScene();
		handler.onLadderEnd = oldListener;
		handler.onFightEnd = newListener;

		handler.painter = this;

		handler.display.loadScreen(54, -1);

		handler.renderer = handler.display.createView(54);
		VillagePainter page = this;
		Text nameStr = new Text("");
		AnimatedLayer listPanel;
		// For the player's own info, matching slotA gives resource 6 and matching slotB gives 7;
		// for other info the two are swapped. When the player is in neither slot, resource 6 is
		// used with a title built from the name and a sprite text.
		if (page.info.isOwn) {
			if (page.slotA == handler.game.player.userId) {
				handler.renderer.resourceId = 6;
				listPanel = (AnimatedLayer) handler.renderer.findById(4);
				nameStr = ResourceLoader.loadSprite(150362);
			} else if (page.slotB == handler.game.player.userId) {
				handler.renderer.resourceId = 7;
				listPanel = (AnimatedLayer) handler.renderer.findById(4);
				nameStr = ResourceLoader.loadSprite(150363);
			} else {
				handler.renderer.resourceId = 6;
				listPanel = (AnimatedLayer) handler.renderer.findById(4);
				Text loadedSprite = ResourceLoader.loadSprite(150364);
				nameStr = page.name.append(loadedSprite);
			}
		} else {
			if (page.slotA == handler.game.player.userId) {
				handler.renderer.resourceId = 7;
				listPanel = (AnimatedLayer) handler.renderer.findById(4);
				nameStr = ResourceLoader.loadSprite(150363);
			} else if (page.slotB == handler.game.player.userId) {
				handler.renderer.resourceId = 6;
				listPanel = (AnimatedLayer) handler.renderer.findById(4);
				nameStr = ResourceLoader.loadSprite(150362);
			} else {
				handler.renderer.resourceId = 6;
				listPanel = (AnimatedLayer) handler.renderer.findById(4);
				Text loadedSprite = ResourceLoader.loadSprite(150364);
				// Other info builds this fallback title from caption; own info uses name.
				nameStr = page.caption.append(loadedSprite);
			}
		}
		// useSelected overrides any title chosen above. For column 3 and row 5, the two
		// placeholders become "3" and "5".
		if (page.useSelected) {
			GridPoint attr = page.selected;
			GameState game = GameState.getInstance();
			nameStr = FightDataTexts.textFor(236537).replace(game.placeholder0, Text.valueOf(attr.col))
					.replace(game.placeholder1, Text.valueOf(attr.row));
		}
		// Every branch above takes element 4 of the view, so listPanel is always assigned here.
		listPanel.name = nameStr;
		handler.renderer.setBounds(0, 0, handler.screenX, handler.screenY);
		FadeAction transition = new FadeAction();
		// This fade runs from 0 to 255, the reverse of the scene's closing fade, which runs from
		// 255 to 0.
		FadeAction.start(transition, handler, false, 6, 0, 255);
		Widget.beginInteraction(handler, transition, 0, 0, handler.renderer.width2,
				handler.renderer.height2);
	}
}
