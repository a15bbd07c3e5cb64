/*
 * Wraps a remote translation and speech service. It holds the language lists built from resources
 * and one bearer token shared by all requests. speak and translate first check isTokenValid; when
 * the token is missing or old, they call fetchToken with the caller's key and call themselves
 * again from its callback. translate maps locale tags to service codes. When the source is empty,
 * it asks the Detect endpoint for it before calling itself again. Results go back through
 * callbacks, which the handlers cast to PhotoBaseActivity.
 */
package app.translate;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.snap.hi.translator.R;
import app.base.PhotoBaseActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class Translator {
  public static Translator instance;
  /**
   * Maps a tag from the local_language array to its display name; the names become the labels of
   * the source locales.
   */
  public HashMap<String, String> localeNames;
  /**
   * Locales the Speak endpoint accepts, matched by supportsSpeak.
   */
  public List<ExtendedLocale> speakLocales;
  public List<ExtendedLocale> sourceLocales;
  public List<ExtendedLocale> speakAndSpeechLocales;
  /**
   * Locales matched by supportsSpeech.
   */
  public List<ExtendedLocale> speechLocales;
  /**
   * Token text from the token endpoint, written by fetchToken's success handler and sent as a
   * Bearer header on every request; hasToken and tokenIssuedAt let isTokenValid decide whether it
   * may be reused.
   */
  public String accessToken;
  public Locale currentLocale;
  public boolean hasToken;
  public long tokenIssuedAt;




  /**
   * Builds every locale list from resources. sourceLocales starts with an auto entry, and
   * getSortedLocales relies on index 0 being that entry.
   */
  public Translator(Context context) {
    localeNames = new HashMap<>();
    hasToken = false;
    sourceLocales = new ArrayList<>();
    localeNames = new HashMap<>();
    speakLocales = new ArrayList<>();
    sourceLocales = new ArrayList<>();
    speechLocales = new ArrayList<>();
    speakAndSpeechLocales = new ArrayList<>();

    List<String> googleLanguages = new ArrayList<>(
        Arrays.asList(context.getResources().getStringArray(R.array.languages_google)));

    List<String> localLanguage = new ArrayList<>(
           Arrays.asList(context.getResources().getStringArray(R.array.local_language)));

    // each entry is "tag,name"
    for(int j=0;j<localLanguage.size();j++){
      String s = localLanguage.get(j);
      // Everything before the first comma becomes the key and the next part the name. An entry
      // without a comma throws ArrayIndexOutOfBoundsException, and a tag listed twice keeps the
      // later name.
      String[] ssp = s.split(",");
      localeNames.put(ssp[0],ssp[1]);
    }
    ExtendedLocale autoEntry = new ExtendedLocale();
    autoEntry.auto = true;
    sourceLocales.add(autoEntry);

    for (int i = 0, googleLanguagesSize = googleLanguages.size(); i < googleLanguagesSize; i++) {
      String tag = googleLanguages.get(i);
      Locale locale = LocaleHelper.parseLocale(tag);
      // Null when the tag has no entry in local_language, which leaves that locale's label null.
      String name = localeNames.get(tag);
      ExtendedLocale extendedLocale = new ExtendedLocale();
      extendedLocale.auto = false;
      extendedLocale.locale = locale;
      extendedLocale.label = name;
      sourceLocales.add(extendedLocale);
    }

    int sdkVersion = Build.VERSION.SDK_INT;
    Configuration config = context.getResources().getConfiguration();
    // Same primary-locale lookup as LocaleHelper; this copy sets the collation order used by
    // getSortedLocales.
    if (sdkVersion >= Build.VERSION_CODES.N) {
      currentLocale = config.getLocales().get(0);
    } else {
      currentLocale = config.locale;
    }


    List<String> speakLanguages = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.speak_language_array)));

    // Each tag goes through parseLocale, so the support checks compare against Locale.toString
    // forms: zh-CN in the array becomes zh_CN, which matches an argument of zh_CN.
    for (int i = 0, size = speakLanguages.size(); i < size; i++) {
      Locale locale = LocaleHelper.parseLocale(speakLanguages.get(i));
      ExtendedLocale extLocale = new ExtendedLocale();
      extLocale.auto = false;
      extLocale.locale = locale;
      speakLocales.add(extLocale);
    }

    List<String> speechLanguages = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.google_speech_language_array)));
    for (int i = 0, size = speechLanguages.size(); i < size; i++) {
          Locale locale = LocaleHelper.parseLocale(speechLanguages.get(i));
          ExtendedLocale extLocale = new ExtendedLocale();
          extLocale.auto = false;
          extLocale.locale = locale;
          speechLocales.add(extLocale);

    }
    List<String> speakAndSpeechLanguages = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.speak_and_speech_array)));


    for (int i = 0, size = speakAndSpeechLanguages.size(); i < size; i++) {
      Locale locale = LocaleHelper.parseLocale(speakAndSpeechLanguages.get(i));
      ExtendedLocale extLocale = new ExtendedLocale();
      extLocale.auto = false;
      extLocale.locale = locale;
      speakAndSpeechLocales.add(extLocale);
    }
  }

  public static void init(Context context) {
    instance = new Translator(context);
  }

  /**
   * Parses a response body held in memory into a DOM Document and throws on malformed XML;
   * translate's success handler catches that and reports onFailed.
   */
  public static Document parseXml(String xmlString) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      // refuse DOCTYPE declarations so no external entities are resolved
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException ignored) {
      // the platform parser does not offer this feature
    }
    DocumentBuilder builder = factory.newDocumentBuilder();
    InputSource source = new InputSource(new StringReader(xmlString));
    return builder.parse(source);
  }

  /**
   * Copies sourceLocales and drops the auto entry at index 0, which has no locale to collate. It
   * sorts the rest by display language and, if asked, puts a fresh auto entry back in front.
   * Because the list is a copy, sorting never reorders sourceLocales itself.
   */
  public List<ExtendedLocale> getSortedLocales(final boolean includeAuto) {
    List<ExtendedLocale> list = new ArrayList<>(sourceLocales);
    list.remove(0);
    for (int i = 0, size = list.size(); i < size; i++) {
      ExtendedLocale extendedLocale = list.get(i);
    }
    Collections.sort(list, new Comparator<ExtendedLocale>() {
      @Override
      public int compare(ExtendedLocale extendedLocale, ExtendedLocale extendedLocale2) {
        return Collator.getInstance(currentLocale)
            .compare(extendedLocale.locale.getDisplayLanguage(),
                extendedLocale2.locale.getDisplayLanguage());
      }
    });

    if (includeAuto) {
      ExtendedLocale extendedLocale3 = new ExtendedLocale();
      extendedLocale3.auto = true;
      list.add(0, extendedLocale3);
    }
    return list;
  }

  /**
   * Linear search comparing the tag with each entry's Locale.toString; a null language throws
   * NullPointerException.
   */
  public boolean supportsSpeak(String language) {
    for (ExtendedLocale el2 : speakLocales) {
      if (language.equals(el2.locale.toString())) {
        return true;
      }
    }
    return false;
  }

  public boolean supportsSpeech(String language) {
    for (ExtendedLocale el2 : speechLocales) {
      if (language.equals(el2.locale.toString())) {
        return true;
      }
    }
    return false;
  }


  /**
   * Without a valid token, fetches one with the given key and calls itself again once it is
   * stored, so the second call goes on to post. On success the handler passes the downloaded audio
   * file to onSpeakReady.
   */
  public void speak(final Context context,final String text,final String language,final SpeakCallback callback,final String token) {
    if (!isTokenValid()) {
      fetchToken(token, new TokenCallback() {
        @Override
        public void onTokenReady() {
          speak(context, text, language, callback, token);
        }

        @Override
        public void onTokenFailed() {
          callback.onSpeakFailed();
        }
      });
      return;
    }
   RequestParams params = new RequestParams();
    params.put("text", text);
    // zh_TW is sent as plain zh; every other tag is passed unchanged.
    if(language.equals("zh_TW")){
      params.put("language", "zh");
    }else {
      params.put("language", language);
    }
    params.put("format", "mp3");

    AsyncHttpClient client = new AsyncHttpClient();
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Bearer ");
    stringBuilder.append(accessToken);
    client.addHeader("Authorization", stringBuilder.toString());
    final SpeakCallback speakCallback = callback;
    // The base URL can be overridden through the translator.api.url system property; the same
    // property and default serve the Detect and Translate requests.
    client.post(null, System.getProperty("translator.api.url", "https://api.microsofttranslator.com/v2/http.svc") + "/Speak", params, new FileAsyncHttpResponseHandler(context) {
      @Override
      public void onRetry(int statusCode) {
      }
      @Override
      public void onFinish() {
      }
      @Override
      public void onSuccess(int statusCode, Header[] headers, File file) {
        speakCallback.onSpeakReady(file);
      }
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        speakCallback.onSpeakFailed();
      }

    });
  }

  /**
   * Posts an empty body with the key in the subscription header. On a 200 reply the body becomes
   * accessToken and the issue time is stamped before onTokenReady runs, so isTokenValid already
   * returns true inside that callback.
   */
  public void fetchToken( String subscriptionKey, final TokenCallback callback) {
    AsyncHttpClient client = new AsyncHttpClient();
    client.addHeader("Ocp-Apim-Subscription-Key", subscriptionKey);
    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
      @Override
      public void onRetry(int statusCode) {
      }

      @Override
      public void onFinish() {
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (statusCode == 200) {
          accessToken = new String(responseBody);
          tokenIssuedAt = System.currentTimeMillis();
          hasToken = true;
          callback.onTokenReady();
        }
      }
      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        callback.onTokenFailed();
      }
    };
    // The token URL can be overridden through the translator.token.url system property and is
    // normalized before posting.
    client.post(null, URI.create(System.getProperty("translator.token.url", "https://api.cognitive.microsoft.com/sts/v1.0/issueToken")).normalize().toString(), (HttpEntity) null, null, handler);
  }


  /**
   * Turns both locales into service codes, then takes one of three paths: fetch a token and retry,
   * detect the source language first, or post the translation.
   */
  public void translate(final Context context, final String text, final ExtendedLocale from, final ExtendedLocale to, final TranslateCallback callback, final String token) {
    String detectedFrom;
    String apiFrom;
    String toCode;
    // An auto source whose locale is set was filled in by detection; with no locale the tag stays
    // empty, which selects the Detect path below.
    if (from.auto) {
      detectedFrom = from.locale == null ? "" : from.locale.toString();
    } else {
      detectedFrom = from.getTag();
    }
    Log.e("222",detectedFrom);
    String detectedTo = to.getTag();
    // Locale may report Indonesian as the legacy code in, so in is rewritten to id for the service
    // on both sides.
    String fromCode = detectedFrom.equals("in") ? "id" : detectedFrom;
    if (detectedTo.equals("in")) {
      toCode = "id";
    } else {
      toCode = detectedTo;
    }
    // Chinese tags become script codes: zh or zh_CN give zh-Hans, and zh_TW gives zh-Hant. For
    // example, Locale.SIMPLIFIED_CHINESE, whose tag is zh_CN, is sent as zh-Hans.
    if (fromCode.equals("zh") || fromCode.equals("zh_CN")) {
      apiFrom = "zh-Hans";
    } else if (fromCode.equals("zh_TW")) {
      apiFrom = "zh-Hant";
    } else {
      apiFrom = fromCode;
    }
    // Same mapping for the target, with detectedTo reused to hold the final code.
    if (toCode.equals("zh") || toCode.equals("zh_CN")) {
      detectedTo = "zh-Hans";
    } else if (toCode.equals("zh_TW")) {
      detectedTo = "zh-Hant";
    } else {
      detectedTo = toCode;
    }
    // The token check comes before the detect check, so a request that needs both fetches the
    // token first and then re-enters translate from the top.
    if (!isTokenValid()) {
      fetchToken(token,new TokenCallback() {
        @Override
        public void onTokenReady() {
          translate(context, text, from, to, callback, token);
        }

        @Override
        public void onTokenFailed() {
          ((PhotoBaseActivity) callback).onFailed();
        }
      });
    } else if (apiFrom.equals("")) {
      // no source language: detect it first, then translate again
      DetectCallback detectCallback = new DetectCallback() {
        @Override
        public void onLanguageDetected(String language) {
          Log.e("onSuccess:","language:"+language);
          ExtendedLocale extendedLocale = new ExtendedLocale();
          extendedLocale.auto = true;
          // The detected code is wrapped in an auto locale with that locale set, so the recursive
          // call gets a non-empty source and takes the translate path.
          extendedLocale.locale = new Locale(language);
          translate(context, text, extendedLocale, to, callback, token);
        }

        @Override
        public void onFailed() {
          Log.e("onFailed:", "onFailed:");
          ((PhotoBaseActivity) callback).onFailed();
        }
      };
      RequestParams params = new RequestParams();
      params.put("text", text);
      AsyncHttpClient client = new AsyncHttpClient();
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Bearer ");
      stringBuilder.append(accessToken);
      client.addHeader("Authorization", stringBuilder.toString());
      // The reply goes to DetectResponseHandler, which is given this translator and
      // detectCallback.
      client.post(null, System.getProperty("translator.api.url", "https://api.microsofttranslator.com/v2/http.svc") + "/Detect", params, new DetectResponseHandler(this,detectCallback));
    } else {
      RequestParams params2 = new RequestParams();
      params2.put("text", text);
      params2.put("from", apiFrom);
      params2.put("to", detectedTo);
      AsyncHttpClient client2 = new AsyncHttpClient();
      StringBuilder stringBuilder2 = new StringBuilder();
      stringBuilder2.append("Bearer ");
      stringBuilder2.append(accessToken);
      client2.addHeader("Authorization", stringBuilder2.toString());
      final TranslateCallback translateCallback = callback;
      final ExtendedLocale extendedLocale = from;
      final String str = text;
      client2.post(null, System.getProperty("translator.api.url", "https://api.microsofttranslator.com/v2/http.svc") + "/Translate", params2, new AsyncHttpResponseHandler() {
        @Override
        public void onRetry(int statusCode) {
        }
        @Override
        public void onFinish() {
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
          // Only a 200 reply is handled. The first string element of the XML body holds the
          // translated text, which is passed on with the original source locale, text and target.
          if (statusCode == 200) {
            try {
              // A body with no string element makes item(0) return null; the resulting exception
              // is caught and reported through onFailed, like a parse error.
              String translation = parseXml(new String(responseBody, "UTF-8")).getElementsByTagName("string").item(0).getTextContent();
              ((PhotoBaseActivity) translateCallback).showTranslation(extendedLocale, str, to, translation);
            } catch (Exception e) {
              ((PhotoBaseActivity) translateCallback).onFailed();
            }

          }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
          ((PhotoBaseActivity) translateCallback).onFailed();
        }
      });
    }
  }

  // a token is reused for ten minutes after it was issued
  public boolean isTokenValid() {
    // Elapsed milliseconds are truncated to whole minutes: 599000 ms gives 9 and still counts as
    // valid, while 600000 ms gives 10 and fails.
    if (hasToken) {
      long timeElapsed = System.currentTimeMillis() - tokenIssuedAt;
      if (TimeUnit.MILLISECONDS.toMinutes(timeElapsed) < 10) {
        return true;
      }
      return false;
    }
    return false;
  }
  /**
   * Carries the outcome of a Detect request, either the detected language code or a failure.
   */
  public interface DetectCallback {
    void onFailed();
    void onLanguageDetected(String language);
  }

  /**
   * Carries the outcome of a Speak request, either the audio file or a failure.
   */
  public interface SpeakCallback {
    void onSpeakFailed();
    void onSpeakReady(File sound);
  }

  /**
   * Declares no methods; translate's handlers cast it to PhotoBaseActivity to deliver results, so
   * callers must pass an instance of that class.
   */
  public interface TranslateCallback {
  }
  /**
   * Signalled by fetchToken after the token is stored, or when the token request fails.
   */
  public interface TokenCallback {
    void onTokenFailed();
    void onTokenReady();
  }
}
