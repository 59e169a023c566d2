package app.session.signing;

import java.util.Random;

import engine.Actor;

/**
 * The session's source of the random salt that goes into each request's signature.
 */
public final class RequestSigner extends Actor {
    public final Random random = new Random();
}
