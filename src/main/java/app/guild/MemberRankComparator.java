/*
 * Orders GuildRankEntry objects by rank difference; for example, rank 3 against rank 5 returns -2.
 */
package app.guild;

import engine.Actor;

import app.stack.ViewSorter;

public final class MemberRankComparator extends ViewSorter {

	@Override
	public final int compare(Actor one, Actor two) {
		GuildRankEntry oneMember = (GuildRankEntry)one,
					   twoMember = (GuildRankEntry)two;
		return oneMember.rank - twoMember.rank;
	}

}
