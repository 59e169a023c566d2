package app.game.session;

/**
 * The account's state shown on the server-choice page: active once the account is signed in,
 * linked once it is bound to a phone or a platform account.
 */
public final class AccountFlags {
	public boolean active;
	public boolean linked;
}
