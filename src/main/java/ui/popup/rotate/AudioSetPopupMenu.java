/*
 * A popup menu for one audio set with four actions, in this order: add songs to the set, add its
 * items to another set, rename the set and delete it. onItemSelected closes the window first and
 * then matches the chosen entry by its title resource. The rename and delete dialogs both receive
 * the set as a Parcelable under the key "AudioItemSet".
 */
package ui.popup.rotate;

import android.os.Bundle;

import com.prisario.mix.activity.ActivityAudioItemSelect;
import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.base.ToastUtils;
import app.audio.library.AnchoredPopupBase;
import app.mix.dialog.PlaylistDeleteDialog;
import app.mix.dialog.PlaylistRenameDialog;
import app.popup.ListItem;
import app.privacy.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioSetPopupMenu extends AnchoredPopupBase {
    public final AudioItemSet audioItemSet;
    public List<AudioItem> audioItems;

    @Override
    public void onItemSelected(ListItem listItem) {
        window.dismiss();
        if (listItem.titleRes == R.string.add_songs) {
            // This action runs without the empty-list check and without the isClickAllowed gate
            // that the other three actions use.
            ActivityAudioItemSelect.start(this.activity, this.audioItemSet, ((BaseDJMusicActivity) this.activity).isLandscape());
        } else if (listItem.titleRes == R.string.add_to_list) {
            // An empty or null item list only shows a toast; the selection screen is not opened.
            if (AndroidUtils.isCollectionEmpty(this.audioItems)) {
                ToastUtils.showToast(this.activity, R.string.list_is_empty);
            } else if (AndroidUtils.isClickAllowed()) {
                ActivityAudioSetSelect.start(this.activity, this.audioItemSet, ((BaseDJMusicActivity) this.activity).isLandscape());
            }
        } else if (listItem.titleRes == R.string.rename) {
            if (AndroidUtils.isClickAllowed()) {
                // Rename and delete build their dialog arguments the same way, so both dialogs get
                // the same set under the same key.
                PlaylistRenameDialog dialog = new PlaylistRenameDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelable("AudioItemSet", this.audioItemSet);
                dialog.setArguments(bundle);
                dialog.show(this.activity.getSupportFragmentManager(), null);
            }
        } else if (listItem.titleRes == R.string.delete && AndroidUtils.isClickAllowed()) {
            PlaylistDeleteDialog dialog = new PlaylistDeleteDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("AudioItemSet", this.audioItemSet);
            dialog.setArguments(bundle);
            dialog.show(this.activity.getSupportFragmentManager(), null);
        }
    }

    public AudioSetPopupMenu(BaseDJMusicActivity baseDJMusicActivity, AudioItemSet audioItemSet, List<AudioItem> list) {
        super(baseDJMusicActivity, false);
        this.audioItemSet = audioItemSet;
        this.audioItems = list;
        inflateContent();
    }

    @Override
    public List<ListItem> loadItems() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(ListItem.withTitle((int) R.string.add_songs));
        arrayList.add(ListItem.withTitle((int) R.string.add_to_list));
        arrayList.add(ListItem.withTitle((int) R.string.rename));
        arrayList.add(ListItem.withTitle((int) R.string.delete));
        return arrayList;
    }
}
