/*
 * Handles grid events for MapScreen, with eventType choosing the branch. Clicking a skill opens
 * the character select screen for it. Clicking an equipped rig slot opens that screen in rig mode
 * and chains a second listener for EVENT_RIG_COMPLETE. A long-press on a skill or an equipped slot
 * hit-tests the touch against each rig cell and sends a rig request for the 1-based slot it lands
 * on. The complete event sends a request with slot 0. Replies go to a MapMessageListener that
 * shares the same owner.
 */
package game.stage.map;

import app.dialog.ClickEvent;
import engine.Actor;
import app.sprite.SlotPanel;
import app.mathutil.Rect;
import app.skill.SkillEntry;
import app.skill2.CharacterSelectScreen;
import app.ui.Listener;
import app.ui.Widget;
import app.village8.VillageRequests;

public final class MapEventListener extends Listener {
    public MapScreen owner;
    public int eventType;

    public MapEventListener() {
        // Holds the class-level placeholder until configure assigns the real screen.
        this.owner = (MapScreen) MapEventListener.placeholder;
    }

    public final void configure(Widget scrollView, int eventType) {
        this.owner = (MapScreen) scrollView;
        this.eventType = eventType;
    }

    @Override
    public final void onComplete(Actor result) {
        switch (this.eventType) {
            case MapScreen.EVENT_LEVEL_CLICK: {
                SkillEntry entry = (SkillEntry) result;
                new CharacterSelectScreen().loadState(entry, false);
                break;
            }
            case MapScreen.EVENT_RIG_CLICK: {
                SkillEntry entry = (SkillEntry) result;
                // Only a non-null slot with pending 1 (an equipped skill) opens the rig select
                // screen.
                boolean lockAttach = entry != null && entry.pending == 1;
                if (lockAttach) {
                    MapEventListener listener = new MapEventListener();
                    listener.configure(this.owner, MapScreen.EVENT_RIG_COMPLETE);
                    CharacterSelectScreen selectScreen = new CharacterSelectScreen();
                    selectScreen.loadState(entry, true);
                    // The chained listener's onComplete runs the EVENT_RIG_COMPLETE branch, which
                    // sends a request for the entry it receives.
                    selectScreen.next = listener;
                }
                break;
            }
            case MapScreen.EVENT_LEVEL_LONG: {
                ClickEvent event = (ClickEvent) result;
                LevelNode levelNode = (LevelNode) event.target;
                // Skills without progress cannot be dropped onto a slot.
                boolean lockAttach = levelNode.level.hasProgress();
                if (lockAttach) {
                    int touchX = event.x;
                    int touchY = event.y;
                    int itemCount = this.owner.secondPanel.adapter.size();
                    for (int rigIndex = 0; rigIndex < itemCount; rigIndex++) {
                        // Child i is taken as the cell for rig slot i, matching the order
                        // MapScreen builds rigList in.
                        BonusNode rigView = (BonusNode) this.owner.secondPanel.children.get(rigIndex);
                        Rect bounds = new Rect();
                        bounds.x = Widget.toParentX(rigView, 0);
                        bounds.y = Widget.toParentY(rigView, 0);
                        // The hit box uses the cell's cached scene size, not its widget size.
                        bounds.width = rigView.sceneWidth;
                        bounds.height = rigView.sceneHeight;
                        if (SlotPanel.contains(bounds.x, bounds.y, bounds.width,
                                bounds.height, touchX, touchY)) {
                            // Open (2) and equipped (1) slots accept the skill; locked (3) slots
                            // are ignored. Dropping on the first cell sends slot 1.
                            switch (rigView.level.pending) {
                                case 1:
                                case 2: {
                                    MapMessageListener messageListener = new MapMessageListener();
                                    messageListener.owner = this.owner;
                                    VillageRequests.sendRigRequest(messageListener,
                                            levelNode.level.info.skillId, rigIndex + 1);
                                    break;
                                }
                            }
                            // Stops at the first cell that contains the touch, so at most one
                            // request is sent per long-press.
                            break;
                        }
                    }
                }
                break;
            }
            case MapScreen.EVENT_RIG_LONG: {
                ClickEvent event = (ClickEvent) result;
                BonusNode bonusNode = (BonusNode) event.target;
                // Only an equipped slot can be dragged; its skill is sent to the slot under the
                // touch.
                switch (bonusNode.level.pending) {
                    case 1: {
                        int touchX = event.x;
                        int touchY = event.y;
                        int itemCount = this.owner.secondPanel.adapter.size();
                        for (int rigIndex = 0; rigIndex < itemCount; ++rigIndex) {
                            BonusNode rigView = (BonusNode) this.owner.secondPanel.children.get(rigIndex);
                            Rect bounds = new Rect();
                            bounds.x = Widget.toParentX(rigView, 0);
                            bounds.y = Widget.toParentY(rigView, 0);
                            bounds.width = rigView.sceneWidth;
                            bounds.height = rigView.sceneHeight;
                            if (SlotPanel.contains(bounds.x, bounds.y, bounds.width, bounds.height, touchX, touchY)) {
                                switch (rigView.level.pending) {
                                    case 1:
                                    case 2: {
                                        MapMessageListener messageListener = new MapMessageListener();
                                        messageListener.owner = this.owner;
                                        VillageRequests.sendRigRequest(messageListener,
                                                bonusNode.level.info.skillId, rigIndex + 1);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case MapScreen.EVENT_RIG_COMPLETE: {
                SkillEntry entry = (SkillEntry) result;
                MapMessageListener messageListener2 = new MapMessageListener();
                messageListener2.owner = this.owner;
                // Sends slot 0, unlike the 1-based slot numbers used by the long-press branches.
                VillageRequests.sendRigRequest(messageListener2,
                        entry.info.skillId, 0);
                break;
            }
        }
    }
}
