/*
 * Shows ListItem entries in a ListView inside a popup. When the content is inflated, onViewCreated
 * gets the items from loadItems, wraps them in ItemAdapter, and sends clicks on enabled items to
 * onItemSelected. At show time the window width is measured from the item titles. The popup is
 * placed under the anchor, against the right screen edge in left-to-right layouts and the left
 * edge in right-to-left ones. Each row's text, icon and background are drawn through overridable
 * bind methods using the current theme.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.base.activity.BActivity;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import app.style.Theme;
import app.style.ThemeManager2;
import app.privacy.AndroidUtils;
import app.base.ColorUtil;
import app.base.ResUtils;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public abstract class PopupListBase<T extends BActivity> extends BasePopup<T> implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, AdapterView.OnItemLongClickListener
{

	public ListView listView;
	public View anchorView;
	/**
	 * Set in onViewCreated. measureWidth iterates it when show calls getWidth, so it must be
	 * loaded before show.
	 */
	public List<ListItem> items;

	public PopupListBase(T activity, boolean createContentView)
	{
		super(activity, createContentView);
	}

	@Override
	public final int getWidth()
	{
		return measureWidth(items);
	}

	@Override
	public int getHeight()
	{
		return computeHeight(items);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.b_popupwindow_list;
	}

	@Override
	public Drawable getBackground()
	{
		return ThemeManager2.getInstance().getStyle().getEmptyDrawable();
	}

	@Override
	public int getGravity()
	{
		return ResUtils.isRtl(activity) ? Gravity.LEFT | Gravity.TOP : Gravity.RIGHT | Gravity.TOP;
	}

	@Override
	public int[] getLocation(View anchorView)
	{
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		// x is reset to 0 because the gravity pins the popup to a screen edge, and x becomes an
		// offset from that edge.
		location[0] = 0;

		if (!ResUtils.isLandscape(activity))
		{
			// The popup overlaps the anchor's bottom by 8px in portrait and 5dp in landscape. For
			// example, an anchor at y=100 that is 56px tall gives y=148 in portrait.
			location[1] += anchorView.getHeight() - 8;
		}
		else
		{
			final int mVerticalMargin = AndroidUtils.dpToPx(activity, 5);
			location[1] += anchorView.getHeight() - mVerticalMargin;
		}
		return location;
	}

	@Override
	public void onViewCreated(View contentView)
	{
		listView = container.findViewById(R.id.listView);
		items = loadItems();
		listView.setAdapter(new ItemAdapter(items, activity.getLayoutInflater()));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	public abstract List<ListItem> loadItems();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ItemAdapter adapter = (ItemAdapter) parent.getAdapter();
		// The item is looked up through the clicked list's adapter. Taps on disabled items are
		// ignored without feedback.
		ListItem item = adapter.items.get(position);
		if (!item.disabled)
		{
			onItemSelected(item);
		}
	}

	public abstract void onItemSelected(ListItem item);

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		ItemAdapter adapter = (ItemAdapter) parent.getAdapter();
		boolean disabled = adapter.items.get(position).disabled;
		// Long clicks are never consumed
		return false;
	}

	@Override
	public final void show(View anchorView)
	{
		// Stores the anchor for subclasses to read later. show is final, so this step cannot be
		// bypassed.
		this.anchorView = anchorView;
		super.show(anchorView);
	}

	public int computeHeight(List<ListItem> items)
	{
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public void bindIcon(ImageView iv, ListItem item, Theme theme)
	{
		// An iconRes of 0 means no icon. The view is set to GONE so it takes no space.
		boolean hasIcon = item.iconRes != 0;
		if (hasIcon)
		{
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(item.iconRes);

			// The tint list is built from the theme's icon, primary and disabled colors.
			// setSelected then puts the icon in its selected state when item.selected is true.
			ImageViewCompat.setImageTintList(iv, ColorUtil.createThreeStateColorStateList(theme.getIconColor(),
					theme.getPrimaryColor(), theme.getDisabledColor()));
			iv.setSelected(item.selected);
		}
		else
		{
			iv.setVisibility(View.GONE);
		}
	}

	public int getItemHeight(Context context)
	{
		// MATCH_PARENT is -1, which getView treats as no forced row height. Subclasses return a
		// pixel value to fix the height.
		return AbsListView.LayoutParams.MATCH_PARENT;
	}

	public void bindBackground(View root, ListItem item, Theme theme)
	{
		int backgroundColor = theme.getPressedColor();
		// Every row gets the same background, built from transparent and the theme's pressed
		// color. item is not consulted here.
		Drawable drawable = AndroidUtils.createRectBackground(Color.TRANSPARENT, backgroundColor);
		root.setBackground(drawable);
	}

	public void bindText(TextView tv, ListItem item, Theme theme)
	{
		tv.setText(item.getTitle(activity));
		boolean disabled = item.disabled;
		if (disabled)
		{
			// Disabled titles use the subtitle color at alpha 153 of 255 (60%) and 14sp. Enabled
			// titles use the full color at 16sp.
			tv.setTextColor(ColorUtils.setAlphaComponent(theme.getSubtitleColor(), 153));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		else
		{
			tv.setTextColor(theme.getSubtitleColor());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
	}

	public int measureWidth(List<ListItem> items)
	{
		boolean hasIcon = false;
		float maxTextSize = 0.0f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Measures at 16sp, the enabled text size, so disabled 14sp titles are slightly
		// overestimated.
		paint.setTextSize(AndroidUtils.spToPx(this.activity, 16));

		for (ListItem item : items)
		{
			// Once any item has an icon, the flag stays true.
			if (!hasIcon) hasIcon = item.iconRes != 0;
			maxTextSize = Math.max(maxTextSize, paint.measureText(item.getTitle(activity)));
		}

		// Adds 64dp of padding, plus 32dp if any item has an icon. At density 2, a 200px widest
		// title with an icon gives 200+128+64=392px, which is above the 336px (168dp) minimum.
		float extra = AndroidUtils.dpToPx(this.activity, 64);
		if (hasIcon)
		{
			extra += AndroidUtils.dpToPx(this.activity, 32);
		}

		int width = (int) (maxTextSize + extra);
		int minWidth = AndroidUtils.dpToPx(this.activity, 168);

		return Math.max(minWidth, width);
	}

	public class ItemAdapter extends BaseAdapter
	{
		public List<ListItem> items;
		public LayoutInflater inflater;

		public ItemAdapter(List<ListItem> items, LayoutInflater inflater)
		{
			this.items = items;
			this.inflater = inflater;
		}

		@Override
		public int getCount()
		{
			// A null list gives an empty adapter instead of throwing.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.b_popupwindow_list_item,
						parent, false);
				int h = getItemHeight(convertView.getContext());
				// -1 is the MATCH_PARENT default from getItemHeight, meaning no height is forced.
				if (h != -1)
				{
					convertView.setMinimumHeight(h);
					ViewGroup.LayoutParams params = convertView.getLayoutParams();
					if (params == null)
					{
						// Params can be null after inflating without attaching, so new full-width
						// params are made with height h.
						params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
					}
					else
					{
						params.height = h;
					}
					convertView.setLayoutParams(params);
				}
				holder = new ViewHolder(convertView);
				// A keyed tag. Recycled rows read the holder back with the same key.
				convertView.setTag(R.id.b_popup_text, holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag(R.id.b_popup_text);
			}

			// The theme is read on every bind, so rows follow the current style.
			Theme theme = ThemeManager2.getInstance().getStyle();
			ListItem item = items.get(position);
			// The left icon and arrow are hidden on every bind, so recycled rows never show them.
			holder.leftIcon.setVisibility(View.GONE);
			bindText(holder.text, item, theme);
			bindIcon(holder.rightIcon, item, theme);
			holder.arrow.setVisibility(View.GONE);
			bindBackground(holder.root, item, theme);

			return convertView;
		}
	}

	public class ViewHolder
	{
		public View root;
		public ImageView leftIcon;
		public ImageView rightIcon;
		public TextView text;
		public ImageView arrow;

		public ViewHolder(View root)
		{
			this.root = root;
			this.leftIcon = root.findViewById(R.id.b_popup_left_icon);
			this.rightIcon = root.findViewById(R.id.b_popup_right_icon);
			this.text = root.findViewById(R.id.b_popup_text);
			this.arrow = root.findViewById(R.id.b_popup_arrow);
		}
	}
}
