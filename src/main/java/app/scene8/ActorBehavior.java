package app.scene8;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Rect;

// Base class for scripted actors; subclasses override update, render and the hit test.
public class ActorBehavior extends Actor
{
	public int priority;

	public boolean finished;

	public void update()
	{
	}

	public void render(Canvas2 canvas, int alpha)
	{
	}

	public boolean isTouching(Rect area)
	{
		return false;
	}
}
