/*
 * Input filter that blocks typed or pasted text containing file-name characters such as brackets,
 * slashes, colon, asterisk, question mark, quote, angle brackets or bar, and shows a toast listing
 * them.
 */
package app.misc;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import app.base.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import music.mixer.audio.effect.dj.mixer.R;

public class NameInputFilter implements InputFilter {
	public final Context context;

	public NameInputFilter(Context context) {
		this.context = context;
	}

	@Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String targetString = source.toString();
		Matcher matcher = Pattern.compile("[\\[\\\\/:*?\"<>|\\]]").matcher(targetString);
		String str;
		// str is either null or a fixed list of forbidden characters that is formatted into the
		// message.
		if (!matcher.matches() && !matcher.find()) {
			str = null;
		} else {
			str = "[\\\"/|:*?<>]";
		}
		if (str != null && !"".equals(str)) {
			ToastUtils.showToast(context, 0, String.format(
							context.getString(R.string.rename_input_filter), str));
			// Returning "" drops the whole inserted text; null below keeps it as typed.
			return "";
		}
		return null;
	}
}
