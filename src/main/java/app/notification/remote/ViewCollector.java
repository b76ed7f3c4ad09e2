package app.notification.remote;

import app.base.ViewVisitor;

import java.util.List;

/**
 * Collects the text views found while walking a view tree.
 */
public final class ViewCollector implements ViewVisitor {
    /**
     * Keeps the caller's list as given; the constructor does not copy it.
     */
    public final List views;

    public ViewCollector(List views) {
        this.views = views;
    }
}
