/*
 * Holds the client-side state of a timed tournament event and answers the player-facing questions
 * about it. loadConfig fills the schedule, the reward tiers and the finals steps from a
 * configuration object. loadTiming fills the server timestamps, the player's last-period record,
 * the qualifying round results and the bracket groups from a timing object. Both methods overwrite
 * a scalar field only when its key is present. hasThreeLosses, canEnterFinal and isIneligible read
 * the lists and timestamps that loadTiming leaves, so their answers depend on it having run first.
 * tryEnroll compares the current clock with those timestamps and either sends a join request or
 * switches to one of three scenes.
 */
package game.massfight;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewSorter;
import app.stack.ViewStack;
import game.village.fight.FightRequests;

public final class MassFight extends Actor {
	/**
	 * Set only when the config value isOpen equals 1; while it is false, tryEnroll does nothing at
	 * all.
	 */
	public boolean isOpen;
	public int minLevel;
	// Eligibility
	public int eligibilityW;
	public int eligibilityH;
	// EligibilityEnd
	public int eligibilityEndW;
	public int eligibilityEndH;
	// Reward
	public int diamondReward;
	public Text shopDesc;
	// StartTime
	public int startW;
	public int startH;
	public int startMinute;
	// EndTime
	public int endW;
	public int endH;
	public int endMinute;
	// Mass
	public int massW;
	public int massH;
	public int massH1;
	public int massH2;
	public int massM;
	public int massM1;
	public int massM2;
	public int massStep;

	/**
	 * Finals
	 */
	public ObjectList finalsList = null;

	/**
	 * Desc
	 */
	public Text description;

	/**
	 * Returns massShow while the clock has not passed it. Otherwise it advances massShow by whole
	 * periods of massStep * 60 clock units to the first slot strictly after now. Example: with
	 * massShow 1000, massStep 5 and now 1700, the gap of 700 holds 2 full periods of 300, so 3
	 * periods are added and the result is 1900. With now 1300, which lands exactly on a slot, the
	 * result still moves on to 1600. massStep must be nonzero once now exceeds massShow, because
	 * it is a divisor.
	 */
	public final int computeNextShowTime() {
		int serverTime = GameState.getInstance().clock.now();
		int nextShowTime = massShow;
		if (serverTime > nextShowTime) {
			nextShowTime += ((serverTime - nextShowTime) / (massStep * 60) + 1) * (massStep * 60);
		}
		return nextShowTime;
	}

	/**
	 * NoN, No1, No2, No3, No8, No16
	 */
	public ViewStack noGroups = null;

	/**
	 * The fields down to userId1 mirror the Last object of the timing data, and each one changes
	 * only when its key is present.
	 */
	public int eligibilityTime;
	public int eligibilityTimeEnd;
	public int enrollTime;
	public int enrollTimeEnd;
	/**
	 * canEnterFinal requires this to equal 2.
	 */
	public int status;
	/**
	 * Read from key uIdNo1, while userId1 comes from key uId1.
	 */
	public int playerId1;
	public int heatsTimes;
	public int enrollNum;
	/**
	 * canEnterFinal expects exactly roundNo - 1 entries in reportList.
	 */
	public int roundNo;
	public int serverId1;
	public int userId1;
	/**
	 * Rebuilt on every loadTiming call, with one MassFightRoundResult per element of the Mass
	 * array; hasThreeLosses and canEnterFinal count it.
	 */
	public ObjectList reportList = null;

	public int periodNo;
	public Text bgName;

	/**
	 * These timestamps come from the nfTime object of the timing data. nextEnroll, massStart,
	 * massEnd, enrollEnd and massShow are compared against clock.now() in this class.
	 */
	public int eligibility;
	public int nextEnroll;
	public int end;
	public int massShow;
	public int massEnd;
	public int massStart;
	public int enrollEnd;
	public int eligibilityEnd;
	public int enroll;
	public int time16;
	public int time8;
	public int time4;
	public int time1;
	public int end16;
	public int end8;
	public int end4;
	public int end1;
	/**
	 * Holds one MassFightPeriod for each 16, 8, 4 and 1 entry present in the Finals object of the
	 * timing data; it is emptied on every loadTiming call.
	 */
	public ViewStack finalsGroups = null;

	/**
	 * When this is false, isIneligible also rejects the player once the clock passes enrollEnd.
	 */
	public boolean enrolled;
	/**
	 * The player's own eligibility value, which isIneligible checks against the window from
	 * eligibilityTime to eligibilityTimeEnd.
	 */
	public int currentEligibilityTime;

	/**
	 * Creates all four containers up front so that loadConfig and loadTiming can clear them
	 * without null checks; bgName starts with a fixed default value.
	 */
	public MassFight() {
		this.finalsList = new ObjectList();
		this.noGroups = new ViewStack();
		this.reportList = new ObjectList();
		this.finalsGroups = new ViewStack();
		this.bgName = new Text("bg_xinrenwang");
	}

	/**
	 * Does nothing when the config is null. One Text key is reassigned before each lookup, so each
	 * has check and the get after it use the same key name. Fields whose keys are absent keep
	 * their earlier values. finalsList is emptied and rebuilt only when Finals is present, while
	 * noGroups is emptied on every call.
	 */
	public final void loadConfig(JsonObject jsConfig) {
		if (null != jsConfig) {
			Text key1 = new Text();
			{
				key1.value = "isOpen";
				// Any value other than 1 turns the event off.
				if (jsConfig.has(key1))
					this.isOpen = MathUtil.equal(jsConfig.getInt(key1), 1);

				key1.value = "Enroll";
				if (jsConfig.has(key1)) {
					JsonObject jsEnroll = jsConfig.getObject(key1);
					if (null != jsEnroll) {
						key1.value = "MinLv";
						if (jsEnroll.has(key1)) {
							this.minLevel = jsEnroll.getInt(key1);
						}

						// Only the presence of the outer time objects is tested; w, h and m inside
						// them are read without has checks.
						key1.value = "eligibilityTime";
						if (jsEnroll.has(key1)) {
							JsonObject jsEligibilityTime = jsEnroll.getObject(key1);

							if (null != jsEligibilityTime) {
								key1.value = "w";
								this.eligibilityW = jsEligibilityTime.getInt(key1);

								key1.value = "h";
								this.eligibilityH = jsEligibilityTime.getInt(key1);
							}
						}

						key1.value = "eligibilityTimeEnd";
						if (jsEnroll.has(key1)) {
							JsonObject jsEligibilityTimeEnd = jsEnroll.getObject(key1);

							if (null != jsEligibilityTimeEnd) {
								key1.value = "w";
								this.eligibilityEndW = jsEligibilityTimeEnd
										.getInt(key1);

								key1.value = "h";
								this.eligibilityEndH = jsEligibilityTimeEnd
										.getInt(key1);
							}
						}

						key1.value = "startTime";
						if (jsEnroll.has(key1)) {
							JsonObject jsStartTime = jsEnroll.getObject(key1);

							if (null != jsStartTime) {
								key1.value = "w";
								this.startW = jsStartTime.getInt(key1);

								key1.value = "h";
								this.startH = jsStartTime.getInt(key1);

								key1.value = "m";
								this.startMinute = jsStartTime.getInt(key1);
							}
						}

						key1.value = "endTime";
						if (jsEnroll.has(key1)) {
							JsonObject jsEndTime = jsEnroll.getObject(key1);

							if (null != jsEndTime) {
								key1.value = "w";
								this.endW = jsEndTime.getInt(key1);

								key1.value = "h";
								this.endH = jsEndTime.getInt(key1);

								key1.value = "m";
								this.endMinute = jsEndTime.getInt(key1);
							}
						}

						// Reward
						key1.value = "Reward";
						// Reward is nested in Enroll, so diamondReward and shopDesc stay unchanged
						// when Enroll is absent.
						if (jsEnroll.has(key1)) {
							JsonObject jsReward = jsEnroll.getObject(key1);

							if (null != jsReward) {
								key1.value = "Diamond";
								this.diamondReward = jsReward.getInt(key1);

								key1.value = "shopDesc";
								this.shopDesc = jsReward.getText(key1);
							}
						}
					}
				}

				key1.value = "Mass";
				if (jsConfig.has(key1)) {
					JsonObject jsMass = jsConfig.getObject(key1);
					if (null != jsMass) {
						// Mass.startTime carries three hour values and three minute values, and
						// all six are read without per-key checks.
						key1.value = "startTime";
						if (jsMass.has(key1)) {
							JsonObject jsStartTime = jsMass.getObject(key1);
							if (null != jsStartTime) {
								key1.value = "w";
								this.massW = jsStartTime.getInt(key1);

								key1.value = "h";
								this.massH = jsStartTime.getInt(key1);

								key1.value = "h1";
								this.massH1 = jsStartTime.getInt(key1);

								key1.value = "h2";
								this.massH2 = jsStartTime.getInt(key1);

								key1.value = "m";
								this.massM = jsStartTime.getInt(key1);

								key1.value = "m1";
								this.massM1 = jsStartTime.getInt(key1);

								key1.value = "m2";
								this.massM2 = jsStartTime.getInt(key1);
							}
						}

						// computeNextShowTime multiplies massStep by 60. If massStep stays zero,
						// that method divides by zero once the clock passes massShow.
						key1.value = "step";
						if (jsMass.has(key1)) {
							this.massStep = jsMass.getInt(key1);
						}
					}
				}

				key1.value = "Finals";
				if (jsConfig.has(key1)) {
					// Emptied only when Finals is present; otherwise the earlier finalsList
					// survives.
					this.finalsList.clear();

					JsonObject jsFinals = jsConfig.getObject(key1);
					if (null != jsFinals) {
						ObjectList keys = jsFinals.keys();
						int count = keys.size();
						for (int i = 0; i < count; i++) {
							// Each key of Finals must be a decimal number, because parseInt below
							// throws NumberFormatException for any other key. For example, key "2"
							// gives index 2.
							key1 = (Text) keys.get(i);
							if (jsFinals.has(key1)) {
								JsonObject jsStep = jsFinals.getObject(key1);
								// An item is added for every key, even when its value is not an
								// object; such an item keeps index 0 and default times.
								MassFightStep item = new MassFightStep();

								int index = Integer
										.parseInt(key1.value);

								if (null != jsStep) {
									item.index = index;

									Text key2 = new Text();
									{
										key2.value = "step";
										if (jsStep.has(key2))
											item.step = jsStep.getInt(key2);

										key2.value = "startTime";
										if (jsStep.has(key2)) {
											JsonObject jsStepStartTime = jsStep
													.getObject(key2);

											key2.value = "w";
											// This checks jsStepStartTime for null before each read,
											// like the other nested objects in this method.
											if (null != jsStepStartTime && jsStepStartTime.has(key2))
												item.startW = jsStepStartTime
														.getInt(key2);

											key2.value = "h";
											if (null != jsStepStartTime && jsStepStartTime.has(key2))
												item.startH = jsStepStartTime
														.getInt(key2);

											key2.value = "m";
											if (null != jsStepStartTime && jsStepStartTime.has(key2))
												item.startM = jsStepStartTime
														.getInt(key2);
										}
									}
								}
								this.finalsList.add(item);
							}
						}
					}

					// The comparator returns second.index minus first.index. Comparing index 1
					// with index 3 returns 3 - 1 = 2, so under the usual sign convention higher
					// indexes rank first.
					MassFightStepComparator finalsComparator = new MassFightStepComparator();
					ViewSorter.sort(this.finalsList,
							finalsComparator, false);
				}

				// Emptied for every non-null config, so tiers that are absent from this config
				// disappear.
				this.noGroups.clear();
				key1.value = "No1";
				if (jsConfig.has(key1)) {
					JsonObject jsNo1 = jsConfig.getObject(key1);
					// The second argument to load becomes the reward's no field, and the stack key
					// is built separately from the tier number.
					MassFightReward item = new MassFightReward();
					item.load(jsNo1, 1);
					key1 = Text.valueOf(1);
					this.noGroups.add(item, key1);
				}

				key1.value = "No2";
				if (jsConfig.has(key1)) {
					JsonObject jsNo2 = jsConfig.getObject(key1);
					MassFightReward item = new MassFightReward();
					item.load(jsNo2, 2);
					key1 = Text.valueOf(2);
					this.noGroups.add(item, key1);
				}

				key1.value = "No3";
				if (jsConfig.has(key1)) {
					JsonObject jsNo3 = jsConfig.getObject(key1);
					MassFightReward item = new MassFightReward();
					item.load(jsNo3, 3);
					key1 = Text.valueOf(3);
					this.noGroups.add(item, key1);
				}

				key1.value = "No8";
				if (jsConfig.has(key1)) {
					JsonObject jsNo8 = jsConfig.getObject(key1);
					MassFightReward item = new MassFightReward();
					item.load(jsNo8, 3);
					key1 = Text.valueOf(8);
					this.noGroups.add(item, key1);
				}

				key1.value = "No16";
				if (jsConfig.has(key1)) {
					JsonObject jsNo16 = jsConfig.getObject(key1);
					MassFightReward item = new MassFightReward();
					item.load(jsNo16, 4);
					key1 = Text.valueOf(16);
					this.noGroups.add(item, key1);
				}

				// This tier is stored under the text key NoN rather than under a number.
				key1.value = "NoN";
				if (jsConfig.has(key1)) {
					JsonObject jsNoN = jsConfig.getObject(key1);
					MassFightReward item = new MassFightReward();
					item.load(jsNoN, 4);
					key1.value = "NoN";
					this.noGroups.add(item, key1);
				}

				key1.value = "Desc";
				if (jsConfig.has(key1))
					this.description = jsConfig.getText(key1);
			}
		}
	}

	/**
	 * Does nothing when the timing object is null. It reads the nfTime timestamps, the Last
	 * record, the Mass array of qualifying rounds, the Finals bracket, and then the top-level
	 * Enrolled and EligibilityTime values. Scalar fields change only when their key is present.
	 * reportList and finalsGroups are emptied on every non-null call and rebuilt from whatever is
	 * present.
	 */
	public final void loadTiming(JsonObject jsTiming) {
		if (null != jsTiming) {
			Text key1 = new Text();
			{
				// Numeric keys such as 16 and 16End map to the start and end fields of each
				// bracket size.
				key1.value = "nfTime";
				if (jsTiming.has(key1)) {
					JsonObject jsNfTime = jsTiming.getObject(key1);
					if (null != jsNfTime) {
						key1.value = "16End";
						if (jsNfTime.has(key1)) {
							this.end16 = jsNfTime.getInt(key1);
						}

						key1.value = "Eligibility";
						if (jsNfTime.has(key1)) {
							this.eligibility = jsNfTime.getInt(key1);
						}

						key1.value = "nextEnroll";
						if (jsNfTime.has(key1)) {
							this.nextEnroll = jsNfTime.getInt(key1);
						}

						key1.value = "end";
						if (jsNfTime.has(key1)) {
							this.end = jsNfTime.getInt(key1);
						}

						key1.value = "MassShow";
						if (jsNfTime.has(key1)) {
							this.massShow = jsNfTime.getInt(key1);
						}

						key1.value = "8";
						if (jsNfTime.has(key1)) {
							this.time8 = jsNfTime.getInt(key1);
						}

						key1.value = "Enroll";
						if (jsNfTime.has(key1)) {
							this.enroll = jsNfTime.getInt(key1);
						}

						key1.value = "1End";
						if (jsNfTime.has(key1)) {
							this.end1 = jsNfTime.getInt(key1);
						}

						key1.value = "16";
						if (jsNfTime.has(key1)) {
							this.time16 = jsNfTime.getInt(key1);
						}

						key1.value = "MassStart";
						if (jsNfTime.has(key1)) {
							this.massStart = jsNfTime.getInt(key1);
						}

						key1.value = "4";
						if (jsNfTime.has(key1)) {
							this.time4 = jsNfTime.getInt(key1);
						}

						key1.value = "EnrollEnd";
						if (jsNfTime.has(key1)) {
							this.enrollEnd = jsNfTime.getInt(key1);
						}

						key1.value = "8End";
						if (jsNfTime.has(key1)) {
							this.end8 = jsNfTime.getInt(key1);
						}

						key1.value = "4End";
						if (jsNfTime.has(key1)) {
							this.end4 = jsNfTime.getInt(key1);
						}

						key1.value = "EligibilityEnd";
						if (jsNfTime.has(key1)) {
							this.eligibilityEnd = jsNfTime.getInt(key1);
						}

						key1.value = "1";
						if (jsNfTime.has(key1)) {
							this.time1 = jsNfTime.getInt(key1);
						}

						key1.value = "MassEnd";
						if (jsNfTime.has(key1)) {
							this.massEnd = jsNfTime.getInt(key1);
						}
					}
				}

				key1.value = "Last";
				if (jsTiming.has(key1)) {
					JsonObject jsLast = jsTiming.getObject(key1);
					if (null != jsLast) {
						key1.value = "periodNo";
						if (jsLast.has(key1)) {
							this.periodNo = jsLast.getInt(key1);
						}

						key1.value = "eligibilityTime";
						if (jsLast.has(key1)) {
							this.eligibilityTime = jsLast.getInt(key1);
						}

						key1.value = "eligibilityTimeEnd";
						if (jsLast.has(key1)) {
							this.eligibilityTimeEnd = jsLast.getInt(key1);
						}

						key1.value = "enrollTime";
						if (jsLast.has(key1)) {
							this.enrollTime = jsLast.getInt(key1);
						}

						key1.value = "enrollTimeEnd";
						if (jsLast.has(key1)) {
							this.enrollTimeEnd = jsLast.getInt(key1);
						}

						key1.value = "status";
						if (jsLast.has(key1)) {
							this.status = jsLast.getInt(key1);
						}

						key1.value = "uIdNo1";
						if (jsLast.has(key1)) {
							this.playerId1 = jsLast.getInt(key1);
						}

						key1.value = "heatsTimes";
						if (jsLast.has(key1)) {
							this.heatsTimes = jsLast.getInt(key1);
						}

						key1.value = "enrollNum";
						if (jsLast.has(key1)) {
							this.enrollNum = jsLast.getInt(key1);
						}

						key1.value = "roundNo";
						if (jsLast.has(key1)) {
							this.roundNo = jsLast.getInt(key1);
						}

						key1.value = "sId1";
						if (jsLast.has(key1)) {
							this.serverId1 = jsLast.getInt(key1);
						}

						key1.value = "uId1";
						if (jsLast.has(key1)) {
							this.userId1 = jsLast.getInt(key1);
						}
					}
				}

				// Emptied even when Mass is absent. In that case hasThreeLosses returns false, and
				// canEnterFinal passes its size test only when roundNo is 1.
				this.reportList.clear();
				key1.value = "Mass";
				if (jsTiming.has(key1)) {
					JsonArray jsMass = jsTiming.getArray(key1);
					if (null != jsMass) {
						int count = jsMass.items.size();
						for (int i = 0; i < count; i++) {
							// Every array slot yields a result, even a slot that is not an object.
							// Such a result keeps roundNo 0 and won false, so it counts as a loss
							// in hasThreeLosses.
							JsonObject jsReport = jsMass.getObject(i);
							MassFightRoundResult reportItem = new MassFightRoundResult();

							if (null != jsReport) {
								Text key2 = new Text();
								{
									key2.value = "roundNo";
									if (jsReport.has(key2))
										reportItem.roundNo = jsReport.getInt(key2);

									key2.value = "report";
									if (jsReport.has(key2)) {
										JsonObject jsReportB = jsReport
												.getObject(key2);

										if (null != jsReportB) {
											key2.value = "Init";
											if (jsReportB.has(key2)) {
												JsonObject jsInit = jsReportB
														.getObject(key2);

												if (null != jsInit) {
													// A present B key whose value is not an object sets
													// isNpc; an absent B key leaves isNpc false.
													key2.value = "B";
													if (jsInit.has(key2)) {
														JsonObject jsInitB = jsInit
																.getObject(key2);
														if (null != jsInitB) {
															key2.value = "sId";
															if (jsInitB
																	.has(key2))
																reportItem.serverId = jsInitB
																		.getInt(key2);

															key2.value = "uId";
															if (jsInitB
																	.has(key2))
																reportItem.userId = jsInitB
																		.getInt(key2);

															key2.value = "uName";
															if (jsInitB
																	.has(key2))
																reportItem.userName = jsInitB
																		.getText(key2);

															key2.value = "uAvatar";
															if (jsInitB
																	.has(key2))
																reportItem.userAvatar = jsInitB
																		.getText(key2);

															key2.value = "uLv";
															if (jsInitB
																	.has(key2))
																reportItem.userLevel = jsInitB
																		.getInt(key2);
														} else
															reportItem.isNpc = true;
													}
												}
											}

											key2.value = "Result";
											if (jsReportB.has(key2)) {
												JsonObject jsResult = jsReportB
														.getObject(key2);
												if (null != jsResult) {
													// won is true only when Win equals 1; a missing
													// Result or Win leaves it false.
													key2.value = "Win";
													if (jsResult.has(key2))
														reportItem.won = MathUtil
																.equal(1,
																		jsResult.getInt(key2));
												}
											}
										}
									}
								}
							}
							this.reportList.add(reportItem);
						}
					}
				}

				// The comparator returns second.roundNo minus first.roundNo; comparing round 2
				// with round 5 returns 3.
				MassFightRoundComparator reportComparator = new MassFightRoundComparator();
				ViewSorter.sort(
						this.reportList, reportComparator, true);

				// Like reportList, this is emptied on each call whether or not Finals is present.
				this.finalsGroups.clear();
				key1.value = "Finals";
				if (jsTiming.has(key1)) {
					JsonObject jsFinals = jsTiming.getObject(key1);
					if (null != jsFinals) {
						key1.value = "16";
						if (jsFinals.has(key1)) {
							JsonObject jsSixteen = jsFinals.getObject(key1);
							MassFightPeriod item = new MassFightPeriod();

							item.load(jsSixteen);
							this.finalsGroups.add(item, key1);
						}

						key1.value = "8";
						if (jsFinals.has(key1)) {
							JsonObject jsEight = jsFinals.getObject(key1);
							MassFightPeriod item = new MassFightPeriod();
							item.load(jsEight);
							this.finalsGroups.add(item, key1);
						}

						key1.value = "4";
						if (jsFinals.has(key1)) {
							JsonObject jsFour = jsFinals.getObject(key1);
							MassFightPeriod item = new MassFightPeriod();
							item.load(jsFour);
							this.finalsGroups.add(item, key1);
						}

						key1.value = "1";
						if (jsFinals.has(key1)) {
							JsonObject jsOne = jsFinals.getObject(key1);
							MassFightPeriod item = new MassFightPeriod();
							item.load(jsOne);
							this.finalsGroups.add(item, key1);
						}
					}
				}

				key1.value = "Enrolled";
				if (jsTiming.has(key1))
					this.enrolled = MathUtil.equal(jsTiming.getInt(key1), 1);

				key1.value = "EligibilityTime";
				if (jsTiming.has(key1))
					this.currentEligibilityTime = jsTiming.getInt(key1);
			}
		}
	}

	/**
	 * Counts the reports whose won flag is false and returns as soon as it reaches the third.
	 * Example: won values true, false, false, true, false give true at the fifth entry, while two
	 * losses over any number of rounds give false. Rounds without a parsed result count as losses
	 * because won defaults to false.
	 */
	public final boolean hasThreeLosses() {
		int roundCount = this.reportList.size();
		int fail = 0;
		for (int i = 0; i < roundCount; i++) {
			MassFightRoundResult round = (MassFightRoundResult) this.reportList
					.get(i);
			if (!round.won) {
				fail++;
				if (fail >= 3)
					return true;
			}
		}
		return false;
	}

	/**
	 * True only when status is 2, the number of recorded rounds equals roundNo - 1, and fewer than
	 * three rounds were lost. Example: roundNo 4 with three reports that hold one loss gives true;
	 * a fourth report, or status 1, gives false.
	 */
	public final boolean canEnterFinal() {
		boolean result = (2 == status)
				&& (this.reportList.size() == this.roundNo - 1)
				&& !hasThreeLosses();
		return result;
	}

	/**
	 * Returns true when the player cannot take part.
	 */
	public final boolean isIneligible() {
		// Runs three checks in order: the level range, then the eligibility window, then the
		// enrollment deadline. A failure in either of the first two returns true at once, and the
		// third check applies only to players who are not yet enrolled.
		boolean notEligibility = false;
		GameState gameState = GameState.getInstance();
		int level = gameState.getLevel();
		// The level must lie within 60 to 90 inclusive. Anything outside this range is ineligible.
		if (level < 60) {
			notEligibility = true;
		} else if (level > 90) {
			notEligibility = true;
		}

		// The window is inclusive at both ends. With eligibilityTime 3 and eligibilityTimeEnd 10,
		// the values 3 through 10 pass and the values 2 and 11 fail.
		if (!notEligibility) {
			// Không đủ điều kiện thời gian
			if (this.currentEligibilityTime < this.eligibilityTime) {
				notEligibility = true;
			}

			// Hết hạn điều kiện đăng ký
			if (this.currentEligibilityTime > this.eligibilityTimeEnd) {
				notEligibility = true;
			}
		}

		if (notEligibility) {
			return true;
		}

		// An enrolled player stays eligible after enrollEnd. A player who is not enrolled is cut
		// off only once now exceeds enrollEnd, so now equal to enrollEnd still passes.
		if (!this.enrolled) {
			int currentTime = gameState.clock.now();
			if ((currentTime > this.enrollEnd)) {
				// Đã qua thời gian đăng ký
				notEligibility = true;
			}
		}

		return notEligibility;
	}

	/**
	 * Acts only while isOpen is true. Once the clock reaches nextEnroll it sends a join request;
	 * before that it picks a scene from where the clock stands relative to massStart and massEnd.
	 */
	public final void tryEnroll() {
		if (this.isOpen) {
			GameState gameState = GameState.getInstance();
			int currentTime = gameState.clock.now();

			// This test comes first, so a clock past nextEnroll always sends the request, even
			// when it is also past massEnd.
			if (currentTime >= this.nextEnroll) {
				// Có thể đăng ký
				MassFightEventHandler eventHandler = new MassFightEventHandler();
				FightRequests fightRequests = gameState.session.gearModule;
				GameState gameState1 = GameState.getInstance();
				Text villagecp = new Text("villagecp ");
				Text newfight = new Text("newfight");
				Text getnfTime = new Text("getnfTime");
				// The request body holds only canJoin = 1. The reply goes to
				// MassFightEventHandler, which reacts only to response code 10300.
				JsonObject nfReq = new JsonObject();
				Text key1 = new Text();
				key1.value = "canJoin";
				nfReq.put(key1, 1);
				AppState appState = AppState.getInstance();

				gameState1.session.send(appState.baseUrl,
						villagecp, newfight, 
						getnfTime, 10303, 
						nfReq, false, true,
						true, eventHandler);
			} else if (currentTime < this.massStart) {
				// Shows scene 53 before massStart, 55 from massEnd on, and 54 in between. Example:
				// with massStart 100, massEnd 200 and now 150, scene 54 is shown.
				gameState.screens.setScene(53, 1, false);
			} else if (currentTime >= this.massEnd) {
				gameState.screens.setScene(55, 1, false);
			} else {
				gameState.screens.setScene(54, 1, false);
			}
		}
	}
}
