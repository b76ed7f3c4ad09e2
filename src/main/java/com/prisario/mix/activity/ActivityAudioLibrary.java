/*
 * Hosts the audio library browser that returns a chosen audio item to the calling screen. The
 * request code from the start intent sets the title, the player index, whether the float button
 * may show and how the result is delivered. showFragment uses each fragment's class name as both
 * its tag and its back-stack name. finishWithItem saves the current stack in
 * RequestCodes.pendingCalls under the request's category, initView rebuilds it on the next open,
 * and backing out drops it. The selection view is registered with MusicLibrary in initView and
 * removed in onDestroy.
 */
package com.prisario.mix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.base.PendingFlags;
import app.base.ToastUtils;
import ui.base.BaseFragment;
import app.listener.AudioLibraryRefreshTask;
import app.listener.LibraryBackStackListener;
import app.audio.library.AudioLibraryFragment;
import app.audio.library.AudioListFragment;
import app.audio.library.AudioSetFragment;
import app.audio.library.QueueTouchController;
import app.audio.library.SearchFragment;
import app.ui.sidepanel.FragmentState;
import app.ui.sidepanel.RequestCodes;
import ui.base.BaseTabFragment;
import ui.base.FragmentHost;
import app.core.mix.library.MusicLibrary;
import app.audio.mixer.stream.AudioEngine;
import app.misc.EmptyIntentHolder;
import app.misc.RecordPreferences;
import app.privacy.AndroidUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class ActivityAudioLibrary extends BaseDJMusicActivity {

    public FragmentHost controller;
    public BannerAdsContainer bannerContainer;
    public int requestCode;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Opens the library for a result, which the caller receives under the same requestCode. name
     * reaches the root fragment as RECORD_FOLDER.
     */
    public static void start(Activity activity, int requestCode, String name, boolean isLandscape) {
        Intent intent = new Intent(activity, ActivityAudioLibrary.class);
        intent.putExtra("REQUEST_CODE", requestCode);
        intent.putExtra("RECORD_FOLDER", name);
        if (isLandscape) {
            intent.putExtra("requestLandscape", true);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_library;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            intent = EmptyIntentHolder.emptyIntent;
        }
        // Without the extra, the request is treated as 10001.
        this.requestCode = intent.getIntExtra("REQUEST_CODE", 10001);
        controller = new FragmentHost(this);
        MusicLibrary.getInstance().listeners.add(controller.selectionView);
        bannerContainer = findViewById(R.id.main_adv_banner_layout);
        getSupportFragmentManager().addOnBackStackChangedListener(new LibraryBackStackListener(this));
        // Selection requests 10003 and 10004 keep the float button from showing.
        controller.floatButton.setAllowShown(!isSelectionRequest(this.requestCode));
        boolean restored = false;
        // Runs only on a fresh start. After recreation the fragment manager restores the fragments
        // itself.
        if (savedInstanceState == null) {
            // rebuild the fragment stack saved for this request category
            int category = RequestCodes.categoryOf(this.requestCode);
            List pendingStack = RequestCodes.pendingCalls.get(category, null);
            if (AndroidUtils.sizeOf(pendingStack) != 0) {
                LinkedList stack = new LinkedList<>(pendingStack);
                while (!stack.isEmpty()) {
                    // Entries are rebuilt in saved order. The first is the library root, which
                    // finishWithItem puts at index 0. It replaces the container content, and later
                    // entries are stacked on top. The argument casts must match the order
                    // getDJSettings wrote them in. Unknown types are skipped.
                    FragmentState state = (FragmentState) stack.remove(0);
                    Class<?> type = state.type;
                    Object[] args = state.args;
                    BaseFragment fragment;
                    if (type == AudioListFragment.class) {
                        fragment = AudioListFragment.newInstance((AudioItemSet) args[0], (Boolean) args[1]);
                    } else if (type == SearchFragment.class) {
                        fragment = SearchFragment.newInstance((String) args[0]);
                    } else if (type == QueueTouchController.class) {
                        fragment = new QueueTouchController();
                        fragment.setArguments(new Bundle());
                    } else if (type == AudioSetFragment.class) {
                        fragment = AudioSetFragment.newInstance((Integer) args[0]);
                    } else if (type == AudioLibraryFragment.class) {
                        fragment = AudioLibraryFragment.newInstance((String) args[0], (Integer) args[1], (String) args[2]);
                    } else {
                        fragment = null;
                    }
                    if (fragment != null) {
                        // Every rebuilt fragment except AudioLibraryFragment goes onto the back
                        // stack.
                        showFragment(fragment, fragment.getClass() != AudioLibraryFragment.class);
                    }
                }
                restored = true;
            }

            // A non-empty saved stack skips creating a default root.
            if (!restored) {
                String title;
                switch (this.requestCode) {
                    case 10001:
                        title = getString(R.string.select_audio_1);
                        break;
                    case 10002:
                        title = getString(R.string.select_audio_2);
                        break;
                    default:
                        title = getString(R.string.select_audio);
                        break;
                }
                SharedPreferences lastSettings = RecordPreferences.getInstance().resolvePreferences();
                // The page index comes from preferences under audio_page_index. It defaults to 1
                // when there are no preferences or no stored value.
                int lastIndex = lastSettings == null ? 1 : lastSettings.getInt("audio_page_index", 1);
                showFragment(AudioLibraryFragment.newInstance(title,
                        lastIndex,
                        intent.getStringExtra("RECORD_FOLDER")), false);
            }
            MusicLibrary.getInstance().refresh();
        }
    }

    @SuppressWarnings("unchecked")
    public void finishWithItem(AudioItem audioItem) {
        // The previously saved stack for this category is dropped first, so it never outlives a
        // new selection.
        int category = RequestCodes.categoryOf(this.requestCode);
        RequestCodes.pendingCalls.remove(category);
        ArrayList<FragmentState> pendingStack = new ArrayList<>();
        FragmentManager fm = getSupportFragmentManager();
        // Back-stack entries are walked from bottom to top. Their names equal fragment tags
        // because showFragment uses the class name for both.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
            if (entry.getName() != null) {
                Fragment fr = fm.findFragmentByTag(entry.getName());
                if (fr instanceof BaseFragment) {
                    pendingStack.add(((BaseFragment) fr).getDJSettings());
                }
            }
        }
        // A stack is saved only when at least one fragment was stacked and the root library
        // fragment is found. Picking straight from the root saves nothing, so the next open starts
        // at the root.
        if (!pendingStack.isEmpty()) {
            AudioLibraryFragment fragment = (AudioLibraryFragment) fm.findFragmentByTag(AudioLibraryFragment.class.getName());
            if (fragment != null) {
                pendingStack.add(0, fragment.getDJSettings());
                RequestCodes.pendingCalls.put(category, pendingStack);
            }
        }

        Intent data = new Intent();
        // For 10004 the item goes into PendingFlags.cache as a one-item list, and the result
        // intent carries no item. If the item is already upcoming in the queue, a toast is shown
        // and the activity stays open, keeping the stack just saved.
        if (this.requestCode == 10004) {
            if (AudioEngine.getInstance().getVisualizer().queue.upcoming.contains(audioItem)) {
                ToastUtils.showToast(this, 0, getResources().getString(R.string.list_contains_music));
                return;
            } else {
                List<AudioItem> audioItems = AndroidUtils.singletonList(audioItem);
                PendingFlags.cache.put("KEY_AUDIO_ITEMS", audioItems);
            }
        } else {
            // Other requests return the item in the KEY_AUDIO_ITEM extra.
            data.putExtra("KEY_AUDIO_ITEM", audioItem);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    public static boolean isSelectionRequest(int requestCode) {
        return requestCode == 10003 ||
                requestCode == 10004;
    }

    public static void startForOutput(Activity activity, int requestCode) {
        start(activity, requestCode, "Output", true);
    }

    @Override
    public int getPlayerFlags() {
        return 1;
    }

    @Override
    public int getPlayerIndex() {
        // Request 10001 maps to player 0 and 10002 to player 1. Other codes use the inherited
        // playerIndex.
        switch (this.requestCode) {
            case 10001: return 0;
            case 10002: return 1;
            default: break;
        }
        return playerIndex;
    }

    @Override
    public void onCustomInit() {
        // Posts the refresh task to the root view's queue, only when a root view exists.
        if (this.rootView != null) {
            this.rootView.post(new AudioLibraryRefreshTask(this));
        }
    }

    @Override
    public void showFragment(app.ui.sheet.BaseFragment fragment, boolean addBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Stacking hides the fragment in the container and adds the new one, so back reveals the
        // hidden fragment again. Otherwise the container content is replaced and no back entry is
        // made. commitAllowingStateLoss lets this run even after the state was saved.
        if (addBackStack) {
            BaseTabFragment frag = (BaseTabFragment) getSupportFragmentManager().findFragmentById(R.id.audio_fragment_container);
            if (frag != null) {
                fragmentTransaction.hide(frag);
            }
            fragmentTransaction.add(R.id.audio_fragment_container, fragment, fragment.getClass().getName());
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        } else {
            fragmentTransaction.replace(R.id.audio_fragment_container, fragment, fragment.getClass().getName());
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {

        // An open selection is cleared first, and that uses up the back press.
        if (controller != null && controller.selectionView.isShowing()) {
            controller.selectionView.clearSelection();
            return;
        }

        int category = RequestCodes.categoryOf(this.requestCode);
        // Any back press that gets here discards the saved stack for this category, even one that
        // only pops a fragment.
        RequestCodes.pendingCalls.remove(category);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (controller != null) {
            // Unregisters the selection view added in initView.
            MusicLibrary.getInstance().listeners.remove(controller.selectionView);
        }
        super.onDestroy();
    }
}
