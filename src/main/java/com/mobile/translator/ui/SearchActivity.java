/*
 * Lets the user pick a language from the translator's sorted locale list, with a text field for
 * filtering. onCreate turns each locale into a SearchBean with a display title, then hands the
 * list, the language type from the intent and the static sharedCallback to LanguageSearchAdapter;
 * row clicks go to SearchItemListener and text changes go to SearchTextWatcher. A
 * FinishSearchEvent on the EventBus closes the screen and posts LanguageChangedEvent, so the
 * activity stays registered from onCreate until onDestroy.
 */
package com.mobile.translator.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtils;
import app.config.event.LanguageChangedEvent;
import app.event.FinishSearchEvent;
import app.translate.ExtendedLocale;
import app.translate.LocaleHelper;
import app.translate.Translator;
import app.ui.listener.SearchItemListener;
import app.ui.listener.SearchTextWatcher;
import app.ui.adapter.LanguageSearchAdapter;
import app.ui.adapter.LanguageSelectListener;
import app.print.DividerDecoration;

import com.mobile.translator.bean.SearchBean;
import com.snap.hi.translator.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read from the intent extra key_type_language, defaulting to 1, and passed to the adapter;
     * createIntent is the helper that sets this extra.
     */
    public int languageType;
    public List<SearchBean> searchBeans = new ArrayList<>();
    public EditText searchEditText;
    public RecyclerView searchRecyclerView;

    public ImageView searchButton, deleteButton;
    public LanguageSearchAdapter languageAdapter;
    /**
     * Static, so it must be set before the activity starts; each onCreate copies its current value
     * into the new adapter, and the field outlives any one activity.
     */
    public static LanguageSelectListener sharedCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        languageType = getIntent().getIntExtra("key_type_language", 1);
        List<ExtendedLocale> translatorLocales = Translator.instance.getSortedLocales(false);

        for (ExtendedLocale translatorLocale : translatorLocales) {
            SearchBean searchBean = new SearchBean();
            String localeName = translatorLocale.locale.toString();
            String languageCode = translatorLocale.locale.getLanguage();
            // The full locale string is parsed back into a Locale, whose display names in the
            // device's default language build the title.
            Locale locale = LocaleHelper.parseLocale(localeName);
            String title;


            // This is a reference comparison: the country is added only when parseLocale returns
            // the TRADITIONAL_CHINESE constant itself, giving a title of the form
            // language(country).
            if (locale == Locale.TRADITIONAL_CHINESE) {
                String language = locale.getDisplayLanguage();
                String applanguage = LocaleHelper.instance.currentLocale.toString();
                // When the app locale string is exactly es_ES, the name goes through
                // StringUtils.capitalizeFirst; for other app locales the name is kept as returned.
                if (applanguage.equals("es_ES")) {
                    language = StringUtils.capitalizeFirst(language, 0, 1, new StringBuilder(), 1);
                }
                String displayCountry = locale.getDisplayCountry();
                title = StringUtils.concat(language, "(", displayCountry, ")");
            } else {
                title = locale.getDisplayLanguage();
                Log.d("44", title + "%%%%%%%%" + locale);
                String applanguage = LocaleHelper.instance.currentLocale.toString();
                if (applanguage.equals("es_ES")) {
                    title = StringUtils.capitalizeFirst(title, 0, 1, new StringBuilder(), 1);
                }
                // Filipino gets a fixed Chinese title, but only when the translator's current
                // language is zh.
                if ("Filipino".equals(title) && "zh".equals(Translator.instance.currentLocale.getLanguage())) {
                    title = "塔加洛文";
                }


            }
            // The bare language code, for example "zh", is what the row checks speech support with.
            searchBean.setLanguageCode(languageCode);
            searchBean.setTitle(title);
            searchBean.setLocale(translatorLocale);
            Log.d("33", title);
            searchBeans.add(searchBean);
        }

        searchEditText = findViewById(R.id.search_et);
        searchRecyclerView = findViewById(R.id.search_rv);
        searchButton = findViewById(R.id.search_search);
        deleteButton = findViewById(R.id.search_deleted);
        searchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        float density = getResources().getDisplayMetrics().density;
        // Converts 15 dp to pixels, rounded to the nearest value: at density 2.75, 15 × 2.75 + 0.5
        // = 41.75, which the cast turns into 41.
        int margin = (int) (15 * density + 0.5f);
        searchRecyclerView.addItemDecoration(new DividerDecoration(this, 1, R.drawable.divider, margin));
        languageAdapter = new LanguageSearchAdapter(R.layout.item_language, searchBeans, languageType);
        languageAdapter.localeSelector = sharedCallback;
        searchRecyclerView.setAdapter(languageAdapter);
        languageAdapter.setOnItemClickListener(new SearchItemListener(SearchActivity.this));



        searchEditText.addTextChangedListener(new SearchTextWatcher(SearchActivity.this));
        // Registered last, after the views exist, so that a FinishSearchEvent can close the
        // screen; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    public static Intent createIntent(Context context, int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("key_type_language", type);
        return intent;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.search_deleted) {
            searchEditText.setText("");
        } else if (id == R.id.search_search) {
            // The search icon does not run a search here; it closes the screen the same way back
            // does.
            onBackPressed();

        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so that no further events reach this activity while
        // it is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishSearchEvent event) {
        Log.d("22", "searchActivity");
        // Closes the screen first, then tells other subscribers that the language choice changed.
        onBackPressed();
        EventBus.getDefault().post(new LanguageChangedEvent());
    }
}
