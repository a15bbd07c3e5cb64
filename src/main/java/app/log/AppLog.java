package app.log;

/**
 * The ad preloader's name for the app's log, Logger2.
 */
public class AppLog extends Logger2 {
}
