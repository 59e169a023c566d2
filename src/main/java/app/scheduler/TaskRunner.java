/*
 * Listener whose onComplete acts for a LoadingScreen according to mode: 0 refreshes the tab, 1
 * handles active-pet tiles, 2 reserve-pet tiles, 5 rebuilds both grids and 9 adds a slot after a
 * purchase.
 */
package app.scheduler;

import app.main.HomeScreen;
import app.manor.petbuy.BuyPetsAction;
import app.screen.GameScreen;
import app.screen.GameSnapshot;
import engine.Actor;
import app.mathutil.ObjectList;
import app.ui.Listener;

public final class TaskRunner extends Listener {
    public LoadingScreen owner;
    public int mode;

    public TaskRunner() {
        // Defaults to the active scene; configure replaces it.
        this.owner = (LoadingScreen) activeScene;
    }

    public final void configure(LoadingScreen owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Actor item) {
        switch (this.mode) {
        case 0:
            this.owner.refresh();
            break;
        case 1:
            {
                QueueEntry l = (QueueEntry) item;
                switch (l.kind) {
                case 0:
                    // A pet tile opens scene 21 with the selected tab's pets, the tapped pet and
                    // the tab's step limit, and does so only when HomeScreen.checkStartup returns
                    // true; empty slots do nothing.
                    if (HomeScreen.checkStartup()) {
                        ObjectList petList = this.owner.collectItems();
                        int limit = this.owner.getStepLimit();
                        GameScreen game = (GameScreen) this.owner.game.screens.setScene(21, 1, false);
                        GameSnapshot engine = new GameSnapshot();
                        engine.setState(petList, l.pet, limit);
                        game.setContent(engine);
                    }
                    break;
                case 2:
                    TaskRunner listener = new TaskRunner();
                    listener.configure(this.owner, 9);
                    // The purchase slot starts a buy whose completion comes back as mode 9.
                    new BuyPetsAction().startBuy(1, null, listener, null);
                    break;
                }
                break;
            }
        case 5:
            // Nulling both grids makes refresh build them again from the current pet data.
            this.owner.primaryTask = null;
            this.owner.secondaryTask = null;
            this.owner.refresh();
            break;
        case 9:
            {
                // add an empty slot in front of the purchase slot
                int lastIndex = this.owner.primaryTask.adapter.size() - 1;
                QueueEntry le = new QueueEntry();
                le.pet = null;
                le.kind = 1;
                // Inserting before the last entry keeps the purchase slot at the end; e.g. with 5
                // entries the new empty slot goes to index 4.
                this.owner.primaryTask.adapter.insert(lastIndex, le);
                break;
            }
        case 2:
            if (HomeScreen.checkStartup()) {
                QueueEntry la = (QueueEntry) item;
                TaskRunner listener = new TaskRunner();
                listener.configure(this.owner, 5);
                ObjectList petList = this.owner.collectItems();
                int keyCode = this.owner.getStepLimit();
                GameScreen game = (GameScreen) this.owner.game.screens.setScene(21, 1, false);
                GameSnapshot engine = new GameSnapshot();
                engine.setState(petList, la.pet, keyCode);
                game.setContent(engine);
            }
            break;
        default:
            break;
        }
    }
}
