/*
 * Callback contract: implementers receive the name of the config file that just finished loading.
 */
package app.config;

/**
 * Told when a config file has been (re)loaded.
 */
public interface ConfigListener {
    void onLoaded(String fileName);
}
