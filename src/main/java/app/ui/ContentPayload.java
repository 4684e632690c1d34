package app.ui;

/**
 * Content offered to a view, with where it comes from.
 */
public final class ContentPayload {

    public final PayloadSource source;

    public ContentPayload(PayloadSource source) {
        this.source = source;
    }

    @Override
    public final String toString() {
        return "ContentPayload{kind=" + source.getSourceKind() + ", clip=" + source.getClip() + ", flags=" + source.getFlags() + "}";
    }
}
