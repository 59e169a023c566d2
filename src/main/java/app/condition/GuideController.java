package app.condition;

import m.bx.flow.SequentialTaskRunner;
import app.achievement.BooleanGoal;
import app.achievement.SpecificCountGoal;
import app.achievement.DateGoal;
import app.achievement.FlagGoal;
import app.achievement.LevelReachGoal;
import app.achievement.MinimumGoal;
import app.achievement.OneShotGoal;
import app.achievement.PairTotalGoal;
import app.achievement.SlotGoal;
import app.achievement.StepGoal;
import app.mission.MissionNetwork;
import m.bx.quest.Quest;
import m.bx.requirement.ActivityRequirement;
import m.bx.requirement.SkillRequirement;
import quest.step.QuestStepParser;
import app.story.StoryScene;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Canvas2;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.texture.Encryptor;
import app.ui.Listener;
import app.stack.ViewSorter;

/**
 * Holds the guide's mission entries, step groups and story quests, passes game events to their
 * condition trackers by numeric type, and sends changed entry state to the mission network.
 */
public final class GuideController extends Actor
{
	public ObjectList spareList = null;

	// entries waiting for their parent conditions (QuestNode)
	public ObjectList activeEntries = null;

	// entries whose parent conditions are met (QuestNode)
	public ObjectList finishedEntries = null;

	// current mission entries (QuestNode)
	public ObjectList entries = null;

	public ObjectList pausedEntries = null;

	public ObjectList queued = null;

	// groups waiting for their parent conditions (QuestStepParser)
	public ObjectList pendingGroups = null;

	// current groups (QuestStepParser)
	public ObjectList groups = null;

	public ObjectList archivedGroups = null;

	// the missions the role has finished, by id, as the server keeps them (GameState.applyServerData)
	public JsonObject finished = new JsonObject();

	public ObjectList skippedGroups = null;

	// story quests (Quest)
	public ObjectList layers = null;

	public ObjectList dirtyGroups = null;

	public boolean viewVisible = false;

	public boolean enabled = false;

	// set when at least one quest was started by startReadyQuests
	public boolean pending = false;

	public boolean initialized;

	// the sprite for the guide arrow indicator
	public Sprite renderer = null;

	// cached reference to game state
	public GameState game = (GameState) shared;

	// the step of the guide under way and the sub-step within it; screens that leave the guide's
	// path set both back to 0
	public GuideProgress progress = new GuideProgress();

	public GuideController()
	{
		super();
		this.game = GameState.getInstance();

		Text resourceName = new Text("guidearrow.pak");
		SpriteFile arrowSprite = new SpriteFile();
		arrowSprite.loadResource(resourceName);
		// The arrow sprite is loaded once here and reused by every render call.
		this.renderer = Sprite.create(arrowSprite);

		this.spareList = new ObjectList();
		this.activeEntries = new ObjectList();
		this.finishedEntries = new ObjectList();
		this.entries = new ObjectList();
		this.pausedEntries = new ObjectList();
		this.queued = new ObjectList();
		this.pendingGroups = new ObjectList();
		this.groups = new ObjectList();
		this.archivedGroups = new ObjectList();
		this.skippedGroups = new ObjectList();
		this.layers = new ObjectList();
		this.dirtyGroups = new ObjectList();

		// Must come after enabled is false by default; otherwise setEnabled would set the message
		// instead of enabling.
		this.setEnabled(true);
		this.initialized = true;
	}

	// sortEntries -- sorts mission entries with the node order comparator
	public static void sortEntries(ObjectList entries)
	{
		ViewSorter.sort(entries, new NodeOrderComparator(), false);
	}

	// containsId -- checks if a list contains an object with the given missionId
	public static boolean containsId(ObjectList entries, int id)
	{
		int size = entries.size();
		for (int i = 0; i < size; i++)
		{
			QuestNode node = (QuestNode) entries.get(i);
			if (node.missionId == id)
				return true;
		}
		return false;
	}

	// findTargetStep -- returns the first positive step value found in the
	// entries' conditions for the given id, or -1
	public final int findTargetStep(int missionId)
	{
		int count = this.entries.size();
		for (int e = 0; e < count; e++)
		{
			QuestNode node = (QuestNode) this.entries.get(e);
			int condCount = node.conditionLinks.size();
			// stepIdx is reset for each node but carries over between that node's conditions; the
			// first positive value ends the whole search.
			int stepIdx = -1;
			for (int c = 0; c < condCount; c++)
			{
				ConditionParser cond = (ConditionParser) node.conditionLinks.get(c);
				switch (cond.type)
				{
				case 110:
				{
					int idx = ((SlotGoal) cond).slotIndex();
					if (idx > 0)
						stepIdx = idx;
					break;
				}
				case 50:
				{
					StepGoal steps = (StepGoal) cond;
					int sc = steps.steps.values.length;
					for (int s = 0; s < sc; s++)
					{
						// A type 50 condition whose steps include the id gives -1 once met and its
						// current step otherwise; a later condition of the same node can still
						// overwrite that value.
						if (steps.steps.get(s) == missionId)
						{
							if (steps.isMet())
								stepIdx = -1;
							else
								stepIdx = steps.currentStep();
							break;
						}
					}
					break;
				}
				case 160:
				{
					PairTotalGoal pair = (PairTotalGoal) cond;
					// For type 160 the returned value is the type id itself, which equals
					// missionId here, so a match always returns missionId.
					if (pair.typeId == missionId && !pair.isMet())
						stepIdx = pair.typeId;
					break;
				}
				}
				// Zero and negative values never count as found, so a slot index or step of 0 is
				// treated the same as no match.
				if (stepIdx > 0)
					return stepIdx;
			}
		}
		return -1;
	}

	// updateEntries -- moves active entries whose parent conditions are met and
	// adds entry 51000 when no entry in the 51000 range is present
	public final void updateEntries()
	{
		// Walks backwards so that removing index i leaves the indices still to visit unchanged; a
		// node moves only when every parent condition is met, and one with no parent links moves
		// at once.
		for (int i = this.activeEntries.size() - 1; i >= 0; i--)
		{
			QuestNode node = (QuestNode) this.activeEntries.get(i);
			boolean allMet = true;
			int cc = node.parentLinks.size();
			for (int j = 0; j < cc; j++)
			{
				ConditionParser cond = (ConditionParser) node.parentLinks.get(j);
				if (!cond.isMet())
				{
					allMet = false;
					break;
				}
			}
			if (allMet)
			{
				this.activeEntries.removeAt(i);
				this.finishedEntries.add(node);
			}
		}
		// Any 51000 entry from an earlier call is always dropped first, so at most one exists and
		// it is rebuilt with the current level each time.
		for (int i = this.entries.size() - 1; i >= 0; i--)
		{
			QuestNode node = (QuestNode) this.entries.get(i);
			if (node.missionId == 51000)
				this.entries.removeAt(i);
		}
		// No fallback entry is added while some entry has finished its parent conditions and is
		// waiting to be shown.
		if (this.finishedEntries.size() > 0)
			return;
		int i = this.entries.size() - 1;
		// Despite its name, found stays true only when no entry in 51000..51999 remains, and it is
		// what allows a new 51000 entry to be added.
		boolean found = true;
		while (true)
		{
			if (i < 0)
				break;
			QuestNode node = (QuestNode) this.entries.get(i);
			if (node.missionId >= 51000 && node.missionId < 52000)
			{
				found = false;
				break;
			}
			i--;
		}
		if (!this.game.settings.remindMoney)
			return;
		int level = this.game.getLevel();
		// The fallback entry is added only with the setting enabled, level at most 30 and no
		// 51000-range entry present; its goal target is one above the current level, e.g. level 12
		// gives target 13.
		if (level <= 30 && found)
		{
			QuestNode node = new QuestNode();
			node.missionId = 51000;
			node.npcId = 502;
			node.description = ConfigStringLookup.lookupConfig(518118);
			node.startDialog = new Text("");
			node.endDialog = new Text("");
			LevelReachGoal cond = new LevelReachGoal();
			cond.target = level + 1;
			node.conditionLinks.add(cond);
			this.entries.add(node);
		}
	}

	// handleInput -- passes the values to all type 160 condition trackers
	public final void handleInput(int eventId, int x, int y)
	{
		// Entries are marked dirty so saveState sends them; group conditions are updated but their
		// results are dropped; quests are saved at once when any condition reports a change. The
		// same three-part pattern holds for every tracker update below.
		for (int e = this.entries.size() - 1; e >= 0; e--)
		{
			QuestNode node = (QuestNode) this.entries.get(e);
			int cc = node.conditionLinks.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) node.conditionLinks.get(c);
				if (cond.type == 160)
				{
					if (((PairTotalGoal) cond).addCount(eventId, x, y))
						node.started = true;
				}
			}
		}
		for (int e = this.groups.size() - 1; e >= 0; e--)
		{
			QuestStepParser group = (QuestStepParser) this.groups.get(e);
			int cc = group.doneSteps.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) group.doneSteps.get(c);
				if (cond.type == 160)
					((PairTotalGoal) cond).addCount(eventId, x, y);
			}
		}
		for (int e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean changed = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 160)
					if (((PairTotalGoal) cond).addCount(eventId, x, y))
						changed = true;
			}
			if (changed)
				quest.save(true);
		}
	}

	// setFocus -- passes the id and flag to all type 50 condition trackers
	public final void setFocus(int eventId, boolean flag)
	{
		for (int e = this.entries.size() - 1; e >= 0; e--)
		{
			QuestNode node = (QuestNode) this.entries.get(e);
			int cc = node.conditionLinks.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) node.conditionLinks.get(c);
				if (cond.type == 50)
				{
					if (((StepGoal) cond).advanceOnMatch(eventId, flag))
						node.started = true;
				}
			}
			// Flags are applied for any dirty node, including one made dirty before this call.
			if (node.started)
				node.applyFlags(false);
		}
		for (int e = this.groups.size() - 1; e >= 0; e--)
		{
			QuestStepParser group = (QuestStepParser) this.groups.get(e);
			int cc = group.doneSteps.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) group.doneSteps.get(c);
				if (cond.type == 50)
					if (((StepGoal) cond).advanceOnMatch(eventId, flag))
						group.setCompleted(false);
			}
		}
		for (int e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean changed = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 50)
					if (((StepGoal) cond).advanceOnMatch(eventId, flag))
						changed = true;
			}
			if (changed)
				quest.save(true);
		}
	}

	// findNextTarget -- plays the end or start dialog of the first open entry
	// whose last step matches the id; otherwise completes the callback with null
	public final void findNextTarget(int eventId, boolean flag, Listener callback)
	{
		int count = this.entries.size();
		for (int i = 0; i < count; i++)
		{
			QuestNode node = (QuestNode) this.entries.get(i);
			// Entries whose conditions are already met are skipped, so only open entries can start
			// a dialog.
			boolean shown = false;
			if (node.conditionsMet())
				continue;
			Text scene;
			if (flag)
				scene = node.endDialog;
			else
				scene = node.startDialog;
			int cc = node.conditionLinks.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) node.conditionLinks.get(c);
				if (cond.type == 50)
				{
					StepGoal steps = (StepGoal) cond;
					// Only the last step of a type 50 condition is compared; this assumes the step
					// list is not empty.
					int lastIdx = steps.steps.values.length - 1;
					// An empty dialog never plays, so the search goes on to later conditions and
					// entries and may end with a null completion.
					if (steps.steps.get(lastIdx) == eventId && scene.length() > 0)
					{
						new StoryScene().setup(scene, callback);
						shown = true;
						break;
					}
				}
			}
			if (shown)
				return;
		}
		callback.onComplete(null);
	}

	// showEntry -- disables the controller and runs the entry's task sequence
	public final void showEntry(QuestNode node)
	{
		// The controller stays disabled while the entry's task sequence runs, so a second
		// showEntry is ignored until something enables it again.
		if (!this.enabled)
			return;
		this.setEnabled(false);
		this.finishedEntries.remove(node);
		QuestNodeHandler handler = new QuestNodeHandler();
		// The handler is given this controller, presumably so the sequence can finish by calling
		// back into it.
		handler.init(this, 0);
		SequentialTaskRunner runner = new SequentialTaskRunner();
		runner.quest = node;
		runner.onComplete = handler;
		runner.runNext();
	}

	// render -- draws the guide arrow centred in the given rectangle
	public final void render(Canvas2 canvas, int x, int y, int w, int h, int frame)
	{
		this.renderer.cycleFrame();
		this.renderer.lastFrame = frame;
		this.renderer.draw(canvas, x + w / 2, y + h / 2);
	}

	// saveState -- collects the state of changed entries and passes it to the
	// mission network
	public final void saveState()
	{
		// viewVisible is rebuilt from scratch and ends true when any entry is active, whether that
		// entry is dirty or not.
		this.viewVisible = false;
		IntList ids = new IntList();
		ObjectList array = new ObjectList();
		int count = this.entries.size();
		for (int i = 0; i < count; i++)
		{
			QuestNode node = (QuestNode) this.entries.get(i);
			JsonObject dto = null;
			if (node.started)
			{
				// The dirty flag is cleared before the data is sent, so a failed send is not
				// retried by this method.
				node.started = false;
				dto = new JsonObject();
				Text key = new Text("isView");
				// isView holds the inverse of active: 1 for an inactive node, 0 for an active one.
				if (node.active)
					dto.put(key, 0);
				else
					dto.put(key, 1);
				JsonObject statuses = new JsonObject();
				int lc = node.conditionLinks.size();
				for (int l = 0; l < lc; l++)
				{
					ConditionParser cond = (ConditionParser) node.conditionLinks.get(l);
					JsonObject json = cond.getTarget();
					if (json != null)
					{
						// Field names follow the condition's list index, e.g. the third condition
						// is stored as c_2; conditions with a null target are skipped, so the
						// names can have gaps.
						Text fieldName = new Text("c_").append(l);
						statuses.put(fieldName, json);
					}
				}
				// The status object is encrypted and then encoded before it is stored under mFile.
				byte[] encrypted = Encryptor.encrypt(Text.toBytes(statuses.toString()));
				Text encoded = Encryptor.encode(encrypted);
				dto.put(new Text("mFile"), encoded);
			}
			if (dto != null)
			{
				// ids and array are filled together, so the id at each position belongs to the
				// data object at the same position.
				ids.add(node.missionId);
				array.add(dto);
			}
			if (node.active)
				this.viewVisible = true;
		}
		// Nothing is sent when no entry was dirty.
		if (array.size() > 0)
		{
			MissionNetwork network = this.game.session.missionNetwork;
			MissionNetwork.sendMissionUpdate(ids, array);
		}
	}

	// applyTrigger -- passes the id to all type 20 condition trackers
	public final void applyTrigger(int eventId)
	{
		for (int e = this.entries.size() - 1; e >= 0; e--)
		{
			QuestNode node = (QuestNode) this.entries.get(e);
			int cc = node.conditionLinks.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) node.conditionLinks.get(c);
				if (cond.type == 20)
				{
					if (((MinimumGoal) cond).lowerLimit(eventId))
						node.started = true;
				}
			}
		}
		for (int e = this.groups.size() - 1; e >= 0; e--)
		{
			QuestStepParser group = (QuestStepParser) this.groups.get(e);
			int cc = group.doneSteps.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) group.doneSteps.get(c);
				if (cond.type == 20)
					((MinimumGoal) cond).lowerLimit(eventId);
			}
		}
		for (int e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean changed = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 20)
					if (((MinimumGoal) cond).lowerLimit(eventId))
						changed = true;
			}
			if (changed)
				quest.save(true);
		}
	}

	// setEnabled -- sets the enabled flag; setting the current value again
	// shows a message instead
	public final void setEnabled(boolean enable)
	{
		// Requesting the state the controller is already in does not change it and sets the game
		// message instead; the constructor's first call moves it from false to true.
		if (this.enabled != enable)
			this.enabled = enable;
		else
			this.game.message = ConfigStringLookup.lookupConfig(518108);
	}

	// moveCompletedGroups -- moves pending groups whose conditions are all met
	// to the front of the group list
	public final void moveCompletedGroups()
	{
		// Walks backwards so removals do not shift entries still to visit.
		for (int e = this.pendingGroups.size() - 1; e >= 0; e--)
		{
			QuestStepParser group = (QuestStepParser) this.pendingGroups.get(e);
			boolean allMet = true;
			int cc = group.parentSteps.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) group.parentSteps.get(c);
				if (!cond.isMet())
				{
					allMet = false;
					break;
				}
			}
			if (allMet)
			{
				this.pendingGroups.removeAt(e);
				// Each completed group is put at the front, so groups moved in one call end up in
				// their pendingGroups order ahead of older groups.
				this.groups.insert(0, group);
				// a group under way opens the campaign stages its goals name, and the next as it
				// advances (setFocus), as an accepted mission does (QuestNodeHandler step 0)
				group.setCompleted(false);
			}
		}
	}

	// applyCount -- passes the value to all type 290 condition trackers
	public final void applyCount(int value)
	{
		for (int e = this.entries.size() - 1; e >= 0; e--)
		{
			QuestNode node = (QuestNode) this.entries.get(e);
			int cc = node.conditionLinks.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) node.conditionLinks.get(c);
				if (cond.type == 290)
				{
					if (((SpecificCountGoal) cond).advanceIfMatch(value))
						node.started = true;
				}
			}
		}
		for (int e = this.groups.size() - 1; e >= 0; e--)
		{
			QuestStepParser group = (QuestStepParser) this.groups.get(e);
			int cc = group.doneSteps.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) group.doneSteps.get(c);
				if (cond.type == 290)
					((SpecificCountGoal) cond).advanceIfMatch(value);
			}
		}
		for (int e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean changed = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 290)
					if (((SpecificCountGoal) cond).advanceIfMatch(value))
						changed = true;
			}
			if (changed)
				quest.save(true);
		}
	}

	// startReadyQuests -- marks unfinished quests whose conditions are met as
	// started
	public final void checkPending()
	{
		// pending is reset at each call and reflects only this pass.
		this.pending = false;
		int count = this.layers.size();
		for (int i = 0; i < count; i++)
		{
			Quest quest = (Quest) this.layers.get(i);
			// Quests already finished are never restarted, even when their conditions hold.
			if (quest.finished)
				continue;
			if (quest.allConditionsMet())
			{
				quest.started = true;
				this.pending = true;
			}
		}
	}

	// refreshTimers -- updates type 30 condition trackers across all entries,
	// groups and quests
	public final void refreshTimers()
	{
		for (int e = this.entries.size() - 1; e >= 0; e--)
		{
			QuestNode node = (QuestNode) this.entries.get(e);
			int cc = node.conditionLinks.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) node.conditionLinks.get(c);
				if (cond.type == 30)
				{
					if (((OneShotGoal) cond).markDone())
						node.started = true;
				}
			}
		}
		for (int e = this.groups.size() - 1; e >= 0; e--)
		{
			QuestStepParser group = (QuestStepParser) this.groups.get(e);
			int cc = group.doneSteps.size();
			for (int i = 0; i < cc; i++)
			{
				ConditionParser cond = (ConditionParser) group.doneSteps.get(i);
				if (cond.type == 30)
					((OneShotGoal) cond).markDone();
			}
		}
		for (int e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean changed = false;
			int cc = quest.conditions.size();
			for (int i = 0; i < cc; i++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(i);
				if (cond.type == 30)
					if (((OneShotGoal) cond).markDone())
						changed = true;
			}
			if (changed)
				quest.save(true);
		}
	}

	// clearLayersOfType40 -- saves quests that hold a type 40 condition
	public final void clearLayersOfType40()
	{
		// The entry and group passes read elements without using them; only the quest pass has an
		// effect. This holds for every clearLayersOfType method.
		int e;
		for (e = this.entries.size() - 1; e >= 0; e--)
		{
			this.entries.get(e);
		}
		for (e = this.groups.size() - 1; e >= 0; e--)
		{
			this.groups.get(e);
		}
		for (e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean found = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 40)
				{
					found = true;
					break;
				}
			}
			// These quests are saved with false, unlike the tracker updates, which save with true.
			if (found)
				quest.save(false);
		}
	}

	// clearLayersOfType110 -- saves quests that hold a type 110 condition
	public final void clearLayersOfType110()
	{
		int e;
		for (e = this.entries.size() - 1; e >= 0; e--)
		{
			this.entries.get(e);
		}
		for (e = this.groups.size() - 1; e >= 0; e--)
		{
			this.groups.get(e);
		}
		for (e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean found = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 110)
				{
					found = true;
					break;
				}
			}
			if (found)
				quest.save(false);
		}
	}

	// activateType120 -- sets type 120 conditions in quest layers and saves
	// quests that changed
	public final void activateType120()
	{
		int e;
		for (e = this.entries.size() - 1; e >= 0; e--)
		{
			this.entries.get(e);
		}
		for (e = this.groups.size() - 1; e >= 0; e--)
		{
			this.groups.get(e);
		}
		for (e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean changed = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 120)
				{
					// A type 120 condition is set only once; a quest is saved only when one of its
					// conditions went from not done to done.
					boolean refreshed = !((BooleanGoal) cond).done;
					if (refreshed)
						((BooleanGoal) cond).done = true;
					if (refreshed)
						changed = true;
				}
			}
			if (changed)
				quest.save(false);
		}
	}

	// clearLayersOfType130 -- saves quests that hold a type 130 condition
	public final void clearLayersOfType130()
	{
		int e;
		for (e = this.entries.size() - 1; e >= 0; e--)
		{
			this.entries.get(e);
		}
		for (e = this.groups.size() - 1; e >= 0; e--)
		{
			this.groups.get(e);
		}
		for (e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean found = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 130)
				{
					found = true;
					break;
				}
			}
			if (found)
				quest.save(false);
		}
	}

	// refreshType150 -- updates type 150 trackers and marks changed entries and
	// quests
	public final void refreshType150()
	{
		for (int e = this.entries.size() - 1; e >= 0; e--)
		{
			QuestNode node = (QuestNode) this.entries.get(e);
			int cc = node.conditionLinks.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) node.conditionLinks.get(c);
				if (cond.type == 150)
				{
					if (((DateGoal) cond).advanceDays())
						node.started = true;
				}
			}
		}
		for (int e = this.groups.size() - 1; e >= 0; e--)
		{
			QuestStepParser group = (QuestStepParser) this.groups.get(e);
			int cc = group.doneSteps.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) group.doneSteps.get(c);
				if (cond.type == 150)
					((DateGoal) cond).advanceDays();
			}
		}
		for (int e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean changed = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 150)
					if (((DateGoal) cond).advanceDays())
						changed = true;
			}
			if (changed)
				quest.save(true);
		}
	}

	// clearLayersOfType170 -- saves quests that hold a type 170 condition
	public final void clearLayersOfType170()
	{
		int e;
		for (e = this.entries.size() - 1; e >= 0; e--)
		{
			this.entries.get(e);
		}
		for (e = this.groups.size() - 1; e >= 0; e--)
		{
			this.groups.get(e);
		}
		for (e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean found = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 170)
				{
					found = true;
					break;
				}
			}
			if (found)
				quest.save(false);
		}
	}

	// clearLayersOfType180 -- saves quests that hold a type 180 condition
	public final void clearLayersOfType180()
	{
		int e;
		for (e = this.entries.size() - 1; e >= 0; e--)
		{
			this.entries.get(e);
		}
		for (e = this.groups.size() - 1; e >= 0; e--)
		{
			this.groups.get(e);
		}
		for (e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean found = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 180)
				{
					found = true;
					break;
				}
			}
			if (found)
				quest.save(false);
		}
	}

	// clearLayersOfType188 -- saves quests that hold a type 188 condition
	public final void clearLayersOfType188()
	{
		int e;
		for (e = this.entries.size() - 1; e >= 0; e--)
		{
			this.entries.get(e);
		}
		for (e = this.groups.size() - 1; e >= 0; e--)
		{
			this.groups.get(e);
		}
		for (e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean found = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 188)
				{
					found = true;
					break;
				}
			}
			if (found)
				quest.save(false);
		}
	}

	// refreshType215 -- updates type 215 trackers and marks changed entries and
	// quests
	public final void refreshType215()
	{
		for (int e = this.entries.size() - 1; e >= 0; e--)
		{
			QuestNode node = (QuestNode) this.entries.get(e);
			int cc = node.conditionLinks.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) node.conditionLinks.get(c);
				if (cond.type == 215)
				{
					if (((FlagGoal) cond).markDone())
						node.started = true;
				}
			}
		}
		for (int e = this.groups.size() - 1; e >= 0; e--)
		{
			QuestStepParser group = (QuestStepParser) this.groups.get(e);
			int cc = group.doneSteps.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) group.doneSteps.get(c);
				if (cond.type == 215)
					((FlagGoal) cond).markDone();
			}
		}
		for (int e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean changed = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 215)
					if (((FlagGoal) cond).markDone())
						changed = true;
			}
			if (changed)
				quest.save(true);
		}
	}

	// clearLayersOfType220 -- saves quests that hold a type 220 condition
	public final void clearLayersOfType220()
	{
		int e;
		for (e = this.entries.size() - 1; e >= 0; e--)
		{
			this.entries.get(e);
		}
		for (e = this.groups.size() - 1; e >= 0; e--)
		{
			this.groups.get(e);
		}
		for (e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean found = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 220)
				{
					found = true;
					break;
				}
			}
			if (found)
				quest.save(false);
		}
	}

	// clearLayersOfType500 -- saves quests that hold a type 500 condition
	public final void clearLayersOfType500()
	{
		int e;
		for (e = this.entries.size() - 1; e >= 0; e--)
		{
			this.entries.get(e);
		}
		for (e = this.groups.size() - 1; e >= 0; e--)
		{
			this.groups.get(e);
		}
		for (e = this.layers.size() - 1; e >= 0; e--)
		{
			Quest quest = (Quest) this.layers.get(e);
			boolean found = false;
			int cc = quest.conditions.size();
			for (int c = 0; c < cc; c++)
			{
				ConditionParser cond = (ConditionParser) quest.conditions.get(c);
				if (cond.type == 500)
				{
					found = true;
					break;
				}
			}
			if (found)
				quest.save(false);
		}
	}

	// firstIncomplete -- returns the first entry with unmet conditions
	public final QuestNode firstIncomplete()
	{
		int count = this.entries.size();
		// Returns null both when the list is empty and when every entry's conditions are met.
		if (count > 0)
			for (int i = 0; i < count; i++)
			{
				QuestNode node = (QuestNode) this.entries.get(i);
				if (node.conditionsMet())
					continue;
				return node;
			}
		return null;
	}

	// loadMissions -- reads the guide's missions from the "Mission" seed table (one object per
	// mission, by id): ids below 60000 are mission entries (QuestNode.load), ids from 60000 to
	// 60999 guide step groups (QuestStepParser.readFields), the ranges LocationGoal looks them up
	// in, ids from 61000 the quest list's quests (Quest.load); each waits for its parent
	// conditions, and those already met move on at once; finished groups (the role's, or archived
	// in this game) and quests are left out
	public final void loadMissions(JsonObject table)
	{
		if (table == null)
			return;
		// the table holds every step group: seeds fetched again replace the groups, not add to them
		this.pendingGroups.clear();
		this.groups.clear();
		this.layers.clear();
		this.activeEntries.clear();
		this.finishedEntries.clear();
		ObjectList ids = table.keys();
		for (int i = 0; i < ids.size(); i++)
		{
			JsonObject mission = table.getObject((Text) ids.get(i));
			int id = mission.getInt(new Text("mId"));
			boolean done = this.finished.has(Text.valueOf(id));
			if (id >= 60000 && id < 61000 && !archived(id))
			{
				QuestStepParser group = new QuestStepParser();
				group.readFields(mission);
				if (!done)
				{
					this.pendingGroups.add(group);
					continue;
				}
				// a group the role finished is archived with its unlocks, its goals' stages open
				this.archivedGroups.add(group);
				group.setCompleted(true);
				for (int s = 0; s < group.dialogSteps.size(); s++)
				{
					Object step = group.dialogSteps.get(s);
					if (step instanceof SkillRequirement)
						((SkillRequirement) step).unlock();
					else if (step instanceof ActivityRequirement)
						((ActivityRequirement) step).markUnlocked();
				}
			}
			else if (id < 60000)
			{
				QuestNode node = new QuestNode();
				node.load(mission);
				this.activeEntries.add(node);
			}
			else if (id >= 61000 && !done)
			{
				// the quest list's quests (HUD 19): ids LocationGoal counts as met at once (a guess:
				// no first-commit code creates a Quest)
				Quest quest = new Quest();
				quest.load(mission);
				this.layers.add(quest);
			}
		}
		this.updateEntries();
		this.moveCompletedGroups();
	}

	// archived -- checks if a group with the given id is archived
	private boolean archived(int id)
	{
		for (int i = 0; i < this.archivedGroups.size(); i++)
			if (((QuestStepParser) this.archivedGroups.get(i)).mId == id)
				return true;
		return false;
	}
}
