/*
 * A reward action of type 0 with no description line. When executed, it marks itself done, stores
 * the listener and starts a StoryScene with its text and that listener.
 */
package m.bx.requirement;

import app.mathutil.Text;
import app.condition.QuestAction;
import app.story.StoryScene;
import app.ui.Listener;

public final class TextRequirement extends QuestAction
{
    public Text text;

    public TextRequirement()
    {
        type = 0;
    }

    @Override
    public final Text describe()
    {
        // Returning null makes QuestFinishScene.onShow leave this action out of the joined reward
        // text.
        return null;
    }

    @Override
    public final void execute(Listener listener)
    {
        this.done = true;
        this.target = listener;
        StoryScene story = new StoryScene();
        story.setup(this.text, listener);
    }
}
