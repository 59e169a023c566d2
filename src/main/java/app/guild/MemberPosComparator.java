/*
 * Orders GuildMember objects by pos, and by exp when pos is equal; for example, pos 2 against pos
 * 3 returns -1. Both arguments are cast to GuildMember.
 */
package app.guild;

import engine.Actor;

import app.stack.ViewSorter;

public final class MemberPosComparator extends ViewSorter {
	@Override
	public final int compare(Actor one, Actor two) {
		int result;
		GuildMember oneMember = (GuildMember)one,
					twoMember = (GuildMember)two;
		if (oneMember.pos == twoMember.pos) {
			result = oneMember.exp - twoMember.exp;
				
		} else {
			result = oneMember.pos - twoMember.pos;
		}
		
		return result;
		
	}

}
