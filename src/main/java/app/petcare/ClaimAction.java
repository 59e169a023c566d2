/*
 * A button listener that ClaimScene creates for its dialogs. onComplete acts on the owner
 * according to the code given to setup, mostly by writing a mode request into owner.height, which
 * ClaimScene.runTasks applies on its next pass.
 */
package app.petcare;

import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.model2.MessageLookup;
import engine.Actor;
import app.mathutil.Text;
import app.ui.Listener;

public final class ClaimAction extends Listener {

    public ClaimScene owner;
    public int action;

    public ClaimAction() {
        // This stays a placeholder until setup assigns the real scene.
        owner = (ClaimScene) placeholder;
    }

    public void setup(ClaimScene arena, int kind) {
        this.owner = arena;
        this.action = kind;
    }

    @Override
    public void onComplete(Actor sender) {
        switch (this.action) {
            // Code 2 requests mode 1, the buy prompt.
            case 2:
                this.owner.height = 1;
                return;
            case 3:
                // With active pets, attribute 0 is compared with the claim cost. If it covers the
                // cost, the claim dialog opens; if not, a sound plays, a message shows and the
                // break below requests mode 0. With no active pets, it requests mode 1 instead.
                if (this.owner.game.petData.pets.getActiveCount() > 0) {
                    if (this.owner.game.player.attributes.get(0) >= this.owner.game.buildingLimits.cost) {
                        this.owner.openClaimDialog();
                        return;
                    }
                    this.owner.game.sound.play(13);
                    Text filter = NameResolver.nameOf(22050);
                    new MatchScreen().castSpell(filter, 6, 1, null);
                    break;
                }
                this.owner.height = 1;
                return;
            case 4:
                this.owner.height = 0;
                return;
            case 5:
                {
                    // Same cost check as code 3, without the active-pet test.
                    if (this.owner.game.player.attributes.get(0) >= this.owner.game.buildingLimits.cost) {
                        this.owner.openClaimDialog();
                        return;
                    }
                    this.owner.game.sound.play(13);
                    Text filter = MessageLookup.getMessage(438899);
                    new MatchScreen().castSpell(filter, 6, 1, null);
                    break;
                }
            case 6:
                // Code 6 only falls through to request mode 0; unknown codes return and leave
                // height as it was.
                break;
            default:
                return;
        }
        this.owner.height = 0;
    }
}
