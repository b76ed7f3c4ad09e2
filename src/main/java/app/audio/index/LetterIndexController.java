/*
 * Ties an alphabet index bar to a RecyclerView. As the list scrolls, it finds the letter section
 * holding the first visible row and highlights that letter on the bar. It also shows or hides the
 * bar with the scroll state. While the bar is touched, it shows the current letter in a
 * CenterToast over the content. Letter tracking runs only once the bar is enabled, and the section
 * search assumes letterPositions is in ascending position order, counted after headerCount leading
 * rows.
 */
package app.audio.index;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.view.index.RecyclerIndexBar;

import app.base.MainHandler;
import app.base.StringUtils;
import app.style.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class LetterIndexController extends RecyclerView.OnScrollListener implements RecyclerIndexBar.LetterChangedListener, View.OnTouchListener {
    public RecyclerView recyclerView;
    public RecyclerIndexBar indexBar;

    /**
     * Rows above the indexed items; they are subtracted so that section positions count from the
     * first indexed row.
     */
    public int headerCount;
    public final List<LetterPosition> letterPositions = new ArrayList<>();
    public CenterToast centerToast;

    public LetterIndexController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        indexBar.selectedColor = ThemeManager.getInstance().getStyle().getPrimaryColor();
        // -1 as a color int is opaque white.
        indexBar.normalColor = -1;
        indexBar.invalidate();
        indexBar.setTextSizePixels((int) recyclerView.getResources().getDimension(R.dimen.letter_size));
        // Starts disabled, so scroll callbacks hide the bar and skip letter tracking until it is
        // enabled.
        indexBar.setEnabled(false);
        // The cast needs the RecyclerView to have been created with an Activity as its context.
        centerToast = new CenterToast((Activity) recyclerView.getContext());
        recyclerView.addOnScrollListener(this);
        indexBar.setOnLetterChangedListener(this);
        indexBar.setOnTouchListener(this);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (indexBar.isEnabled()) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                // Cancelling a pending hide keeps the bar visible while the list moves.
                indexBar.removeCallbacks(indexBar.hideTask);
                indexBar.setVisibility(View.VISIBLE);
            } else if (!indexBar.touching) {
                // Hide the bar a while after scrolling stops unless it is touched
                indexBar.removeCallbacks(indexBar.hideTask);
                indexBar.postDelayed(indexBar.hideTask, 3000L);
            }
        } else {
            indexBar.setVisibility(View.GONE);
        }
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!indexBar.isEnabled()) {
            return;
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // After subtracting headerCount, this index is in the same numbering as the section
            // positions.
            int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() - headerCount;
            String curLetter = null;
            LetterPosition last = null;
            // Keeps the last section that starts at or before the first visible row. With A at 0,
            // B at 5, C at 9 and row 7 first visible, last ends as B. A row before the first
            // section takes that first section's letter, and an empty list leaves "#".
            for (LetterPosition next : letterPositions) {
                if (firstVisiblePosition < next.position) {
                    if (last == null) {
                        curLetter = next.letter;
                    }
                    break;
                } else {
                    last = next;
                }
            }
            if (last != null) {
                curLetter = last.letter;
            }
            if (curLetter == null) {
                curLetter = "#";
            }
            indexBar.setCurrentLetter(curLetter);
        }
    }

    /**
     * Uppercases an ASCII first letter by subtracting 32, so "beat" gives 'b' (98) minus 32, which
     * is 'B' (66). Null or empty names and any other first character give "#".
     */
    public final String toIndexLetter(String name) {
        if (!TextUtils.isEmpty(name)) {
            char letter = name.charAt(0);
            if (letter >= 'A' && letter <= 'Z') {
                return String.valueOf(letter);
            } else if (letter >= 'a' && letter <= 'z') {
                return String.valueOf((char) (letter - 32));
            }
        }
        return "#";
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On touch down, shows the bar's current letter and cancels a pending hide. The
                // view is added only when not yet shown, because adding an already attached view
                // to a ViewGroup throws.
                String letter = indexBar.getCurrentLetter();
                ((TextView) centerToast.view.findViewById(android.R.id.message)).setText(letter);
                MainHandler.getInstance().handler.removeCallbacks(centerToast.hideTask);
                if (!centerToast.shown) {
                    centerToast.container.addView(centerToast.view);
                    centerToast.shown = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel, the overlay stays for one more second.
                centerToast.resetTimer();
                break;
        }
        // Returning false lets the index bar still handle the touch itself.
        return false;
    }

    /**
     * Pairs a letter with the first position of its section in the list.
     */
    public class LetterPosition {
        public String letter;
        public int position;

        public LetterPosition(String letter, int position) {
            this.letter = letter;
            this.position = position;
        }

        /**
         * Equality and hashCode use only the letter, so two entries for the same letter at
         * different positions count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || LetterPosition.class != o.getClass()) {
                return false;
            }
            LetterPosition that = (LetterPosition) o;
            return StringUtils.equalsSafe(this.letter, that.letter);
        }

        @Override
        public int hashCode() {
            return letter != null ? letter.hashCode() : 0;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("LetterPosition{letter='");
            sb.append(this.letter);
            sb.append('\'');
            sb.append(", position=");
            sb.append(this.position);
            sb.append('}');
            return sb.toString();
        }
    }
}
