package app.ui;

import android.content.ClipData;

/**
 * The clip of a payload with its source kind and flags, as ContentInfo numbers them.
 */
public final class PayloadSource {

    public final ClipData clip;

    public final int sourceKind;

    public final int flags;

    public PayloadSource(ClipData clip, int sourceKind, int flags) {
        this.clip = clip;
        this.sourceKind = sourceKind;
        this.flags = flags;
    }

    public final int getSourceKind() {
        return sourceKind;
    }

    public final ClipData getClip() {
        return clip;
    }

    public final int getFlags() {
        return flags;
    }
}
