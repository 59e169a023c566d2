package ui;

import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

/**
 * 奖励请求响应处理类
 */
final public class RewardMessageHandler extends BaseHandler
	{
	public RewardScene scene = (RewardScene) RewardMessageHandler.placeholder;
	@Override
	final public void onError(int reason)
		{
		}
	@Override
	final public void onResponse(Response response)
		{
		// The request id is the channel used by EventDispatcher, so 8300 runs after records were
		// rebuilt.
		int frame = response.code;
		switch (frame)
			{
			case 8300:
				{
				// 刷新数据集
				RewardScene scene = this.scene;
				scene.itemList.clear();
				scene.itemList.addAll(scene.host.rewardData.records.views);
				// Pads back to 21 slots to keep the grid full when fewer days exist.
				if (scene.itemList.size() < 21)
					scene.itemList.setSize(21);
				scene.background.image = scene.template.replace(scene.host.placeholder0, Text.valueOf(scene.host.rewardData.totalReward()));
				}
				break;
			}
		}
	}
