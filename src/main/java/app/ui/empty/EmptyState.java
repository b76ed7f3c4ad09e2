/*
 * Switches between a RecyclerView and an empty-state view that is inflated lazily from a ViewStub.
 * The first showEmpty call inflates the stub, applies emptyText, emptyImageRes and showEmptyImage
 * and themes the result, so those fields must be set before that call. Later calls only toggle
 * visibility. showList does nothing until the empty view exists. applyTheme stores the theme and,
 * once the view is inflated, recolors the views tagged "emptyButton" and "empty_image".
 */
package app.ui.empty;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.style.Theme;
import app.style.ThemeManager;
import app.style.ThemeViewCallback;
import app.privacy.AndroidUtils;

import androidx.core.widget.ImageViewCompat;

import music.mixer.audio.effect.dj.mixer.R;

public class EmptyState {

    public RecyclerView recyclerView;
    public ViewStub emptyStub;
    public String emptyText;
    public int emptyImageRes;
    public boolean showEmptyImage = true;
    public View emptyView;
    /**
     * Kept so that the first showEmpty can theme a view inflated after applyTheme was called; when
     * null, the ThemeManager's current style is used.
     */
    public Theme theme;

    public void applyTheme(Theme theme) {
        this.theme = theme;
        if (emptyView != null) {
            ThemeManager.getInstance().applyToTree(emptyView, ThemeManager.getInstance().getStyle(), new ThemeViewCallback() {
                @Override
                public boolean onTagMatched(Theme theme, Object viewTag, View view) {
                    if ("emptyButton".equals(viewTag)) {
                        ((TextView) view).setTextColor(theme.getPrimaryColor());
                        // The button gets a stroked background built from 4 dp and 1 dp sizes
                        // converted to pixels, the primary color and the theme's background color.
                        view.setBackground(AndroidUtils.createStrokedBackground(
                                AndroidUtils.dpToPx(view.getContext(), 4.0F), AndroidUtils.dpToPx(view.getContext(), 1.0F), theme.getPrimaryColor()
                                , theme.getBackgroundColorValue()));
                        return true;
                    } else if ("empty_image".equals(viewTag)) {
                        // The image tint is one fixed color in dark mode and another otherwise.
                        ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isDarkMode() ?
                                0x66000000 : 0x80FFFFFF));
                        return true;
                    }
                    // Tags other than the two handled above return false.
                    return false;
                }
            });
        }
    }

    public EmptyState( RecyclerView recyclerView,  ViewStub emptyStub) {
        this.recyclerView = recyclerView;
        this.emptyStub = emptyStub;
    }

    public void showList() {
        // Until the empty view has been inflated, the list's visibility is left as it is.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void showEmpty() {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused; its
        // button and extra text are always hidden.
        if (emptyView == null) {
            emptyView = this.emptyStub.inflate();
            TextView button = emptyView.findViewById(R.id.empty_button);
            button.setVisibility(View.GONE);
            View extra = emptyView.findViewById(R.id.empty_text_extra);
            extra.setVisibility(View.GONE);
            if (emptyText != null) {
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText(emptyText);
            }
            ImageView imageView = emptyView.findViewById(R.id.empty_image);
            if (emptyImageRes != 0) {
                imageView.setImageResource(emptyImageRes);
            }
            // A null emptyText keeps the layout's text and an emptyImageRes of 0 keeps the
            // layout's image.
            imageView.setVisibility(showEmptyImage ? View.VISIBLE : View.GONE);
            applyTheme(theme == null ? ThemeManager.getInstance().getStyle() : theme);
        }
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

}
