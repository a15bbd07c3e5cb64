/*
 * Orders ExtendedLocale entries alphabetically by their locale's display language, collated for
 * the translator's current UI locale; both entries need a non-null locale.
 */
package app.translate;

import java.text.Collator;
import java.util.Comparator;

public class LocaleComparator implements Comparator<ExtendedLocale> {
  public final Translator translator;

  public LocaleComparator(Translator translator) {
    this.translator = translator;
  }

  @Override
  public int compare(ExtendedLocale extLocale1, ExtendedLocale extLocale2) {
    return Collator.getInstance(translator.currentLocale)
        .compare(extLocale1.locale.getDisplayLanguage(), extLocale2.locale.getDisplayLanguage());
  }
}
