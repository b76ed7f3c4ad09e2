/*
 * Edits the start and end of a trim selection, in milliseconds, through two time text fields and
 * four step buttons, and shows the selected length. Typed text, button clicks and held buttons all
 * reach updateStartTime and updateEndTime. These clamp user values so that minTime ≤ start ≤ end ≤
 * totalDuration, redraw the fields, and push the result to the trim activity's wave view and clip
 * info. setStartTime and setEndTime take outside values unchanged and only refresh the display. A
 * held button starts a background repeater that posts codes to the main-thread handler, which
 * clicks the button again. The listener is cast to AudioTrimActivity, so it must be one.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.model.soundclip.TimeEditText;

import app.privacy.AndroidUtils;
import util.KeyboardVisibilityListener;
import app.base.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import music.mixer.audio.effect.dj.mixer.R;

public class AudioEditTimeView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener,
		TimeEditText.OnInputTimeChangedListener, View.OnLongClickListener {
	/**
	 * Milliseconds the repeater sleeps between posted clicks. At 50, a held button fires about 20
	 * steps of 100 ms each second.
	 */
	public int repeatInterval = 50;
	/**
	 * The value 2 makes the length label show the part outside the selection; any other value
	 * shows the selection itself.
	 */
	public int playMode = 1;
	public View startMinusButton;
	public View startPlusButton;
	public View endMinusButton;
	public View endPlusButton;
	public TimeEditText startTimeEdit;
	public TimeEditText endTimeEdit;
	public TextView lengthText;
	public OnTimeChangedListener onTimeChangedListener;
	/**
	 * Lower bound for startTime when a change comes from the user.
	 */
	public int minTime;
	public int startTime;
	public int endTime;
	/**
	 * Upper bound for endTime on user changes. It is also the base of the play mode 2 length.
	 */
	public int totalDuration;
	/**
	 * Records which field has focus, so the keyboard-hide listener knows which text to commit.
	 * onFocusChange keeps at most one of the two flags true.
	 */
	public boolean startFocused;
	public boolean endFocused;
	public View startTimeLayout;
	public View endTimeLayout;
	// Performs the click of the button that is held down, see LongClickRepeater
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			View view;
			// Codes 0 to 3 are the ones LongClickRepeater sends, one per step button; any other
			// code is ignored.
			switch (message.what) {
				case 0:
					view = startMinusButton;
					break;
				case 1:
					view = startPlusButton;
					break;
				case 2:
					view = endMinusButton;
					break;
				case 3:
					view = endPlusButton;
					break;
				default:
					return;
			}
			// performClick runs onClick here on the main thread, so the time changes and view
			// updates happen on the UI thread, not on the repeater thread.
			view.performClick();
		}

	};
	public TextView startTimeText;
	public TextView endTimeText;

	/**
	 * Parses the typed text as minutes:seconds.tenths into milliseconds and applies it to
	 * whichever field sent it. Empty text counts as zero. Invalid text shows an error toast and
	 * restores the field's last time.
	 */
	public void onInputTimeChanged(TimeEditText timeEditText, int i) {
		// Dropping focus first makes onFocusChange clear this field's flag, so a later keyboard
		// hide does not commit it again.
		timeEditText.clearFocus();
		String trimmedText = AndroidUtils.getTrimmedText(timeEditText, true);
		if (TextUtils.isEmpty(trimmedText)) {
			trimmedText = "00:00.0";
		}
		// Expected input format: minutes:seconds.tenths
		Matcher matcher = Pattern.compile("((^[1-9][0-9]{2,})|^([0-9]{2}))\\:[0-5][0-9]\\.[0-9]{1}").matcher(trimmedText);
		int parseToInt = 0;
		// The pattern accepts two-digit minutes, or three or more digits without a leading zero,
		// then seconds 00 to 59 and exactly one tenths digit. So "1:05.0" and "00:60.0" are
		// rejected.
		if (matcher.matches()) {
			if (!TextUtils.isEmpty(trimmedText)) {
				try {
					int indexOf = trimmedText.indexOf(":");
					if (indexOf != -1) {
						int minutes = 0;
						if (indexOf > 0) {
							minutes = Integer.parseInt(trimmedText.substring(0, indexOf));
						}
						int seconds;
						int tenths = 0;
						String text = trimmedText.substring(indexOf + 1);
						int dotIndex = text.indexOf(".");
						if (dotIndex > 0) {
							seconds = Integer.parseInt(text.substring(0, dotIndex));
							tenths = Integer.parseInt(text.substring(dotIndex + 1));
						} else {
							seconds = 0;
						}
						Log.d("TAG", "formatTimeFromSecond: " + minutes + "," + seconds + "," + tenths);
						// Example: "01:23.4" gives minutes 1, seconds 23 and tenths 4, so (60 +
						// 23) * 1000 + 400 = 83400 ms. If a parse throws, the catch leaves 0.
						parseToInt = (minutes * 60 + seconds) * 1000 + tenths * 100;
					}
				} catch (Exception e) {
				}
			}
			if (startTimeEdit == timeEditText) {
				updateStartTime(parseToInt, true);
			} else if (endTimeEdit == timeEditText) {
				updateEndTime(parseToInt, true);
			}
		} else {
			// The toast uses the listener as its context, so the listener must be set before
			// invalid input arrives.
			OnTimeChangedListener listener = onTimeChangedListener;
			ToastUtils.showToast(((AudioTrimActivity) listener), 0,
					((AudioTrimActivity) listener).getResources().getString(R.string.input_error));
			setTimeOnError(timeEditText);
		}
	}

	/**
	 * On user changes the end is clamped to [startTime, totalDuration]; for example, start 5000,
	 * total 30000 and 31000 typed gives 30000. User values then go to the wave view, and the clip
	 * info copies the position the wave view reports back.
	 */
	public final void updateEndTime(int time, boolean fromUser) {
		this.endTime = fromUser ? Math.max(this.startTime, Math.min(time, totalDuration)) : time;
		refreshTimeViews();
		OnTimeChangedListener listener = onTimeChangedListener;
		if (listener != null) {
			int endTime = this.endTime;
			AudioTrimActivity trimActivity = ((AudioTrimActivity) listener);
			if (fromUser) {
				trimActivity.waveView.setRightClipPosition(endTime, false);
				trimActivity.clipInfo.rightClipPosition = trimActivity.waveView.getRightClipPosition();
			}
		}
	}

	/**
	 * Same flow for the start, clamped to [minTime, endTime] on user changes, so a start typed
	 * past the end lands on the end.
	 */
	public final void updateStartTime(int time, boolean fromUser) {
		this.startTime = fromUser ? Math.max(this.minTime, Math.min(time, this.endTime)) : time;
		refreshTimeViews();
		OnTimeChangedListener listener = onTimeChangedListener;
		if (listener != null) {
			int startTime = this.startTime;
			AudioTrimActivity trimActivity = ((AudioTrimActivity) listener);
			if (fromUser) {
				trimActivity.waveView.setLeftClipPosition(startTime, false);
				trimActivity.clipInfo.leftClipPosition = trimActivity.waveView.getLeftClipPosition();
			}
		}
	}

	/**
	 * Re-applies the field's current value, which rewrites its text with the last accepted time.
	 */
	private void setTimeOnError(TimeEditText timeEditText) {
		if (startTimeEdit == timeEditText) {
			updateStartTime(startTime, true);
		} else if (endTimeEdit == timeEditText) {
			updateEndTime(endTime, true);
		}
	}

	/**
	 * When the keyboard hides, the focused field's text is committed as if it had been entered.
	 * Closing the keyboard without confirming still applies the edit.
	 */
	public void setListenerFotEditText(View view) {
		KeyboardVisibilityListener keyboardVisibilityListener = new KeyboardVisibilityListener(view);
		keyboardVisibilityListener.listeners.add(new KeyboardVisibilityListener.KeyboardListener() {
			@Override
			public void onKeyboardHide() {
				if (startFocused) {
					onInputTimeChanged(startTimeEdit, 0);
				}
				if (endFocused) {
					onInputTimeChanged(endTimeEdit, 0);
				}
			}

			@Override
			public void onKeyboardShow(int i) {
			}
		});
	}

	public AudioEditTimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioEditTimeView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		LinearLayout.inflate(context, R.layout.layout_audio_edit_time, this);
		this.startMinusButton = findViewById(R.id.audio_editor_start_minus);
		startMinusButton.setOnClickListener(this);
		startMinusButton.setOnLongClickListener(this);
		this.startPlusButton = findViewById(R.id.audio_editor_start_plus);
		startPlusButton.setOnClickListener(this);
		startPlusButton.setOnLongClickListener(this);
		this.endMinusButton = findViewById(R.id.audio_editor_end_minus);
		endMinusButton.setOnClickListener(this);
		endMinusButton.setOnLongClickListener(this);
		this.endPlusButton = findViewById(R.id.audio_editor_end_plus);
		endPlusButton.setOnClickListener(this);
		endPlusButton.setOnLongClickListener(this);
		this.startTimeEdit = findViewById(R.id.audio_editor_start_time);
		this.endTimeEdit = findViewById(R.id.audio_editor_end_time);
		this.lengthText = findViewById(R.id.audio_editor_length);
		startTimeEdit.setOnInputTimeChangedListener(this);
		endTimeEdit.setOnInputTimeChangedListener(this);
		startTimeEdit.setOnFocusChangeListener(this);
		endTimeEdit.setOnFocusChangeListener(this);
		startTimeLayout = findViewById(R.id.start_time_layout);
		endTimeLayout = findViewById(R.id.end_time_layout);
		startTimeText = findViewById(R.id.start_time_text);
		endTimeText = findViewById(R.id.end_time_text);
		// Both times start at 0 until a caller sets them.
		refreshTimeViews();
	}

	/**
	 * Passes the current bounds to both fields (start within [minTime, endTime], end within
	 * [startTime, totalDuration]), then rewrites both texts and the length label.
	 */
	public final void refreshTimeViews() {
		startTimeEdit.setMaxTime(endTime);
		startTimeEdit.setMinTime(minTime);
		endTimeEdit.setMaxTime(totalDuration);
		endTimeEdit.setMinTime(startTime);
		startTimeEdit.setText(AndroidUtils.formatDuration(startTime));
		endTimeEdit.setText(AndroidUtils.formatDuration(endTime));
		TextView textView = lengthText;
		int length;
		// Example: total 60000, start 10000 and end 25000 give 45000 in mode 2 and 15000
		// otherwise.
		if (playMode == 2) {
			length = totalDuration - (endTime - startTime);
		} else {
			length = endTime - startTime;
		}
		textView.setText(AndroidUtils.formatDuration(length));
	}

	@Override
	public void onClick(View view) {
		// Each click moves one time by 100 ms, the tenth-of-a-second precision of the text format.
		// The update methods stop it at the bounds.
		switch (view.getId()) {
			case R.id.audio_editor_start_minus:
				updateStartTime(startTime - 100, true);
				break;
			case R.id.audio_editor_start_plus:
				updateStartTime(startTime + 100, true);
				break;
			case R.id.audio_editor_end_minus:
				updateEndTime(endTime - 100, true);
				break;
			case R.id.audio_editor_end_plus:
				updateEndTime(endTime + 100, true);
				break;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops pending repeat clicks so none run after the view leaves the window.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view == startTimeEdit) {
			startFocused = hasFocus;
			// The flags are exclusive: focusing one field clears the other's.
			endFocused = false;
			return;
		}
		if (view == endTimeEdit) {
			endFocused = hasFocus;
			startFocused = false;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long press, so no extra click fires on release; the repeater
		// thread does the stepping.
		new Thread(new LongClickRepeater(view)).start();
		return true;
	}

	/**
	 * Outside value, stored without clamping and not sent back to the wave view.
	 */
	public void setEndTime(int time) {
		updateEndTime(time, false);
	}

	/**
	 * Shows the end label, hides the start label and sets the end layout's selected state.
	 */
	public void setEndTimeSelect(boolean selected) {
		this.startTimeText.setVisibility(View.INVISIBLE);
		this.endTimeText.setVisibility(View.VISIBLE);
		this.endTimeLayout.setSelected(selected);
	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener) {
		this.onTimeChangedListener = listener;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
		refreshTimeViews();
	}

	public void setStartTime(int time) {
		updateStartTime(time, false);
	}

	public void setStartTimeSelect(boolean selected) {
		this.startTimeText.setVisibility(View.VISIBLE);
		this.endTimeText.setVisibility(View.INVISIBLE);
		this.startTimeLayout.setSelected(selected);
	}

	public interface OnTimeChangedListener {
	}

	// Repeats the click of a pressed button until it is released
	public class LongClickRepeater implements Runnable {
		public View view;

		@Override
		public void run() {
			// Polls the pressed state; releasing the button ends the loop and the thread.
			while (this.view.isPressed()) {
				// Translates the button id into the handler's code. An unknown id leaves -1, so
				// nothing is sent while the loop keeps sleeping.
				int i = -1;
				switch (this.view.getId()) {
					case R.id.audio_editor_end_minus:
						i = 2;
						break;
					case R.id.audio_editor_end_plus:
						i = 3;
						break;
					case R.id.audio_editor_start_minus:
						i = 0;
						break;
					case R.id.audio_editor_start_plus:
						i = 1;
						break;
				}
				if (i >= 0) {
					handler.sendEmptyMessage(i);
				}
				SystemClock.sleep((long) repeatInterval);
			}
		}

		public LongClickRepeater(View view) {
			this.view = view;
		}
	}
}
