/*
 * Lists languages under section headers so the user can pick a source or target language. Each row
 * shows the language's display name, its own label, a speech icon and a check mark. Mode 1 means
 * the source list: only there can the speech icon show, and the check mark compares against the
 * stored source language. Any other mode compares against the stored target language. Clicking a
 * row hands its locale to a LanguageClickListener, which calls the adapter's listener.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.translator.bean.LanguageSectionBean;
import com.snap.hi.translator.R;

import java.util.List;
import java.util.Locale;

import app.translator.core.common.LanguagePrefs;
import app.translate.ExtendedLocale;
import app.translate.LocaleHelper;
import app.translate.Translator;
import app.util.StringUtils;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class LanguageAdapter extends BaseSectionQuickAdapter<LanguageSectionBean, BaseViewHolder> {

    /**
     * The value 1 selects source-language behaviour; any other value is treated as the target
     * list.
     */
    public int mode;
    /**
     * When set, the speech icon is hidden on every row.
     */
    public boolean disableSpeech;
    /**
     * Each row click calls this listener without a null check, so it has to be assigned before
     * rows can be clicked.
     */
    public LanguageSelectListener listener;

    public LanguageAdapter(int mode, List<LanguageSectionBean> data, boolean disableSpeech) {
        super(R.layout.item_language, R.layout.item_language_section, data);
        this.mode = mode;
        this.disableSpeech = disableSpeech;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, LanguageSectionBean item) {
        helper.setText(R.id.text_section_title, item.header);
    }

    @Override
    public void convert(BaseViewHolder helper, LanguageSectionBean item) {
        ExtendedLocale language = item.t;
        TextView languageView = helper.getView(R.id.text_language);
        TextView localLanguageView = helper.getView(R.id.text_local_language);
        // The auto-detect row shows a fixed string and hides the local label.
        if (language.auto) {
            languageView.setText(mContext.getString(R.string.auto_detect));
            localLanguageView.setVisibility(View.GONE);
        } else {
            localLanguageView.setVisibility(View.VISIBLE);
            // Traditional Chinese is recognised by identity with the Locale constant and gets its
            // country appended, for example "Chinese(Taiwan)". When the device country is CN,
            // Filipino is replaced by a fixed string. Every other language shows its display
            // language.
            String displayLanguage = language.locale == Locale.TRADITIONAL_CHINESE ? (language.locale.getDisplayLanguage() + "(" + language.locale.getDisplayCountry() + ")") :
                    ("CN".equals(Locale.getDefault().getCountry()) && "Filipino".equalsIgnoreCase(language.locale.getDisplayLanguage()) ? "塔加洛文" : language.locale.getDisplayLanguage());
            setLanguageText(languageView, displayLanguage);
            setLanguageText(localLanguageView, "(" + language.label + ")");
        }
        View imageSpeech = helper.getView(R.id.image_speech);
        // The speech icon shows only in mode 1, with speech not disabled, on a concrete language
        // that the translator reports speech support for. INVISIBLE keeps the icon's space, so
        // rows stay aligned.
        if (this.mode != 1 || this.disableSpeech || language.auto
                || !Translator.instance.supportsSpeech(language.locale.toString())) {
            imageSpeech.setVisibility(View.INVISIBLE);
        } else {
            imageSpeech.setVisibility(View.VISIBLE);
        }
        ImageView imageSelected = helper.getView(R.id.image_selected);
        String languageCode = this.mode == 1 ?
                LanguagePrefs.getSourceLanguage(mContext) : LanguagePrefs.getTargetLanguage(mContext);
        // An empty stored code means auto-detect is the current choice, so only the auto row is
        // checked.
        if (TextUtils.isEmpty(languageCode)) {
            if (!language.auto) {
                imageSelected.setVisibility(View.GONE);
            } else {
                imageSelected.setVisibility(View.VISIBLE);
            }
        } else {
            if (language.auto) {
                imageSelected.setVisibility(View.GONE);
            } else {
                boolean selected;
                // Traditional Chinese is matched on the full locale string and every other
                // language on its language code alone. A stored "zh_TW" checks only the
                // Traditional Chinese row, while "zh" checks rows whose language is zh.
                if (language.locale == Locale.TRADITIONAL_CHINESE) {
                    selected = languageCode.equals(language.locale.toString());
                } else {
                    selected = languageCode.equals(language.locale.getLanguage());
                }
                imageSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }
        // A new listener is created on every bind, so each one carries the locale of the row it is
        // attached to.
        helper.getView(R.id.container_language).setOnClickListener(new LanguageClickListener(this, language));
    }

    /**
     * Only when the app locale is es_ES does the text pass through StringUtils.capitalize with
     * these arguments; in every other locale it is set unchanged.
     */
    public final void setLanguageText(TextView textView, String language) {
        if (LocaleHelper.instance.currentLocale.toString().equals("es_ES")) {
            language = StringUtils.capitalize(language, 0, 1, new StringBuilder(), 1);
        }
        textView.setText(language);
    }
}
