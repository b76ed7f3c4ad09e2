/*
 * Builds a dialog holding an optional title and a ListView showing either strings or a
 * caller-supplied adapter. When no adapter is given, a ListAdapter over ListParams.items is
 * created and stored back into the params. The list height is measured from its first row and
 * capped at a fraction of the screen width. Rows get a translucent highlight taken from the first
 * non-zero color among the params colors, and selection and clicks come from selectedPosition and
 * onItemClickListener.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.base.ColorUtil;
import app.base.ResUtils;
import app.privacy.AndroidUtils;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * 对话框
 */
public class ListDialog extends BaseDialog {

    public ListDialog(Context context, ListParams params) {
        super(context, params);
    }

    public static final int DEFAULT_VALUE = 0;

    @Override
    public View createContentView(Context context, Params params) {
        ListParams extra = (ListParams) params;
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(extra.paddingLeft, extra.paddingTop, extra.paddingRight, extra.paddingBottom);

        if (extra.title != null) {
            TextView titleView = new TextView(context);
            titleView.setTextColor(extra.primaryColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, extra.titleSize);
            titleView.setText(extra.title);
            titleView.setMaxLines(2);
            if (extra.listTypeface != null) {
                titleView.setTypeface(extra.listTypeface);
            }
            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pp.topMargin = AndroidUtils.dpToPx(context, 24F);
            pp.leftMargin = pp.rightMargin = AndroidUtils.dpToPx(context, 24F);
            pp.bottomMargin = AndroidUtils.dpToPx(context, 12F);
            pp.gravity = Gravity.START;
            rootLayout.addView(titleView, pp);
        }

        // The list is added when either items or an adapter is present; with neither, only the
        // title is shown.
        if (extra.items != null || extra.adapter != null) {
            ListView listView = new ListView(context);
            listView.setDivider(null);
            listView.setDividerHeight(0);

            if (extra.adapter == null) {
                // The adapter is stored back into params, so a later dialog built from the same
                // ListParams reuses it.
                extra.adapter = new ListAdapter(context, extra);
            }
            listView.setAdapter(extra.adapter);
            // A transparent selector leaves each row's look to the background set in getView.
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setOnItemClickListener(extra.onItemClickListener);
            listView.setOnItemLongClickListener(null);
            // The default selectedPosition of -1 from the ListParams constructor, or any index
            // outside the adapter's range, selects nothing.
            if (extra.selectedPosition >= 0 && extra.selectedPosition < extra.adapter.getCount()) {
                listView.setSelection(extra.selectedPosition);
            }
            // Only the first row is measured, with unspecified size, so every row is assumed to
            // share its height.
            int itemHeight = 0;
            if (extra.adapter.getCount() > 0) {
                View view = extra.adapter.getView(0, null, null);
                view.measure(0, 0);
                itemHeight = view.getMeasuredHeight();
            }
            // Example: with 120px rows and 8 items the height is 960. A 1080px-wide portrait
            // screen gives a cap of 1080*2/3 = 720, so the list is 720 tall and scrolls. With 3
            // items, 360 is below the cap and the list wraps its content. Landscape divides by 4
            // instead of 3, and zero items give 0, which also wraps.
            int height = itemHeight * Math.max(1, extra.adapter.getCount());
            int maxHeight = (ResUtils.getScreenWidth(getContext()) * 2) / (ResUtils.isLandscape(getContext()) ? 4 : 3);
            if (height >= maxHeight) {
                height = maxHeight;
            } else {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            pp.topMargin = pp.bottomMargin = AndroidUtils.dpToPx(context, 8F);
            pp.leftMargin = pp.rightMargin = 0;
            rootLayout.addView(listView, pp);
        }
        return rootLayout;
    }

    /**
     * Adapter over ListParams.items that reads params on each call, so changes to items or
     * selectedPosition appear after notifyDataSetChanged.
     */
    public static class ListAdapter extends BaseAdapter {

        public final Context context;
        public ListParams params;
        public int highlightColor;

        /**
         * The highlight base is the first non-zero value among selectedColor, secondaryColor,
         * tertiaryColor and primaryColor, else black. Zero counts as unset.
         */
        public ListAdapter(Context context, ListParams params) {
            this.context = context;
            this.params = params;
            int highlightPrimaryColor = this.params.selectedColor;
            if (highlightPrimaryColor == 0) {
                highlightPrimaryColor = this.params.secondaryColor;
                if (highlightPrimaryColor == 0) {
                    highlightPrimaryColor = this.params.tertiaryColor;
                    if (highlightPrimaryColor == 0) {
                        highlightPrimaryColor = this.params.primaryColor;
                        if (highlightPrimaryColor == 0) {
                            highlightPrimaryColor = Color.BLACK;
                        }
                    }
                }
            }
            // Keeps the RGB of that color with alpha 26 out of 255, about 10% opacity.
            highlightColor = Color.argb(26, Color.red(highlightPrimaryColor), Color.green(highlightPrimaryColor),
                    Color.blue(highlightPrimaryColor));
        }

        @Override
        public int getCount() {
            // With items null the count is 0, which also makes createContentView's list height
            // wrap its content.
            return params.items != null ? params.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return params.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ListItemHolder holder;
            // Colors, text size and background are set only when a row is inflated. Recycled rows
            // keep them, and only the selection and text are refreshed below.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.common_item_list_dialog, null);
                holder = new ListItemHolder(view, params);
                int highlightPrimaryColor = this.highlightColor;
                // The text color is a state list built from itemTextColor and selectedColor,
                // switched by the selected state set below.
                holder.textView.setTextColor(ColorUtil.createSelectedColorStateList(
                        params.itemTextColor, params.selectedColor));
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.itemTextSize);
                view.setBackground(ColorUtil.createColorDrawable(Color.TRANSPARENT, highlightPrimaryColor));
                view.setTag(holder);
            } else {
                holder = (ListItemHolder) view.getTag();
            }
            // Marking the images and text as selected lets their state-dependent drawables and
            // colors change for the chosen row.
            boolean selected = position == params.selectedPosition;
            holder.leftImage.setSelected(selected);
            holder.rightImage.setSelected(selected);
            holder.textView.setSelected(selected);
            holder.textView.setText(params.items.get(position));
            return view;
        }
    }

    public static class ListItemHolder {
        public final View itemView;
        public final ImageView leftImage;
        public final ImageView rightImage;
        public final TextView textView;

        public ListItemHolder(View itemView, ListParams params) {
            this.itemView = itemView;
            leftImage = itemView.findViewById(R.id.common_list_item_image_left);
            rightImage = itemView.findViewById(R.id.common_list_item_image_right);
            textView = itemView.findViewById(R.id.common_list_item_text);
            // Row text wraps or stays on one line according to ListParams.singleLine. The inflated
            // layout must contain all three ids.
            textView.setSingleLine(params.singleLine);
        }
    }

    public static class ListParams extends Params {

        public ListParams() {
            selectedPosition = -1;
            allCaps = true;
        }

        public String title;

        public int primaryColor;
        public int secondaryColor;
        public int tertiaryColor;
        public int titleSize;

        public Drawable topBackground;
        public Drawable bottomBackground;

        public float itemSpacing;
        public int itemTextSize;
        public Typeface listTypeface;
        public Typeface itemTypeface;
        public boolean singleLine;
        public List<String> items;
        public AdapterView.OnItemClickListener onItemClickListener;
        public BaseAdapter adapter;
        public int selectedPosition;
        public int itemTextColor;
        public int selectedColor;
    }
}
