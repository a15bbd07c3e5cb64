/*
 * Empty class; TranslatorConfig holds a field of this type.
 */
package app.camera.config;

public class ConfigCache {
}
