/*
 * Holds one bracket round of the tournament finals, which load parses from a JSON object into a
 * completion flag, two ids and a list of match reports. On each non-null call, load rebuilds
 * reports from scratch. It turns each array entry into a MassFightReport, with the attacker read
 * from A and the defender from B. It then sorts the reports by gameId through
 * MassFightReportComparator.
 */
package game.massfight;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewSorter;

public final class MassFightPeriod extends Actor {
	public boolean done;
	public int periodId;
	public int periodNo;
	/**
	 * Rebuilt by load; a null argument to load leaves the earlier reports in place.
	 */
	public ObjectList reports = null;

	public MassFightPeriod() {
		this.reports = new ObjectList();
	}

	/**
	 * Scalar fields change only when their key is present, and done is true only for the value 1.
	 */
	public final void load(JsonObject jsPeriod) {
		if (null != jsPeriod) {
			this.reports.clear();

			Text key1 = new Text();
			{
				key1.value = "done";
				if (jsPeriod.has(key1))
					this.done = MathUtil.equal(1, jsPeriod.getInt(key1));
				
				key1.value = "id";
				if (jsPeriod.has(key1))
					this.periodId = jsPeriod.getInt(key1);
				
				key1.value = "periondNo";
				if (jsPeriod.has(key1))
					this.periodNo = jsPeriod.getInt(key1);

				key1.value = "reports";
				if (jsPeriod.has(key1)) {
					JsonArray jsReports = jsPeriod.getArray(key1);
					if (null != jsReports) {
						int count = jsReports.items.size();
						for (int i = 0; i < count; i++) {
							JsonObject jsReport = jsReports.getObject(i);
							// A report is added for every array slot, so a slot that is not an
							// object leaves a report with all-default fields in the list.
							MassFightReport reportItem = new MassFightReport();

							if (null != jsReport) {
								Text key2 = new Text();
								{
									key2.value = "gId";
									if (jsReport.has(key2))
										reportItem.gameId = jsReport.getInt(key2);
									
									key2.value = "win";
									if (jsReport.has(key2))
										reportItem.won = MathUtil.equal(1,
												jsReport.getInt(key2));
									
									// Fight Round Id
									key2.value = "frId";
									if (jsReport.has(key2))
										reportItem.fightRoundId = jsReport
												.getInt(key2);
									
									// Attacker
									key2.value = "A";
									// Attacker and defender are read with the same five keys, sId,
									// uId, uName, uAvatar and uLv, from A and from B. A side that
									// is missing or not an object keeps its fields at their
									// defaults.
									if (jsReport.has(key2)) {
										JsonObject jsAttacker = jsReport.getObject(key2);

										if (null != jsAttacker) {
											key2.value = "sId";
											if (jsAttacker.has(key2))
												reportItem.attackerServerId = jsAttacker
														.getInt(key2);
											
											key2.value = "uId";
											if (jsAttacker.has(key2))
												reportItem.attackerUserId = jsAttacker
														.getInt(key2);
											
											key2.value = "uName";
											if (jsAttacker.has(key2))
												reportItem.attackerName = jsAttacker
														.getText(key2);
											
											key2.value = "uAvatar";
											if (jsAttacker.has(key2))
												reportItem.attackerAvatar = jsAttacker
														.getText(key2);
											
											key2.value = "uLv";
											if (jsAttacker.has(key2))
												reportItem.attackerLevel = jsAttacker
														.getInt(key2);
										}
									}
									
									// Defender
									key2.value = "B";
									if (jsReport.has(key2)) {
										JsonObject jsDefender = jsReport.getObject(key2);
										if (null != jsDefender) {
											key2.value = "sId";
											if (jsDefender.has(key2))
												reportItem.defenderServerId = jsDefender
														.getInt(key2);
											
											key2.value = "uId";
											if (jsDefender.has(key2))
												reportItem.defenderUserId = jsDefender
														.getInt(key2);
											
											key2.value = "uName";
											if (jsDefender.has(key2))
												reportItem.defenderName = jsDefender
														.getText(key2);
											
											key2.value = "uAvatar";
											if (jsDefender.has(key2))
												reportItem.defenderAvatar = jsDefender
														.getText(key2);
											
											key2.value = "uLv";
											if (jsDefender.has(key2))
												reportItem.defenderLevel = jsDefender
														.getInt(key2);
										}
									}
								}
							}
							this.reports.add(reportItem);
						}
					}
				}

				// The sort runs even when the reports key is absent, in which case the list is
				// empty. The comparator returns second.gameId minus first.gameId; comparing gameId
				// 4 with 7 returns 3.
				MassFightReportComparator reportComparator = new MassFightReportComparator();
				ViewSorter.sort(this.reports, reportComparator,
						true);
			}
		}
	}
}
