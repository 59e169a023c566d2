/*
 * Draws a bracket of guild fights from game.guild.detail and turns taps on its elements into
 * actions. The first runTasks call builds the layout view and keeps typed references to its
 * elements by id; draw paints that view only after this has happened. Each runTasks call reads the
 * id that renderFrame returns, then enrolls, unenrolls, or opens a stop or a guild. While dirty3
 * is set, it also resets the visibility of every element and refills labels, panels, flags and
 * markers from the fight's rounds. The stop ids and event fields filled during that refill are the
 * ones the tap handler later reads.
 */
package app.velrator.ui;

import app.config.GameState;
import app.guild.GuildEventInfo;
import app.guild.GuildSignInfo;
import app.guild.GuildStatBonus;
import app.guild.ItemNames;
import app.guild.other.OtherGuildForm;
import app.layout2.CenteredImageElement;
import app.layout2.FillLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.PlainImageElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.RenderContext;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.guild.GuildRequests;

public final class RouteTrack extends Group {
	/**
	 * Flag that requests a rebuild. runTasks refills the bracket only while it is true, and clears
	 * it only once fightInfo.waiting holds at least one round, so with no rounds the reset repeats
	 * on every call.
	 */
	public boolean dirty3;
	// Screen the bracket belongs to.
	public VelraTorScreen owner;
	public TiledImageLayer leftLabel;
	public TiledImageLayer leftDistanceLabel;
	public TiledImageLayer midLabel;
	public TiledImageLayer midDistanceLabel;
	public TiledImageLayer rightLabel;
	public TiledImageLayer rightDistanceLabel;
	public TiledImageLayer extraLabel;
	public TiledImageLayer extraDistanceLabel;
	public FillLayer leftFlagA;
	public FillLayer leftFlagB;
	public FillLayer midFlagA;
	public FillLayer midFlagB;
	public FillLayer rightFlagA;
	public FillLayer rightFlagB;
	public FillLayer extraFlagA;
	public FillLayer extraFlagB;
	public TiledImageLayer headingLabel;
	public TiledImageLayer headingFlag;
	/**
	 * Maps the Text form of each hp or attack id to the GuildEventInfo fetched for it during a
	 * rebuild. Later rounds read it back to name the heading, so those entries must be put before
	 * they are looked up. Nothing shown clears it, so keys from earlier rebuilds stay.
	 */
	public RenderContext segmentCache;
	/**
	 * Events behind the eight name labels, kept so that a tap on element ids 52 to 59 can open
	 * that guild. Each stays null until a rebuild finds a positive hp or attack id for its slot.
	 */
	public GuildEventInfo leftSegmentA;
	public GuildEventInfo leftSegmentB;
	public GuildEventInfo midSegmentA;
	public GuildEventInfo midSegmentB;
	public GuildEventInfo rightSegmentA;
	public GuildEventInfo rightSegmentB;
	public GuildEventInfo extraSegmentA;
	public GuildEventInfo extraSegmentB;
	/**
	 * Opens a stop by id. It is created once, in the constructor, and reused for every tap.
	 */
	public FightPage stopPresenter;
	/**
	 * When set, it is called with null at the end of every update.
	 */
	public Listener pendingCallback;
	public boolean initialized;
	/**
	 * Cache that builds the layout view. It is created on the first runTasks call and cleared on
	 * each update after that.
	 */
	public UiCache ticker;

	public RouteTrack() {
		segmentCache = null;
		stopPresenter = new FightPage();
	}

	/**
	 * Ids copied from match.defense during a rebuild and passed to stopPresenter when the matching
	 * marker, arrow or link is tapped. Each keeps its last value until a later rebuild overwrites
	 * it.
	 */
	public int leftStopId;
	public int midStopId;
	public int rightStopId;
	public int extraStopId;
	public int leftLineId;
	public int extraLineId;
	public int nearestStopId;

	public TiledImageLayer speedLimit;
	public TiledImageLayer distance;

	public GroupElement nextLink;
	public PlainImageElement rightVisible;
	public PlainImageElement extraVisible;
	public CenteredImageElement leftIcon;
	public CenteredImageElement rightIcon;
	public GroupElement stopMarker;
	public GroupElement midMarker;
	public GroupElement rightMarker;
	public GroupElement extraMarker;
	public GroupElement leftArrow;
	public GroupElement rightArrow;
	/**
	 * Root view of layout screen 153. It is null until the first runTasks call, which is why draw
	 * checks initialized.
	 */
	public LayoutNode sceneBuilder;
	public PlainImageElement leftPanel;
	public PlainImageElement leftPanelRight;
	public PlainImageElement midPanel;
	public PlainImageElement midPanelRight;
	public PlainImageElement rightPanel;
	public PlainImageElement rightPanelRight;
	public PlainImageElement extraPanel;
	public PlainImageElement extraPanelRight;
	public PlainImageElement leftVisible;
	public PlainImageElement midVisible;

	/**
	 * Always returns null, whatever the id.
	 */
	@Override
	public final Rect findById(final int id) {
		return null;
	}

	@Override
	public final Widget findChild(final Text id,
			final boolean step) {
		return Group.findChildAt(this, id, step);
	}

	/**
	 * Clears ticker (which is absent before the first runTasks call), updates the children, then
	 * notifies pendingCallback with a null argument.
	 */
	@Override
	public final void update() {
		if (ticker != null) {
			ticker.clear();
		}
		Group.updateChildren(this);
		if (pendingCallback != null) {
			pendingCallback.onComplete(null);
		}
	}

	/**
	 * queueTask, addChild, removeChild and hasPendingTasks all delegate to the shared Widget and
	 * Group helpers, with this widget as the target.
	 */
	@Override
	public final void queueTask(final Action fn) {
		Widget.addTask(this, fn);
	}

	@Override
	public final void addChild(final Widget child,
			final Action context) {
		Group.addChild(this, child, context);
	}

	/**
	 * Places the layout view at this widget's origin, with an alpha from Canvas2.blend of its
	 * size, then paints the children over it. Before initialization, only the children are drawn.
	 */
	@Override
	public final void draw(final Canvas2 canvas) {
		if (initialized) {
			sceneBuilder.posX = (short) Widget.originX(this);
			sceneBuilder.posY = (short) Widget.originY(this);
			sceneBuilder.alpha = Canvas2.blend(width, height);
			sceneBuilder.draw(canvas);
		}
		Group.drawChildren(this, canvas);
	}

	/**
	 * Each call does lazy setup, then layout, then tap handling for the id that renderFrame
	 * returns. If dirty3 is set, it next rebuilds the whole bracket, and it finally dispatches
	 * input to the children.
	 */
	@Override
	public final void runTasks() {
		// First call only: builds the view and looks up every element that the rebuild and the tap
		// handler use. Every later use of these fields depends on this block having run.
		if (!initialized) {
			initialized = true;
			ticker = game.createUiCache();
			ticker.loadScreen(153, -1);
			sceneBuilder = ticker.createView(153);
			sceneBuilder.resourceId = 3;
			// Sizes the view to this widget's screenX and screenY, cut to short.
			sceneBuilder.width2 = (short) screenX;
			sceneBuilder.height2 = (short) screenY;
			segmentCache = new RenderContext();
			// Each cast assumes that the element found under that id has that type. A different
			// type throws ClassCastException here.
			leftPanel = (PlainImageElement) sceneBuilder.findById(38);
			leftPanelRight = (PlainImageElement) sceneBuilder.findById(64);
			midPanel = (PlainImageElement) sceneBuilder.findById(42);
			midPanelRight = (PlainImageElement) sceneBuilder.findById(43);
			rightPanel = (PlainImageElement) sceneBuilder.findById(44);
			rightPanelRight = (PlainImageElement) sceneBuilder.findById(45);
			extraPanel = (PlainImageElement) sceneBuilder.findById(46);
			extraPanelRight = (PlainImageElement) sceneBuilder.findById(47);
			leftVisible = (PlainImageElement) sceneBuilder.findById(40);
			midVisible = (PlainImageElement) sceneBuilder.findById(39);
			rightVisible = (PlainImageElement) sceneBuilder.findById(49);
			extraVisible = (PlainImageElement) sceneBuilder.findById(48);
			leftIcon = (CenteredImageElement) sceneBuilder.findById(50);
			rightIcon = (CenteredImageElement) sceneBuilder.findById(51);
			leftFlagA = (FillLayer) sceneBuilder.findById(98);
			leftFlagB = (FillLayer) sceneBuilder.findById(97);
			midFlagA = (FillLayer) sceneBuilder.findById(96);
			midFlagB = (FillLayer) sceneBuilder.findById(95);
			rightFlagA = (FillLayer) sceneBuilder.findById(94);
			rightFlagB = (FillLayer) sceneBuilder.findById(93);
			extraFlagA = (FillLayer) sceneBuilder.findById(92);
			extraFlagB = (FillLayer) sceneBuilder.findById(91);
			stopMarker = (GroupElement) sceneBuilder.findById(60);
			midMarker = (GroupElement) sceneBuilder.findById(33);
			rightMarker = (GroupElement) sceneBuilder.findById(35);
			extraMarker = (GroupElement) sceneBuilder.findById(34);
			leftArrow = (GroupElement) sceneBuilder.findById(36);
			rightArrow = (GroupElement) sceneBuilder.findById(37);
			nextLink = (GroupElement) sceneBuilder.findById(99);
			speedLimit = (TiledImageLayer) sceneBuilder.findById(63);
			distance = (TiledImageLayer) sceneBuilder.findById(31);
			leftLabel = (TiledImageLayer) sceneBuilder.findById(52);
			leftDistanceLabel = (TiledImageLayer) sceneBuilder.findById(53);
			midLabel = (TiledImageLayer) sceneBuilder.findById(54);
			midDistanceLabel = (TiledImageLayer) sceneBuilder.findById(55);
			rightLabel = (TiledImageLayer) sceneBuilder.findById(56);
			rightDistanceLabel = (TiledImageLayer) sceneBuilder.findById(57);
			extraLabel = (TiledImageLayer) sceneBuilder.findById(58);
			extraDistanceLabel = (TiledImageLayer) sceneBuilder.findById(59);
			headingLabel = (TiledImageLayer) sceneBuilder.findById(30);
			headingFlag = (TiledImageLayer) sceneBuilder.findById(101);
		}
		Group.layoutChildren(this);
		// Most cases match the ids used in the lookups above. For example, 60 (stopMarker) opens
		// leftStopId and 52 (leftLabel) opens leftSegmentA's guild. Any value without a case does
		// nothing.
		switch (sceneBuilder.renderFrame()) {
		case 12: {
			// Each request gets its own new VelraTorHandler.
			var step = new VelraTorHandler();
			GuildRequests.unenrollFight(step);
			break;
		}
		case 24:
			// Enrolling, and its sound, happen only while the schedule phase is 2. In any other
			// phase the tap is ignored.
			if (2 == game.guild.getSchedule().phase) {
				game.sound.play(0);
				var step = new VelraTorHandler();
				GuildRequests.enrollFight(step);
			}
			break;
		case 33:
			stopPresenter.open(midStopId);
			break;
		case 34:
			stopPresenter.open(extraStopId);
			break;
		case 35:
			stopPresenter.open(rightStopId);
			break;
		case 36:
			stopPresenter.open(leftLineId);
			break;
		case 37:
			stopPresenter.open(extraLineId);
			break;
		case 52:
			// The segment stays null until a rebuild finds a positive id for that slot, so a tap
			// on an empty label does nothing.
			if (leftSegmentA != null) {
				new OtherGuildForm().openOtherGuild(leftSegmentA.eventId);
			}
			break;
		case 53:
			if (leftSegmentB != null) {
				new OtherGuildForm().openOtherGuild(leftSegmentB.eventId);
			}
			break;
		case 54:
			if (midSegmentA != null) {
				new OtherGuildForm().openOtherGuild(midSegmentA.eventId);
			}
			break;
		case 55:
			if (midSegmentB != null) {
				new OtherGuildForm().openOtherGuild(midSegmentB.eventId);
			}
			break;
		case 56:
			if (rightSegmentA != null) {
				new OtherGuildForm().openOtherGuild(rightSegmentA.eventId);
			}
			break;
		case 57:
			if (rightSegmentB != null) {
				new OtherGuildForm().openOtherGuild(rightSegmentB.eventId);
			}
			break;
		case 58:
			if (extraSegmentA != null) {
				new OtherGuildForm().openOtherGuild(extraSegmentA.eventId);
			}
			break;
		case 59:
			if (extraSegmentB != null) {
				new OtherGuildForm().openOtherGuild(extraSegmentB.eventId);
			}
			break;
		case 60:
			stopPresenter.open(leftStopId);
			break;
		case 99:
			stopPresenter.open(nearestStopId);
			break;
		default:
			break;
		}
		if (dirty3 && initialized) {
			// fightInfo supplies the title for the side image. Its waiting list holds the rounds
			// in order, and each round holds its matches in signDays.
			var fightInfo = game.guild.detail;
			// Hides every panel, connector, marker, label and heading, and shows every flag, so
			// nothing from an earlier layout stays on screen. The branches below switch on only
			// what the current rounds need.
			leftPanel.visible = false;
			leftPanelRight.visible = false;
			midPanel.visible = false;
			midPanelRight.visible = false;
			rightPanel.visible = false;
			rightPanelRight.visible = false;
			extraPanel.visible = false;
			extraPanelRight.visible = false;
			leftVisible.visible = false;
			midVisible.visible = false;
			rightVisible.visible = false;
			extraVisible.visible = false;
			leftIcon.visible = false;
			rightIcon.visible = false;
			leftFlagA.visible = true;
			leftFlagB.visible = true;
			midFlagA.visible = true;
			midFlagB.visible = true;
			rightFlagA.visible = true;
			rightFlagB.visible = true;
			extraFlagA.visible = true;
			extraFlagB.visible = true;
			stopMarker.visible = false;
			midMarker.visible = false;
			rightMarker.visible = false;
			extraMarker.visible = false;
			leftArrow.visible = false;
			rightArrow.visible = false;
			nextLink.visible = false;
			speedLimit.visible = false;
			leftLabel.visible = false;
			leftDistanceLabel.visible = false;
			midLabel.visible = false;
			midDistanceLabel.visible = false;
			rightLabel.visible = false;
			rightDistanceLabel.visible = false;
			extraLabel.visible = false;
			extraDistanceLabel.visible = false;
			headingLabel.visible = false;
			headingFlag.visible = false;
			// Picks the distance image by whether the title matches the attack side or the defense
			// side. If neither matches, the previous image is left as it was.
			if (game.guild.attackSide.matches(fightInfo.title)) {
				distance.image = ItemNames.lookup(212440);
			} else if (game.guild.defenseSide.matches(fightInfo.title)) {
				distance.image = ItemNames.lookup(212443);
			}
			int roundCount = fightInfo.waiting.size();
			if (roundCount > 0) {
				// Count the guilds of the first round to pick the bracket layout.
				var firstRound = (GuildSignInfo) fightInfo.waiting.get(0);
				// Each match adds one guild per side with a positive id. For example, entries (hp
				// 5, attack 7) and (hp 9, attack 0) give 3, which selects the two-match layout;
				// four full entries give 8, which selects the four-match layout.
				int firstMatchCount = firstRound.signDays.size();
				int guildCount = 0;
				for (int index = 0; index < firstMatchCount; index++) {
					var entry = (GuildStatBonus) firstRound.signDays.get(index);
					if (entry.hp > 0) {
						guildCount++;
					}
					if (entry.attack > 0) {
						guildCount++;
					}
				}
				if (roundCount > 0) {
					var round = (GuildSignInfo) fightInfo.waiting.get(0);
					// More than four guilds: the first round fills all four slots, one match per
					// slot. Each slot has an A side from hp and a B side from attack.
					if (guildCount > 4) {
						int matchCount = round.signDays.size();
						if (matchCount > 0) {
							var match = (GuildStatBonus) round.signDays.get(0);
							// Looks the event up by the Text form of the id, caches it for the
							// heading lookups, and shows its name.
							if (match.hp > 0) {
								var key = Text.valueOf(match.hp);
								leftSegmentA = (GuildEventInfo) game.session.events.get(key);
								segmentCache.put(key, leftSegmentA);
								leftLabel.visible = true;
								leftLabel.image = leftSegmentA.eventName;
								// Trace for speed -1: leftPanel = notEqual(-1, -1) is false,
								// leftPanelRight below stays shown, leftFlagA shows, leftFlagB
								// hides and leftVisible shows. Speed 1 mirrors this. Speed 0 keeps
								// both panels but hides leftVisible and both flags.
								leftPanel.visible =
										MathUtil.notEqual(match.speed, -1);
							}
							if (match.attack > 0) {
								var key = Text.valueOf(match.attack);
								leftSegmentB = (GuildEventInfo) game.session.events.get(key);
								segmentCache.put(key, leftSegmentB);
								leftDistanceLabel.visible = true;
								leftDistanceLabel.image = leftSegmentB.eventName;
								leftPanelRight.visible =
										MathUtil.notEqual(match.speed, 1);
							}
							// The flags are set whether or not either side had an id, which
							// overrides the shown default from the reset.
							leftFlagA.visible = MathUtil.equal(match.speed, -1);
							leftFlagB.visible = MathUtil.equal(match.speed, 1);
							leftVisible.visible =
									MathUtil.notEqual(match.speed, 0);
							// A positive defense id shows the slot's marker and records the stop
							// it opens when tapped.
							if (match.defense > 0) {
								stopMarker.visible = true;
								leftStopId = match.defense;
							}
						}
						// Slots two to four repeat the first slot's steps for matches 1 to 3. A
						// round with fewer matches leaves the later slots as the reset left them.
						if (matchCount > 1) {
							var match = (GuildStatBonus) round.signDays.get(1);
							if (match.hp > 0) {
								var key = Text.valueOf(match.hp);
								midSegmentA = (GuildEventInfo) game.session.events.get(key);
								segmentCache.put(key, midSegmentA);
								midLabel.visible = true;
								midLabel.image = midSegmentA.eventName;
								midPanel.visible =
										MathUtil.notEqual(match.speed, -1);
							}
							if (match.attack > 0) {
								var key = Text.valueOf(match.attack);
								midSegmentB = (GuildEventInfo) game.session.events.get(key);
								segmentCache.put(key, midSegmentB);
								midDistanceLabel.visible = true;
								midDistanceLabel.image = midSegmentB.eventName;
								midPanelRight.visible =
										MathUtil.notEqual(match.speed, 1);
							}
							midFlagA.visible = MathUtil.equal(match.speed, -1);
							midFlagB.visible = MathUtil.equal(match.speed, 1);
							midVisible.visible =
									MathUtil.notEqual(match.speed, 0);
							if (match.defense > 0) {
								midMarker.visible = true;
								midStopId = match.defense;
							}
						}
						if (matchCount > 2) {
							var match = (GuildStatBonus) round.signDays.get(2);
							if (match.hp > 0) {
								var key = Text.valueOf(match.hp);
								rightSegmentA = (GuildEventInfo) game.session.events.get(key);
								segmentCache.put(key, rightSegmentA);
								rightLabel.visible = true;
								rightLabel.image = rightSegmentA.eventName;
								rightPanel.visible =
										MathUtil.notEqual(match.speed, -1);
							}
							if (match.attack > 0) {
								var key = Text.valueOf(match.attack);
								rightSegmentB = (GuildEventInfo) game.session.events.get(key);
								segmentCache.put(key, rightSegmentB);
								rightDistanceLabel.visible = true;
								rightDistanceLabel.image = rightSegmentB.eventName;
								rightPanelRight.visible =
										MathUtil.notEqual(match.speed, 1);
							}
							rightFlagA.visible = MathUtil.equal(match.speed, -1);
							rightFlagB.visible = MathUtil.equal(match.speed, 1);
							rightVisible.visible =
									MathUtil.notEqual(match.speed, 0);
							if (match.defense > 0) {
								rightMarker.visible = true;
								rightStopId = match.defense;
							}
						}
						if (matchCount > 3) {
							var match = (GuildStatBonus) round.signDays.get(3);
							if (match.hp > 0) {
								var key = Text.valueOf(match.hp);
								extraSegmentA = (GuildEventInfo) game.session.events.get(key);
								segmentCache.put(key, extraSegmentA);
								extraLabel.visible = true;
								extraLabel.image = extraSegmentA.eventName;
								extraPanel.visible =
										MathUtil.notEqual(match.speed, -1);
							}
							if (match.attack > 0) {
								var key = Text.valueOf(match.attack);
								extraSegmentB = (GuildEventInfo) game.session.events.get(key);
								segmentCache.put(key, extraSegmentB);
								extraDistanceLabel.visible = true;
								extraDistanceLabel.image =
										extraSegmentB.eventName;
								extraPanelRight.visible =
										MathUtil.notEqual(match.speed, 1);
							}
							extraFlagA.visible = MathUtil.equal(match.speed, -1);
							extraFlagB.visible = MathUtil.equal(match.speed, 1);
							extraVisible.visible =
									MathUtil.notEqual(match.speed, 0);
							if (match.defense > 0) {
								extraMarker.visible = true;
								extraStopId = match.defense;
							}
						}
					} else if (guildCount > 2) {
						// Three or four guilds: each of at most two matches spans two slots. Match
						// 0 puts hp on left and attack on mid; match 1 puts hp on right and attack
						// on extra. The B flags stay shown.
						int matchCount = round.signDays.size();
						if (matchCount > 0) {
							var match = (GuildStatBonus) round.signDays.get(0);
							if (match.hp > 0) {
								var key = Text.valueOf(match.hp);
								leftSegmentA = (GuildEventInfo) game.session.events.get(key);
								segmentCache.put(key, leftSegmentA);
								leftLabel.visible = true;
								leftLabel.image = leftSegmentA.eventName;
								leftPanel.visible = true;
								leftVisible.visible =
										MathUtil.notEqual(match.speed, -1);
							}
							if (match.attack > 0) {
								var key = Text.valueOf(match.attack);
								midSegmentA = (GuildEventInfo) game.session.events.get(key);
								segmentCache.put(key, midSegmentA);
								midLabel.visible = true;
								midLabel.image = midSegmentA.eventName;
								midPanel.visible = true;
								midVisible.visible =
										MathUtil.notEqual(match.speed, 1);
							}
							// Here the A flag of the hp slot shows for speed -1 and the A flag of
							// the attack slot shows for speed 1. The icon between them hides only
							// for speed 0.
							leftFlagA.visible = MathUtil.equal(match.speed, -1);
							leftFlagB.visible = true;
							midFlagA.visible = MathUtil.equal(match.speed, 1);
							midFlagB.visible = true;
							leftIcon.visible =
									MathUtil.notEqual(match.speed, 0);
							// A positive defense id shows the arrow and stores leftLineId for tap
							// id 36.
							if (match.defense > 0) {
								leftArrow.visible = true;
								leftLineId = match.defense;
							}
						}
						if (matchCount > 1) {
							var match = (GuildStatBonus) round.signDays.get(1);
							if (match.hp > 0) {
								var key = Text.valueOf(match.hp);
								rightSegmentA = (GuildEventInfo) game.session.events.get(key);
								segmentCache.put(key, rightSegmentA);
								rightLabel.visible = true;
								rightLabel.image = rightSegmentA.eventName;
								rightPanel.visible = true;
								rightVisible.visible =
										MathUtil.notEqual(match.speed, -1);
							}
							if (match.attack > 0) {
								var key = Text.valueOf(match.attack);
								extraSegmentA = (GuildEventInfo) game.session.events.get(key);
								segmentCache.put(key, extraSegmentA);
								extraLabel.visible = true;
								extraLabel.image = extraSegmentA.eventName;
								extraPanel.visible = true;
								extraVisible.visible =
										MathUtil.notEqual(match.speed, 1);
							}
							rightFlagA.visible = MathUtil.equal(match.speed, -1);
							rightFlagB.visible = true;
							extraFlagA.visible = MathUtil.equal(match.speed, 1);
							extraFlagB.visible = true;
							rightIcon.visible =
									MathUtil.notEqual(match.speed, 0);
							if (match.defense > 0) {
								rightArrow.visible = true;
								extraLineId = match.defense;
							}
						}
					} else if (round.signDays.size() > 0) {
						// One or two guilds: the single match puts hp on the left slot and attack
						// on the right. This round is also the last, so its speed also picks the
						// heading.
						var match = (GuildStatBonus) round.signDays.get(0);
						if (match.hp > 0) {
							var key = Text.valueOf(match.hp);
							leftSegmentA = (GuildEventInfo) game.session.events.get(key);
							segmentCache.put(key, leftSegmentA);
							leftLabel.visible = true;
							leftLabel.image = leftSegmentA.eventName;
							leftPanel.visible = true;
							leftVisible.visible = true;
						}
						if (match.attack > 0) {
							var key = Text.valueOf(match.attack);
							rightSegmentA = (GuildEventInfo) game.session.events.get(key);
							segmentCache.put(key, rightSegmentA);
							rightLabel.visible = true;
							rightLabel.image = rightSegmentA.eventName;
							rightPanel.visible = true;
							rightVisible.visible = true;
						}
						// Speed 1 names the heading after the hp side, and speed -1 after the
						// attack side, reading the segmentCache entries put a few lines above. Any
						// other speed hides the heading flag.
						if (match.speed == 1) {
							leftIcon.visible = true;
							var key = Text.valueOf(match.hp);
							var winner = (GuildEventInfo) segmentCache.get(key);
							headingLabel.image = winner.eventName;
							headingLabel.visible = true;
							headingFlag.visible = true;
						} else if (match.speed == -1) {
							rightIcon.visible = true;
							var key = Text.valueOf(match.attack);
							var winner = (GuildEventInfo) segmentCache.get(key);
							headingLabel.image = winner.eventName;
							headingLabel.visible = true;
							headingFlag.visible = true;
						} else {
							headingFlag.visible = false;
						}
						leftFlagA.visible = MathUtil.equal(match.speed, -1);
						leftFlagB.visible = true;
						midFlagA.visible = true;
						midFlagB.visible = true;
						rightFlagA.visible = MathUtil.equal(match.speed, 1);
						rightFlagB.visible = true;
						extraFlagA.visible = true;
						extraFlagB.visible = true;
						// These two lines set both icons whatever the branch above did: speed -1
						// hides leftIcon, speed 1 hides rightIcon, and 0 shows both.
						leftIcon.visible =
								MathUtil.notEqual(match.speed, -1);
						rightIcon.visible =
								MathUtil.notEqual(match.speed, 1);
						// A positive defense id shows nextLink and speedLimit and stores the stop
						// that tap id 99 opens.
						if (match.defense > 0) {
							nextLink.visible = true;
							speedLimit.visible = true;
							nearestStopId = match.defense;
						}
					}
				}
				// The second round refines the first. With more than four guilds, its two matches
				// drive the connectors and arrows between slot pairs, using the same speed tests
				// as above.
				if (roundCount > 1) {
					var round = (GuildSignInfo) fightInfo.waiting.get(1);
					if (guildCount > 4) {
						int matchCount = round.signDays.size();
						if (matchCount > 0) {
							var match = (GuildStatBonus) round.signDays.get(0);
							if (match.hp > 0) {
								leftVisible.visible =
										MathUtil.notEqual(match.speed, -1);
							}
							if (match.attack > 0) {
								midVisible.visible =
										MathUtil.notEqual(match.speed, 1);
							}
							leftIcon.visible =
									MathUtil.notEqual(match.speed, 0);
							if (match.defense > 0) {
								leftArrow.visible = true;
								leftLineId = match.defense;
							}
						}
						if (matchCount > 1) {
							var match = (GuildStatBonus) round.signDays.get(1);
							if (match.hp > 0) {
								rightVisible.visible =
										MathUtil.notEqual(match.speed, -1);
							}
							if (match.attack > 0) {
								extraVisible.visible =
										MathUtil.notEqual(match.speed, 1);
							}
							rightIcon.visible =
									MathUtil.notEqual(match.speed, 0);
							if (match.defense > 0) {
								rightArrow.visible = true;
								extraLineId = match.defense;
							}
						}
					} else if (guildCount > 2 && round.signDays.size() > 0) {
						// In the three-or-four-guild layout the second round is the last. Its
						// first match sets the heading from names cached while the first round was
						// drawn.
						var match = (GuildStatBonus) round.signDays.get(0);
						if (match.speed == 1) {
							var key = Text.valueOf(match.hp);
							var winner = (GuildEventInfo) segmentCache.get(key);
							headingLabel.image = winner.eventName;
							headingLabel.visible = true;
							headingFlag.visible = true;
						} else if (match.speed == -1) {
							var key = Text.valueOf(match.attack);
							var winner = (GuildEventInfo) segmentCache.get(key);
							headingLabel.image = winner.eventName;
							headingLabel.visible = true;
							headingFlag.visible = true;
						} else {
							headingFlag.visible = false;
						}
						leftIcon.visible =
								MathUtil.notEqual(match.speed, -1);
						rightIcon.visible =
								MathUtil.notEqual(match.speed, 1);
						if (match.defense > 0) {
							nextLink.visible = true;
							speedLimit.visible = true;
							nearestStopId = match.defense;
						}
					}
				}
				// Only the four-match layout reaches a third round. Its first match sets the
				// heading the same way, after the earlier rounds have filled segmentCache.
				if (roundCount > 2) {
					var round = (GuildSignInfo) fightInfo.waiting.get(2);
					if (guildCount > 4 && round.signDays.size() > 0) {
						var match = (GuildStatBonus) round.signDays.get(0);
						if (match.speed == 1) {
							var key = Text.valueOf(match.hp);
							var winner = (GuildEventInfo) segmentCache.get(key);
							headingLabel.image = winner.eventName;
							headingLabel.visible = true;
							headingFlag.visible = true;
						} else if (match.speed == -1) {
							var key = Text.valueOf(match.attack);
							var winner = (GuildEventInfo) segmentCache.get(key);
							headingLabel.image = winner.eventName;
							headingLabel.visible = true;
							headingFlag.visible = true;
						} else {
							headingFlag.visible = false;
						}
						leftIcon.visible =
								MathUtil.notEqual(match.speed, -1);
						rightIcon.visible =
								MathUtil.notEqual(match.speed, 1);
						if (match.defense > 0) {
							nextLink.visible = true;
							speedLimit.visible = true;
							nearestStopId = match.defense;
						}
					}
				}
				dirty3 = false;
			}
		}
		Group.dispatchInput(this);
	}

	@Override
	public final void removeChild(final Widget child,
			final Action context) {
		Group.removeChild(this, child, context);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
