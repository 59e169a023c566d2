/*
 * Wraps a Calendar to parse, shift and format instants. Instances start in GMT, so parseIso reads
 * its fields as UTC. isoString, dateString and timeString print GMT fields unless resetToNow or
 * setZone moves the calendar to another zone. Shifting methods read the calendar's millisecond
 * time, add to it and set it back, leaving the zone as it was.
 */
package app.mathutil;

import engine.BaseRenderer;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateTime extends BaseRenderer {
	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    /**
     * Truncates toward zero from the raw offset, which ignores daylight saving; a +5:30 zone gives
     * 19800 s, then 330 min, then 5.
     */
    public static int timezoneOffsetHours() {
        int timezone_seconds = TimeZone.getDefault().getRawOffset() / 1000;
        int timezone_minutes = timezone_seconds / 60;
    	return timezone_minutes / 60;
    }
	// Parses text of the form ISODate("yyyy-MM-ddTHH:mm:ss.SSSZ").
	public static DateTime parseIso(Text strDatetime) {
		DateTime result = new DateTime();
		// Turns every separator into '-'. ISODate("2021-03-04T05:06:07.089Z") becomes
		// ISODate("2021-03-04-05-06-07-089-"), and dropping the nine-character head leaves
		// 2021-03-04-05-06-07-089-").
		Text datestr = strDatetime.replace(new Text("T"), new Text("-"));
		datestr = datestr.replaceChar(':', '-');
		datestr = datestr.replaceChar('Z', '-');
		datestr = datestr.replaceChar('.', '-');
		datestr = datestr.substringFrom(9);
		
		Text yearStr = datestr.substring(0, datestr.indexOf(45));
		// The skips rely on fixed widths: a four-digit year plus its dash, then two digits plus a
		// dash for each later field.
		datestr = datestr.substringFrom(5);
		Text monthStr = datestr.substring(0, datestr.indexOf(45));
		datestr = datestr.substringFrom(3);
		Text dayStr = datestr.substring(0, datestr.indexOf(45));
		datestr = datestr.substringFrom(3);
		Text hourStr = datestr.substring(0, datestr.indexOf(45));
		datestr = datestr.substringFrom(3);
		Text minuteStr = datestr.substring(0, datestr.indexOf(45));
		datestr = datestr.substringFrom(3);
		Text secondStr = datestr.substring(0, datestr.indexOf(45));
		datestr = datestr.substringFrom(3);
		int dashIndex = datestr.indexOf(45);
		Text millisecondStr = null;
		// The fraction keeps three digits as milliseconds: ".5" gives 500, ".12345" gives 123, and
		// no fraction gives 0.
		if (dashIndex == -1) {
			millisecondStr = new Text("0");
		} else {
			millisecondStr = datestr.substring(0, dashIndex);
			if (millisecondStr.length() > 3) {
				millisecondStr = millisecondStr.substring(0, 3);
			} else if (millisecondStr.length() < 3) {
				millisecondStr = millisecondStr.padRight(3);
			}
		}
		result.calendar.set(1, Integer.parseInt(yearStr.value));
		// Calendar months count from 0, hence the minus one.
		result.calendar.set(2, Integer.parseInt(monthStr.value) - 1);
		result.calendar.set(5, Integer.parseInt(dayStr.value));
		result.calendar.set(11, Integer.parseInt(hourStr.value));
		result.calendar.set(12, Integer.parseInt(minuteStr.value));
		result.calendar.set(13, Integer.parseInt(secondStr.value));
		result.calendar.set(14, Integer.parseInt(millisecondStr.value));
		return new DateTime(result.calendar.getTime().getTime());
	}
	private static int MS_PER_SECOND = 1000;
	private static int MS_PER_MINUTE = MS_PER_SECOND * 60;
	private static int MS_PER_HOUR = MS_PER_MINUTE * 60;
	private static int MS_PER_DAY = MS_PER_HOUR * 24;
	/**
	 * Starts at the current time, held in GMT.
	 */
	public DateTime() { setMillis(System.currentTimeMillis());}
	private DateTime(long time) { setMillis(time);}
	private void setMillis(long time) { calendar.setTime(new Date(time));}

	/**
	 * The text must be a decimal count of milliseconds since the epoch; other text throws
	 * NumberFormatException.
	 */
	public static DateTime fromMillisString(Text replyDate) { return new DateTime(Long.parseLong(replyDate.toString())); }
	public final void addHours(int hours) { setMillis(calendar.getTime().getTime() + MS_PER_HOUR * hours);}
	public final void setMoment(Timestamp moment) { this.setMillis(moment.value);}
	public final void resetToNow() {
		// Besides taking the device zone, a fresh Calendar also reloads the current time,
		// discarding the previous instant.
		this.calendar = Calendar.getInstance(TimeZone.getDefault());
	}
	public final void addMillis(int value) { setMillis(calendar.getTime().getTime() + value);}
	public final Timestamp toMoment() { return new Timestamp(calendar.getTime().getTime());}
	public final int unixSeconds() { return (int)(calendar.getTime().getTime() / 1000L);}
	public final int dayOfMonth() { return calendar.get(5);}
	public final int dayOfWeek() { return calendar.get(7);}
	public final int hour() { return calendar.get(11);}
	public final int minute() { return calendar.get(12);}
	public final int month() { return calendar.get(2);}
	public final int second() { return calendar.get(13);}
	public final int year() { return calendar.get(1);}
	/**
	 * Month and day are not padded, so 4 March 2021 gives 2021-3-4.
	 */
	public final Text dateString() { return new Text(String.valueOf(year()) + "-" + (month() + 1) + "-" + dayOfMonth());}
	public final Text timeString() { return new Text(new Text(String.valueOf(hour())).padLeft(2, '0') + ":" + new Text(String.valueOf(minute())).padLeft(2, '0') + ":" + new Text(String.valueOf(second())).padLeft(2, '0'));}
	public final Text isoString() {
		String head = "ISODate(\"";
		Text text = new Text(head);
		// Builds the same shape parseIso accepts, zero-padding each field, e.g.
		// ISODate("2021-03-04T05:06:07.089Z").
		text = text.append(new Text(new Text(String.valueOf(year())).padLeft(4, '0') + "-" + new Text(String.valueOf(month() + 1)).padLeft(2, '0') + "-" + new Text(String.valueOf(dayOfMonth())).padLeft(2, '0') + "T" + new Text(String.valueOf(hour())).padLeft(2, '0') + ":" + new Text(String.valueOf(minute())).padLeft(2, '0') + ":" + new Text(String.valueOf(second())).padLeft(2, '0') + "." + new Text(String.valueOf(calendar.get(14) % 1000)).padLeft(3, '0') + "Z"));
		String tail = "\")";
		text = text.append(new Text(tail));
		return text;
	}

	/** The device's time zone. */
	public static TimeZone defaultZone() { return TimeZone.getDefault(); }

	/** Reads the fields in zone from now on. */
	public final void setZone(TimeZone zone) { calendar.setTimeZone(zone); }
}
