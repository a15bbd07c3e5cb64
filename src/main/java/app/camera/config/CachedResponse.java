/*
 * Empty class with no members; TranslatorConfig parses config JSON into it.
 */
package app.camera.config;

public class CachedResponse {
}
