/*
 * Handles HouseScene's network replies by response code. 10101 queues mode 1 to load the pet list,
 * and 10102 rebuilds the current pet. On 10103, a positive code shows the server message and
 * queries the pets again; otherwise it shows bubbles with the money delta. On 10104 it shows
 * bubbles with the stored pendingReward. Each of these success paths ends with selectPet(16, ...),
 * which rebuilds the strip and panel.
 */
package game.chase;

import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

// 网络命令处理
public final class ResultHandler extends BaseHandler {
	public HouseScene	scene	= (HouseScene) placeholder;

	@Override
	public final void onError(final int value) {
	}

	@Override
	public final void onResponse(final Response response) {
		switch (response.code) {
			case 10101:
				scene.pendingMode = 1;
				break;

			case 10102:
				scene.selectPet(16, scene.selectedIndex);
				break;

			case 10103: {
				Text messageKey;

				int money;

				final OwnerHolder resultSet;
				resultSet = (OwnerHolder) response;

				messageKey = new Text();
				messageKey.value = "code";

				if (resultSet.owner.getInt(messageKey) > 0) {
					messageKey.value = "message";
					new MatchScreen().castSpell(resultSet.owner.getText(messageKey), 6, 1, null);

					// recheck all
					scene.pendingMode = 0;
				} else {
					Text jsonKey = new Text("user");

					money = 0;

					// moneyDelta comes from the nested user object and stays 0 when either is
					// missing, in which case showBubbles adds no money popup.
					if (resultSet.owner.has(jsonKey)) {
						JsonObject payload;
						payload = resultSet.owner.getObject(jsonKey);

						jsonKey.value = "moneyDelta";

						if (payload.has(jsonKey)) {
							money = payload.getInt(jsonKey);
						}
					}

					final int px, py;

					px = scene.playArea.x + (scene.playArea.width >> 1);
					py = scene.playArea.y + (scene.playArea.height >> 1);

					scene.showBubbles(0, money, px, py);

					scene.selectPet(16, scene.selectedIndex);
				}
				break;
			}

			case 10104: {
				int moneyA;
				int px, py, bubbleIndex;

				// The bubble frame is the kind id minus 20801, plus 3; e.g. kind 20801 uses frame
				// 3.
				bubbleIndex = scene.selectedPet.kind.id - 20801 + 3;
				moneyA = scene.selectedPet.pendingReward;

				px = scene.playArea.x + (scene.playArea.width >> 1);
				py = scene.playArea.y + (scene.playArea.height >> 1);

				scene.showBubbles(bubbleIndex, moneyA, px, py);

				// ///////////////////////////////////////////////////////////////////

				scene.selectPet(16, scene.selectedIndex);
				break;
			}
		}
	}
}
