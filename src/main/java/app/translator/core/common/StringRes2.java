/*
 * Copies generated R.string ids under fixed names, so the limit checker reaches these strings
 * through one class.
 */
package app.translator.core.common;

import com.snap.hi.translator.R;

/**
 * String resource ids used by the limit checker's dialogs.
 */
public class StringRes2 {
    /**
     * Each value is an int resource id, not the text; callers resolve it with a Context's
     * getString.
     */
    public static final int maximum_translation_per_day_limit_warning = R.string.maximum_translation_per_day_limit_warning;
    public static final int maximum_translation_limit_warning = R.string.maximum_translation_limit_warning;
    public static final int maximum_ocr_per_day_limit_warning = R.string.maximum_ocr_per_day_limit_warning;
    public static final int label_net_error = R.string.label_net_error;
    public static final int label_go_setting = R.string.label_go_setting;
    public static final int auto_detect = R.string.auto_detect;
}
