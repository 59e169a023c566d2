/*
 * Handles the taps, long clicks and drops of the pet artifact screen, with one class covering five
 * actions picked by actionType. Taps open ArtifactDetailScreen and store the chosen artifact in
 * scene.selectedArtifact, which the resolve action reads. Drags update both panel adapters
 * locally, then send an allocate request through an ArtifactMessageHandler that holds the scene.
 */
package app.artifact.ui;

import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.dialog.ClickEvent;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;
import app.village.artifact.ArtifactRequests;
import com.game.artifact.Artifact;

public final class ArtifactActionHandler extends Listener {

	public int actionType;
	public ArtifactScene scene;

	public ArtifactActionHandler() {
		this.scene = (ArtifactScene) pn;
	}

	@Override
	public final void onComplete(Actor sender) {
		// Action 0 needs selectedArtifact to have been set by action 1 or 3. Its reply arrives
		// under code 7304, which ArtifactMessageHandler answers by refreshing both panels.
		switch (this.actionType) {
			case 0:
				ArtifactScene scene = this.scene;
				ArtifactMessageHandler handler = new ArtifactMessageHandler();
				handler.sceneRef = scene;
				ArtifactRequests requests = scene.game.session.artifactRequests;
				int ownArtifactId = scene.selectedArtifact.ownArtifactId;
				GameState game = GameState.getInstance();
				Text controller = new Text("villagecp");
				Text module = new Text("artifacts2");
				Text command = new Text("resolve");
				JsonObject body = new JsonObject();
				Text key = new Text();
				key.value = "myartifactsId";
				body.put(key, ownArtifactId);
				AppState app = AppState.getInstance();
				game.session.send(app.baseUrl, controller, module, command, 7304, body, true, true, true, handler);
				return;
			case 1:
				// A selectedIndex of -1 means nothing is selected, and a cell with no current
				// artifact is ignored as well.
				if (this.scene.slotPanel.dialogs.selectedIndex != -1) {
					BadgeSlot slot = (BadgeSlot) this.scene.slotPanel.dialogs.children.get(this.scene.slotPanel.dialogs.selectedIndex);
					if (slot.current != null) {
						ArtifactDetailScreen screen = new ArtifactDetailScreen();
						this.scene.selectedArtifact = slot.current;
						screen.open(this.scene, this.scene.selectedArtifact);
						return;
					}
					return;
				}
				return;
			case 2:
				ClickEvent event = (ClickEvent) sender;
				ArtifactScene target = this.scene;
				// A drop outside any list cell gives null, and quality 1 marks a position the
				// pet's level has not unlocked; both are refused.
				ItemSlot existing = (ItemSlot) target.listPanel.slots.getCellAt(event.x, event.y);
				if (existing != null && existing.data.quality != 1) {
					BadgeSlot listSlot = (BadgeSlot) event.target;
					// A badge fits only the list position equal to its star, so an artifact with
					// star 3 can be dropped only on position 3.
					if (listSlot.current.star == existing.data.star) {
						listSlot.current.quality = 2;
						listSlot.current.star = existing.data.star;
						listSlot.current.pId = target.model.petId;
						target.listPanel.slots.items.set(existing.index, listSlot.current);
						// On an empty placeholder (quality 0) the source grid cell is cleared. On
						// an equipped artifact the two swap, and the old one is detached with pId
						// 0.
						if (existing.data.quality == 0) {
							target.slotPanel.dialogs.adapter.set(listSlot.index, (Object) null);
						} else {
							existing.data.pId = 0;
							target.slotPanel.dialogs.adapter.set(listSlot.index, existing.data);
						}
						ArtifactMessageHandler handler2 = new ArtifactMessageHandler();
						handler2.sceneRef = target;
						ArtifactRequests requests2 = target.game.session.artifactRequests;
						// Only the moved artifact is sent, not the one it displaced.
						ArtifactRequests.sendAllocate(handler2, listSlot.current.ownArtifactId, listSlot.current.pId);
						return;
					}
					return;
				}
				return;
			case 3:
				if (this.scene.listPanel.slots.selectedIndex != -1) {
					ItemSlot selected = (ItemSlot) this.scene.listPanel.slots.children.get(this.scene.listPanel.slots.selectedIndex);
					// Only equipped entries (quality 2) open the detail screen.
					if (selected.data.quality == 2) {
						ArtifactDetailScreen screen2 = new ArtifactDetailScreen();
						this.scene.selectedArtifact = selected.data;
						screen2.open(this.scene, this.scene.selectedArtifact);
						return;
					}
					return;
				}
				return;
			case 4:
				ClickEvent event2 = (ClickEvent) sender;
				ArtifactScene target2 = this.scene;
				BadgeSlot targetSlot = (BadgeSlot) target2.slotPanel.dialogs.getCellAt(event2.x, event2.y);
				if (targetSlot != null && targetSlot.current == null) {
					ItemSlot itemSlot = (ItemSlot) event2.target;
					// The vacated position gets a fresh quality-0 placeholder with the same star,
					// which keeps one entry per position. Pet id 0 is then sent, matching the pId
					// cleared below.
					Artifact emptyArtifact = new Artifact();
					emptyArtifact.quality = 0;
					emptyArtifact.star = itemSlot.data.star;
					target2.listPanel.slots.items.set(emptyArtifact.star, emptyArtifact);
					target2.slotPanel.dialogs.adapter.set(targetSlot.index, itemSlot.data);
					itemSlot.data.pId = 0;
					ArtifactMessageHandler handler3 = new ArtifactMessageHandler();
					handler3.sceneRef = target2;
					ArtifactRequests requests3 = target2.game.session.artifactRequests;
					ArtifactRequests.sendAllocate(handler3, itemSlot.data.ownArtifactId, 0);
					return;
				}
				return;
			default:
				return;
		}
	}

	/**
	 * Must run before any event arrives, since actionType picks the onComplete branch.
	 */
	public final void setScene(ArtifactScene scene, int actionType) {
		this.scene = scene;
		this.actionType = actionType;
	}
}
