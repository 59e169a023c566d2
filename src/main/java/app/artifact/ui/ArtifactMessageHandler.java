/*
 * Turns server replies for the artifact screens into UI updates, branching on the response code.
 * Codes 7302, 7303 and 7306 act on the detail screen in listPanelRef, while 7304 refreshes both
 * panels of sceneRef. The creator must therefore set the reference that its request's code uses.
 * Errors produce no UI change.
 */
package app.artifact.ui;

import app.anim.FadeAction;
import app.artifact.text.ArtifactText;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.dialog.DialogManager;

public final class ArtifactMessageHandler extends BaseHandler {

	public ArtifactDetailScreen listPanelRef;
	public ArtifactScene sceneRef;

	public ArtifactMessageHandler() {
		this.listPanelRef = (ArtifactDetailScreen) pn;
		this.sceneRef = (ArtifactScene) pn;
	}

	@Override
	public final void onResponse(Response response) {
		MatchScreen resultNotice;
		switch (response.code) {
			case 7302:
				this.listPanelRef.updateLabels();
				return;
			case 7303:
				ArtifactDetailScreen panel = this.listPanelRef;
				panel.mode = 2;
				// A safeMode of 1 gives a 10-tick cooldown; any other value gives none.
				if (panel.safeMode == 1) {
					panel.cooldownTicks = 10;
				} else {
					panel.cooldownTicks = 0;
				}
				int newLevel = panel.artifact.getLevel();
				panel.text.artifacts.getLevelConfig(newLevel);
				// A resultType of 1 removes the artifact. A notice fills placeholder0 with name
				// text 900 and placeholder1 with the level's resolve value, then the detail screen
				// fades out and its owner refreshes.
				if (panel.text.artifacts.resultType == 1) {
					MatchScreen notice = new MatchScreen();
					Text template = ArtifactText.get(460974);
					Text itemName = panel.text.nameTable.nameOf(900);
					Text message = template.replace(panel.text.placeholder0, itemName);
					Text cost = Text.valueOf(panel.text.artifacts.getLevelConfig(newLevel).resolve);
					notice.castSpell(message.replace(panel.text.placeholder1, cost), 6, 1, null);
					panel.text.artifacts.remove(panel.artifact);
					FadeAction fadeAction = new FadeAction();
					FadeAction.start(fadeAction, panel, true, 6, 255, 0);
					DialogManager.show(panel, fadeAction);
					panel.owner.refreshPanels();
					return;
				}
				resultNotice = new MatchScreen();
				Text prefix = ArtifactText.get(460978);
				// Other results show the prefix, the artifact name, '+' and the new level, so
				// level 5 ends in +5. When leveledUp is false, the prefix is text 460978 and the
				// line is wrapped between the `cff0000 and `C markers.
				if (panel.text.artifacts.leveledUp) {
					prefix = ArtifactText.get(460973);
				}
				Text result = prefix.append(panel.text.nameTable.nameOf(panel.artifact.artifactId)).append(new Text("+")).append(newLevel);
				Text shown = result;
				if (!panel.text.artifacts.leveledUp) {
					Text colorStart = new Text("`cff0000");
					Text colorEnd = new Text("`C");
					shown = colorStart.append(result).append(colorEnd);
				}
				resultNotice.castSpell(shown, 6, 1, null);
				panel.updateLabels();
				return;
			case 7304:
				this.sceneRef.refreshPanels();
				return;
			case 7306:
				this.listPanelRef.updateLabels();
				return;
			default:
				return;
		}
	}

	@Override
	public final void onError(int status) {
	}
}
