package app.signin.data;

import app.mathutil.ObjectList;
import engine.Actor;

/**
 * The sign-in calendar: the reward of each day and how many days it runs.
 */
public final class SignInData extends Actor {

	public ObjectList rewards = new ObjectList();
	public int days;
}
