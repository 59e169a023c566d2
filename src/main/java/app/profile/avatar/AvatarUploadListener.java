/*
 * Handles the reply to an AvatarUploadTask upload. On code 6000 it keeps the selected photo as the
 * avatar when the status is non-negative and shows a message otherwise. In both cases it then
 * nulls the session's chat module, sends the next pending request and reopens the picker.
 */
package app.profile.avatar;

import app.dialog.MatchScreen;

import app.model3.GameTextLookup;

import app.session.BaseHandler;
import app.session.Response;


public final class AvatarUploadListener extends BaseHandler {
	public AvatarUploadTask owner = (AvatarUploadTask) AvatarUploadListener.placeholder;

	@Override
	public final void onError(int statusCode) {
	}

	@Override
	public final void onResponse(Response response) {
		if (response.code == 6000) {
			if (response.status >= 0) {
				this.owner.game.avatarPhoto = this.owner.selectedPhoto;
				this.owner.height = 0;
			} else {
				this.owner.game.sound.play(13);
				new MatchScreen().castSpell(GameTextLookup.getText(554223), 6, 1, null);
			}
			this.owner.game.session.chatModule = null;
			this.owner.game.session.sendNextPending();
			this.owner.openPhotoPicker();
		}
	}
}
