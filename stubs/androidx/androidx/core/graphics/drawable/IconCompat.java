// Stand-in for androidx.core.graphics.drawable.IconCompat (its library is served only as an AAR):
// just the resource icon the notification code makes and reads back.
package androidx.core.graphics.drawable;

public class IconCompat {
    private final int resId;

    private IconCompat(int resId) {
        this.resId = resId;
    }

    /** An icon drawn from a drawable resource. */
    public static IconCompat b(int resId) {
        return new IconCompat(resId);
    }

    /** The resource id the icon was made from. */
    public int c() {
        return resId;
    }
}
