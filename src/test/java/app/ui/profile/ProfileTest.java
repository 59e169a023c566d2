package app.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import app.condition.ConditionParser;
import app.config.AppState;
import app.core.TextInputPlugin;
import app.guild.list.GuildListForm;
import app.guild.subscreen.GuildWorldSubscreen;
import app.guild.village.VillageForm;
import app.json.JsonObject;
import app.layout2.TextureElement;
import app.mathutil.Response;
import app.mathutil.Text;
import app.profile.avatar.AvatarUploadTask;
import app.ui.Group;
import app.ui.Widget;
import app.ui.action2.SkillButton;
import engine.BaseRenderer;
import game.battle2.BattleState;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import m.bx.quest.Quest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import start.GameDriver;
import start.RoleLogin;

/**
 * System menu and profile: the player renames the role on the profile screen, which the
 * own player card's HUD opens (app.village.action.BattleHud: SkillButton, its element 29,
 * ActionHandler 19). The own card opens from the own guild's bar: the player taps the HUD's guild
 * button (35), the guild list's create (10), names the guild (14, text input) and creates it (4,
 * 7001); the new guild's screen (#38) shows its bar (app.city.CityScreen), whose element 12 opens
 * the player's own card (#29). The profile's name label (5) asks for text input, whose OK hands the
 * text back as TextInputPlugin.notifySubmit does; the save button (52) sends updateBaseInfo (567),
 * and ProfileInfoHandler keeps the new name on the player once the server takes it, or keeps the
 * old one when the server refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	static Widget waitFor(GameDriver d, Group group, Class<?> type) {
		Widget found = null;
		for (int i = 0; i < 300 && (found == null || found.hasPendingTasks()); i++) {
			d.frames(1);
			found = null;
			for (int c = 0; c < group.children.size(); c++) {
				if (type.isInstance(group.children.get(c))) {
					found = (Widget) group.children.get(c);
				}
			}
		}
		assertNotNull(type.getSimpleName(), found);
		return found;
	}

	/** HUD 35's guild list, its create button (10), the name field (14) and create (4): the guild's town (#38), faded in. */
	public static GuildWorldSubscreen createGuild(GameDriver d, String guild) {
		d.tapHud(35);
		GuildListForm list = (GuildListForm) waitFor(d, d.game().rootScreen, GuildListForm.class);
		d.frames(10);
		d.tapElement(list.layout, 10);
		VillageForm create = (VillageForm) waitFor(d, d.game().rootScreen, VillageForm.class);
		d.tapElement(create.layout, 14);
		d.frames(2);
		TextInputPlugin.notifySubmit(guild);
		d.frames(5);
		d.tapElement(create.layout, 4);
		assertTrue("the guild did not open", d.waitForScene(38, 300));
		GuildWorldSubscreen town = (GuildWorldSubscreen) d.scene();
		for (int i = 0; i < 300 && (town.worldMap == null || town.worldMap.hasPendingTasks()); i++) {
			d.frames(1);
		}
		d.frames(30);
		return town;
	}

	/** The role's own card (#29) from its new guild's bar (12), once its HUD is built. */
	static BattleState openCard(GameDriver d, String account, String guild) {
		d.game().player.userId = 0;
		d.toHome(account);
		for (int i = 0; i < 300 && !(d.scene() instanceof app.game.behavior.GameScene) || ((app.game.behavior.GameScene) d.scene()).overlay == null; i++) {
			d.frames(1);
		}
		d.frames(30);
		return showCard(d, createGuild(d, guild));
	}

	/** The guild bar's button 12: the role's own card (#29), once its HUD is built. */
	static BattleState showCard(GameDriver d, GuildWorldSubscreen town) {
		d.tapElement(town.worldMap.mapView, 12);
		assertTrue("the card did not open", d.waitForScene(29, 300));
		BattleState card = (BattleState) d.scene();
		for (int i = 0; i < 300 && (card.hudState == null || card.hudState.panel == null
				|| card.hudState.panel.children.size() < 2); i++) {
			d.frames(1);
		}
		d.frames(30);
		return card;
	}

	static ProfileScene edit(GameDriver d, ProfileScene profile, String name) {
		d.tapElement(profile.page, 5);
		d.frames(2);
		TextInputPlugin.notifySubmit(name);
		d.frames(5);
		d.tapElement(profile.page, 52);
		for (int i = 0; i < 200 && (d.game().session.getPendingCount() > 0 || profile.height >= 0); i++) {
			d.frames(1);
		}
		d.frames(5);
		return profile;
	}

	@Test
	public void renameKeepsTheNewNameOnThePlayer() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			BattleState card = openCard(d, "rename-test", "guildA");
			// a quest asking a rename (FlagGoal) beside a level not reached: the rename's goal, which
			// nothing else brings back, is saved with the quest (Quest.save: updateMission)
			Quest quest = new Quest();
			quest.load(new JsonObject("{\"mId\":61009,\"name\":\"q\",\"desc\":\"q\",\"condition\":\"rename;lv:30\",\"reward\":\"\"}"));
			d.between(() -> {
				d.game().guide.layers.add(quest);
				return null;
			});
			SkillButton button = (SkillButton) waitFor(d, card.hudState.panel, SkillButton.class);
			d.tapElement(button.widget, 29);
			edit(d, (ProfileScene) waitFor(d, d.game().rootScreen, ProfileScene.class), "Rover");
			assertEquals("Rover", d.game().player.userName.value);
			for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			assertTrue(quest.conditions.size() == 2 && ((ConditionParser) quest.conditions.get(0)).isMet());
			assertTrue(d.server.missionSaved("rename-test", 61009));
		} finally {
			d.stop();
		}
	}

	/**
	 * The profile's refusal rule: a name the server refuses (a positive code: another role holds it)
	 * stays off the player. The way to the profile is renameKeepsTheNewNameOnThePlayer's; here the
	 * profile is opened as ActionHandler 19 opens it, for two roles logged in one after the other.
	 */
	@Test
	public void aRefusedNameKeepsTheOldOne() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			RoleLogin.login(d, "rename-first");
			save(d, "Rover");
			d.game().player.userId = 0;
			RoleLogin.login(d, "rename-second");
			String before = d.game().player.userName.value;
			ProfileScene profile = save(d, "Rover");
			assertEquals(before, d.game().player.userName.value);
			// the screen goes back to editing (state 0) rather than closing
			assertEquals(0, profile.width);
		} finally {
			d.stop();
		}
	}

	/**
	 * The avatar: the own card's element 1 (BattleHud) opens the avatar popup (AvatarUploadTask,
	 * layout 11), whose gallery button (3) starts the picker (GET_CONTENT image/*, request 11). The
	 * picker writes the chosen image where the intent asks (EXTRA_OUTPUT) and its result comes back
	 * as Android hands it (onActivityResult, ImagePicker.handleResult); the popup's upload (1) posts
	 * the image (user/avatar, 6000), and the reply's address becomes the player's avatar
	 * (ResponseParser), which the card gives again once the switcher's back (25) and the guild
	 * bar's 12 open it anew: the card's picture is the kept image, fetched from the stand-in.
	 */
	@Test
	public void anUploadedAvatarComesBackInTheCard() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			BattleState card = openCard(d, "avatar-test", "guildC");
			d.tapElement(card.hudState.layer, 1);
			AvatarUploadTask popup = (AvatarUploadTask) waitFor(d, d.game().rootScreen, AvatarUploadTask.class);
			d.tapElement(popup.view, 3);
			Activity activity = BaseRenderer.getActivity();
			ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
			assertEquals("image/*", picker.intent.getType());
			// a picture of the device's: a JPEG, as the picker writes it
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			Uri output = picker.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
			shadowOf(activity.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg.toByteArray()));
			shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
			for (int i = 0; i < 100 && !popup.photoReady; i++) {
				d.frames(1);
			}
			d.frames(5);
			d.tapElement(popup.view, 1);
			for (int i = 0; i < 300 && d.game().avatarPhoto != popup.selectedPhoto; i++) {
				d.frames(1);
			}
			String avatar = d.game().player.avatar.value;
			assertTrue(avatar, avatar.startsWith("http://" + d.server.host() + "/avatar"));

			d.tapElement(d.game().screens.layer, 25);
			assertTrue(d.waitForScene(38, 300));
			d.frames(30);
			card = showCard(d, (GuildWorldSubscreen) d.scene());
			assertEquals(avatar, d.game().visit.player.avatar.value);
			Response picture = d.game().imageCache.avatars.get(avatar).getImage();
			for (int i = 0; i < 300 && !picture.isLoaded(); i++) {
				d.frames(1);
			}
			assertTrue(picture.isLoaded());
			assertEquals(8, picture.getWidth());
			assertSame(picture, ((TextureElement) card.hudState.layer.findById(1)).image);
		} finally {
			d.stop();
		}
	}

	/**
	 * The avatar popup's upload (1) stays inactive until a photo other than the one the popup opened
	 * with is picked: tapped before picking, nothing is sent, and the loop thread runs on.
	 */
	@Test
	public void uploadBeforePickingSendsNothing() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			BattleState card = openCard(d, "avatar-early", "guildD");
			d.tapElement(card.hudState.layer, 1);
			AvatarUploadTask popup = (AvatarUploadTask) waitFor(d, d.game().rootScreen, AvatarUploadTask.class);
			d.tapElement(popup.view, 1);
			d.frames(30);
			assertNull(d.game().avatarPhoto);
			assertEquals(0, popup.width);
			JsonObject params = new JsonObject();
			params.put(new Text("op"), new Text("getMyUserBaseInfo"));
			JsonObject base = d.ask(AppState.getInstance().auth, "user", "user", params).getObject(new Text("userBase"));
			assertEquals("", base.getText(new Text("uAvatar")).value);
		} finally {
			d.stop();
		}
	}

	static ProfileScene save(GameDriver d, String name) {
		ProfileScene profile = new ProfileScene();
		profile.open(null);
		d.frames(10);
		return edit(d, profile, name);
	}
}
