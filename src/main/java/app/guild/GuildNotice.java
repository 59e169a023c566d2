package app.guild;

import engine.Actor;

import app.mathutil.Text;

/**
 * Guild notice, its type, time and read flag.
 */
public final class GuildNotice extends Actor {
	public int noticeId;
	public Text title = new Text();
	public Text content = new Text();
	public int noticeType;
	public int noticeTime;
	public int readFlag;
	// Count text shown beside the title and its trend: above 0 up, below 0 down, 0 none.
	public Text countText = new Text();
	public int trend;
}
