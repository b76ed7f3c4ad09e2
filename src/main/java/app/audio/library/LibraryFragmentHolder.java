/*
 * Wraps the queue fragment as the ReorderHost given to DragReorderCallback; it adds no methods of
 * its own.
 */
package app.audio.library;

import app.mix.ui.touch.DragReorderCallback;

public final class LibraryFragmentHolder implements DragReorderCallback.ReorderHost {
    public final QueueTouchController fragment;

    public LibraryFragmentHolder(QueueTouchController fragment) {
        this.fragment = fragment;
    }

}
