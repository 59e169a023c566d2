/*
 * Response for code 1503; hasNewPets is set when the reply's "newPets" array has at least one
 * entry.
 */
package m.av.search;

import app.session.Response;

public final class CatchResult extends Response {
    public boolean hasNewPets;
}
