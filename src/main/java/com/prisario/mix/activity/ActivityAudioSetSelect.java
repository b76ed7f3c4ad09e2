/*
 * Shows an audio set passed in the launch intent and lets the user pick from it inside one
 * fragment container. initView reads the set, an optional item and a cached item list, and adds
 * the FragmentHost's selection view to the MusicLibrary listener list, which onDestroy undoes. On
 * a fresh launch it shows the first AudioSetFragment. showFragment either stacks a fragment over
 * the current one or swaps it, and each back stack change posts an AudioSetSelectRefreshTask
 * through onCustomInit.
 */
package com.prisario.mix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.base.PendingFlags;
import app.base.ResUtils;
import d.f.b.thread.AppConfig;
import app.ui.sheet.BaseFragment;
import audio.model.AudioSetAddedEvent;
import ui.base.BaseTabFragment;
import ui.base.FragmentHost;
import app.core.mix.library.MusicLibrary;
import app.listener.AudioSetSelectBackListener;
import app.listener.AudioSetSelectRefreshTask;
import app.listener.SetSelectTask;
import app.audio.library.AudioSetFragment;
import app.misc.EmptyIntentHolder;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class ActivityAudioSetSelect extends BaseDJMusicActivity {
    public static final int DEFAULT_VALUE = 0;
    public AudioItemSet audioSet;
    public AudioItem audioItem;
    public List<AudioItem> audioItems;
    public FragmentHost audioPresenter;
    /**
     * Set by onEvent just before a SetSelectTask is queued; while it is true, later
     * AudioSetAddedEvents are dropped.
     */
    public boolean loading;

    /**
     * The set goes under KEY_AUDIO_SET, which initView reads back, and requestLandscape is added
     * only when landscape is true.
     */
    public static void start(Activity activity,AudioItemSet audioSet,boolean landscape) {
        Intent despatcher = new Intent(activity, ActivityAudioSetSelect.class);
        despatcher.putExtra("KEY_AUDIO_SET", audioSet);
        if (landscape) {
            despatcher.putExtra("requestLandscape",true);
        }
        activity.startActivity(despatcher);
    }

    @Override
    public int getPlayerFlags() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_set_select;
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof AudioSetAddedEvent){
            final AudioItemSet audioSet=((AudioSetAddedEvent) event).set;
            if (!loading){
                loading=true;
                AppConfig.getIoExecutor().execute(new SetSelectTask(this, audioSet));
            }
        }
    }

    @Override
    public void initView(View contentView, Bundle bundle) {
        Intent intent = getIntent();
        Intent silent=EmptyIntentHolder.emptyIntent;
        if (intent == null) {
            intent = silent;
        }
        audioSet = intent.getParcelableExtra("KEY_AUDIO_SET");
        audioItem = intent.getParcelableExtra("KEY_AUDIO_ITEM");
        audioItems = (List<AudioItem>) PendingFlags.takeCached("KEY_AUDIO_ITEMS",true);
        if (!landscape) {
            View placeHolder = contentView.findViewById(R.id.status_bar_space);
            ResUtils.applyStatusBarSpace(placeHolder);
        }
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new AudioSetSelectBackListener(this));
        audioPresenter=new FragmentHost(this);
        // The selection view stays registered with the shared MusicLibrary until onDestroy removes
        // it, so these two calls must stay paired.
        MusicLibrary.getInstance().listeners.add(audioPresenter.selectionView);
        getSupportFragmentManager().addOnBackStackChangedListener(this::onCustomInit);
        // A non-null bundle means the activity is being recreated and the fragment manager
        // restores its own fragments, so adding the first one again would stack a duplicate.
        if (bundle==null) {
            showFragment(AudioSetFragment.newInstance(-6),false);
        }
    }

    @Override
    public void onDestroy() {
        if (audioPresenter!=null) {
            MusicLibrary.getInstance().listeners.remove(audioPresenter.selectionView);
        }
        super.onDestroy();
    }

    @Override
    public void showFragment(BaseFragment fragment,boolean remove) {
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // With remove true the current fragment is only hidden and the transaction goes on the
        // back stack, so Back pops the new one and shows the hidden one again. With false the
        // content is replaced and no back stack entry is made.
        if (remove) {
            // The cast means only a BaseTabFragment may sit in the container when remove is true.
            BaseTabFragment parent= (BaseTabFragment) getSupportFragmentManager().findFragmentById(R.id.audio_fragment_container);
            if (parent!=null) {
                transaction.hide(parent);
            }
            transaction.add(R.id.audio_fragment_container,fragment,fragment.getClass().getName());
            transaction.addToBackStack(null);
        }else {
            transaction.replace(R.id.audio_fragment_container,fragment,fragment.getClass().getName());
        }
        // commitAllowingStateLoss lets this run after the activity state is saved, at the cost
        // that the change can be lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCustomInit() {
        if (rootView != null) {
            rootView.post(new AudioSetSelectRefreshTask(this));
        }
    }
}
