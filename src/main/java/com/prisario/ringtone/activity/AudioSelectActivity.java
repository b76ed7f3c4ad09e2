/*
 * Screen for picking audio files from either a library list or a folder list before moving on to
 * another editing step, with the step chosen by the integer "type" extra passed in through start.
 * The selection itself is held in the AudioList singleton's selectedAudios, and the selected count
 * reaches this screen through ItemDurationEvent. onEvent uses that count to update the count label
 * and to enable or disable the next button. Tapping the title swaps the container between the
 * cached AudioListFragment and FolderAudioFragment, and search mode filters the library fragment's
 * adapter as text changes. The current folder, search mode and keyword are saved and then restored
 * in initView.
 */
package com.prisario.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioFolder;
import com.lb.library.AndroidUtil;

import app.misc.EmptyIntentHolder;
import app.folder.ui.FolderAudioFragment;
import app.folder.ui.AudioListFragment;
import app.ringtone.player.AudioList;
import app.ringtone.player.PlayerManager;
import app.ringtone.audio.SetTextRunnable;
import app.model.event.ItemDurationEvent;
import app.base.ResUtils;
import app.base.StringUtils;
import app.privacy.AndroidUtils;
import app.ui.sheet.BaseFragment;
import app.style.Theme;
import menu.SortMenu;

import java.util.ArrayList;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioSelectActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    public static final int DEFAULT_FLAG = 0x0;

    /**
     * Replaced by the "type" extra in initView. Types 1 and 4 hide the bottom bar, and 2, 3 and 5
     * each pick a different destination for the next button.
     */
    public int selectType = 1;

    /**
     * Folder whose audio the library fragment lists, or null for the whole library; saved under
     * "lastFolder" so a restore can return to it.
     */
    public AudioFolder currentFolder;
    public TextView titleView;
    public ImageView sortButton, folderButton;

    public View normalTitleLayout;
    public View searchTitleLayout;
    public EditText searchEditText;
    public ImageView searchCloseButton;
    public TextView selectCountView, nextButton;
    /**
     * Both fragments are kept once created, so switching views reuses the same instance and only
     * rewrites its arguments.
     */
    public AudioListFragment libraryFragment;
    public FolderAudioFragment folderFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_select;
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing intent falls back to an empty one, so selectType keeps its default of 1.
        selectType = (intent == null ? EmptyIntentHolder.emptyIntent : intent).getIntExtra("type", selectType);
        // 沉浸式
        ResUtils.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));

        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        normalTitleLayout = toolbar.findViewById(R.id.layout_title_normal);
        searchTitleLayout = toolbar.findViewById(R.id.layout_title_search);
        normalTitleLayout.findViewById(R.id.title_layout).setOnClickListener(this);
        titleView = normalTitleLayout.findViewById(R.id.title);
        sortButton = normalTitleLayout.findViewById(R.id.menu_sort);
        folderButton = normalTitleLayout.findViewById(R.id.menu_folder);
        normalTitleLayout.findViewById(R.id.menu_search).setOnClickListener(this);
        sortButton.setOnClickListener(this);
        folderButton.setOnClickListener(this);

        searchEditText = searchTitleLayout.findViewById(R.id.search_edittext);
        searchCloseButton = searchTitleLayout.findViewById(R.id.search_close);
        searchEditText.addTextChangedListener(this);
        searchCloseButton.setOnClickListener(this);

        View bottomLayout = contentView.findViewById(R.id.bottom_layout);
        // Only types 1 and 4 run without the count label and next button.
        bottomLayout.setVisibility(selectType == 1 || selectType == 4 ? View.GONE : View.VISIBLE);
        selectCountView = bottomLayout.findViewById(R.id.select_count);
        selectCountView.setText(getString(R.string.select_file, 0));
        nextButton = bottomLayout.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        // On a fresh start, type 4 keeps whatever is already selected; every other type clears the
        // shared selection and posts a count of 0.
        if (savedInstanceState == null) {
            if (selectType != 4) {
                AudioList.getInstance().selectedAudios.clear();
                AudioList.getInstance().postEvent(new ItemDurationEvent(0));
            }
            showLibraryFragment(null, null);
        } else {
            // 恢复数据
            currentFolder = savedInstanceState.getParcelable("lastFolder");

            // After recreation the fragment manager has already put the last fragment back in the
            // container, so it is adopted rather than replaced.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (currentFragment instanceof FolderAudioFragment) {
                showFolderFragment((FolderAudioFragment) currentFragment);
            } else if (currentFragment instanceof AudioListFragment) {
                showLibraryFragment((AudioListFragment) currentFragment, currentFolder);

                // Search mode is restored only when the library list was showing, because search
                // filters only that list.
                boolean wasSearchMode = savedInstanceState.getBoolean("isSearchMode");
                if (wasSearchMode) {
                    showSearch(true);
                    String savedKeyword = savedInstanceState.getString("searchKeyword");
                    if (savedKeyword != null) {
                        // The saved keyword is applied 250 ms later by a posted runnable, not set
                        // directly here.
                        searchEditText.postDelayed(new SetTextRunnable(this, savedKeyword), 250);
                    }
                }
            }
        }

        // Syncs the label and next button with the selection that survived: a kept type 4
        // selection, or the state after a restore.
        onEvent(new ItemDurationEvent(AudioList.getInstance().getSelectedCount()));
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode, and clears the text so the library filter goes back to an
        // empty keyword.
        if (searchTitleLayout.getVisibility() == View.VISIBLE) {
            searchEditText.setText("");
            hideSearch();
        } else {
            PlayerManager.getInstance().stop();
            // While AudioMergeActivity's sAddingFiles flag is set, back reopens the merge screen
            // instead of finishing this one.
            if (AudioMergeActivity.sAddingFiles.get()) {
                AudioMergeActivity.start(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_folder:
                if (AndroidUtils.isClickAllowed()) {
                    AndroidUtil.start(this, FolderActivity.class);
                }
                break;
            case R.id.menu_search:
                if (AndroidUtils.isClickAllowed()) {
                    // Search filters only the library list, so when the folder view is showing it
                    // first switches to the whole library with no folder.
                    boolean showingFolderView = folderButton.getVisibility() == View.VISIBLE;
                    if (showingFolderView) {
                        showLibraryFragment(null, null);
                    }
                    showSearch(true);
                }
                break;
            case R.id.menu_sort:
                new SortMenu(this).show(v);
                break;
            case R.id.next:
                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().player.pause();
                }
                // Type 2 relies on the merge screen reading the shared selection. Type 3 copies
                // the selection into an ArrayList extra. Type 5 opens the convert screen only when
                // at least one file is selected.
                if (selectType == 2) {
                    AudioMergeActivity.start(this);
                } else if (selectType == 3) {
                    ArrayList<Audio> selectedAudios = new ArrayList<>(AudioList.getInstance().selectedAudios);
                    Intent intent = new Intent(this, AudioMixActivity.class);
                    intent.putExtra("audioList", selectedAudios);
                    startActivity(intent);
                } else if (selectType == 5 && AudioList.getInstance().getSelectedCount() != 0) {
                    startActivity(new Intent(this, AudioConvertActivity.class));
                }
                break;
            case R.id.search_close:
                // The close button works in two steps: a non-empty field is cleared first, and a
                // second tap on the empty field leaves search mode.
                if (TextUtils.isEmpty(searchEditText.getEditableText())) {
                    hideSearch();
                } else {
                    searchEditText.setText("");
                }
                break;
            case R.id.title_layout:
                // The folder button is visible only in folder view, so it serves as the flag for
                // which view is current; going back to the library keeps currentFolder.
                boolean isFolderViewShowing = folderButton.getVisibility() == View.VISIBLE;
                if (isFolderViewShowing) {
                    showLibraryFragment(null, currentFolder);
                } else {
                    showFolderFragment(null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().player.pause();
        }
    }

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AudioSelectActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public final void hideSearch() {
        normalTitleLayout.setVisibility(View.VISIBLE);
        searchTitleLayout.setVisibility(View.GONE);
        searchEditText.clearFocus();
        AndroidUtils.hideKeyboard(searchEditText, this);
    }

    public final void showSearch(boolean isShowKeyboard) {
        normalTitleLayout.setVisibility(View.GONE);
        searchTitleLayout.setVisibility(View.VISIBLE);
        searchEditText.requestFocus();
        if (isShowKeyboard) {
            AndroidUtils.showKeyboard(searchEditText, this);
        }
    }

    @Override
    public void showFragment(BaseFragment baseFragment, boolean isAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Commits synchronously, so the new fragment is in place when this returns, and does not
        // throw if state was already saved; isAnim is not used.
        transaction.replace(R.id.container, baseFragment).commitNowAllowingStateLoss();
    }

    /**
     * Shows the folder list, adopting a restored fragment, creating one with the "type" argument
     * the first time, or refreshing that argument on the cached instance.
     */
    public final void showFolderFragment(FolderAudioFragment alreadyCreated) {
        sortButton.setVisibility(View.GONE);
        folderButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.main_tab_folder);

        if (alreadyCreated != null) {
            // Restored fragment is already attached to the container
            folderFragment = alreadyCreated;
            return;
        } else if (folderFragment == null) {
            FolderAudioFragment fragment = new FolderAudioFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", selectType);
            fragment.setArguments(bundle);
            folderFragment = fragment;
        } else {
            Bundle existingBundle = folderFragment.getArguments();
            if (existingBundle == null) existingBundle = new Bundle();
            existingBundle.putInt("type", selectType);
            folderFragment.setArguments(existingBundle);
        }

        showFragment(folderFragment, false);
    }

    /**
     * Shows the library list filtered to targetFolder, or the whole library when it is null. The
     * fragment is adopted, created or updated in the same three ways as the folder view, with
     * "folder" added to its arguments.
     */
    public final void showLibraryFragment(AudioListFragment alreadyCreated, AudioFolder targetFolder) {
        // Set before the restore early return, so currentFolder matches the restored fragment too.
        currentFolder = targetFolder;

        if (currentFolder != null) {
            titleView.setText(currentFolder.name);
        } else {
            titleView.setText(R.string.main_tab_library);
        }

        sortButton.setVisibility(View.VISIBLE);
        folderButton.setVisibility(View.GONE);

        if (alreadyCreated != null) {
            // Restored fragment is already attached to the container
            libraryFragment = alreadyCreated;
            return;
        } else if (libraryFragment == null) {
            AudioListFragment fragment = new AudioListFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("folder", targetFolder);
            bundle.putInt("type", selectType);
            fragment.setArguments(bundle);
            libraryFragment = fragment;
        } else {
            Bundle existingArgs = libraryFragment.getArguments();
            if (existingArgs == null) existingArgs = new Bundle();

            existingArgs.putInt("type", selectType);
            existingArgs.putParcelable("folder", targetFolder);
            libraryFragment.setArguments(existingArgs);
        }

        showFragment(libraryFragment, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);

        // These three keys are the ones initView reads back on a restore.
        outState.putParcelable("lastFolder", currentFolder);
        outState.putBoolean("isSearchMode", searchTitleLayout.getVisibility() == View.VISIBLE);
        outState.putString("searchKeyword", AndroidUtils.getTrimmedText(searchEditText, true));
    }

    @Override
    public void onStatusBarChanged(boolean light) {
        ResUtils.applyStatusBarHeight(findViewById(R.id.status_bar_space));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null or empty edit gives "", so the adapter gets an empty keyword; the text is
        // lowercased before filtering.
        String keyword = s != null ? s.toString() : "";
        if (libraryFragment != null) {
            String lowerKeyword = !StringUtils.isEmptyText(keyword) ? keyword.toLowerCase() : "";
            libraryFragment.adapter.filter(lowerKeyword);
        }
    }

    @Override
    public int getStatusBarColor(Theme theme) {
        // Types 1 and 4 get 0, and every other type gets the fixed 0x10FFFFFF value.
        return this.selectType == 1 || this.selectType == 4 ? 0 : 0x10FFFFFF;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof ItemDurationEvent) {
            // The count travels in the event's duration field. Type 5 needs at least one file;
            // other types need at least two, so with a count of 1 and type 2 the next button stays
            // disabled.
            int size = ((ItemDurationEvent) event).duration;
            selectCountView.setText(getString(R.string.select_file, ((ItemDurationEvent) event).duration));
            this.nextButton.setEnabled(this.selectType != 5 ? size > 1 : size > 0);
        }
    }
}
