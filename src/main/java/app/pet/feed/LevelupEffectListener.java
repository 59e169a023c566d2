/*
 * Handles the manor's reply to the feed and cooldown requests made by a FeedScene. For response
 * code 1085 with a non-negative status, and only when the scene's fed flag shows the latest feed
 * raised a level, it queues the "feetLevelup" animation at the centre of the pet layout and plays
 * sound 3. Other codes and errors are ignored.
 */
package app.pet.feed;

import app.config.GameState;
import app.anim2.ResourceAnimation;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Widget;

public final class LevelupEffectListener extends BaseHandler {

    public FeedScene scene = (FeedScene) LevelupEffectListener.NONE;
    public GameState game = (GameState) LevelupEffectListener.NONE;

    public LevelupEffectListener() {
        game = GameState.getInstance();
    }

    @Override
    public final void onResponse(Response resp) {
        switch (resp.code) {
        case 1085:
            if (resp.status >=0) {
                if (scene.fed) {
                    Text name = new Text("feetLevelup");
                    int x = scene.pet.posX + scene.pet.width2 / 2;
                    int y = scene.pet.posY + scene.pet.height2 / 2;
                    ResourceAnimation anim = new ResourceAnimation();
                    anim.init(name, 0, x, y);
                    Widget.addTask(scene, anim);
                    game.sound.play(3);
                }
            }
            break;
        default:
        }
    }

    @Override
    public final void onError(int value) {
    }
}
