/*
 * Shows the current source and target languages stored in LanguagePrefs, opens LanguageActivity to
 * change either one, and swaps the two on request. Before starting the picker, onClick places one
 * of the two listener fields into static fields of LanguageActivity and SearchActivity. The chosen
 * language comes back through that listener, is written to the prefs and the recent-language list,
 * and the labels are rebuilt by refreshLanguages, which reads the prefs again on each call.
 * Picking for one side the language already on the other side swaps them and posts a
 * LanguageChangedEvent. An empty source code means auto-detect, which shows the auto-detect label
 * and disables swapping.
 */
package com.mobile.translator.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.event.LanguageChangedEvent;
import app.document.util.DocumentUtils;
import app.util.StringUtils;
import app.translate.ExtendedLocale;
import app.translate.LocaleHelper;
import app.translator.core.common.LanguagePrefs;
import app.ui.adapter.LanguageSelectListener;

import com.mobile.translator.ui.LanguageActivity;
import com.mobile.translator.ui.PhotoTranslationActivity;
import com.mobile.translator.ui.SearchActivity;
import com.snap.hi.translator.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * A custom view contains source and target views which are used to select the source and target languages.
 */
public class LanguageSelectView extends RelativeLayout implements View.OnClickListener {
    public RelativeLayout sourceLayout;
    public RelativeLayout sourceCenterLayout;
    public RelativeLayout targetLayout;
    public TextView sourceText;
    public TextView sourceCenterText;
    public TextView targetText;
    public ImageView swapButton;
    public ImageView sourceArrow;
    public ImageView targetArrow;
    public ImageView sourceCenterArrow;
    /**
     * Set by setCallback; the target listener casts it to PhotoTranslationActivity to
     * re-translate, so when set it must be that activity.
     */
    public LanguageCallback callback;

    /**
     * Notified after each source pick and after every swap, whichever side triggered it; a plain
     * target change does not notify it.
     */
    public SourceChangeListener sourceChangeListener;

    /**
     * Receives a source pick from the language screens; its swap branch runs only when a source
     * language is stored, so an auto-detect source is never moved to the target side.
     */
    public LanguageSelectListener sourceSelectedListener = new LanguageSelectListener() {
        @Override
        public void onLanguageSelected(ExtendedLocale locale) {
            Locale targetLocale = LocaleHelper.parseLocale(LanguagePrefs.getTargetLanguage(getContext()));
            String sourceLanguage = LanguagePrefs.getSourceLanguage(getContext());
            // Example: with source "en" and target "fr", picking French as source stores source
            // "fr" and target "en". The null check on locale.locale sends entries without a locale
            // to the else branch.
            if (locale.locale != null &&
                locale.locale.toString().equals(targetLocale.toString()) &&
                !TextUtils.isEmpty(sourceLanguage)) {

                String targetLanguage = LanguagePrefs.getTargetLanguage(getContext());

                LanguagePrefs.setSourceLanguage(getContext(), targetLanguage);
                LanguagePrefs.setTargetLanguage(getContext(), sourceLanguage);

                refreshLanguages();
                EventBus.getDefault().post(new LanguageChangedEvent());

                if (sourceChangeListener != null) {
                    sourceChangeListener.onSourceChanged();
                }
            } else {
                // Auto-detect is stored as the empty string, which setSource and refreshLanguages
                // treat as no source; it is not added to the recent languages.
                if (locale.auto) {
                    LanguagePrefs.setSourceLanguage(getContext(), "");
                    sourceText.setText(R.string.auto_detect);
                    sourceCenterText.setText(sourceText.getText());
                } else {
                    // The check is by reference, so only the Locale.TRADITIONAL_CHINESE constant
                    // keeps its region (stored as "zh_TW"); every other pick is stored as its bare
                    // language code, so a "pt_BR" locale is saved as "pt".
                    if (locale.locale == Locale.TRADITIONAL_CHINESE) {
                        LanguagePrefs.setSourceLanguage(getContext(), locale.locale.toString());
                    } else {
                        LanguagePrefs.setSourceLanguage(getContext(), locale.locale.getLanguage());
                    }
                    // Records the stored source code in the recent list under 1, the same number
                    // onClick passes when opening the source picker.
                    DocumentUtils.saveRecentLanguage(1, LanguagePrefs.getSourceLanguage(getContext()));
                }
                refreshLanguages();

                if (sourceChangeListener != null) {
                    sourceChangeListener.onSourceChanged();
                }
            }
        }
    };

    public LanguageSelectListener targetSelectedListener = new LanguageSelectListener() {
        @Override
        public void onLanguageSelected(ExtendedLocale locale) {
            // Same swap rule as the source listener, tested against the stored source: when it
            // equals the picked target, the two are exchanged and the method returns without
            // saving a recent language or re-translating.
            String sourceLanguage = LanguagePrefs.getSourceLanguage(getContext());
            if (!TextUtils.isEmpty(sourceLanguage) &&
                    LocaleHelper.parseLocale(sourceLanguage).toString().equals(locale.locale.toString())) {
                String targetLanguage = LanguagePrefs.getTargetLanguage(getContext());

                LanguagePrefs.setSourceLanguage(getContext(), targetLanguage);
                LanguagePrefs.setTargetLanguage(getContext(), sourceLanguage);

                refreshLanguages();
                EventBus.getDefault().post(new LanguageChangedEvent());

                if (sourceChangeListener != null) {
                    sourceChangeListener.onSourceChanged();
                }
                return;
            } else if (locale.locale == Locale.TRADITIONAL_CHINESE) {
                LanguagePrefs.setTargetLanguage(getContext(), locale.locale.toString());
            } else {
                LanguagePrefs.setTargetLanguage(getContext(), locale.locale.getLanguage());
            }
            // Target codes go into the recent list under 2, matching the number used to open the
            // target picker.
            DocumentUtils.saveRecentLanguage(2, LanguagePrefs.getTargetLanguage(getContext()));
            refreshLanguages();
            if (callback != null) {
                // re-translate the current text into the newly chosen target language
                PhotoTranslationActivity activity = (PhotoTranslationActivity) callback;
                String text = activity.sourceEditText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    activity.resultContainer.setVisibility(View.INVISIBLE);
                    // Runs only when the source box has text; the result container is made
                    // invisible before translateText is called with the activity's result tag and
                    // that text.
                    activity.translateText((String) activity.getResultTag(), text);
                }
            }
        }
    };

    /**
     * When true, taps on the target button are ignored; source picks and the swap button still
     * work.
     */
    public boolean targetDisabled = false;

    /**
     * The styled attributes are read last, because applyAttributes colours the views found above and
     * calls refreshLanguages.
     */
    public LanguageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without attaching and then added, so the inflated layout becomes a single child
        // of this RelativeLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.language_select_container_center_view, this, false);
        addView(view);

        sourceLayout = view.findViewById(R.id.btn_source_language);
        targetLayout = view.findViewById(R.id.btn_target_language);
        sourceLayout.setOnClickListener(this);
        targetLayout.setOnClickListener(this);

        sourceCenterLayout = view.findViewById(R.id.btn_source_language_center);
        sourceCenterLayout.setOnClickListener(this);

        sourceArrow = view.findViewById(R.id.icon_source_arrow);
        targetArrow = view.findViewById(R.id.icon_target_arrow);
        sourceCenterArrow = view.findViewById(R.id.icon_source_arrow_center);
        sourceText = view.findViewById(R.id.source_language_text);
        targetText = view.findViewById(R.id.target_language_text);
        sourceCenterText = view.findViewById(R.id.source_language_text_center);
        swapButton = view.findViewById(R.id.icon_change_language_middle);

        swapButton.setOnClickListener(this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LanguageSelectView);
        applyAttributes(typedArray);
    }

    /**
     * An empty code means auto-detect and sets that label. Otherwise the label is the language's
     * display name in the default locale, such as "French" for "fr" under an English default.
     * Traditional Chinese also appends the country in parentheses, giving "Chinese(Taiwan)". When
     * LocaleHelper.current is es_ES, the name first goes through StringUtils.capitalize. The
     * centre label always copies the main label.
     */
    private void setSource(String code) {
        if (TextUtils.isEmpty(code)) {
            sourceText.setText(R.string.auto_detect);
            sourceCenterText.setText(sourceText.getText());
            return;
        }

        final Locale locale = LocaleHelper.parseLocale(code);
        if (locale == Locale.TRADITIONAL_CHINESE) {
            String displayLanguage = locale.getDisplayLanguage();

            if (LocaleHelper.current.locale.toString().equals("es_ES")) {
                displayLanguage = StringUtils.capitalize(displayLanguage, 0, 1, new StringBuilder(), 1);
            }

            String displayCountry = locale.getDisplayCountry();
            sourceText.setText(displayLanguage + "(" + displayCountry + ")");
        } else {
            String displayLanguage = locale.getDisplayLanguage();

            if (LocaleHelper.current.locale.toString().equals("es_ES")) {
                displayLanguage = StringUtils.capitalize(displayLanguage, 0, 1, new StringBuilder(), 1);
            }

            sourceText.setText(displayLanguage);
        }
        sourceCenterText.setText(sourceText.getText());
    }

    /**
     * Same labelling as setSource for the target side, but with no auto-detect case and no centre
     * label.
     */
    private void setTarget(String code) {
        final Locale locale = LocaleHelper.parseLocale(code);

        if (locale == Locale.TRADITIONAL_CHINESE) {
            String displayLanguage = locale.getDisplayLanguage();

            if (LocaleHelper.current.locale.toString().equals("es_ES")) {
                displayLanguage = StringUtils.capitalize(displayLanguage, 0, 1, new StringBuilder(), 1);
            }

            String displayCountry = locale.getDisplayCountry();
            targetText.setText(displayLanguage + "(" + displayCountry + ")");
        } else {
            String displayLanguage = locale.getDisplayLanguage();

            if (LocaleHelper.current.locale.toString().equals("es_ES")) {
                displayLanguage = StringUtils.capitalize(displayLanguage, 0, 1, new StringBuilder(), 1);
            }

            targetText.setText(displayLanguage);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_source_language:
            case R.id.btn_source_language_center:
                // Both source buttons open the picker in mode 1; the listener is stored in static
                // fields just before starting, so each opening overwrites whatever an earlier view
                // placed there.
                intent = LanguageActivity.createStartIntent(getContext(), 1, false);
                LanguageActivity.listener = sourceSelectedListener;
                SearchActivity.sharedCallback = sourceSelectedListener;
                getContext().startActivity(intent);
                break;
            case R.id.btn_target_language:
                if (targetDisabled) {
                    return;
                }

                intent = LanguageActivity.createStartIntent(getContext(), 2, false);
                LanguageActivity.listener = targetSelectedListener;
                SearchActivity.sharedCallback = targetSelectedListener;
                getContext().startActivity(intent);
                break;
            // Swaps only when a source language is stored; in auto-detect mode the tap does
            // nothing, and refreshLanguages has also disabled the button.
            case R.id.icon_change_language_middle: {
                String sourceLanguage = LanguagePrefs.getSourceLanguage(getContext());
                if (!TextUtils.isEmpty(sourceLanguage)) {
                    String targetLanguage = LanguagePrefs.getTargetLanguage(getContext());

                    LanguagePrefs.setSourceLanguage(getContext(), targetLanguage);
                    LanguagePrefs.setTargetLanguage(getContext(), sourceLanguage);

                    refreshLanguages();
                    EventBus.getDefault().post(new LanguageChangedEvent());

                    if (sourceChangeListener != null) {
                        sourceChangeListener.onSourceChanged();
                    }
                }
            }
            break;
            default:
                break;
        }

    }

    private void applyAttributes(TypedArray typedArray) {
        // Reads attribute index 1 (lsv_view_type) of R.styleable.LanguageSelectView, defaulting to
        // attr_view_type_default. OCR and keyboard types get black text and keep their arrows; all
        // other types get white text and the exchange arrow icons.
        int viewType = typedArray.getInteger(R.styleable.LanguageSelectView_lsv_view_type,
                getContext().getResources().getInteger(R.integer.attr_view_type_default));

        int keyboardType = getResources().getInteger(R.integer.attr_view_type_keyboard);
        int ocrType = getResources().getInteger(R.integer.attr_view_type_ocr);
        if (viewType == ocrType || viewType == keyboardType) {
            sourceText.setTextColor(Color.parseColor("#000000"));
            targetText.setTextColor(Color.parseColor("#000000"));
        } else {
            sourceText.setTextColor(Color.parseColor("#ffffff"));
            targetText.setTextColor(Color.parseColor("#ffffff"));
            sourceCenterText.setTextColor(Color.parseColor("#FFFFFF"));
            targetArrow.setImageResource(R.drawable.ocr_exchange_arrow);
            sourceArrow.setImageResource(R.drawable.ocr_exchange_arrow);
            sourceCenterArrow.setImageResource(R.drawable.ocr_exchange_arrow);
        }
        // Labels are filled only after the views are coloured; the TypedArray is recycled last and
        // must not be read afterwards.
        refreshLanguages();
        typedArray.recycle();
    }

    /**
     * Reads both codes from LanguagePrefs on each call, so the labels match the stored values. An
     * empty source shows the main_gnb_swap icon and disables the swap button; otherwise the button
     * is enabled with the icon_change icon.
     */
    public void refreshLanguages() {
        String sourceLanguage = LanguagePrefs.getSourceLanguage(getContext());
        String targetLocale = LanguagePrefs.getTargetLanguage(getContext());

        setSource(sourceLanguage);
        setTarget(targetLocale);

        if (TextUtils.isEmpty(sourceLanguage)) {
            swapButton.setImageResource(R.drawable.main_gnb_swap);
            swapButton.setEnabled(false);
        } else {
            swapButton.setEnabled(true);
            swapButton.setImageResource(R.drawable.icon_change);
        }
    }

    public void setCallback(LanguageCallback callback) {
        this.callback = callback;
    }

    public void setSourceCallback(SourceChangeListener sourceChangeListener) {
        this.sourceChangeListener = sourceChangeListener;
    }

    public interface SourceChangeListener {
        void onSourceChanged();
    }

    /**
     * Declares no methods; an object passed to setCallback is used only through the
     * PhotoTranslationActivity cast in the target listener.
     */
    public interface LanguageCallback {
    }
}
