/*
 * When the listener completes in state 0 with a non-null result, builds a popup for the selected
 * day. It picks one of three texts by comparing the selected index with the whole days since the
 * event start, fills in the month, day, percent and reward, and places the text in an AnchorPanel
 * over the selected cell. Any other state, or a null result, does nothing.
 */
package ui;

import engine.Actor;
import app.config.GameState;
import app.layout.AnchorPanel;
import app.mathutil.DateTime;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Listener;
import app.ui.Widget;
import rewards.RewardData;
import rewards.ShoppingRecord;
import rewards.Texts;

final public class RewardButtonHandler extends Listener
	{
	public int state;
	public RewardScene scene = (RewardScene) RewardButtonHandler.placeholder;
	@Override
	final public void onComplete(Actor result) 
		{
		switch (this.state)
			{
			case 0:
				if(result == null)
					break;
				GameState gs = GameState.getInstance();
				RewardData rewardData = gs.rewardData;
				int index = scene.listView.selectedIndex;
				// Whole days elapsed since the start; 2.5 days after the start gives 2, so index 2
				// is the current day.
				int curShoppingTimes = (gs.clock.now() - gs.rewardConfig.shoppingReward.getMin()) /86400;
				
				ShoppingRecord rec = (ShoppingRecord) rewardData.records.getView(index);
				// shoppingDate is in seconds, and appending "000" turns it into millisecond text
				// for DateTime.
				Text selectedItemTime = Text.valueOf(rec.shoppingDate).append("000");
				DateTime date = DateTime.fromMillisString(selectedItemTime);
				int month = date.month() + 1;
				int day = date.dayOfMonth();
				Text text = null;
				
				// One text covers the current day, one covers earlier days and one covers later
				// days.
				if(index == curShoppingTimes)
					text = Texts.getText(452959);
				else if(index < curShoppingTimes) 
					text = Texts.getText(452963);
				else
					text = Texts.getText(452955);
					
				text = text.replace(gs.placeholder0, Text.valueOf(month));
				text = text.replace(gs.placeholder1, Text.valueOf(day));
				text = text.replace(gs.placeholder2, Text.valueOf(rec.percent));
				text = text.replace(gs.placeholder3, Text.valueOf(rec.computeReward()));
				Rect src = new Rect();
				ShoppingPage selectedItem = (ShoppingPage) scene.listView.children.get(scene.listView.selectedIndex);
				src.x = Widget.originX(selectedItem);
				src.y = Widget.originY(selectedItem);
				// Width and height come from screenX and screenY, which ShoppingPage.setPageData
				// copies from the cell's layout node.
				src.width = selectedItem.screenX;
				src.height = selectedItem.screenY;
				AnchorPanel wayPoint = new AnchorPanel();
				wayPoint.place(text, src.x, src.y, src.width, src.height, 16, scene.screenX);
				wayPoint.closeCountdown = 90;
				break;
			}
		}
	}
