package app.ui;

/**
 * Owner of an animated drawable; its tint state is kept in tintState.
 */
public final class DrawableOwner {

    public final TintState tintState = new TintState();
}
