package app.reader;

import java.util.Vector;

/**
 * One rendered line of text, composed of one or more {@link TextSegment}s.
 * Any formatting change inside a line (via backtick tags) produces a new
 * segment.
 */
public final class TextLine {
    public TextSegment[] segments;

    /**
     * Copies the vector into a fixed array, so the caller may clear and reuse the vector
     * afterwards, as flushLine does.
     */
    public TextLine(Vector segments) {
        this.segments = new TextSegment[segments.size()];
        segments.copyInto(this.segments);
    }
}
