/*
 * Four photo styles, each carrying a fixed public int code from 1 to 4.
 */
package app.model;

public enum PhotoStyle {
    COLOR(1), GRAY_SCALE(2), BLACK_WHITE(3), PHOTOGRAPH(4);
    public int code;

    PhotoStyle(int code) {
        this.code = code;
    }
}
