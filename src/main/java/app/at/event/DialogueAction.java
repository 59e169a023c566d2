/*
 * Defines an event action that holds a dialogue key and an optional chained EventAction and
 * persists both as JSON. Execution prefers the dialogue: it looks the key up in the global name
 * table and hands the resulting Text, with a BattleState at step 47, to a new StoryScene. The
 * chained event runs only when dialogue is null. getTarget exposes that event to callers.
 */
package app.at.event;

import app.battle.BattleState;
import app.config.GameState;
import app.json.JsonObject;
import app.map.event.action.EventAction;
import app.mathutil.Text;
import app.story.StoryScene;

/**
 * Shows a dialogue if one is set, otherwise runs the chained event.
 */
public final class DialogueAction extends IdleAction {
    /**
     * This is a key into nameTable.nameMap, not the shown text; when it is null, execute falls
     * back to event.
     */
    public Text dialogue;
    public EventAction event;

    public DialogueAction() { this.actionId = 12; }

    @Override
    public JsonObject save() {
        JsonObject obj = new JsonObject();
        Text key = new Text("dialogue");
        obj.put(key, this.dialogue);
        key.value = "event";
        // The event is written only when one is set, as execute allows a null event.
        if (this.event != null) {
            obj.put(key, this.event.payload);
        }
        return obj;
    }

    @Override
    public void load(JsonObject json) {
        Text key = new Text("dialogue");
        this.dialogue = json.getText(key);
        key.value = "event";
        // The event is rebuilt from the text that save wrote from event.payload under the same
        // key.
        this.event = EventAction.create(json.getText(key));
    }

    @Override
    public void setPending(boolean pending) {
        // With the values set here, only the non-pending value 3 fails the below-3 test in
        // isReady.
        this.counter = pending ? 0 : 3;
    }

    @Override
    public boolean isReady() {
        return this.counter < 3;
    }

    @Override
    public boolean canRun() {
        // Because of the or, a pending action may run even when the condition on arg fails.
        return BaseAction.checkCondition(this.arg) || this.isReady();
    }

    @Override
    public void execute() {
        if (this.dialogue != null) {
            // Show dialogue with story scene
            BattleState bs = new BattleState();
            bs.step = 47;
            // The cast requires the value stored under the dialogue key to be a Text.
            Text text = (Text) GameState.getInstance().nameTable.nameMap.get(this.dialogue);
            StoryScene scene = new StoryScene();
            scene.setup(text, bs);
        } else if (this.event != null) {
            this.event.execute();
        }
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    public EventAction getTarget() {
        return this.event;
    }

    @Override
    public Text getParams() {
        return new Text("\u571f\u5730");
    }
}
