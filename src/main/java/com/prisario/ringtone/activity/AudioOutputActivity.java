/*
 * Shows the output folder in an AudioOutputFragment placed in the main container, with a toolbar
 * that switches between a normal menu and a selection menu according to selectMode. The
 * selection-menu actions read the fragment's selectedAudios: delete opens a DeleteDialog, and
 * share sends one file or up to nine at once. Back leaves selection mode first; otherwise it
 * queues ViewedMarker on the IO executor before closing. The shared PlayerManager is paused on
 * pause and released on destroy.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.privacy.AndroidUtils;
import app.ringtone.audio.BackClickListener;
import app.ringtone.audio.ViewedMarker;
import app.ringtone.audio.dialog.ThemedFragment;
import app.folder.ui.AudioOutputFragment;
import app.ringtone.dialog.DeleteDialog;
import app.ringtone.player.PlayerManager;
import app.base.ResUtils;
import app.base.ToastUtils;
import d.f.b.thread.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioOutputActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    public Toolbar toolbar;
    public boolean selectMode = false;
    /**
     * Set to 0 in the static block and passed to the fragment as its "type" argument.
     */
    public static final int DEFAULT_TYPE;

    /**
     * Any failure, such as a fragment that isn't a ThemedFragment, is logged and gives null.
     * Callers cast the result to AudioOutputFragment without a null check.
     */
    public ThemedFragment getCurrentFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            int id = R.id.main_fragment_container;
            return (ThemedFragment) fm.findFragmentById(id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_output_folder;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        ResUtils.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        updateToolbar();
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitle(R.string.main_tab_outputfolder);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // here would create a second one.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment fragment = new AudioOutputFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", DEFAULT_TYPE);
            fragment.setArguments(bundle);
            transaction.replace(R.id.main_fragment_container, fragment, AudioOutputFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_select:
                // The flag must be set before updateToolbar, which chooses the selection menu from
                // it.
                selectMode = true;
                updateToolbar();
                ((AudioOutputFragment) getCurrentFragment()).setSelectMode(selectMode);
                break;
            case R.id.menu_delete:
                if (AndroidUtils.isClickAllowed()) {
                    AudioOutputFragment fragment = (AudioOutputFragment) getCurrentFragment();
                    List<Audio> selected = fragment.selectedAudios;
                    if (selected != null && selected.size() != 0) {
                        // The fragment's current item count is stored on it before the dialog
                        // opens.
                        fragment.pendingCount = fragment.adapter.getItemCount();
                        // This cast needs selectedAudios to be an ArrayList at runtime.
                        ArrayList<Audio> audioList = (ArrayList<Audio>) fragment.selectedAudios;
                        DeleteDialog dialog = new DeleteDialog();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("audioList", audioList);
                        dialog.setArguments(bundle);
                        dialog.show(fragment.activity.getSupportFragmentManager(), null);
                    } else {
                        ToastUtils.showRes(fragment.activity, R.string.please_choose_audio);
                    }
                }
                break;
            case R.id.menu_share: {
                AudioOutputFragment fragment = (AudioOutputFragment) getCurrentFragment();
                List<Audio> selected = fragment.selectedAudios;
                if (selected != null && selected.size() != 0) {
                    // A single file goes through the shared helper; two or more are sent together
                    // with SEND_MULTIPLE.
                    if (fragment.selectedAudios.size() == 1) {
                        AndroidUtils.shareAudioFile(fragment.activity, fragment.selectedAudios.get(0));
                    } else {
                        BActivity activity = fragment.activity;
                        List<Audio> audios = fragment.selectedAudios;
                        try {
                            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                            ArrayList<Uri> uris = new ArrayList<>();
                            for (Audio audio : audios) {
                                Uri uri;
                                // From Nougat on, a FileProvider content URI is used, with the
                                // authority taken from a string resource; before that, or when no
                                // URI comes back, a file URI is used.
                                if (AndroidUtils.isNougatOrLater()) {
                                    File file = new File(audio.data);
                                    uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_name), file);
                                } else {
                                    uri = null;
                                }
                                if (uri == null) {
                                    uri = Uri.fromFile(new File(audio.data));
                                }
                                uris.add(uri);
                                // Only the first nine files are attached: with 12 selected, 9 URIs
                                // are sent.
                                if (uris.size() >= 9) {
                                    break;
                                }
                            }
                            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                            intent.setType("audio/*");
                            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                            return true;
                        } catch (Exception e) {
                            ToastUtils.show(activity, 0, activity.getResources().getString(R.string.share_failed));
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtils.showRes(fragment.activity, R.string.please_choose_audio);
                }
                break;
            }
            default:
        }

        // The method reports every item as handled, including after a failed share.
        return true;
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back clears the selection, resets the title count to 0, takes the
        // fragment and toolbar out of selection mode, and returns without closing the screen.
        if (selectMode) {
            selectMode = false;
            AudioOutputFragment fragment = (AudioOutputFragment) getCurrentFragment();
            List<Audio> selected = fragment.selectedAudios;
            if (selected != null) {
                selected.clear();
                fragment.selectAll(false);
            }
            ((AudioOutputActivity) fragment.activity).updateSelectedCount(0);
            ((AudioOutputFragment) getCurrentFragment()).setSelectMode(selectMode);
            updateToolbar();
            return;
        }
        // ViewedMarker is queued on the IO executor before the activity closes.
        AppConfig.getIoExecutor().execute(ViewedMarker.INSTANCE);
        super.onBackPressed();
    }

    static {
        DEFAULT_TYPE = 0;
    }

    public void updateToolbar() {
        // The menu is cleared first so that switching modes replaces the items instead of adding
        // to them.
        toolbar.getMenu().clear();
        if (selectMode) {
            // The count starts at "0 "; updateSelectedCount replaces it as items are picked.
            toolbar.setTitle(new StringBuilder("0 ").append(getString(R.string.selectd)).toString());
            toolbar.setNavigationIcon(R.drawable.vector_search_clear);
            toolbar.inflateMenu(R.menu.menu_activity_audio_output_selected);
        } else {
            toolbar.setTitle(R.string.main_tab_outputfolder);
            toolbar.setNavigationIcon(R.drawable.vector_menu_back);
            toolbar.inflateMenu(R.menu.menu_activity_audio_output_normal);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerManager.getInstance().release();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (PlayerManager.getInstance().isActive()) {
            PlayerManager.getInstance().player.pause();
        }
    }

    public void updateSelectedCount(int count) {
        // Outside selection mode the count is ignored; with 3 items selected the title reads "3 "
        // followed by the selected-label string.
        if (selectMode) {
            toolbar.setTitle(count + " " + getString(R.string.selectd));
        }
    }
}
