package app.core.mix.view.recycler.animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the auto-mix queue list: the standard add, remove, move and change animations.
 */
public class QueueItemAnimator extends DefaultItemAnimator {
}
