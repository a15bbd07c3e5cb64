/*
 * Empty class; reload sets TranslatorConfig's loader field of this type to null.
 */
package app.camera.config;

public class ConfigLoader {
}
