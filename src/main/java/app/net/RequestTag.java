package app.net;

/**
 * Tag attached to an API request.
 */
public interface RequestTag {
}
