/*
 * Hosts a folder browser fragment and turns the back button into one-level-up folder navigation
 * while a folder is open. On first creation it installs a FolderFragment with a currentType
 * argument of 1. On recreation the fragment manager restores that fragment, so no second one is
 * added. A back press releases the shared player, moves the fragment's FileBrowserPresenter up one
 * level, updates the path bar, removes the last breadcrumb and reloads the parent listing. The
 * normal back behavior runs only when the hosted fragment is not a FolderFragment or no current
 * folder is set.
 */
package com.prisario.ringtone.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.ringtone.activity.base.BaseActivity;

import app.ui.browser.FileBrowserPresenter;
import app.ringtone.player.PlayerManager;
import app.ringtone.audio.dialog.ThemedFragment;
import app.folder.ui.FolderFragment;
import app.ringtone.PathUtils;

import java.io.File;

import music.mixer.audio.effect.dj.mixer.R;

public class FolderActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_folder;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Only a fresh start adds the fragment; after recreation the restored one is reused.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment current = new FolderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("currentType", 1);
            current.setArguments(bundle);
            transaction.replace(R.id.main_fragment_container, current, FolderFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        ThemedFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof FolderFragment) {
            FileBrowserPresenter presenter = ((FolderFragment) currentFragment).folderManager;
            // The player is released on every back press over the folder fragment, whether or not
            // navigation follows.
            PlayerManager.getInstance().release();
            if (presenter.currentFile != null) {
                // step one folder up instead of leaving the screen
                presenter.goUp();
                // Checked after goUp, so it reflects the folder just reached.
                boolean atRoot = PathUtils.isSamePath(presenter.rootFile, presenter.currentFile);
                presenter.restorePosition = true;
                FileBrowserPresenter.Callback callback = presenter.callback;
                if (callback != null) {
                    // The callback is assumed to be the FolderFragment itself, which gives access
                    // to its path bar and presenter.
                    FolderFragment fragment = (FolderFragment) callback;
                    fragment.pathView.setBackState(atRoot);
                    FileBrowserPresenter fragmentPresenter = fragment.folderManager;
                    // For a file /a/b/c.mp3, the parent folder /a/b is taken first, then its
                    // parent /a. A folder /a/b also gives /a. At the root the value is null.
                    File parent = atRoot ? null
                            : new File((fragmentPresenter.currentFile.isFile()
                                    ? new File(fragmentPresenter.currentFile.getParent())
                                    : fragmentPresenter.currentFile).getParent());
                    fragment.runInBackground(new Pair<>(parent, Boolean.TRUE));
                    // Drops the last path segment to match the level that was just left.
                    if (fragment.pathView.getChildCount() > 0) {
                        LinearLayout pathLayout = fragment.pathView;
                        pathLayout.removeViewAt(pathLayout.getChildCount() - 1);
                    }
                }
                // Returning here keeps the activity open, because the press was used for folder
                // navigation.
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Returns the fragment in the main container, or null if the cast fails. A null makes
     * onBackPressed fall back to the default behavior.
     */
    public final ThemedFragment getCurrentFragment() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            return (ThemedFragment) manager.findFragmentById(R.id.main_fragment_container);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
