/*
 * Event object whose instances hold no state of their own.
 */
package audio.model;

import com.prisario.mix.data.AudioItem;

public class SelectionEvent {
    public SelectionEvent(int position, AudioItem item) {
    }
}
