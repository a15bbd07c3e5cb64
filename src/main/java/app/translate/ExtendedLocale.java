package app.translate;

import java.util.Locale;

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

  @Override public String toString() {
    return "ExtendedLocale{" +
        "isAuto=" + auto +
        ", locale=" + locale +
        '}';
  }
}
