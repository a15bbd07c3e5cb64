/*
 * A progress dialog that cannot be cancelled; it shows the dialog_progress layout and is sized in
 * onStart from the screen width.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.snap.hi.translator.R;

public class ProgressDialogFragment extends DialogFragment {
	//定义加载对话框
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back presses and outside touches will not close it, so the code that shows it must
		// dismiss it.
		setCancelable(false);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_progress, null);
		return view;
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
			// Both sides are taken from widthPixels: a 1080 px wide screen gives a 540 × 324 px
			// dialog.
			window.setLayout((int)(dm.widthPixels*0.5), (int)(dm.widthPixels*0.3));
		}
	}
}
