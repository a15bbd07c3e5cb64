package app.util.log;

import app.log.Logger2;

/**
 * The update manager's name for the app's log, Logger2.
 */
public class Logger extends Logger2 {
}
