/*
 * Holds a member tag's type, level, count, value, name and description; the constructor creates
 * the items list and both texts empty.
 */
package app.guild;

import engine.Actor;

import app.mathutil.ObjectList;

import app.mathutil.Text;

public final class GuildMemberTag extends Actor {
	public int tagType;
	public int tagLevel;
	public int tagCount;
	public int tagValue;
	public ObjectList tagItems = null;
	
	public Text tagName;
	public Text tagDesc;

	public GuildMemberTag() {
		tagItems = new ObjectList();
		tagName = new Text();
		tagDesc = new Text();
	}
}
