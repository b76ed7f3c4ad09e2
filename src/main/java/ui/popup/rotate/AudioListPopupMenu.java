/*
 * A popup menu for one audio set that offers two actions: adding the set's items to another set,
 * and clearing the list. loadItems supplies the two entries, and onItemSelected closes the window
 * and then picks the action by the chosen entry's title resource.
 */
package ui.popup.rotate;

import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.base.ToastUtils;
import app.audio.library.AnchoredPopupBase;
import app.mix.main.dialog.ClearListDialog;
import app.popup.ListItem;
import app.privacy.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioListPopupMenu extends AnchoredPopupBase {
    public final AudioItemSet audioItemSet;
    public List<AudioItem> audioItems;

    @Override
    public void onItemSelected(ListItem listItem) {
        window.dismiss();
        if (listItem.titleRes == R.string.add_to_list) {
            // Both actions treat an empty or null item list the same way: they show a toast and do
            // nothing else. When the list has items, isClickAllowed gates the action, so a
            // rejected click does nothing at all.
            if (AndroidUtils.isCollectionEmpty(this.audioItems)) {
                ToastUtils.showToast(this.activity, R.string.list_is_empty);
            } else if (AndroidUtils.isClickAllowed()) {
                // Opens the set-selection screen for this set and passes the host activity's
                // landscape state. The cast relies on the activity being the BaseDJMusicActivity
                // given to the constructor.
                ActivityAudioSetSelect.start(this.activity, this.audioItemSet, ((BaseDJMusicActivity) this.activity).isLandscape());
            }
        } else if (listItem.titleRes == R.string.clear) {
            if (AndroidUtils.isCollectionEmpty(this.audioItems)) {
                ToastUtils.showToast(this.activity, R.string.list_is_empty);
            } else if (AndroidUtils.isClickAllowed()) {
                new ClearListDialog().show(this.activity.getSupportFragmentManager(), (String) null);
            }
        }
    }

    public AudioListPopupMenu(BaseDJMusicActivity baseDJMusicActivity, AudioItemSet audioItemSet, List<AudioItem> list) {
        super(baseDJMusicActivity, false);
        this.audioItemSet = audioItemSet;
        this.audioItems = list;
        // Runs only after both fields are assigned, so the menu never exists without its set and
        // items.
        inflateContent();
    }

    @Override
    public List<ListItem> loadItems() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(ListItem.withTitle((int) R.string.add_to_list));
        arrayList.add(ListItem.withTitle((int) R.string.clear));
        return arrayList;
    }
}
