package app.translate;

import java.util.Locale;
import java.util.Objects;

/**
 * An auto entry may carry no locale; getTag then returns an empty tag without reading it.
 */
public class ExtendedLocale {
  public boolean auto;
  public Locale locale;
  public String label;


  public String getTag() {
    return auto ? "" : locale.toString();
  }

  // Equal by auto flag and locale (the label is only shown), so a recent entry read back from the
  // database matches the same language in a locale list.
  @Override public boolean equals(Object o) {
    return o instanceof ExtendedLocale && auto == ((ExtendedLocale) o).auto
        && Objects.equals(locale, ((ExtendedLocale) o).locale);
  }

  @Override public int hashCode() {
    return Objects.hash(auto, locale);
  }

  @Override public String toString() {
    return "ExtendedLocale{" +
        "isAuto=" + auto +
        ", locale=" + locale +
        '}';
  }
}
