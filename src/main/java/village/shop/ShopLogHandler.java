/*
 * Handles the reply to a shopping log request from ShopLogScene.requestLog. A 0x1912 reply sets
 * the title to the date of beginTime, returns the list to the top, and shows the empty-log label
 * only when the list's adapter holds nothing. Other codes and errors change nothing.
 */
package village.shop;

import app.layout2.TiledImageLayer;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.dialog.ScrollList;

public final class ShopLogHandler extends BaseHandler {
	public ShopLogScene owner;

	public ShopLogHandler() {
		ShopLogScene parent=(ShopLogScene) placeholder;
		this.owner=parent;
	}

	@Override
	public final void onError(int code) {
		
	}

	@Override
	public final void onResponse(Response response) {
		switch (response.code) {
		case 0x1912:
			{
				ShopLogScene scene=owner;
				
				Text text=ShopLogScene.formatTimeLabel(scene.beginTime);
				scene.titleLabel.image=text;
				
				{
					ScrollList scrollPanel=scene.pager;
					scrollPanel.scrollPos=0;
					scrollPanel.scrollVelocity=0;
				}
				
				final int EMPTY_LABEL=3;
				TiledImageLayer label=(TiledImageLayer) scene.canvas.findById(EMPTY_LABEL);
				if (scene.pager.adapter.size()>0) {
					label.visible=false;
					break;
				}
				label.visible=true;
			}
			break;
		default:
			break;
		}

	}

}
