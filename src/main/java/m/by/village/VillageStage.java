/*
 * Listener handed to the tech ListView. onComplete switches on phase, and phase 1, set by
 * VillageScreen, repaints that screen's labels from the selected entry.
 */
package m.by.village;

import engine.Actor;
import app.ui.Listener;

public final class VillageStage extends Listener
{
    public int phase;
    public VillageScreen village = (VillageScreen)VillageStage.placeholder;

    @Override
    public final void onComplete(final Actor sender)
    {
        switch (this.phase)
        {
            // Phase 1: repaint the selected tech's labels.
            case 1:
            {
                this.village.refreshLabels();
                break;
            }
        }
    }
}
