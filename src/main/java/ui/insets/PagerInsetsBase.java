/*
 * Abstract class with no members, so subclasses inherit nothing from it.
 */
package ui.insets;

public abstract class PagerInsetsBase {
}
