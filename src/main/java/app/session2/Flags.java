/*
 * Plain data holder for a code, an enabled flag and a version number.
 */
package app.session2;

import engine.Actor;

public final class Flags extends Actor {
    public int code;
    public boolean enabled;
    public int version;
}
