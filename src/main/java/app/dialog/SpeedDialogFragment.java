/*
 * Lets the user choose a speech speed from 0 to 100 on a seek bar that starts at
 * DocumentUtils.getSpeechSpeed(). The speed field takes the bar's value each time a touch ends. OK
 * saves it under "key_speech_speed" and closes, while Cancel closes without saving.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.document.util.DocumentUtils;
import app.util.AppUtils;

import com.snap.hi.translator.R;

public class SpeedDialogFragment extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	public SeekBar speedBar;
	public View rootView;
	/**
	 * Updated only in onStopTrackingTouch, so a progress change that does not come from a touch
	 * drag is not saved.
	 */
	public int speed;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_speed_ok:
				AppUtils.putPreference("key_speech_speed", speed);
				// falls through: the dialog closes after saving
			case R.id.dialog_speed_cancel:
				getDialog().dismiss();
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// The dialog already exists here, because DialogFragment creates it before it inflates the
		// view, so its window background can be set.
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
		rootView = inflater.inflate(R.layout.dialog_speed_of_speech, null);
		speedBar = rootView.findViewById(R.id.dialog_sb);
		// The range is 0 to 100, and the stored speed is shown in that range.
		speedBar.setMax(100);
		speed = DocumentUtils.getSpeechSpeed();
		speedBar.setProgress(speed);
		TextView cancel = rootView.findViewById(R.id.dialog_speed_cancel);
		TextView ok = rootView.findViewById(R.id.dialog_speed_ok);
		cancel.setClickable(true);
		ok.setClickable(true);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		speedBar.setOnSeekBarChangeListener(this);
		return rootView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		speed = seekBar.getProgress();
	}

	@Override
	public void onStart() {
		super.onStart();
		// 设置Dialog的长宽
		Dialog dialog = getDialog();
		if (dialog != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			Window window = dialog.getWindow();
			// Takes 90% of the screen width with wrap-content height; for example, 1080 px gives a
			// 972 px wide dialog.
			window.setLayout((int) (dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

}
