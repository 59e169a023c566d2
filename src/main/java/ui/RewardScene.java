/*
 * A modal reward panel. The constructor opens a pak cache layer and a UI cache, and runTasks reads
 * which option the layout node reports each frame. Option 58 tries a claim: it refuses when the
 * reward is already claimed, when the event's max time has passed, or when the settlement end has
 * not arrived. Otherwise it shows the total or a no-reward message, sends the claim and starts the
 * closing fade. Option 44 starts the same fade.
 */
package ui;

import app.anim.FadeAction;
import app.dialog.MatchScreen;
import app.dialog.DialogManager;
import app.dialog.ListView;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import rewards.Texts;

final public class RewardScene extends Group
	{
	public Listener listener;
	public UiCache uiCache;
	public Text template;
	public TiledImageLayer background;
	public LayoutNode node;
	public ObjectList itemList = null;
	public ListView listView = (ListView) RewardScene.placeholder;
	public RewardScene()
		{
		host.pakCache.pushLayer();
		this.uiCache = host.createUiCache();
		this.itemList = new ObjectList();
		// Starts with 21 empty slots before any data arrives, the same minimum
		// RewardMessageHandler pads to.
		this.itemList.setSize(21);
		}
	/**
	 * Fades alpha from 255 to 0 over 6 ticks; update later leaves the pak layer and notifies the
	 * listener.
	 */
	private void buildPanel()
		{
		FadeAction action = new FadeAction();
		int startAlpha = 255;
		int endAlpha = 0;
		int durationTicks = 6;
		FadeAction.start(action, this, true, durationTicks, startAlpha, endAlpha);
		DialogManager.show(this, action);
		}
	@Override
	final public Widget findChild(Text nameText, boolean hasDescendant)
		{
		return Group.findChildAt(this, nameText, hasDescendant);
		}
	@Override
	final public Rect findById(int id)
		{
		return null;
		}
	@Override
	final public void update()
		{
		this.uiCache.clear();
		Group.updateChildren(this);
		// Leaves the pak layer the constructor opened.
		host.pakCache.popLayer();
		// The listener receives a null result, which a RewardButtonHandler ignores.
		if (this.listener != null)
			this.listener.onComplete(null);
		}
	@Override
	final public void queueTask(Action action)
		{
		Widget.addTask(this, action);
		}
	@Override
	final public void addChild(Widget widget, Action descendant)
		{
		Group.addChild(this, widget, descendant);
		}
	@Override
	final public void draw(Canvas2 canvas)
		{
		// Position and alpha are written to the node on every draw, so the node follows layout and
		// pointer changes.
		final int alpha = Canvas2.blend(this.opacity, this.pointerState);
		// --- this element is a single view node
		this.node.posX = (short) Widget.originX(this);
		this.node.posY = (short) Widget.originY(this);
		this.node.alpha = alpha;
		this.node.draw(canvas);
		Group.drawChildren(this, canvas);
		}
	@Override
	final public void runTasks()
		{
		Group.layoutChildren(this);
		// Values other than 58 and 44 fall through to the input dispatch below.
		int sel = node.renderFrame(); // 选项编号
		switch(sel)
			{
			case 58: // 点击签收
				// Once claimed, a tap only plays sound 13 and shows a message, and no request is
				// sent.
				if(host.rewardData.isReward)
					{
					host.sound.play(13); // 已领取
					Text message = Texts.getText(452960);
		            new MatchScreen().castSpell(message, 6, 1, null);
					break;
					}
				
				int now = host.clock.now();
				// Compares the current time against getMax(), not the settlement time; at or
				// past it, claiming is closed.
				if(now >= host.rewardConfig.shoppingReward.getMax())
					{
					host.sound.play(13);
					Text message = Texts.getText(452957);
					new MatchScreen().castSpell(message, 6, 1, null);
					}
				else
					{
					// A claim is sent only from the settlement end up to, but not including, the
					// max time; with settlement 1000 and max 2000, now 1500 sends, while 900 and
					// 2000 refuse.
					if(now >= host.rewardData.settlementEndTime)
						{
						int totalReward = host.rewardData.totalReward();
						if(totalReward > 0)
							{
							host.sound.play(0);
							Text reward = Texts.getText(452961).replace(host.placeholder0, Text.valueOf(totalReward));
							new MatchScreen().castSpell(reward, 6, 1, null);
							host.rewardData.requestReward();
							buildPanel();
							}
						else
							{
							host.sound.play(13); // 无奖励可以签收
							Text noReward = Texts.getText(452962);
							new MatchScreen().castSpell(noReward, 6, 1, null);
							// The claim is sent even when the total is zero, which sets isReward
							// so later taps get the already-claimed message.
							host.rewardData.requestReward();
							buildPanel();
							}
						}
					else
						{
						host.sound.play(13); // 还未到结算时间，不可签收
						Text time = Texts.getText(452958);
						new MatchScreen().castSpell(time, 6, 1, null);
						}
					}
				break;
			case 44: // 关闭面板
				host.sound.play(0);
				buildPanel();
				break;
			}
		Group.dispatchInput(this);
		}
	@Override
	final public void removeChild(Widget widget, Action descendant)
		{
		Group.removeChild(this, widget, descendant);
		}
	@Override
	final public boolean hasPendingTasks()
		{
		return Widget.hasPending(this);
		}
	}
