/*
 * Lets the user pick one audio file from the list returned by AudioQueryDao.findPending, filtered
 * by a search box, and returns it to the caller. onPreCreate reads the "audioId" extra of the
 * current choice before initView sets up the toolbar, the search switcher and the list.
 * startLoading then produces an AudioSearchResult in processInBackground, and onBackgroundResult
 * loads that result into the adapter. The adapter's filter rebuilds the visible list and the
 * highlighted row for every keyword change. Tapping a row sets RESULT_OK with the Audio under the
 * "audio" extra and ends the activity.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.mix.view.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import app.privacy.AndroidUtils;
import app.base.ResUtils;
import app.base.StringUtils;
import app.base.DateUtils;
import app.audio.dao.AudioQueryDao;
import app.style.ThemeManager;
import app.ui.empty.EmptyState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioSelectForTrimActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * -1 means no audio is preselected; otherwise it is matched against Audio.id when loading.
     */
    public int selectedAudioId = -1;

    public ViewSwitcher selectSwitcher;
    public EditText searchEditText;
    public LinearLayoutManager layoutManager;
    public AudioSelectForTrimActivity.AudioAdapter audioAdapter;
    public EmptyState emptyViewHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_select_for_trim;
    }

    @Override
    public boolean onPreCreate(Bundle savedStates) {
        Intent intent = getIntent();
        if (intent != null) {
            this.selectedAudioId = intent.getIntExtra("audioId", -1);
        }
        return super.onPreCreate(savedStates);
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        ResUtils.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View titleLayout = toolbar.findViewById(R.id.title_layout);
        selectSwitcher = titleLayout.findViewById(R.id.selected_switcher_view);
        titleLayout.findViewById(R.id.select_default_search).setOnClickListener(this);
        titleLayout.findViewById(R.id.search_close_btn).setOnClickListener(this);

        searchEditText = titleLayout.findViewById(R.id.search_src_text);
        searchEditText.addTextChangedListener(this);
        // Keeps search input to at most 120 characters.
        AndroidUtils.setMaxInputLength(searchEditText, 120);

        MusicRecyclerView musicRecyclerView = findViewById(R.id.recyclerview);
        musicRecyclerView.setLayoutManager(this.layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        musicRecyclerView.setAdapter(this.audioAdapter = new AudioAdapter(getLayoutInflater()));

        // Swaps between the list and the empty stub; the empty text is search_null and no image is
        // shown.
        emptyViewHelper = new EmptyState(musicRecyclerView,
                (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyViewHelper.showEmptyImage = false;
        emptyViewHelper.emptyText = getString(R.string.search_null);

        startLoading();
    }

    @Override
    public void refresh() {
        startLoading();
    }

    @Override
    public Object processInBackground(Object param) {
        // Finds the first audio whose id equals selectedAudioId, leaving null when none matches,
        // for example when the id is -1.
        List<Audio> audios = AudioQueryDao.getInstance().findPending();
        Audio selectedAudio = null;
        for (Audio audio : audios) {
            if (audio.id == selectedAudioId) {
                selectedAudio = audio;
                break;
            }
        }
        return new AudioSearchResult(audios, selectedAudio);
    }

    @Override
    public void onBackgroundResult(Object param, Object datas) {
        AudioSelectForTrimActivity.AudioSearchResult audioSearchResult = (AudioSelectForTrimActivity.AudioSearchResult) datas;
        this.audioAdapter.audioList = audioSearchResult.audios;
        this.audioAdapter.selectedAudio = audioSearchResult.selectedAudio;
        // Re-runs the filter with the current keyword so text typed before the load finished still
        // applies; a keyword that was never set is null, and filter turns it into "".
        this.audioAdapter.filter(this.audioAdapter.keyword);
        // Scrolls the preselected row to the top of the list when it survives the filter.
        if (this.audioAdapter.selectedPosition != -1) {
            this.layoutManager.scrollToPositionWithOffset(this.audioAdapter.selectedPosition, 0);
        }
        updateEmptyView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit lowercases the keyword, refilters and updates the empty view; empty text
        // matches every title.
        String keyword = StringUtils.isEmptyText(s) ? "" : s.toString();
        this.audioAdapter.filter(keyword.toLowerCase());
        updateEmptyView();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public final void updateEmptyView() {
        if (this.audioAdapter != null) {
            if (this.audioAdapter.getItemCount() == 0) {
                emptyViewHelper.showEmpty();
            } else {
                emptyViewHelper.showList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_default_search:
                // The switcher toggles between the default title and the search field; the search
                // button only moves forward from the default view.
                if (R.id.selected_default_view == this.selectSwitcher.getCurrentView().getId()) {
                    this.selectSwitcher.showNext();
                    this.searchEditText.requestFocus();
                    AndroidUtils.showKeyboard(this.searchEditText, this);
                }
                break;
            case R.id.search_close_btn:
                // A non-empty field is cleared first; a second tap on the empty field hides the
                // keyboard and returns to the default title.
                if (TextUtils.isEmpty(AndroidUtils.getTrimmedText(this.searchEditText, false))) {
                    AndroidUtils.hideKeyboard(this.searchEditText, this);
                    if (R.id.selected_search_view == this.selectSwitcher.getCurrentView().getId()) {
                        this.selectSwitcher.showPrevious();
                    }
                } else {
                    this.searchEditText.setText("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard in case search was still open when the screen closed.
        AndroidUtils.hideKeyboard(this.searchEditText, this);
    }

    public class AudioItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Audio audio;
        public TextView durationView, titleView;

        public AudioItemHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.item_title);
            this.durationView = itemView.findViewById(R.id.item_duration);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Hands the tapped row's Audio back to the caller as the "audio" extra, with
            // RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("audio", this.audio);
            setResult(RESULT_OK, intent);
            AndroidUtil.end(AudioSelectForTrimActivity.this);
        }
    }

    /**
     * Carries both the full list and the matched preselected audio from the background load to
     * onBackgroundResult.
     */
    public static class AudioSearchResult {
        public List<Audio> audios;
        public Audio selectedAudio;

        public AudioSearchResult(List<Audio> audios, Audio selectedAudio) {
            this.audios = audios;
            this.selectedAudio = selectedAudio;
        }
    }

    public class AudioAdapter extends RecyclerView.Adapter {
        /**
         * audioList is the full loaded list; filteredList is the subset shown and is what
         * positions index into.
         */
        public List<Audio> audioList, filteredList;
        public LayoutInflater inflater;
        public int themeColor;
        public Audio selectedAudio;
        public int selectedPosition = -1;
        public String keyword;

        public AudioAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
            this.filteredList = new ArrayList();
            // One theme color is read when the adapter is built and used both for keyword
            // highlighting and for the selected row's text.
            this.themeColor = ThemeManager.getInstance().getStyle().getDebugColor();
        }

        @Override
        public int getItemCount() {
            return AndroidUtils.sizeOf(this.filteredList);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            AudioSelectForTrimActivity.AudioItemHolder audioItemHolder = (AudioSelectForTrimActivity.AudioItemHolder) holder;
            ThemeManager.getInstance().apply(audioItemHolder.itemView);

            Audio audio = filteredList.get(pos);
            String keyword = this.keyword;
            int debugColor = this.themeColor;
            // The preselected row shows its title and duration in the theme color, and all other
            // rows in white.
            int isSelected = this.selectedPosition == pos ? 1 : 0;

            audioItemHolder.audio = audio;
            // The keyword is highlighted in the display name, but matching in filter runs on
            // audio.title.
            audioItemHolder.titleView.setText(AndroidUtils.highlightKeyword(audio.getDisplayName(), keyword, debugColor));
            audioItemHolder.durationView.setText(DateUtils.formatDuration(audio.duration));
            audioItemHolder.titleView.setTextColor(isSelected != 0
                    ? AudioSelectForTrimActivity.this.audioAdapter.themeColor : Color.WHITE);
            audioItemHolder.durationView.setTextColor(isSelected != 0
                    ? AudioSelectForTrimActivity.this.audioAdapter.themeColor : Color.WHITE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AudioSelectForTrimActivity.AudioItemHolder(
                    this.inflater.inflate(R.layout.activity_audio_select_for_trim_item, parent, false));
        }

        /**
         * Keeps audios whose lowercased title contains the keyword, then finds where the
         * preselected audio now sits. For example, with titles "Rock" and "Pop" and keyword "ro",
         * only "Rock" stays; if "Pop" was preselected, selectedPosition becomes -1 and no row is
         * tinted.
         */
        public void filter(String keyword) {
            this.keyword = keyword != null ? keyword : "";
            filteredList.clear();

            if (audioList != null) {
                for (Audio audio : audioList) {
                    if (audio.title.toLowerCase(Locale.ROOT).contains(this.keyword)) {
                        filteredList.add(audio);
                    }
                }
            }

            // indexOf compares with equals, and the result is -1 when there is no preselected
            // audio or it was filtered out.
            this.selectedPosition = selectedAudio != null ? filteredList.indexOf(selectedAudio) : -1;
            notifyDataSetChanged();
        }
    }
}
