/*
 * Abstract base that adds no members of its own to FeatureFlags.
 */
package app.ui;

public abstract class AbstractTintBase extends FeatureFlags {
}
