/*
 * Abstract base that adds nothing to FeatureFlags; subclasses inherit its members unchanged.
 */
package app.ui;

public abstract class ComponentBase extends FeatureFlags {
}
