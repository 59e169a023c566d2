package app.reader;

/**
 * A run of text inside a {@link TextLine} drawn with one colour pair and style; a backtick tag
 * in the source text starts the next segment.
 */
public final class TextSegment {
    public String text;
    public int foreground;
    public int background;
    public int style;

    public TextSegment(String text, int foreground, int background, int style) {
        this.text = text;
        this.foreground = foreground;
        this.background = background;
        this.style = style;
    }
}
