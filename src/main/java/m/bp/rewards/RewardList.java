/*
 * Shared reward list; active is cleared on entry and once empty.
 */
package m.bp.rewards;

import app.mathutil.ObjectList;

public final class RewardList extends engine.Actor{
public ObjectList items;
public boolean active;
public RewardList() {
	super();
	items = new ObjectList();
}}
