/*
 * Turns a language-detect HTTP reply into a DetectCallback call. A failed request is logged and
 * reported as onFailed. A successful body is decoded as UTF-8 and parsed by Translator.parseXml,
 * and the text of its first string element goes to onLanguageDetected.
 */
package app.translate;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

/**
 * Passes the text of the reply's first string element to the detect callback.
 */
public class DetectResponseHandler extends AsyncHttpResponseHandler {

  public final Translator.DetectCallback callback;

  public DetectResponseHandler(Translator translator, Translator.DetectCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    Log.e("detectLanguage:","error:"+error.getMessage());
    callback.onFailed();
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    // Decoding and parsing errors, and a reply with no string element, are all reported as
    // onFailed.
    try {
      String str = new String(responseBody, "UTF-8");
      callback.onLanguageDetected(Translator.parseXml(str).getElementsByTagName("string").item(0).getTextContent());
    } catch (Exception e) {
      callback.onFailed();
    }
  }
}
