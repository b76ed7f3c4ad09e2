/*
 * Static Android helpers for an audio app, grouped by what they touch: MediaStore rows and
 * queries, opening and sharing audio files through content Uris, keyboard and EditText handling,
 * ripple, stroke and progress drawables, text, size and duration formatting, bit-flag arithmetic,
 * stream copying and closing, and building SplitRange lists over a SoundFile. Most methods stand
 * alone, and a few build on each other: writeStringToFile uses copyStream and closeQuietly,
 * readStreamToString uses readStreamToStringWithCharset, createStrokedBackground uses
 * createStrokedRoundRectBackground, and createPlayerSettings uses createRectBackground. The only
 * mutable field is the static lastClickTime that isClickAllowed reads and updates. The drawable
 * builders branch on API level: Lollipop and later get a RippleDrawable, and older releases get a
 * pressed-state drawable instead.
 */
package app.privacy;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.AutoSizeableTextView;
import androidx.core.widget.TextViewCompat;
import androidx.collection.LruCache;

import com.prisario.ringtone.entity.Audio;

import app.ui.browser.filter.AudioFormats;
import app.audio.parser.SoundFile;
import app.media.audio.parser.SplitRange;
import util.MainPrefs;
import app.ringtone.pinyin.PinyinTable;
import app.style.Theme;
import app.style.ThemeManager;
import app.ui.dialog.DialogManager;
import app.util.AppUtils;
import app.base.CancelToken;
import app.base.ColorUtil;
import app.base.FileUtils;
import app.base.Logger;
import app.base.MainHandler;
import app.base.KeyExtractor;
import app.base.MaxLengthFilter;
import app.base.ObjectMatcher;
import download.task.ProgressListener;
import app.base.StringUtils;
import app.base.ToastUtils;
import app.support.text.util.MathUtil;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Holds only static members; lastClickTime is its single piece of shared state.
 */
public final class AndroidUtils {
    // 获取底部导航栏高度
    public static int getNavigationBarHeight(Context context) {
        // Decides in two steps: first the framework's own boolean resource, then the emulator
        // property, which overrides it when set to "1" or "0".
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, and the later check
        // relies on that, so hasNavBar keeps false.
        int resourceId = resources.getIdentifier("config_showNavigationBar",
                "bool", "android");
        boolean hasNavBar = false;
        if (resourceId > 0) {
            hasNavBar = resources.getBoolean(resourceId);
        }
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure is
            // swallowed and the resource-based answer stands.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            String value = (String) systemPropertiesClass.getMethod("get", String.class).invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1" means hardware keys are present, so no on-screen bar; "0" forces the bar. Any
            // other value, including null, leaves the resource answer unchanged.
            if ("1".equals(value)) {
                hasNavBar = false;
            } else if ("0".equals(value)) {
                hasNavBar = true;
            }
        } catch (Exception e) {
        }
        if (hasNavBar) {
            Resources res = context.getResources();
            // Only reached when a bar is expected; the height comes from the framework dimen in
            // pixels, and 0 is returned otherwise.
            int height = res.getDimensionPixelSize(res
                    .getIdentifier("navigation_bar_height", "dimen", "android"));
            return height;
        }
        return 0;
    }

    public static String formatFileSize(Context context, long length) {
        // Formatter output depends on the device locale; the chain below rewrites the Chinese unit
        // names to short Latin units and turns commas into dots, so "1,5 兆字节" becomes "1.5 MB".
        String s = Formatter.formatFileSize(context, length);
        // Order matters: "字节" is the tail of every longer unit, so it is replaced only after
        // "千兆字节", "兆字节" and the others. Reversing that order would turn "兆字节" into "兆B".
        return s.replaceAll(",", ".").replace("艾字节", "EB")
                .replace("拍字节", "PB").replace("太字节", "TB")
                .replace("千兆字节", "GB").replace("兆字节", "MB")
                .replace("千字节", "KB").replace("字节", "B")
                .replace("比特", "b");
    }

    /**
     * Builds "type label • artist". audioType 8, 4 and 2 pick the first three type strings, and
     * any other value falls to the fourth.
     */
    public static String getAudioTypeLabel(Context context, Audio audio) {
        int audioType = audio.audioType;
        StringBuilder label = new StringBuilder();
        if (audioType == 8) {
            label.append(context.getString(R.string.ring_type_0));
        } else if (audioType == 4) {
            label.append(context.getString(R.string.ring_type_1));
        } else if (audioType == 2) {
            label.append(context.getString(R.string.ring_type_2));
        } else {
            label.append(context.getString(R.string.ring_type_3));
        }
        label.append(" • ");
        label.append(audio.artist);
        return label.toString();
    }

    /**
     * Inserts one row describing an existing file into external audio. The return is the new row's
     * Uri, which ContentResolver.insert may give as null when the provider refuses the row.
     */
    public static Uri insertAudioToMediaStore(Context context, Audio audio) {
        String extension = FileUtils.getFileExtension(audio.data, true);
        String mimeType = "audio/*";
        if (extension.equalsIgnoreCase(".wav")) {
            mimeType = "audio/wav";
        } else if (extension.equalsIgnoreCase(".aac")) {
            mimeType = "audio/aac";
        } else if (extension.equalsIgnoreCase(".mp3")) {
            mimeType = "audio/mpeg";
        } else if (extension.equalsIgnoreCase(".flac")) {
            mimeType = "audio/flac";
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Audio.Media.TITLE, String.valueOf(audio.title));
        // From Android 11 the row is placed by RELATIVE_PATH plus DISPLAY_NAME rather than the
        // absolute DATA path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            contentValues.put(MediaStore.Audio.Media.RELATIVE_PATH, FileUtils.getRelativeDirectory(audio.data));
            contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, new File(audio.data).getName());
        } else {
            contentValues.put(MediaStore.Audio.Media.DATA, String.valueOf(audio.data));
        }
        contentValues.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.Audio.Media.SIZE, audio.size);
        contentValues.put(MediaStore.Audio.Media.DURATION, audio.duration);
        contentValues.put(MediaStore.Audio.Media.ALBUM, audio.album);
        contentValues.put(MediaStore.Audio.Media.ARTIST, audio.artist);
        // Exactly one IS_ flag is set for types 8, 4, 2 and 1 (ringtone, alarm, notification,
        // music); any other audioType leaves all four at 0.
        contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, audio.audioType == 8 ? 1 : 0);
        contentValues.put(MediaStore.Audio.Media.IS_ALARM, audio.audioType == 4 ? 1 : 0);
        contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, audio.audioType == 2 ? 1 : 0);
        contentValues.put(MediaStore.Audio.Media.IS_MUSIC, audio.audioType == 1 ? 1 : 0);
        contentValues.put(MediaStore.Audio.Media.DATE_ADDED, audio.albumId);
        contentValues.put(MediaStore.Audio.Media.DATE_MODIFIED, audio.albumId);
        return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Returns true once startActivity succeeds and false if anything throws, for example when no
     * activity handles the Uri.
     */
    public static boolean openUrlPreferStore(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            boolean hasGooglePlay = false;
            try {
                // A failed lookup only logs, so the intent then opens in whatever app handles the
                // Uri instead of being pinned to com.android.vending.
                hasGooglePlay = context.getPackageManager().getPackageInfo("com.android.vending", 16384) != null;
            } catch (Exception e) {
                Logger.logException("AppUtil", e);
            }
            if (hasGooglePlay) {
                intent.setPackage("com.android.vending");
            }
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // NEW_TASK lets this start from a non-Activity context such as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        catch (Exception e) {
            Logger.logException("AppUtil", e);
            return false;
        }
    }

    /**
     * Asks the input method to show the soft keyboard, deferring the request so the view or window
     * is ready.
     */
    public static void showKeyboard(final View view, Context context) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            // Posting to the view runs after it is attached and laid out, so requestFocus can
            // succeed before showSoftInput is called.
            view.post(new Runnable() {
                public void run() {
                    view.requestFocus();
                    imm.showSoftInput(view, 0);
                }
            });
        } else {
            // With no view, the request waits 400 ms on the shared main handler instead.
            MainHandler.getInstance().handler.postDelayed(new Runnable() {
                public void run() {
                    imm.showSoftInput(view, 0);
                }
            }, 400L);
        }
    }

    /**
     * Does nothing for a null Audio or a file that no longer exists; other failures show the
     * "failed" toast.
     */
    public static void openAudioFile(Context context, Audio audio) {
        if (audio == null) {
            return;
        }
        if (FileUtils.exists(audio.data)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The read grant lets the chosen app open the content Uri without its own storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);

                Uri uri = null;
                if (isNougatOrLater()) {
                    File file = new File(audio.data);
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                }
                intent.setDataAndType(uri != null ? uri : Uri.fromFile(new File(audio.data)), "audio/*");
                // Wrapping in a chooser lets the user pick the player each time.
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.open_with)));
            } catch (Exception e) {
                ToastUtils.show(context, Toast.LENGTH_SHORT, context.getResources().getString(R.string.failed));
                e.printStackTrace();
            }
        }
    }

    // 创建圆角矩形水波纹背景（兼容旧版本）
    public static Drawable createRoundRectRippleBackground(int normalColor, int rippleColor, float radiusPx) {
        // Lollipop and later get a real ripple; older releases get a two-state list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 创建圆角矩形背景
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(radiusPx);
            background.setColor(normalColor);

            // 创建圆角矩形遮罩（用于水波纹）
            float[] radii = new float[8];
            // Eight values, an x and y radius for each of the four corners, so the ripple is
            // clipped to the same rounded corners as the background.
            Arrays.fill(radii, radiusPx);
            RoundRectShape roundRect = new RoundRectShape(radii, null, null);
            ShapeDrawable mask = new ShapeDrawable(roundRect);

            return new RippleDrawable(ColorStateList.valueOf(rippleColor), background, mask);
        } else {
            // Android 5.0以下使用按压状态背景
            int alpha = 26; // 10% 透明度的水波纹颜色
            // 26 of 255 alpha, about 10%, gives a faint pressed tint.
            int rippleColorWithAlpha = ColorUtils.setAlphaComponent(rippleColor, alpha);

            StateListDrawable stateList = new StateListDrawable();
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setColor(normalColor);
            normalDrawable.setCornerRadius(radiusPx);

            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setColor(rippleColorWithAlpha);
            pressedDrawable.setCornerRadius(radiusPx);

            // A StateListDrawable uses the first matching entry, and the empty state matches
            // everything, so the pressed entry must be added first or it would never be chosen.
            stateList.addState(ColorUtil.STATE_PRESSED, pressedDrawable);
            stateList.addState(ColorUtil.EMPTY_STATE, normalDrawable);

            // 确保初始状态正确
            stateList.setState(ColorUtil.EMPTY_STATE);

            return stateList;
        }
    }

    /**
     * 设置编辑框的颜色和水波纹
     * @param themeColor 主题色
     */
    public static void setEditTextColors(EditText editText, int themeColor, int rippleColor) {
        // Hint alpha 128 is about half opacity; highlight alpha 77 is about 30%.
        editText.setTextColor(themeColor);
        editText.setHintTextColor(ColorUtils.setAlphaComponent(themeColor, 128));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(rippleColor, 77));
        Drawable d = editText.getBackground();
        if ( d!= null) {
            // mutate gives this EditText its own drawable state, so the tint does not spread to
            // other views sharing the same background.
            Drawable drawable =  DrawableCompat.wrap(d).mutate();
            int defaultColor = ColorUtils.setAlphaComponent(themeColor, 77);
            // Focused comes before the empty state because a ColorStateList also takes the first
            // match; focused shows rippleColor, and otherwise themeColor at 30% alpha.
            ColorStateList colorStateList = new ColorStateList(new int[][]{ColorUtil.STATE_FOCUSED, ColorUtil.EMPTY_STATE}, new int[]{rippleColor, defaultColor});
            DrawableCompat.setTintList(drawable, colorStateList);
        }
    }

    /**
     * Lets the subtitle wrap to two lines and shrink uniformly by up to 4sp. Errors from the
     * autosize setup are logged, not thrown.
     */
    public static void applyToolbarTextAutoSize(Context context, TextView subtitleView) {
        if (subtitleView == null) {
            return;
        }
        subtitleView.setSingleLine(false);
        subtitleView.setMaxLines(2);

        int maxTextSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Uses the view's existing autosize maximum when it has one. If it is unset
            // (non-positive) or unavailable, the current text size in pixels becomes the maximum.
            maxTextSize = TextViewCompat.getAutoSizeMaxTextSize(subtitleView);
        } else if (subtitleView instanceof AutoSizeableTextView) {
            maxTextSize = ((AutoSizeableTextView) subtitleView).getAutoSizeMaxTextSize();
        } else {
            maxTextSize = -1;
        }
        if (maxTextSize <= 0) {
            maxTextSize = (int) subtitleView.getTextSize();
        }
        // Example: a 48 px maximum at a scale where 4sp is 12 px gives a 36 px minimum, and the
        // step below is (48 - 36) / 2 = 6 px, so three sizes are possible.
        int minTextSize = maxTextSize - spToPx(context, 4); // 最小字号比最大字号小 4sp

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(subtitleView, TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                // An invalid configuration, such as a zero step when 4sp rounds under 2 px, throws
                // IllegalArgumentException, which the catch below logs.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(subtitleView, minTextSize, maxTextSize, (maxTextSize - minTextSize) / 2, TypedValue.COMPLEX_UNIT_PX);
            } else if (subtitleView instanceof AutoSizeableTextView) {
                ((AutoSizeableTextView) subtitleView).setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                ((AutoSizeableTextView) subtitleView).setAutoSizeTextTypeUniformWithConfiguration(minTextSize, maxTextSize, (maxTextSize - minTextSize) / 2, TypedValue.COMPLEX_UNIT_PX);
            }
            // After autosizing is applied, line height is pinned to the current text size so the
            // two lines sit tightly.
            TextViewCompat.setLineHeight(subtitleView, (int) subtitleView.getTextSize());
        } catch (Exception e) {
            Logger.logException("ToolbarUtils", e);
        }
    }

    /**
     * Builds a two-layer progress drawable for a ProgressBar or SeekBar.
     */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, int radiusDp) {
        float radiusPx = radiusDp;
        // A two-stop gradient of the same colour draws as a solid fill with rounded corners.
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{backgroundColor, backgroundColor});
        background.setCornerRadius(radiusPx);

        GradientDrawable progress = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{progressColor, progressColor});
        progress.setCornerRadius(radiusPx);

        // The ClipDrawable reveals the progress layer from the start edge in proportion to its
        // level, where 0 is empty and 10000 is full.
        ClipDrawable clipDrawable = new ClipDrawable(progress, Gravity.START,
                ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable =
                new LayerDrawable(new Drawable[]{background, clipDrawable});
        // These ids let ProgressBar find the background and progress layers and drive the clip
        // level.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    /**
     * Sends the audio file with ACTION_SEND through a chooser. It skips null or missing files and
     * shows the share_failed toast on error.
     */
    public static void shareAudioFile(Context context, Audio audio) {
        if (audio == null) {
            return;
        }
        if (FileUtils.exists(audio.data)) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                Uri uri = null;
                if (isNougatOrLater()) {
                    File file = new File(audio.data);
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                }
                share.putExtra(Intent.EXTRA_STREAM, uri != null ? uri : Uri.fromFile(new File(audio.data)));
                share.setType("audio/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
            } catch (Exception e) {
                ToastUtils.show(context, Toast.LENGTH_SHORT, context.getResources().getString(R.string.share_failed));
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the file with the string's bytes in the platform default charset. It returns true
     * only after the copy and flush finish, and false after a logged IOException.
     */
    public static boolean writeStringToFile(String pathData, File file) {
        byte[] byteArray = pathData.getBytes();
        ByteArrayInputStream inputStream = null;
        OutputStream outputStream = null;
        boolean success = false;
        try {
            inputStream = new ByteArrayInputStream(byteArray);
            outputStream = new FileOutputStream(file, false);
            copyStream(inputStream, outputStream);
            success = true;
            return success;
        } catch (IOException e) {
            Logger.logException("IOUtil", e);
            return success;
        } finally {
            // Both streams are closed in finally on success and failure; closeQuietly skips the
            // one still null if the FileOutputStream could not be opened.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * 返回汉字的首个字母
     *
     * @return 返回汉字的首个字母大写
     */
    public static String toPinyinUpperCase(String txt) {
        // Maps each CJK character to the first letter of its first reading and keeps other
        // characters, then upper-cases the result. For example, "中国abc" gives Z and G from ZHONG
        // and GUO, plus "abc", so "ZGABC".
        StringBuilder resultBuilder = new StringBuilder();
        String newPinyin;
        // 读取拼音缓存，触发其初始化
        LruCache<Character, String> cacheMap = PinyinTable.pinyinMap;
        //设置汉字拼音输出的格式
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Trimming happens before the scan, so leading and trailing spaces never reach the result.
        char[] input = txt.trim().toCharArray();
        try {
            for (char curchar : input) {
                // Only U+4E00 to U+9FA5 counts as a Chinese character; other CJK blocks are copied
                // unchanged.
                if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) { //是汉字
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format); //转成拼音
                    if (temp == null || temp.length == 0) {
                        // A character with no reading ends the whole scan, so only the letters
                        // gathered so far are kept.
                        break;
                    }
                    newPinyin = temp[0]; //取拼音的第一个读音

                    resultBuilder.append(newPinyin.charAt(0));//截取拼音的首字符
                } else {
                    //非汉字字符,直接拼接 如128&
                    resultBuilder.append(curchar);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        String txt2 = resultBuilder.toString();
        // When nothing was gathered, for example with blank input, the untrimmed original is
        // upper-cased instead.
        if (TextUtils.isEmpty(txt2)) {
            txt2 = txt;
        }
        return txt2.toUpperCase();
    }

    /**
     * Picks the list icon by audioType: 8, 4 and 2 have their own drawables, and any other value
     * gets the music icon.
     */
    public static int getAudioIconRes(Audio audio) {
        if (audio.audioType == 8) {
            return R.drawable.vector_ringtone;
        } else if (audio.audioType == 4) {
            return R.drawable.vector_notification;
        } else if (audio.audioType == 2) {
            return R.drawable.vector_alarm;
        } else {
            return R.drawable.vector_music_icon;
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's default-charset bytes.
     */
    public static String md5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(0xFF & b);
                // toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to "0a";
                // without this the digest would be shorter than 32 characters.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            Logger.logException("MD5Util", e);
        }
        // Fallback when hashing throws, including a null string: the decimal hashCode, or "0" for
        // null.
        return String.valueOf(string != null ? string.hashCode() : 0);
    }

    /**
     * Time of the last accepted click on the elapsedRealtime clock; every caller of isClickAllowed
     * shares it.
     */
    public static long lastClickTime;

    /**
     * Debounces clicks app-wide with a 680 ms window.
     */
    public static boolean isClickAllowed() {
        long currentTime = SystemClock.elapsedRealtime();
        // Only accepted clicks move the window. With an accept at 1000, a click at 1500 (gap 500)
        // is refused and the mark stays at 1000, so a click at 1700 (gap 700) is accepted.
        if (currentTime - lastClickTime > 680) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }

    /**
     * Uses the active NetworkInfo; both isConnected and the CONNECTED state must hold for true.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()
                    && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Colours the first occurrence of keyword in the title, and returns the plain title when there
     * is no match.
     */
    public static CharSequence  highlightKeyword(String displayTitle, String keyword, int highlightColor) {
        if (StringUtils.isEmptyText(keyword)) return displayTitle;
        // Only the title is lower-cased, so the keyword must already be lower case to match. For
        // "Hello World" and "wor", start is 6 and end is 9, so "Wor" is coloured; "Wor" as keyword
        // finds nothing.
        int start = displayTitle.toLowerCase().indexOf(keyword);
        int end = start + keyword.length();
        int length = displayTitle.length();
        // Guards the span: a miss gives start -1, and end must not pass the title length.
        if (start >= 0 && start < end && end <= length) {
            SpannableStringBuilder styledTitle = new SpannableStringBuilder(displayTitle);
            styledTitle.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return styledTitle;
        }
        return displayTitle;
    }

    /**
     * The three output folders below sit under the app music directory, each ending in "/" so a
     * file name can be appended directly.
     */
    public static String getCutDirectory() {
        return AppUtils.getAppMusicDirectory() + "Cut/";
    }

    public static String getMergeDirectory() {
        return AppUtils.getAppMusicDirectory() + "Merge/";
    }

    public static String getMixDirectory() {
        return AppUtils.getAppMusicDirectory() + "Mix/";
    }

    public static String getTempDirectory() {
        return FileUtils.getFilesDirPath() + "temp/";
    }

    /**
     * Returns the same value as computeTextBaseline, moved up by half of (ascent - top), the
     * font's extra top padding.
     */
    public static float computeCenteredTextBaseline(Paint textPaint, float centerY) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return util.math.MathUtil.centerStart(fontMetrics.bottom, fontMetrics.top, 2, centerY - fontMetrics.descent)
                - (fontMetrics.ascent - fontMetrics.top) / 2.0F;
    }

    /**
     * Builds an SQL ORDER BY suffix from the saved sort preferences, such as " order by artist
     * COLLATE LOCALIZED desc".
     */
    public static String getSortOrderClause() {
        int sortType = MainPrefs.getInstance().getSortType();
        boolean sortReverse = MainPrefs.getInstance().isSortReverse();

        String sortField = "title";
        // Any sortType outside 0 to 6 keeps the default "title".
        switch (sortType) {
            case 0: // 按歌名排序
                sortField = "title";
                break;
            case 1: // 按专辑排序
                sortField = "album";
                break;
            case 2: // 按 artist 排序
                sortField = "artist";
                break;
            case 3: // 按时长排序
                sortField = "duration";
                break;
            case 4: // 按音频类型排序
                sortField = "audio_type";
                break;
            case 5: // 按日期排序
                sortField = "date";
                break;
            case 6: // 按拼音排序
                sortField = "spell";
                break;
        }

        // The field comes only from the fixed names above, never from user text. COLLATE LOCALIZED
        // sorts by the device locale.
        return MathUtil.joinBuilder(" order by ", sortField).append(" COLLATE LOCALIZED ")
                .append(sortReverse ? "desc" : "asc")
                .toString();
    }

    /**
     * Returns the printed stack trace, or "Unknown error!" for null or when printing fails.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "Unknown error!";
        }
        String stackTraceString = null;
        PrintWriter pw = null;
        try {
            StringWriter sw = new StringWriter();
            pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            stackTraceString = sw.toString();
        } catch (Exception e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
            return "Unknown error!";
        } finally {
            // Only the PrintWriter needs closing; closing it also closes the StringWriter, whose
            // close has no effect.
            closeQuietly(pw);
        }
        return stackTraceString;
    }

    /**
     * Example: a 45,000 ms clip falls in the second band, so each seek step is 300 ms.
     */
    public static int getSeekStepForDuration(int durationMs) {
        if (durationMs < 30_000) { // < 30秒
            return 100;  // 快速设置：每次拖动 100ms
        } else if (durationMs < 60_000) { // < 60秒
            return 300;  // 中等设置： 300ms
        } else if (durationMs < 120_000) { // 1-2 分钟
            return 600;  // 慢速设置： 600ms
        } else {
            return 1000; // 直接设置：每次拖动 1s
        }
    }

    /**
     * Uses an absolute tolerance of 0.0001: 0.1f + 0.2f against 0.3f is equal, while 1.0f against
     * 1.0002f is not.
     */
    public static boolean isFloatEqual(float a, float b) {
        return Math.abs(a - b) < 0.0001f;
    }

    public static boolean isSdkAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isAndroidOOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.O);
    }

    public static boolean isMarshmallowOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.M);
    }

    public static boolean isNougatOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.N);
    }

    public static boolean isAndroid11OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.R);
    }

    /**
     * Unlike Collections.singletonList, the returned list is a mutable ArrayList.
     */
    public static <T> List<T> singletonList(T item) {
        ArrayList<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    /**
     * Returns true when the whole fileName equals, ignoring case, one of AudioFormats.EXTENSIONS.
     * An empty or null name, or an empty extension list, gives false.
     */
    public static boolean isInExcludedList(String fileName) {
        if (AudioFormats.EXTENSIONS.length == 0
                || TextUtils.isEmpty(fileName)) return false;
        for (String extension : AudioFormats.EXTENSIONS) {
            if (fileName.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when every bit of mask is set in i. A mask of 0 is always true.
     */
    public static boolean hasFlag(int i, int mask) {
        return (i & mask) == mask;
    }

    /**
     * Returns flags with every mask ORed in. The zero check gives the same result as a plain OR,
     * since 0 | mask equals mask. Example: flags 0b0001 with masks 0b0100 and 0b0010 gives 0b0111.
     */
    public static int combineFlags(int flags, int... masks) {
        for (int mask : masks) {
            flags = (flags == 0) ? mask : flags | mask;
        }
        return flags;
    }

    /**
     * Clears each mask's bits in turn: 0b0111 with mask 0b0010 gives 0b0101.
     */
    public static int clearFlags(int flags, int... masks) {
        for (int mask : masks) {
            flags &= ~mask;
        }
        return flags;
    }

    /**
     * Weighted luma 0.299R + 0.587G + 0.114B, truncated and compared with 192; alpha is ignored.
     * White scores 255 and counts as light; pure green scores 149 and does not.
     */
    public static boolean isLightColor(int color) {
        return (int) (0.299f * (float) Color.red(color)
                + 0.587f * (float) Color.green(color)
                + 0.114f * (float) Color.blue(color)) >= 192;
    }

    /**
     * True only when alpha is at least 38 and each channel is at least 204, so 0x80CCCCCC is too
     * light and 0xFFCBFFFF is not.
     */
    public static boolean isColorTooLight(int color) {
        return Color.alpha(color) >= 38
                && Color.red(color) >= 204
                && Color.green(color) >= 204
                && Color.blue(color) >= 204;
    }

    /**
     * A null collection counts as empty through sizeOf.
     */
    public static <T> boolean isCollectionEmpty(Collection<T> collection) {
        return sizeOf(collection) == 0;
    }

    /**
     * Unlike sizeOf, this reads size directly, so the collection must not be null.
     */
    public static <T> boolean isIndexOutOfBounds(Collection<T> collection, int index) {
        int collectionSize = collection.size();
        return index >= collectionSize || index < 0;
    }

    public static <T> int sizeOf(Collection<T> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Copies in 4096-byte chunks until end of stream, then flushes. A null on either side makes it
     * do nothing, without a flush, and neither stream is closed.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        if (inputStream != null && outputStream != null) {
            byte[] buffer = new byte[4096];
            for (; ; ) {
                int count = inputStream.read(buffer);
                if (count == -1) {
                    break;
                }
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
        }
    }

    /**
     * Like copyStream, but stops when the token reports cancellation. The output is flushed either
     * way and the caller still owns both streams.
     */
    public static void copyStreamWithCancel(InputStream in, OutputStream out, CancelToken check, ProgressListener listener) throws IOException {
        if (in == null || out == null) return;
        byte[] b = new byte[4096];
        int n;
        boolean isCancel = check != null;
        while ((n = in.read(b)) != -1) {
            if (isCancel) {
                // The check runs after each read and before its write, so the chunk already read
                // when cancellation is seen is not written.
                if (check.isCancelled()) {
                    break;
                }
            }
            out.write(b, 0, n);
        }
        out.flush();
    }

    /**
     * 获取去除首尾空白后的文本，为空时返回 null
     */
    public static String getTrimmedText(android.widget.EditText editText, boolean allowSpace) {
        // Returns the trimmed text, or null when the text is null or empty after trimming.
        if (editText.getText() != null) {
            String string = editText.getText().toString().trim();
            // When allowSpace is false, every File.separator is removed after trimming, so " a/b "
            // becomes "ab".
            if (!allowSpace) {
                string = string.replaceAll(File.separator, "");
            }
            if (!"".equals(string)) {
                return string;
            }
        }
        return null;
    }

    public static String buildStoreUrl(String packageName) {
        return MathUtil.concat("https://play.google.com/store/apps/details?id=", packageName);
    }

    public static void closeCursorWithDatabase(android.database.Cursor cursor, SQLiteDatabase db) {
        closeCursor(cursor);
    }

    /**
     * 根据文件名和文件大小查找音频
     */
    public static String findAudioPathByNameAndSize(Context context, String displayName, long size) {
        Cursor cursor = null;
        try {
            // Matches rows by exact display name and byte size, with both values bound as
            // selection arguments; size is passed as its decimal string.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.DISPLAY_NAME + "=? and " + MediaStore.Audio.Media.SIZE + " = ?",
                    new String[]{displayName, size + ""},
                    null);
            // Only the first match's DATA path is returned; no match, a null cursor or an
            // exception gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finally also runs after the early return above, so the cursor is closed on every
            // path.
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * disconnect failures are logged and swallowed, and a null connection is ignored.
     */
    public static void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                Logger.logException("IOUtil", e);
            }
        }
    }

    /**
     *
     * @param charsetName 字符编码
     */
    public static String readStreamToStringWithCharset(InputStream inputStream, String charsetName) {
        BufferedReader reader = null;
        String result = null;
        try {
            // A null name means the platform default charset. An unknown name makes
            // Charset.forName throw an unchecked exception, and the IOException catch below does
            // not catch it.
            Charset charset = charsetName == null ? Charset.defaultCharset() : Charset.forName(charsetName);
            reader = new BufferedReader(new InputStreamReader(inputStream, charset));
            StringBuffer response = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line is re-terminated with "\n", so "a\r\nb" comes back as "a\nb\n". An
                // IOException gives null instead of partial text.
                response.append(line).append("\n");
            }
            result = response.toString();
        } catch (IOException e) {
            Logger.logException("IOUtil", e);
        } finally {
            // Closing the reader also closes the caller's input stream.
            closeQuietly(reader);
        }
        return result;
    }

    /**
     * 关闭Cursor
     */
    public static void closeCursor(Cursor cursor) {
        // The isClosed check makes repeated calls harmless.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.logException("IOUtil", e);
            }
        }
    }

    /**
     * 设置 EditText 的最大输入长度
     */
    public static void setMaxInputLength(EditText editText, int maxLength) {
        // Replaces every existing input filter on the field with this single length filter.
        editText.setFilters(new InputFilter[]{new MaxLengthFilter(editText.getContext(), maxLength)});
    }

    /**
     * 创建携带水波纹效果的矩形背景
     */
    public static Drawable createRectBackground(int backgroundColor, int rippleColor) {
        // Lollipop and later get a rectangular ripple over a solid colour; older releases get
        // ColorUtil's state drawable with the ripple colour at alpha 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorDrawable color = new ColorDrawable(backgroundColor);
            ShapeDrawable mask = new ShapeDrawable(new RectShape());
            return new RippleDrawable(ColorStateList.valueOf(rippleColor), color, mask);
        } else {
            return ColorUtil.createColorDrawable(backgroundColor, ColorUtils.setAlphaComponent(rippleColor, 26));
        }
    }

    public static Drawable createRippleForDrawable(Drawable drawable, int rippleColor) {
        // Bounds are set to the intrinsic size first so the ripple wrapper below can copy them.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor), drawable, null);
            rippleDrawable.setBounds(drawable.getBounds());
            return rippleDrawable;
        } else {
            // The pressed copy comes from the constant state, and mutate keeps the 50% alpha off
            // the original. A drawable without a constant state is returned unchanged.
            Drawable.ConstantState state = drawable.getConstantState();
            if (state != null) {
                Drawable tmpDrawable = state.newDrawable().mutate();
                tmpDrawable.setAlpha(128);
                return ColorUtil.createDrawableState(drawable, tmpDrawable);
            }
        }
        return drawable;
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException. The collection's
     * iterator must support remove.
     */
    public static <T> void removeMatching(Collection<T> collection, ObjectMatcher predicate) {
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (predicate.matches(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Output keeps input order. The cast to B is unchecked, so a wrong mapper type only fails
     * where an element is later used as B.
     */
    public static <A, B> List<B> mapList(List<A> collection, KeyExtractor mapper) {
        int listSize = collection.size();
        ArrayList<B> arrayList = new ArrayList<>(listSize);
        for (A a : collection) {
            arrayList.add((B) mapper.extract(a));
        }
        return arrayList;
    }

    /**
     * 根据选区生成片段：保留选区时只返回选区，否则返回选区前后的两段
     */
    public static List<SplitRange> buildSplitRanges(SoundFile soundFile, int totalDuration, int start, int end, boolean keepSelection) {
        // Example with totalDuration 10000, start 2000 and end 5000: keeping the selection gives
        // one range starting at 2000 lasting 3000 ms; otherwise a head of 0 to 2000 and a tail
        // starting at 5000 lasting 5000. Frame offsets come from soundFile.msToFrame.
        ArrayList<SplitRange> list = new ArrayList<>();
        if (keepSelection) {
            SplitRange range = new SplitRange();
            range.start = start;
            range.startOffset = soundFile.msToFrame(start);
            int duration = end - start;
            range.durationOffset = soundFile.msToFrame(duration);
            range.duration = duration;
            list.add(range);
        } else {
            SplitRange head = new SplitRange();
            head.start = 0;
            head.startOffset = 0;
            head.durationOffset = soundFile.msToFrame(start);
            head.duration = start;
            list.add(head);
            SplitRange tail = new SplitRange();
            tail.start = end;
            tail.startOffset = soundFile.msToFrame(end);
            int duration = totalDuration - end;
            tail.durationOffset = soundFile.msToFrame(duration);
            tail.duration = duration;
            list.add(tail);
        }
        return list;
    }

    /**
     * 在指定位置把原音频分为前后两段，并在中间插入给定的片段
     */
    public static List<SplitRange> buildRangesWithInsert(SoundFile soundFile, int totalDuration, int position, List<SplitRange> inserted) {
        // Example with totalDuration 10000 and position 4000: a head 0 to 4000, then the inserted
        // ranges, then a tail starting at 4000 lasting 6000 ms.
        ArrayList<SplitRange> list = new ArrayList<>();
        SplitRange head = new SplitRange();
        head.start = 0;
        head.startOffset = 0;
        head.durationOffset = soundFile.msToFrame(position);
        head.duration = position;
        list.add(head);
        // The inserted ranges are added as the same objects, in their given order.
        list.addAll(inserted);
        SplitRange tail = new SplitRange();
        tail.start = position;
        // The tail's start frame reuses the head's frame length, since both equal
        // msToFrame(position).
        tail.startOffset = head.durationOffset;
        int duration = totalDuration - position;
        tail.durationOffset = soundFile.msToFrame(duration);
        tail.duration = duration;
        list.add(tail);
        return list;
    }

    /**
     * 创建圆角矩形drawable
     */
    public static Drawable createRoundRectDrawable(float radius, int backgroundColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(backgroundColor);
        return drawable;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(View view, Context context) {
        // The token can come from any view in the window. Without a view, an Activity's content
        // view is used, and a non-Activity context gives up.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view == null) {
            if (!(context instanceof Activity)) return;
            if ((view = ((Activity) context).findViewById(android.R.id.content)) == null) return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the baseline y for drawing text around centerY, computed by
     * util.math.MathUtil.centerStart from the font metrics.
     */
    public static float computeTextBaseline(Paint textPaint, float centerY) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return util.math.MathUtil.centerStart(fontMetrics.bottom, fontMetrics.top, 2, centerY - fontMetrics.descent);
    }

    /**
     * The oval mask keeps the ripple inside the circle on Lollipop and later; older releases use
     * ColorUtil's state drawable with the ripple colour at alpha 26.
     */
    public static Drawable createOvalRippleBackground(int normalColor, int rippleColor) {
        // 创建椭圆形状的背景
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(normalColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ShapeDrawable mask = new ShapeDrawable(new OvalShape());
            return new RippleDrawable(
                    ColorStateList.valueOf(rippleColor),
                    background,
                    mask
            );
        } else {
            GradientDrawable rippleDrawable = new GradientDrawable();
            rippleDrawable.setShape(GradientDrawable.OVAL);
            // 设置较低的透明度来模拟按下效果
            rippleDrawable.setColor(ColorUtils.setAlphaComponent(rippleColor, 26));
            return ColorUtil.createDrawableState(background, rippleDrawable);
        }
    }

    /**
     * A fillColor of 0 leaves the inside unfilled, so only the stroke draws.
     */
    public static Drawable createStrokedRoundRectBackground(int cornerRadius, int strokeWidth, int strokeColor, int fillColor, int rippleColor) {
        // 创建带边框的圆角矩形背景
        GradientDrawable background = new GradientDrawable();
        background.setStroke(strokeWidth, strokeColor);
        background.setCornerRadius(cornerRadius);

        if (fillColor != 0) {
            background.setColor(fillColor);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 创建用于水波纹效果的遮罩
            float[] radii = new float[8];
            Arrays.fill(radii, cornerRadius);
            RoundRectShape roundRect = new RoundRectShape(radii, null, null);
            ShapeDrawable mask = new ShapeDrawable(roundRect);

            return new RippleDrawable(
                    ColorStateList.valueOf(rippleColor),
                    background,
                    mask
            );
        } else {
            GradientDrawable rippleDrawable = new GradientDrawable();
            // Examples: an opaque fill gives 255 * 0.8 = 204; a 0 fill gives 0, so the floor of 26
            // applies and only the stroke is tinted.
            int alpha = Math.max(26, (int) (Color.alpha(fillColor) * 0.8f)); // 按压色透明度取填充色透明度的 80%，至少为 26
            rippleDrawable.setStroke(strokeWidth, ColorUtils.setAlphaComponent(strokeColor, alpha));
            rippleDrawable.setCornerRadius(cornerRadius);
            if (fillColor != 0) {
                rippleDrawable.setColor(ColorUtils.setAlphaComponent(fillColor, alpha));
            }
            return ColorUtil.createDrawableState(background, rippleDrawable);
        }
    }

    /**
     * The result is truncated, not rounded: 1.5 dp at density 2.75 is 4.125 px, which becomes 4.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * 创建带边框、无填充色的水波纹背景
     */
    public static Drawable createStrokedBackground(int radiusPx, int strokeWidth, int strokeColor, int backgroundColor) {
        // Fill stays 0, so the fourth argument is used as the ripple colour.
        return createStrokedRoundRectBackground(radiusPx, strokeWidth, strokeColor, 0, backgroundColor);
    }

    /**
     * Formats as MM:SS.t with tenths. 75,432 ms gives 75 s, so 1 minute and 15 seconds and
     * "01:15.4". Minutes are not capped, so 3,725,000 ms gives "62:05.0".
     */
    public static String formatDuration(long durationMs) {
        // Zero, negative and 1 ms values all show "00:00.0".
        if (durationMs <= 1L) {
            return "00:00.0";
        }
        // Sub-second values show only tenths, so 450 ms gives "00:00.4".
        if (durationMs < 1000) {
            return MathUtil.startBuilder("00:00.").append(durationMs / 100).toString();
        }
        long tempDurationMs = durationMs;
        tempDurationMs /= 1000L;
        long minute = tempDurationMs / 60;
        long second = tempDurationMs % 60;
        StringBuilder msg = new StringBuilder();
        if (minute < 10) {
            msg.append("0");
        }
        msg.append(minute);
        msg.append(":");
        if (second < 10) {
            msg.append("0");
        }
        msg.append(second).append("." + (int) (durationMs % 1000 / 100));
        return msg.toString();
    }

    /**
     * Ends the transaction only when one is open. If setTransactionSuccessful was not called on
     * this thread, SQLite rolls the changes back.
     */
    public static void endTransactionSafely(SQLiteDatabase database) {
        if (database != null && database.inTransaction()) {
            database.endTransaction();
        }
    }

    public static int lengthOf(float[] array) {
        return array == null ? 0 : array.length;
    }

    public static String readStreamToString(InputStream inputStream) {
        return readStreamToStringWithCharset(inputStream, null);
    }

    /**
     * Dialog settings that follow the current theme: list items and buttons are transparent with
     * the theme's ripple.
     */
    public static DialogManager.AdConfigBuilder createPlayerSettings(Context context) {
        // Each button gets its own drawable, since a Drawable holds state and a callback for one
        // view at a time and cannot be shared between them.
        DialogManager.AdConfigBuilder settings = DialogManager.AdConfigBuilder.createDefault(context);
        Theme theme = ThemeManager.getInstance().getStyle();
        settings.positiveBackground = createRectBackground(Color.TRANSPARENT, theme.getPressedColor());
        settings.negativeBackground = createRectBackground(Color.TRANSPARENT, theme.getPressedColor());
        settings.buttonBackground = createRectBackground(Color.TRANSPARENT, theme.getPressedColor());
        return settings;
    }
}
