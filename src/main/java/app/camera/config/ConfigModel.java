/*
 * Empty class that Gson builds from the camera_translator.json config.
 */
package app.camera.config;

public class ConfigModel {
}
