package app.ui;

/**
 * Owner of an animated drawable; its tint state is kept in CREATOR.
 */
public final class DrawableOwner {

    public final TintState CREATOR = new TintState();
}
