/*
 * Base observer that reads the status from a StatusObservable and passes only non-empty values to
 * onStatusChanged.
 */
package app.update;

import android.text.TextUtils;

import java.util.Observable;
import java.util.Observer;

public abstract class StatusObserver implements Observer {
	public abstract void onStatusChanged(String status);

	@Override
	public void update(Observable observable, Object arg) {
		String status = ((StatusObservable) observable).status;
		if (!TextUtils.isEmpty(status)) {
			onStatusChanged(status);
		}
	}
}
