package app.ringtone.audio;

import android.os.Build;

import androidx.core.widget.AutoSizeableTextView;
import androidx.core.widget.TextViewCompat;

import com.prisario.ringtone.activity.AudioTrimActivity;

public final class LineSpacingRunnable implements Runnable {
    public final AudioTrimActivity activity;

    public LineSpacingRunnable(AudioTrimActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Looser spacing once the text has shrunk to its minimum auto-size.
        boolean autoSizing = activity.textView.getPaint().getTextSize() == (Build.VERSION.SDK_INT >= 27
                ? TextViewCompat.getAutoSizeMinTextSize(activity.textView)
                : activity.textView instanceof AutoSizeableTextView ? ((AutoSizeableTextView) activity.textView).getAutoSizeMinTextSize() : -1);
        // Below API 27, a view that is not an AutoSizeableTextView is compared with -1, which a text size never
        // equals, so spacing stays 1.0.
        activity.textView.setLineSpacing(0, autoSizing ? 1.1f : 1.0f);
    }
}
