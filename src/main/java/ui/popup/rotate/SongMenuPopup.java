/*
 * A per-song popup menu anchored beside a row, with entries that depend on the owning set's id.
 * Every set gets add-to-queue, add-to-list and preview; id -7 adds rename, share and delete, and
 * id -6 adds remove-from-list. getBackground builds a PopupArrowDrawable and registers a pre-draw
 * step that keeps the arrow level with the anchor. getLocation places the window to the left of
 * the anchor. onItemSelected dismisses the window and then runs the chosen action. Removal runs on
 * the IO executor through RemoveFromListTask, and preview opens an AudioPreviewPopup at the same
 * anchor.
 */
package ui.popup.rotate;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.core.math.MathUtils;

import com.prisario.base.activity.BActivity;
import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.base.OnPreDrawRunner;
import app.base.ToastUtils;
import d.f.b.thread.AppConfig;
import app.util.AppUtils;
import app.audio.library.AnchoredPopupBase;
import app.mix.dialog.AudioItemRenameDialog;
import app.mix.dialog.DeleteAudioDialog;
import app.core.mix.library.MusicLibrary;
import app.playlist.task.PlaylistManager;
import app.popup.ListItem;
import app.style.ThemeManager2;
import app.privacy.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class SongMenuPopup extends AnchoredPopupBase {
    public final AudioItem audioItem;
    public final AudioItemSet audioItemSet;

    @Override
    public Drawable getBackground() {
        Drawable arrow = AppCompatResources.getDrawable(this.activity, R.drawable.vector_popup_arrow);
        // The arrow strip is 14dp wide and the arrow 18dp tall; the main part is the current
        // style's empty drawable.
        final PopupArrowDrawable popupArrowDrawable = new PopupArrowDrawable(ThemeManager2.getInstance().getStyle().getEmptyDrawable(), arrow, AndroidUtils.dpToPx(this.activity, 14.0f), AndroidUtils.dpToPx(this.activity, 18.0f));
        final View view = this.container;
        // With no container, the arrow keeps the default fraction of 0.5.
        if (view != null) {
            // Keeps the arrow level with the middle of the anchor view
            Runnable arrowCentring = new Runnable() {
                @Override
                public void run() {
                    if (SongMenuPopup.this.anchorView != null && SongMenuPopup.this.container != null) {
                        int height = SongMenuPopup.this.container.getHeight();
                        // A height of zero means the container has not been laid out yet; skipping
                        // that case also avoids dividing by zero.
                        if (height > 0) {
                            int[] anchorLocation = new int[2];
                            int[] containerLocation = new int[2];
                            SongMenuPopup.this.anchorView.getLocationOnScreen(anchorLocation);
                            SongMenuPopup.this.container.getLocationOnScreen(containerLocation);
                            // Gives the anchor's centre in container coordinates. For example, an
                            // anchor at y 500 with height 60 and a container at y 400 give 500 +
                            // 30 − 400 = 130; with a container height of 260, the fraction is 0.5.
                            int anchorCentre = (anchorLocation[1] + (SongMenuPopup.this.anchorView.getHeight() / 2)) - containerLocation[1];
                            // Clamping to 0..1 pins the arrow to an edge when the anchor's centre
                            // lies above or below the popup.
                            popupArrowDrawable.offsetFraction = MathUtils.clamp(((float) anchorCentre) / ((float) height), 0.0f, 1.0f);
                            popupArrowDrawable.invalidateSelf();
                        }
                    }
                }
            };
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnPreDrawListener(new OnPreDrawRunner(view, arrowCentring));
            }
        }
        return popupArrowDrawable;
    }

    @Override
    public List<ListItem> loadItems() {
        ArrayList arrayList = new ArrayList();
        if (this.audioItemSet.id == -7) {
            arrayList.add(ListItem.withTitle((int) R.string.rename));
        }
        arrayList.add(ListItem.withTitle((int) R.string.add_to_queue));
        arrayList.add(ListItem.withTitle((int) R.string.add_to_list));
        arrayList.add(ListItem.withTitle((int) R.string.preview));
        // Entries are added in display order: rename first for id -7, the three common entries,
        // remove-from-list for id -6, then share and delete for id -7.
        if (this.audioItemSet.id == -6) {
            arrayList.add(ListItem.withTitle((int) R.string.remove_from_list));
        }
        if (this.audioItemSet.id == -7) {
            arrayList.add(ListItem.withTitle((int) R.string.share));
            arrayList.add(ListItem.withTitle((int) R.string.delete));
        }
        return arrayList;
    }

    @Override
    public int measureWidth(List<ListItem> list) {
        ArrayList arrayList = new ArrayList();
        for (ListItem next : list) {
            if (!next.disabled) {
                arrayList.add(next);
            }
        }
        return super.measureWidth(arrayList);
    }

    @Override
    public void onItemSelected(ListItem listItem) {
        window.dismiss();
        if (listItem.titleRes == R.string.add_to_list) {
            Activity activity = this.activity;
            AudioItem audioItem = this.audioItem;
            boolean landscape = ((BaseDJMusicActivity) activity).isLandscape();
            // The song goes under KEY_AUDIO_ITEM, and the landscape extra is added only when it is
            // true.
            Intent intent = new Intent(activity, ActivityAudioSetSelect.class);
            intent.putExtra("KEY_AUDIO_ITEM", audioItem);
            if (landscape) {
                intent.putExtra("requestLandscape", true);
            }
            activity.startActivity(intent);
        } else if (listItem.titleRes == R.string.add_to_queue) {
            // addItems returns a count; that count and the fixed code -8 choose the result message
            // shown in the toast.
            int size = MusicLibrary.getInstance().playQueue.addItems(AndroidUtils.singletonList(this.audioItem));
            BActivity activity = this.activity;
            ToastUtils.showMessage(activity, 0, PlaylistManager.getResultMessage(activity, -8, size));
        } else if (listItem.titleRes == R.string.remove_from_list) {
            // The removal runs on the IO executor, and RemoveFromListTask shows its own result
            // toast.
            if (this.audioItemSet.id == -6) {
                AppConfig.getIoExecutor().execute(new RemoveFromListTask(this));
            }
        } else if (listItem.titleRes == R.string.rename) {
            AppUtils.resetScreenOrientation(this.activity);
            AudioItem audioItem = this.audioItem;
            AudioItemRenameDialog dialog = new AudioItemRenameDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_AUDIO_ITEM", audioItem);
            dialog.setArguments(bundle);
            dialog.show(this.activity.getSupportFragmentManager(), null);
        } else if (listItem.titleRes == R.string.preview) {
            // The preview anchors to the same view as this menu.
            new AudioPreviewPopup(this.activity, this.audioItem).show(this.anchorView);
        } else if (listItem.titleRes == R.string.share) {
            BActivity activity = this.activity;
            AudioItem audioItem = this.audioItem;
            // A null item or an empty path makes share do nothing, with no toast.
            if (audioItem != null && !TextUtils.isEmpty(audioItem.path)) {
                Uri uri = null;
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("*/*");
                    // A content URI is used only from Android 7 (Nougat) on. Otherwise, or
                    // if no URI results, a plain file URI is sent.
                    if (AndroidUtils.isNougatOrLater()) {
                        File file = new File(audioItem.path);
                        uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_name), file);
                    }
                    intent.putExtra("android.intent.extra.STREAM", uri == null ? Uri.fromFile(new File(audioItem.path)) : uri);
                    // Listing MainActivity in EXCLUDE_COMPONENTS keeps this app's own main screen
                    // out of the chooser.
                    ComponentName[] names = {new ComponentName(activity, MainActivity.class)};
                    Intent chooser = Intent.createChooser(intent, activity.getString(R.string.share));
                    chooser.putExtra("android.intent.extra.EXCLUDE_COMPONENTS", names);
                    activity.startActivity(chooser);
                } catch (Exception e) {
                    ToastUtils.showMessage(activity, 0, activity.getResources().getString(R.string.failed));
                    e.printStackTrace();
                }
            }
        } else if (listItem.titleRes == R.string.delete) {
            AppUtils.resetScreenOrientation(this.activity);
            DeleteAudioDialog dialog = new DeleteAudioDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_AUDIO_ITEM", this.audioItem);
            dialog.setArguments(bundle);
            dialog.show(this.activity.getSupportFragmentManager(), null);
        }
    }

    public SongMenuPopup(BaseDJMusicActivity baseDJMusicActivity, AudioItemSet audioItemSet, AudioItem audioItem) {
        super(baseDJMusicActivity, false);
        this.audioItemSet = audioItemSet;
        this.audioItem = audioItem;
        inflateContent();
    }

    @Override
    public int getAnimationStyle() {
        return R.style.PopupAlphaAnim;
    }

    /**
     * Places the popup to the left of the anchor, vertically centred on it.
     */
    @Override
    public int[] getLocation(View view) {
        int width = window.getWidth();
        int itemHeight = AndroidUtils.dpToPx(activity, 48.0f);
        // The height is estimated at 48dp per entry rather than measured. For example, 5 entries
        // at density 2 give 5 × 96 = 480px.
        int listHeight = AndroidUtils.sizeOf(items) * itemHeight;
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Moving left by the window width makes the window's right edge meet the anchor's left
        // edge.
        location[0] -= width;
        // Moving up by half the height difference lines up the centres of the list and the anchor.
        // For example, a 480px list and a 100px anchor move the window up 190px.
        location[1] -= (listHeight - view.getHeight()) / 2;
        return location;
    }
}
