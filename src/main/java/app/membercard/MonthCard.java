/*
 * Keeps the month card state parsed from server replies. loadState fills the level, the exp, the
 * card's time window, a marked-or-not list of days and the per-level rewards. It then sets
 * rewardedToday from the day slot that contains now. The other methods read only these fields, so
 * they reflect the last loadState call.
 */
package app.membercard;

import app.config.GameState;

import app.mathutil.DateTime;
import app.mathutil.ObjectList;
import app.mathutil.Text;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;

public final class MonthCard extends Actor
{
	public int level;				// current card level
	public int exp;					// accumulated exp
	public int expMax;				// exp needed for the next level
	public int startTime;			// time the card starts
	public int endTime;				// time the card ends
	public ObjectList days;			// DayEntry per day of the card
	public ObjectList rewards;		// RewardEntry per level
	public boolean rewardedToday;	// today's day entry is marked

	public MonthCard()
	{
		days = null;
		rewards = null;
		this.days = new ObjectList();
		this.rewards = new ObjectList();
	}

	// Day number of the timestamp's date: days since 1970 in the device's time zone
	public static int toDayIndex(int time)
	{
		return (time + DateTime.timezoneOffsetHours() * 3600) / 86400;
	}

	// Start of the day containing the given time, for a zone offset in hours
	public static int dayStart(int time, int tzHours)
	{
		// Example: time 100000 with tzHours 8 gives d = 28800 and 128800 / 86400 = 1, so the
		// result is 86400 - 28800 = 57600, the local midnight before 100000.
		int d = tzHours * 3600;
		return ((time + d) / 86400) * 86400 - d;
	}

	public final void loadRewards(JsonArray a)
	{
		int n;
		int i;
		if(a == null)
		{
			return;
		}
		// A null array returns early and keeps the old list. Otherwise the list is rebuilt in
		// array order, and currentReward indexes that order as level - 1.
		this.rewards.clear();
		n = a.items.size();
		i = 0;
		while(i < n)
		{
			JsonObject o = a.getObject(i);
			RewardEntry r = new RewardEntry();
			r.lv = o.getInt(new Text("lv"));
			r.fbMoney = o.getInt(new Text("FBMoney"));
			r.rep = o.getInt(new Text("rep"));
			r.mana = o.getInt(new Text("mana"));
			this.rewards.add(r);
			i++;
		}
	}

	public final void loadState(JsonObject resp)
	{
		int gmtDaysBegin;

		JsonObject my;
		Text s;
		if(resp.has(new Text("mcard")))
		{
			this.loadRewards(resp.getArray(new Text("mcard")));
		}

		if(resp.has(new Text("mymcard")))
		{
			my = resp.getObject(new Text("mymcard"));
			if(my != null)
			{
				// Each field changes only when its key is present, so a missing key keeps the
				// value from the previous reply.
				if(my.has(new Text("lv")))
				{
					this.level = my.getInt(new Text("lv"));
				}
				if(my.has(new Text("exp")))
				{
					this.exp = my.getInt(new Text("exp"));
				}
				if(my.has(new Text("expMax")))
				{
					this.expMax = my.getInt(new Text("expMax"));
				}
				if(my.has(new Text("startTime")))
				{
					this.startTime = my.getInt(new Text("startTime"));
				}
				if(my.has(new Text("endTime")))
				{
					this.endTime = my.getInt(new Text("endTime"));
				}
				if(my.has(new Text("days")))
				{
					this.days.clear();
					s = my.getText(new Text("days"));
					int iL = s.length();
					int ii = 0;
					while(ii < iL)
					{
						char code = s.charAt(ii);
						DayEntry dd = new DayEntry();
						// Only the character '0' leaves a day unmarked and any other character
						// marks it, so "1100" gives two marked days followed by two unmarked ones.
						if(code == 0x30)
						{
							dd.checked = false;
						}
						else
						{
							dd.checked = true;
						}
						dd.index = this.days.size();
						this.days.add(dd);
						ii++;
					}
				}

			}

			rewardedToday = false;
			GameState l_ = GameState.getInstance();
			int t = l_.clock.now();
			if(t >= startTime && t < endTime)
			{
				gmtDaysBegin = dayStart(t, l_.timeZoneOffset);
				// Example: startTime 57600 and today's start 144000 give slot (144000 - 57600) /
				// 86400 = 1, the card's second day.
				int slot = (gmtDaysBegin - this.startTime) / 86400;
				if(slot >= 0 && slot < this.days.size())
				{
					boolean checked = ((DayEntry)this.days.get(slot)).checked;
					this.rewardedToday = checked;
				}
			}
		}
	}

	public final boolean isActive()
	{
		GameState l_ = GameState.getInstance();
		int now = l_.clock.now();
		return (now >= (this.startTime)) && now < this.endTime;
	}

	public final int remainingDays()
	{
		if(!this.isActive())
		{
			return 0;
		}
		GameState l_ = GameState.getInstance();
		int t = l_.clock.now();
		int startDay = dayStart(t, l_.timeZoneOffset);
		int countFrom = startDay;
		if(this.rewardedToday)
		{
			countFrom = startDay + 86400;
		}
		// Counts whole days from today's start, or from tomorrow's start when today is marked, up
		// to endTime. With endTime 100 seconds past three days after today's start, this gives 3,
		// or 2 if today is rewarded.
		return (this.endTime - countFrom) / 3600 / 24;
	}

	public final RewardEntry currentReward()
	{
		// Level 1 maps to the first reward entry, and level 0 or below returns null.
		int idx = this.level - 1;
		if(idx < 0)
		{
			return null;
		}
		return (RewardEntry)this.rewards.get(idx);
	}

}
