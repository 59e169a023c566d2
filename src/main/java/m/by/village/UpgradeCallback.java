package m.by.village;

import app.mathutil.Text;
import m.by.tech.TechLevel;
import app.session.BaseHandler;
import app.session.Response;

public final class UpgradeCallback extends BaseHandler
{
    public VillageScreen village = (VillageScreen)UpgradeCallback.placeholder;

    @Override
    public final void onError(final int code) {}

    @Override
    public final void onResponse(final Response resp)
    {
        // On a tech upgrade response, apply the new level stored by the
        // command handler to the matching entry, then refresh the labels.
        switch (resp.code)
        {
            case 6200:
            {
                final VillageScreen v = this.village;
                final int techId   = v.game.techTable.techCount;
                // Looked up using the id the command handler stored, and assumes that entry exists
                // in techLevels.
                final TechLevel tl = (TechLevel)v.game.techTable.techLevels.getViewByKey(Text.valueOf(techId));
                final int newLevel = v.game.techTable.levelCount;
                tl.setLevel(newLevel);

                v.refreshLabels();
                break;
            }
        }
    }
}
