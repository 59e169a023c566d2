package village.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;
import village.chat.model.ChatMessage;

/**
 * Job 9 (chat): the player writes a world message on the home island's chat bar, which sends it
 * through ChatNetwork.sendMessage (8801); the reply's messages fill the chat state the chat bar
 * shows. The test logs in through the game's own requests (JobLogin: the server list on #13
 * cannot be filled yet) and calls the chat bar's send with the world channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void worldMessageComesBackInTheChat() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "chat-test");
			ChatNetwork.sendMessage(1, new Text("hello world"));
			for (int i = 0; i < 300 && (d.game().chatState.messages == null || d.game().chatState.messages.size() == 0); i++) {
				d.frames(1);
			}
			assertTrue(d.game().chatState.messages.size() > 0);
			ChatMessage last = (ChatMessage) d.game().chatState.messages.get(d.game().chatState.messages.size() - 1);
			assertEquals(1, last.channel);
			assertEquals(d.game().player.userId, last.userId);
		} finally {
			d.stop();
		}
	}
}
