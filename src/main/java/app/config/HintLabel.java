package app.config;

import app.mathutil.Canvas2;
import app.mathutil.Text;

// The one-line hint drawn beside the touch highlight (GuildMember.draw puts it on a black backing).
public final class HintLabel
{
	public Text text;
	public int width;
	public int height;

	public HintLabel(Text text)
	{
		this.text = text;
		this.width = Canvas2.measureText(text);
		this.height = Canvas2.getFontHeight();
	}

	// Draws the text with its top left corner at (x, y), white on a black outline.
	public final void draw(Canvas2 canvas, int x, int y)
	{
		canvas.drawText(this.text, x, y, 0xFFFFFFFF, 0xFF000000, 0);
	}
}
