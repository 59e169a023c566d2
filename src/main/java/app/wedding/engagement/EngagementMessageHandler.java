/*
 * Handles the reply to the wedding-times request that EngagementScene.open sends, and fills that
 * scene with the time list. On a 9808 reply with status 0 it swaps any existing list for a new
 * ListView over the manager's weddingTimeSlots. The list uses a TimeSlotPanel, bound to layout
 * screen 159, as its cell template, and an EngagementReplyCallback as its selection listener. It
 * then preselects the entry whose page matches the scene's current slot. Any other status shows
 * the server message and closes the scene with no day.
 */
package app.wedding.engagement;

import app.dialog.GameDialog;
import app.dialog.ListView;
import app.session2.WeddingDay;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

public final class EngagementMessageHandler extends BaseHandler {
	public EngagementScene owner;
	
	public EngagementMessageHandler() {
		owner = (EngagementScene) EngagementMessageHandler.currentScreen;
	}

	@Override
	public void onError(int value) {
	}

	@Override
	public void onResponse(Response msg) {
		switch (msg.code) {
			case 9808:
				if (msg.status == 0) {
					EngagementScene screen = this.owner;
					// Dropping the previous list first keeps a repeated 9808 reply from stacking a
					// second list on the scene.
					if (screen.dialog != null) {
						screen.removeChild(screen.dialog, null);
						screen.dialog = null;
					}
					TimeSlotPanel timeslotpanel = new TimeSlotPanel();
					timeslotpanel.uiCache = timeslotpanel.game.createUiCache();
					timeslotpanel.uiCache.loadScreen(159, -1);
					timeslotpanel.bind(timeslotpanel.uiCache.createView(159));
					EngagementReplyCallback engagementreplycallback = new EngagementReplyCallback();
					engagementreplycallback.owner = screen;
					engagementreplycallback.mode = 0;
					screen.dialog = new ListView();
					// The list fills the rect that open computed from layout element 6, so open
					// must have run before this reply.
					ListView.setBounds(screen.dialog, screen.bar.x, screen.bar.y, screen.bar.width, screen.bar.height);
					ListView.setup(screen.dialog, false, screen.game.weddingManager.weddingTimeSlots, timeslotpanel, engagementreplycallback);
					screen.dialog.scrollOffset = 0;
					screen.dialog.spacingX = 0;
					screen.dialog.spacingY = 0;
					Group.addChild(screen, screen.dialog, null);
					screen.dialog.syncCells();
					// The selection is cleared first, so nothing is highlighted when no page
					// matches. The loop stops at the first match: for example, slot.page 3 over
					// pages [2, 3, 3] selects index 1.
					screen.dialog.selectIndex(-1);
					if (screen.slot != null) {
						int count = screen.game.weddingManager.weddingTimeSlots.size();
						for (int i = 0; i < count; i++) {
							if (((WeddingDay) screen.game.weddingManager.weddingTimeSlots.get(i)).page == screen.slot.page) {
								screen.dialog.selectIndex(i);
								break;
							}
						}
					}
				} else {
					new GameDialog().showWithListener(owner.game.texts.strings.noticeTitle, msg.message, 3, null);
					// Closing with null tells the scene's callback that no day was chosen.
					owner.close((WeddingDay) null);
				}
				break;
		}
	}
}
