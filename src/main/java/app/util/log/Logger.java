package app.util.log;

import app.log.AppLog;

/**
 * The update manager's name for the app's log, AppLog.
 */
public class Logger extends AppLog {
}
