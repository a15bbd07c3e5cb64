/*
 * Builds the app's language data from string-array resources and stores it in a singleton created
 * by init. The constructor reads both provider arrays and merges them into allLanguages without
 * duplicates, keeping the first array's order. It then turns each code of the first array into a
 * non-auto ExtendedLocale, placed behind a leading auto entry. Finally it records the device's
 * primary UI locale. parseLocale is static and is shared with Translator to map service codes to
 * Locale objects.
 */
package app.translate;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.snap.hi.translator.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleHelper {
  public static LocaleHelper instance;
  /** The UI locale (its locale field), as LanguageSelectView reads it. */
  public static ExtendedLocale current;
  public List<ExtendedLocale> localeOptions = new ArrayList<>();
  public List<String> microsoftLanguages = new ArrayList<>();
  public List<String> googleLanguages = new ArrayList<>();
  public List<String> allLanguages;
  public Locale currentLocale;

  public static void init(Context context) {
    instance = new LocaleHelper(context);
  }

  public LocaleHelper(Context context) {
    microsoftLanguages = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.languages_microsoft)));
    googleLanguages = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.languages_google)));
    allLanguages = new ArrayList<>();
    for (String language : microsoftLanguages) {
      allLanguages.add(language);
    }
    for (String language : googleLanguages) {
      // A code that also came from the first array is skipped, so a code present in both arrays
      // appears once, at its first-array position.
      if (!allLanguages.contains(language)) {
        allLanguages.add(language);
      }
    }
    // The auto entry sits at index 0 with a null locale and no label.
    ExtendedLocale extendedLocale = new ExtendedLocale();
    extendedLocale.auto = true;
    localeOptions.add(extendedLocale);
    for (int i = 0, size = microsoftLanguages.size(); i < size; i++) {
      Locale locale = parseLocale(microsoftLanguages.get(i));
      ExtendedLocale option = new ExtendedLocale();
      option.auto = false;
      option.locale = locale;
      localeOptions.add(option);
    }
    int sdkVersion = Build.VERSION.SDK_INT;

    Configuration config = context.getResources().getConfiguration();
    // From Android N the configuration holds a locale list whose first entry is the primary UI
    // locale; older releases only have the single locale field.
    if (sdkVersion >= Build.VERSION_CODES.N) {
      currentLocale = config.getLocales().get(0);
    } else {
      currentLocale = config.locale;
    }
    current = new ExtendedLocale();
    current.locale = currentLocale;
  }

  /**
   * Null falls back to English. zh_CN, zh-CN or zh-chs (any case) give SIMPLIFIED_CHINESE, and
   * zh_TW, zh-TW or zh-hant (any case) give TRADITIONAL_CHINESE. Any other string becomes a
   * language-only Locale, so "pt-BR" is not split into a language and a region.
   */
  public static Locale parseLocale(String language) {
    if (language == null) {
      return Locale.ENGLISH;
    }
    if (!language.equals("zh_CN") && !language.equals("zh-CN") && !language.equalsIgnoreCase("zh-chs")) {
      if (language.equals("zh_TW") || language.equals("zh-TW") || language.toLowerCase().equals("zh-hant")) {
        return Locale.TRADITIONAL_CHINESE;
      }
      Locale locale = new Locale(language);
      return locale;
    }
    return Locale.SIMPLIFIED_CHINESE;
  }
}
