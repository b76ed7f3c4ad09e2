/*
 * Shows a horizontal breadcrumb row of folder segments, where each child's path_text view carries
 * its absolute path as its tag. Clicking a segment points the FolderFragment's presenter at that
 * path, reloads it, starts a background load and drops every segment after the clicked one. The
 * listener must be a FolderFragment, because it is cast to one to reach folderManager.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.browser.FileBrowserPresenter;
import app.folder.ui.FolderFragment;
import app.ringtone.PathUtils;

import java.io.File;

import music.mixer.audio.effect.dj.mixer.R;

public class FolderPathPathView extends LinearLayout implements View.OnClickListener {
    public PathListener listener;
    public boolean backState = true;

    /**
     * Calls LinearLayout directly, so the orientation and gravity set in the three-argument
     * constructor aren't applied on this path.
     */
    public FolderPathPathView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public FolderPathPathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Returns the path tag of the last segment, or null when there are no segments.
     */
    public String getLastPathName() {
        if (getChildCount() > 0) {
            View view = getChildAt(getChildCount() - 1);
            return view.findViewById(R.id.path_text).getTag().toString();
        }
        return null;
    }

    public View getTextView() {
        // Inflates a detached segment view; the caller has to attach it.
        return LayoutInflater.from(getContext()).inflate(R.layout.folder_item_view, null, false);
    }

    public void setBackState(boolean b) {
        this.backState = b;
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            // Move the browser to the clicked path segment
            String path = (String) v.findViewById(R.id.path_text).getTag();
            FileBrowserPresenter presenter = ((FolderFragment) this.listener).folderManager;
            presenter.currentFile = new File(path);
            presenter.reload();
            boolean isRoot = PathUtils.isSamePath(presenter.rootFile, presenter.currentFile);
            presenter.restorePosition = true;
            FileBrowserPresenter.Callback callback = presenter.callback;
            if (callback != null) {
                FolderFragment fragment = (FolderFragment) callback;
                // Passes null instead of the current file when the clicked path is the root and
                // backState is still true. backState then records whether this click landed on the
                // root.
                fragment.runInBackground(new Pair<>(isRoot && fragment.pathView.backState ? null : fragment.folderManager.currentFile, Boolean.TRUE));
                fragment.pathView.setBackState(isRoot);
            }
        }
        // Example: with segments A,B,C,D, clicking B (index 1) removes indexes 3 and 2 and leaves
        // A,B. A lone segment is never removed.
        int indexView = indexOfChild(v);
        if (getChildCount() == 1)
            return;
        for (int i = getChildCount() - 1; i > indexView; i--) {
            removeViewAt(i);
        }
    }

    public void setListener(PathListener pathListener) {
        this.listener = pathListener;
    }

    public interface PathListener {

    }
}
