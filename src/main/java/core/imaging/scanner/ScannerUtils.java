/*
 * Two empty static hooks that are called before a scanner page loads.
 */
package core.imaging.scanner;

/**
 * Prepares the document scanner before a page is loaded. The filters (PSOpenCV) and the crop view run as
 * Java code in this build, so there is no native library to load and both calls have nothing to do.
 */
public class ScannerUtils {

    public static void init() {
    }

    public static void initScanner() {
    }
}
