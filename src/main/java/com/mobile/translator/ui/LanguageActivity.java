/*
 * Shows a sectioned list of languages to pick from and closes as soon as a LanguageChangedEvent
 * arrives. onCreate reads the language type and interlocution flag that createStartIntent puts in
 * the intent, fills sectionList with header rows and locale rows, then tells the adapter to
 * redraw. Interlocution mode limits choices to the translator's speak-and-speech locales and hides
 * search; otherwise the full sorted list is used, with an auto-detect row first for type 1.
 * Selections go to the static listener, which callers must set before the activity is created.
 */
package com.mobile.translator.ui;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.event.LanguageChangedEvent;
import app.translate.ExtendedLocale;
import app.translate.LocaleComparator;
import app.translate.Translator;
import app.ui.adapter.LanguageAdapter;
import app.ui.adapter.LanguageSelectListener;
import app.document.util.DocumentUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.mobile.translator.bean.LanguageSectionBean;
import com.safedk.android.utils.Logger;
import com.snap.hi.translator.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LanguageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and outlives them; onCreate hands it to the
     * adapter, so it must be set before the activity starts.
     */
    public static LanguageSelectListener listener;
    /**
     * 1 when absent from the intent; type 1 gets an auto-detect row and is passed as true to
     * getSortedLocales.
     */
    public int languageType;
    public boolean isInterlocution;
    public AppBarLayout appBarLayout;
    public ImageView backButton;
    public RecyclerView recyclerView;
    /**
     * Backing list for the adapter: rows built with true are section headers carrying a title,
     * rows built with false carry a locale in t.
     */
    public List<LanguageSectionBean> sectionList=new ArrayList<>();
    public LanguageAdapter adapter;
    /**
     * Set only in interlocution mode, when some recent locale is also in the supported list.
     */
    public boolean hasRecentMatch=false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        languageType = getIntent().getIntExtra("key_type_language", 1);
        isInterlocution=getIntent().getBooleanExtra("key_is_interlocution",false);
        appBarLayout = findViewById(R.id.appBarLayout);
        // State list animators exist from Lollipop on, so older versions keep the default app bar
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getApplicationContext(), R.animator.appbar_elevation));
        }
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        LinearLayout searchLayout = findViewById(R.id.search_language);
        // In interlocution mode search is hidden, so choices are limited to the rows built here.
        if(isInterlocution){
            searchLayout.setVisibility(View.GONE);
        }else{
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.setOnClickListener(this);
        }

        recyclerView = findViewById(R.id.recycler_language);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter receives this same sectionList, so rows added below show up after
        // notifyDataSetChanged.
        adapter = new LanguageAdapter(languageType,sectionList,isInterlocution);
        adapter.listener = listener;
        recyclerView.setAdapter(adapter);

        if(isInterlocution){
            //语言语音都支持的，并且排除自动检测语言
            ArrayList<ExtendedLocale> locales = new ArrayList<>(Translator.instance.speakAndSpeechLocales);
            int size = locales.size();
            for (int i = 0; i < size; i++) {
                locales.get(i);
            }
            // Sorting works on a copy, leaving the translator's own list in its order.
            Collections.sort(locales, new LocaleComparator(Translator.instance));
            //最近使用
            List<ExtendedLocale> recentLocales = DocumentUtils.loadRecentLanguages(languageType);
            if (recentLocales != null) {
                for (ExtendedLocale source:recentLocales) {
                    if(locales.contains(source)){
                        hasRecentMatch=true;
                        break;
                    }
                }
            }
            // Example: recent [auto, A, B] with only A supported gives a recent header followed by
            // a row for A alone.
            if (recentLocales != null && recentLocales.size() > 0&&hasRecentMatch){
                LanguageSectionBean sectionBean=new LanguageSectionBean(true, getString(R.string.title_recent_used_language));
                sectionList.add(sectionBean);
                for (ExtendedLocale extendedLocale : recentLocales) {
                    // Auto-detect entries are left out of every list section, and here also the
                    // recent locales outside the speak-and-speech list.
                    if(extendedLocale.auto || !locales.contains(extendedLocale)){
                        continue;
                    }
                    LanguageSectionBean sectionBean1=new LanguageSectionBean(false,"");
                    sectionBean1.t=extendedLocale;
                    sectionList.add(sectionBean1);
                }
            }

           // The full section lists every supported locale again, so a recently used one appears
           // in both sections.
           LanguageSectionBean sectionBean=new LanguageSectionBean(true, getString(R.string.title_all_language));
            sectionList.add(sectionBean);
            for (ExtendedLocale extendedLocale : locales) {
                if(extendedLocale.auto){
                    continue;
                }
                LanguageSectionBean sectionBean1=new LanguageSectionBean(false,"");
                sectionBean1.t=extendedLocale;
                sectionList.add(sectionBean1);
            }
        }else{
            List<ExtendedLocale> locales = Translator.instance.getSortedLocales(languageType == 1);
            if (languageType == 1) {
                // A bare ExtendedLocale with auto set forms the auto-detect row, placed above
                // every header.
                ExtendedLocale locale = new ExtendedLocale();
                locale.auto = true;
                LanguageSectionBean sectionBean1=new LanguageSectionBean(false,"");
                sectionBean1.t=locale;
                sectionList.add(sectionBean1);
            }
            List<ExtendedLocale> recentLocales = DocumentUtils.loadRecentLanguages(languageType);
            // Unlike interlocution mode, the recent header appears whenever the stored list is
            // non-empty, even if every entry is auto and no rows follow it.
            if (recentLocales != null && recentLocales.size() > 0){
                LanguageSectionBean sectionBean=new LanguageSectionBean(true, getString(R.string.title_recent_used_language));
                sectionList.add(sectionBean);
                for (ExtendedLocale extendedLocale : recentLocales) {
                    if(extendedLocale.auto){
                        continue;
                    }
                    LanguageSectionBean sectionBean1=new LanguageSectionBean(false,"");
                    sectionBean1.t=extendedLocale;
                    sectionList.add(sectionBean1);
                }
            }
            LanguageSectionBean sectionBean=new LanguageSectionBean(true, getString(R.string.title_all_language));
            sectionList.add(sectionBean);
            for (ExtendedLocale extendedLocale : locales) {
                if(extendedLocale.auto){
                    continue;
                }
                LanguageSectionBean sectionBean1=new LanguageSectionBean(false,"");
                sectionBean1.t=extendedLocale;
                sectionList.add(sectionBean1);
            }
        }
        adapter.notifyDataSetChanged();
        // Registered after the list is built; LanguageChangedEvent finishes this picker.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the intent whose two extras onCreate reads; listener has to be set separately before
     * starting it.
     */
    public static Intent createStartIntent(Context context, int languageType,boolean isInterlocution) {
        Intent intent = new Intent(context, LanguageActivity.class);
        intent.putExtra("key_type_language", languageType);
        intent.putExtra("key_is_interlocution",isInterlocution);
        return intent;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.search_language:
                // Search is handed to SearchActivity with the same language type; this picker
                // stays underneath until a LanguageChangedEvent finishes it.
                startActivityWithLog(this, SearchActivity.createIntent(this, languageType));

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Logs a fixed marker through the SDK logger, then starts the intent; a null intent is
     * ignored.
     */
    public static void startActivityWithLog(Activity paramActivity, Intent paramIntent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (paramIntent == null) {
            return;
        }
        paramActivity.startActivity(paramIntent);
    }
}
