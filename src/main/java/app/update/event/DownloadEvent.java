/*
 * Immutable message that pairs a config file's name with a status code for its subscribers.
 */
package app.update.event;

/**
 * Posted by the update manager for a config file: status -1 the version list could not be
 * fetched, 0 the file is up to date, 1 the file changed (downloaded or reset), 2 its download
 * failed, 3 the server's entry carried a "reset" field.
 */
public class DownloadEvent {
    public final String fileName;
    /**
     * Takes one of the values -1 to 3 described above; no other value is defined here.
     */
    public final int status;

    public DownloadEvent(String fileName, int status) {
        this.fileName = fileName;
        this.status = status;
    }
}
