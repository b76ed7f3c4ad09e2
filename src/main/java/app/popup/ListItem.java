/*
 * Holds one menu entry: an optional icon resource, a title given as a resource id or a literal
 * string, and disabled and selected flags that are read when the entry is drawn.
 */
package app.popup;

import android.content.Context;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Menu item
 *
 */
public class ListItem
{
	public int iconRes;
	public int titleRes;
	public boolean disabled;
	public boolean selected;
	public String title;

	public static ListItem withTitle(int titleRes)
	{
		ListItem item = new ListItem();
		item.titleRes = titleRes;
		return item;
	}

	public static ListItem withSelected(int titleRes, boolean selected)
	{
		ListItem item = new ListItem();
		item.titleRes = titleRes;
		item.selected = selected;
		// Gives the item the selector icon. bindIcon later uses the selected flag to set that
		// icon's selected state.
		item.iconRes = R.drawable.b_vector_menu_single_selector;
		return item;
	}

	public String getTitle(Context context)
	{
		// A non-null literal title takes precedence over titleRes.
		return title != null ? title : context.getString(titleRes);
	}

}
