/*
 * Holds input for a short pause, then opens a dialog with title and text and finishes.
 */
package mine.effect;

import app.dialog.GameDialog;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Text;
import app.ui.Action;

public final class MineMessageEffect extends Action {

	public Text text;
	public Text title;
	public int elapsed;
    public MineMessageEffect(){
    }
	@Override
	public final void update() {
		if(!this.done){
			Input.consume();
			// elapsed must exceed 60, so the dialog opens on the 62nd update.
			if(elapsed>60) {
				GameDialog dialog = new GameDialog();
				dialog.showWithListener(this.title, this.text, 6, null);
				this.done = true;
			}
			this.elapsed++;
		}

	}
	@Override
	public final void draw(Canvas2 canvas) {

	}
}
