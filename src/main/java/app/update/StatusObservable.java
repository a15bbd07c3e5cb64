/*
 * Stores a status string and notifies observers on every set.
 */
package app.update;

import java.util.Observable;

public class StatusObservable extends Observable {
	public String status;

	public void setStatus(String status) {
		this.status = status;
		setChanged();
		notifyObservers();
	}
}
