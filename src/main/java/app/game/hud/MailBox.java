package app.game.hud;

/**
 * The mail screen's list position: the HUD resets it before opening the mail (scene 22).
 */
public final class MailBox {

    public Filter filter = new Filter();

    public static final class Filter {
        public int page;
        public int offset;
    }
}
