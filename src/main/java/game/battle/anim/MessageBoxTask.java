/*
 * Optionally plays a story scene, then highlights each Rect in a queued list until a key release
 * dismisses it. start stores the text, with placeholder0 replaced, and keeps the caller's list,
 * which phase 1 empties with removeAt. Phase 0 builds the StoryScene and waits until its layout
 * width reaches 8. Phase 1 takes the list head, passes it to setPendingDialog every frame, and
 * moves to the next head on release. The task finishes when the list is null or empty. draw frames
 * the current rect.
 */
package game.battle.anim;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.story.StoryScene;
import app.ui.Action;

/// Plays a story scene, then shows each queued box until a key is pressed.
public final class MessageBoxTask extends Action {

    public Text text;
    public int phase;
    /**
     * Java starts this at 0, so the first update enters phase 0.
     */
    public int nextPhase;

    public StoryScene layout;
    public Rect bounds25;

    public ObjectList items;

    public MessageBoxTask() {
        items = null;
    }

    @Override
    public final void update() {
        if (done) {
            return;
        }

        if (nextPhase != -1) {
            phase = nextPhase;
            nextPhase = -1;
            switch (phase) {
                case 0:
                    // With no text, the task returns without running phase logic this frame; phase
                    // 1 is entered on the next update.
                    if (text == null) {
                        nextPhase = 1;
                        return;
                    } else {
                        layout = new StoryScene();
                        layout.setup(text, null);
                    }
                    break;
                case 1:
                    // A null or empty list ends the task without showing any box.
                    if (items == null) {
                        done = true;
                        return;
                    } else if (items.size() == 0) {
                        done = true;
                        return;
                    } else {
                        bounds25 = (Rect)items.get(0);
                    }
                    break;
                default:
                    // do nothing
            }
        }

        switch (phase) {
            case 0:
                // Only an equality check on the layout width; no other field of the scene is
                // tested.
                if (layout.width == 8) {
                    nextPhase = 1;
                }
                break;
            case 1:
                GameState appState = GameState.getInstance();

                appState.setPendingDialog(bounds25, 0, null);
                // A release removes the head and re-enters phase 1, which then shows the new head
                // or finishes. Two items need two releases.
                if (Input.isReleased(134217728)) {
                    items.removeAt(0);
                    nextPhase = 1;
                }
                break;
            default:
                // do nothing
        }
    }

    public final void start(Text txt, ObjectList itemList) {
        GameState gameState = GameState.getInstance();
        Text msg527 = Text.valueOf(0x20f);
        text = txt;
        if (txt != null) {
            // Replacement runs only for non-null text.
            text = text.replace(gameState.placeholder0, msg527);
        }
        // Held by reference, so the caller's list loses entries as boxes are dismissed.
        items = itemList;
    }

    @Override
    public final void draw(Canvas2 g) {
        if (bounds25 != null) {
            GameState.getInstance().highlighter.drawFrame(g, bounds25.x, bounds25.y, bounds25.width, bounds25.height, -1);
        }
    }
}
