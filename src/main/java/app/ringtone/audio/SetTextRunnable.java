/*
 * Fills the activity's search field with the given text and moves the cursor to its end when run.
 */
package app.ringtone.audio;

import android.text.Selection;

import com.prisario.ringtone.activity.AudioSelectActivity;

public final class SetTextRunnable implements Runnable {
    public final AudioSelectActivity activity;
    public final String text;

    public SetTextRunnable(AudioSelectActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        AudioSelectActivity activity = this.activity;
        String text = this.text;
        activity.searchEditText.setText(text);
        // Setting the selection at text.length() puts the cursor after the last character, so
        // typing continues at the end.
        Selection.setSelection(activity.searchEditText.getText(), text.length());
    }
}
