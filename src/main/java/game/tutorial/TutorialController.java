/*
 * Runs a multi-frame collection sequence over the city scene while the HUD is disabled and the
 * manor is open. start() sets phase 1 and updates at once. Each update applies at most one pending
 * phase change, runs that phase's setup, and then does the current phase's per-frame work. Phase 1
 * queues market and village actors and changes one actor's step every third frame. Phases 2 and 3
 * send crop and money collection requests; their MyBuildingsHandler responses set the next phase,
 * or the controller skips ahead when nothing qualifies. Phase 8 waits for the session's pending
 * requests to drain, then restores the HUD and closes the manor.
 */
package game.tutorial;

import app.game.task.UnitAction;
import app.json.JsonArray;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.game.behavior.CityScene;
import app.scene8.ActorBehavior;
import app.scene8.MarketBehavior;
import app.scene8.VillageBehavior;
import app.stack.ViewStack;
import app.ui.Action;
import app.ui.stage.CropInputStep;
import app.ui.stage.SettlementStep;

    /**
     * Drives the automatic collection sequence of the tutorial.
     *
     * Phases:
     *   1. Queue market actors in step 0 and village actors in step 1 or 3,
     *      then change their step one actor every third frame.
     *   2. Request collection of all crop buildings in state 8.
     *   3. Request money collection for all settlements yielding more than 20.
     *   8. Wait for all pending manor requests, then unlock the bottom bar.
     */
    public final class TutorialController extends Action {

        // --- Current phase ---
        public int phase;

        // --- Pending phase change, negative = none ---
        public int nextPhase;
        /**
         * This counter is incremented before a phase change resets it. So a new phase's first
         * frame sees 0, and the first frame with ticks % 3 == 1 is the one after it.
         */
        public int ticks;   // frames since the last phase change

        // --- References ---
        public CityScene world = (CityScene) placeholder;

        // --- Phase data ---
        public ObjectList pendingActions = null;

        /**
         * Replaced with a new empty list on each phase 3 setup.
         */
        public ObjectList completedActions = null;

        // --- Lifecycle ---

        @Override
        public final void update() {
            if (!done) {

                /* increment time */
                ticks++;

                /* run setUp code for new phases */
                if (nextPhase >= 0) {
                    // The pending change is cleared and ticks reset before the setup switch. So a
                    // setup that writes nextPhase (phases 2 and 3 when nothing qualifies) takes
                    // effect on the following update, not this one.
                    phase = nextPhase;
                    nextPhase = -1;
                    this.ticks = 0;

                    switch (phase) {

                        /* phase 1: collect the actors whose step is changed */
                        case 1:

                            ObjectList actors = world.spriteManager.getBehaviors();
                            int maxActors = actors.size();
                            ObjectList list = new ObjectList();

                            for (int c = 0; c < maxActors; c++) {

                                ActorBehavior baseActor = (ActorBehavior) actors.get(c);

                                // Priority selects the behaviour type. Priority 1 is cast to
                                // MarketBehavior and queued when stepA is 0; priority 2 is cast to
                                // VillageBehavior and queued when stepA is 1 or 3. Other
                                // priorities are never queued.
                                switch (baseActor.priority) {
                                    case 1:
                                        MarketBehavior mActor = (MarketBehavior) baseActor;
                                        if (mActor.actor.stepA == 0)
                                            list.add(mActor);
                                        break;
                                    case 2:
                                        VillageBehavior vActor = (VillageBehavior) baseActor;
                                        switch (vActor.actor.stepA) {
                                            case 1:
                                            case 3:
                                                list.add(vActor);
                                                break;
                                        }
                                        break;
                                }
                            }

                            // Replaces any earlier queue; the per-frame work consumes it from the
                            // front.
                            this.pendingActions = list;
                            break;

                        /* phase 2: request collection of finished crops */
                        case 2:
                            // This local done is the comma-separated id list. It hides the
                            // inherited done flag for the rest of this case.
                            Text done = new Text();

                            int rowCount2 = world.grid.size();
                            // Rows and columns are walked from the last index down, so ids appear
                            // in reverse grid order.
                            while (--rowCount2 >= 0) {
                                ObjectList row2 = (ObjectList) world.grid.get(rowCount2);
                                int colCount2 = row2.size();
                                while (--colCount2 >= 0) {
                                    UnitAction building = (UnitAction) row2.get(colCount2);

                                    // Empty cells and buildings without an order are skipped, and
                                    // only order type 3 is treated as a crop step.
                                    if (building != null && building.order != null) {
                                        switch (building.order.type.type) {
                                            case 3:
                                                CropInputStep cActor = (CropInputStep) building.order;

                                                /* comma separated item ids */
                                                if (building.state == 8)
                                                    done = ((done.length() > 0) ? done.append(",") : done).append(cActor.itemId);
                                                break;
                                        }
                                    }
                                }
                            }

                            /* send request, or go on directly */
                            if (done.length() > 0) {
                                // The joined list goes out in one request; for ids 12 then 7 it
                                // reads "12,7", because a comma is added only when text already
                                // exists. The 1114 response makes the handler set phase 3.
                                MyBuildingsHandler handler3 = new MyBuildingsHandler();
                                handler3.controller = this;
                                world.host.session.buildingModule.collectMaturing(handler3, done, true);
                            }
                            else
                                nextPhase = 3;
                            break;

                        /* phase 3: collect settlement money */
                        case 3:

                            JsonArray saleIds = new JsonArray();
                            // Accumulates the pending output of every included settlement; the
                            // total is passed to collectMoney along with the list.
                            int rejectCount = 0;
                            completedActions = new ObjectList();

                            int rowCount = world.grid.size();
                            while (--rowCount >= 0) {
                                ObjectList row = (ObjectList) world.grid.get(rowCount);
                                int colCount = row.size();
                                while (--colCount >= 0) {
                                    UnitAction building = (UnitAction) row.get(colCount);
                                    if (building != null && building.order != null) {
                                        switch (building.order.type.type) {

                                            case 1:
                                                SettlementStep sActor = (SettlementStep) building.order;
                                                // The check is strict: an output of 20 is left out
                                                // and 21 is included. With outputs 25 and 30 the
                                                // request carries two entries and a total of 55.
                                                int price = world.host.petData.pets.calcPendingOutput(sActor);

                                                /* only if the yield is more than 20 */
                                                if (price > 20) {
                                                    // Each entry is built from the settlement's item id
                                                    // and the facilities found next to its position.
                                                    ViewStack lands = world.host.buildingsCache.findAdjacentFacilities(sActor, sActor.posX, sActor.posY);
                                                    saleIds.add((Object) world.host.buildingsCache.buildRequest(sActor.itemId, lands));
                                                    rejectCount += price;
                                                }
                                                break;
                                        }
                                    }
                                }
                            }

                            /* send request, or go on directly */
                            if (saleIds.items.size() > 0) {
                                // The 1112 response makes the handler load the returned
                                // settlements and set phase 8. With no qualifying settlement,
                                // phase 8 is entered directly on the next update.
                                MyBuildingsHandler handler = new MyBuildingsHandler();
                                handler.controller = this;
                                world.host.session.buildingModule.collectMoney(handler, saleIds, rejectCount, true);
                            }
                            else
                                nextPhase = 8;
                            break;

                    }
                }

                // Phases 2 and 3 have no per-frame work, so the controller idles until the handler
                // or a setup sets nextPhase.
                switch (phase) {

                    /* phase 1: change the step of the queued actors */
                    case 1:
                        /* one actor every third frame */
                        if (ticks % 3 == 1) {
                            // With three queued actors, steps change on ticks 1, 4 and 7, and on
                            // tick 10 the empty queue sets phase 2.
                            int size1 = this.pendingActions.size();

                            if (size1 == 0)
                                nextPhase = 2;   // skip to next phase
                            else if (size1 > 0) {
                                ActorBehavior actor = (ActorBehavior) this.pendingActions.get(0);
                                switch (actor.priority) {

                                    /* markets */
                                    case 1:
                                        MarketBehavior mActor = (MarketBehavior) actor;
                                        // The step is checked again when the actor is processed.
                                        // An actor whose step no longer matches is removed from
                                        // the queue without a change.
                                        if (mActor.actor.stepA == 0)
                                            mActor.actor.stepB = 1;
                                        break;

                                    /* residents */
                                    case 2:
                                        VillageBehavior vActor = (VillageBehavior) actor;
                                        switch (vActor.actor.stepA) {
                                            case 1:
                                            case 3:
                                                // Villages in step 1 or 3 get stepB 2, while markets
                                                // get stepB 1.
                                                vActor.actor.stepB = 2;
                                                break;
                                        }
                                        break;
                                }

                                /* done for this actor */
                                this.pendingActions.removeAt(0);
                            }
                        }

                        break;

                    /* phase 8: wait for manor requests */
                    case 8:

                        // Finishing waits until the session reports no pending requests. The steps
                        // below undo what start() set up, by enabling the HUD and closing the
                        // manor.
                        if (world.host.session.getPendingCount() <= 0) {
                            done = true;

                            /* re-activate */
                            world.host.hud.enabled = true;
                            world.host.hud.refresh();
                            world.host.manor.close();
                        }

                }
            }
        }

        /**
         * Nothing is drawn; the sequence acts only through the state of other objects.
         */
        @Override
        public final void draw(Canvas2 g) {}

        /**
         * Kick off the tutorial.
         *
         * @param world  City ref
         */
        public final void start(CityScene world) {
            this.world = world;
            // The HUD stays disabled and the manor open until phase 8 finishes.
            world.host.hud.enabled = false;
            world.host.manor.open();
            nextPhase = 1;
            // Updating at once runs the phase 1 setup now, so the actor queue exists before the
            // first regular frame.
            update();
        }

    }
