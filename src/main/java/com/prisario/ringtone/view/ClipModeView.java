/*
 * A row of three mode buttons for the cutter that keeps exactly the child matching currentMode in
 * the selected state. Clicks on the children go through onClick to setCurrentMode, which stores
 * the mode, updates the selection and notifies the listener. Setting the mode that is already
 * current does nothing and fires no callback. Modes are plain ints from 1 to 3, each mapped to one
 * child id.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * The cutter's mode selector: three children with ids mode_keep (1, keep the selection),
 * mode_delete (2, delete the selection) and mode_insert (3, insert a sound at the right marker).
 * Exactly one is selected.
 */
public class ClipModeView extends LinearLayout implements View.OnClickListener {
    /**
     * Starts at 1, so the keep child shows as selected after inflation; because the field is
     * public, assigning it directly skips updateSelection and the listener.
     */
    public int currentMode = 1;
    public OnModeChangedListener listener;

    public ClipModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnModeChangedListener {
        void onModeChanged(int mode);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up only after inflation; an id that is missing from the layout
        // is skipped instead of causing a failure.
        int[] ids = {R.id.mode_keep, R.id.mode_delete, R.id.mode_insert};
        for (int id : ids) {
            View child = findViewById(id);
            if (child != null) {
                child.setOnClickListener(this);
            }
        }
        updateSelection();
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * Any int is accepted; a value outside 1 to 3 leaves all three children unselected. The
     * listener runs synchronously, after the selection has been updated.
     */
    public void setCurrentMode(int mode) {
        if (mode != currentMode) {
            currentMode = mode;
            updateSelection();
            if (listener != null) {
                listener.onModeChanged(mode);
            }
        }
    }

    public void setOnModeChangedListener(OnModeChangedListener listener) {
        this.listener = listener;
    }

    private void updateSelection() {
        View keep = findViewById(R.id.mode_keep);
        View delete = findViewById(R.id.mode_delete);
        View insert = findViewById(R.id.mode_insert);
        if (keep != null) keep.setSelected(currentMode == 1);
        if (delete != null) delete.setSelected(currentMode == 2);
        if (insert != null) insert.setSelected(currentMode == 3);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mode_keep) {
            setCurrentMode(1);
        } else if (id == R.id.mode_delete) {
            setCurrentMode(2);
        } else if (id == R.id.mode_insert) {
            setCurrentMode(3);
        }
    }
}
