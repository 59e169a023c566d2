package app.guild2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.guild.list.GuildListForm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 27 (guild): a player without a guild opens the guild list. The player opens it with HUD 35 on
 * the home island, which calls GuildNavigator.openGuildScreen(guild id); the home island cannot be
 * reached yet (the server choice #13 stays empty), so the test logs in and makes the HUD's call.
 * The guild data reply (7007) has no guild, so GuildPacketHandler opens the list, which asks for
 * its first page (7009).
 */
@RunWith(RobolectricTestRunner.class)
public class GuildTest {
	@Test
	public void playerWithoutGuildGetsTheGuildList() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "guild-test");
			GuildNavigator.openGuildScreen(d.game().guild.guildInfo.guildId);
			GuildListForm list = null;
			for (int i = 0; i < 200 && (list == null || d.game().session.getPendingCount() > 0); i++) {
				d.frames(1);
				for (int c = 0; c < d.game().screens.children.size(); c++) {
					if (d.game().screens.children.get(c) instanceof GuildListForm) {
						list = (GuildListForm) d.game().screens.children.get(c);
					}
				}
			}
			assertNotNull("no guild: the guild list opens", list);
			assertEquals(0, d.game().guild.guildInfo.guildId);
			assertEquals(0, d.game().guild.guildPage);
		} finally {
			d.stop();
		}
	}
}
