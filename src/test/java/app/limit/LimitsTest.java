/*
 * Opens the photo translation screen on a generated white PNG and drives the LimitChecker it
 * exposes. The checker keeps cloud-recognition and translated-character counters in the
 * APP_SETTINGS preferences, resets them daily, spends a rewarded-video credit from
 * RecognitionQuota and shows an offline dialog. Each test gets a fresh activity from setUp and
 * reads the preferences directly to check what the checker wrote. Idling the main looper after
 * each click lets fragment transactions and posted work finish before the next lookup.
 */
package app.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import app.purchase.ui.UsedLimitDialog;
import app.translator.core.common.RecognitionQuota;

import com.mobile.translator.framework.model.ActionStatisticsBean;
import com.mobile.translator.ui.PhotoTranslationActivity;
import com.snap.hi.translator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The daily limits of the photo screen: characters, cloud recognitions with the rewarded credit, the network check. */
@RunWith(RobolectricTestRunner.class)
public class LimitsTest {
    private Context app;
    private PhotoTranslationActivity photo;
    private LimitChecker checker;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // The screen reads its source image from this path in the intent, so a real decodable file
        // is written before the activity starts.
        File image = new File(app.getCacheDir(), "page.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, PhotoTranslationActivity.class)
                .putExtra("CROP_IMAGE_EXTRA_SOURCE", image.getAbsolutePath())
                .putExtra("EXTRA_INTENT_FROM", 0);
        photo = Robolectric.buildActivity(PhotoTranslationActivity.class, intent).setup().get();
        idle();
        checker = photo.limitChecker;
        assertNotNull("LimitCheckerImpl hands itself to the screen", checker);
    }

    @Test
    public void pastTheDailyLimitTheUsedLimitDialogAndTheRewardedVideoGiveOneMoreRecognition() {
        // Four uses are recorded, but the stored count stops at 3, so uses past the daily limit do
        // not raise it.
        for (int i = 0; i < 4; i++) {
            checker.recordOcrUsage();
        }
        assertEquals(3, settings().getInt("CLOUD_VISION_USED_COUNT", 0));
        // At the limit with no rewarded credit, checkQuota refuses.
        assertFalse("no credit left", checker.checkQuota());

        // The translate button, blocked by the quota, shows UsedLimitDialog under tag_used.
        photo.findViewById(R.id.btn_pic_translate).performClick();
        idle();
        FragmentManager fm = photo.getSupportFragmentManager();
        Fragment used = fm.findFragmentByTag("tag_used");
        assertTrue(used instanceof UsedLimitDialog);

        // Buying from the limit dialog ends in the unpaid billing dialog. It is dismissed so it
        // does not cover the next dialog.
        used.getView().findViewById(R.id.purchase).performClick();
        idle();
        Dialog unpaid = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.label_google_purchase_title),
                ((TextView) unpaid.findViewById(R.id.simple_dialog_title)).getText().toString());
        unpaid.dismiss();

        // Declining the purchase offers the rewarded video under tag_video_ad.
        used.getView().findViewById(R.id.dismiss).performClick();
        idle();
        Fragment video = fm.findFragmentByTag("tag_video_ad");
        assertNotNull("the rewarded video is offered", video);
        video.getView().findViewById(R.id.btn_watch_ad).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // One credit: the first checkQuota spends it (1 to 0) and returns true, and the second
        // finds 0 and returns false.
        assertEquals(1, RecognitionQuota.getRemaining(photo));
        assertTrue("the reward pays for one recognition", checker.checkQuota());
        assertEquals(0, RecognitionQuota.getRemaining(photo));
        assertFalse(checker.checkQuota());
    }

    @Test
    public void theFreeRecognitionsComeBackADayLater() {
        for (int i = 0; i < 3; i++) {
            checker.recordOcrUsage();
        }
        assertFalse(checker.checkQuota());
        // Moving the last-use stamp 25 hours back passes one day, so the next check resets
        // CLOUD_VISION_USED_COUNT to 0 while OCR_COUNT keeps the total of 3.
        settings().edit().putLong("LAST_USED_CLOUD_VISION", System.currentTimeMillis() - 25 * 3600_000L).commit();
        assertTrue(checker.checkQuota());
        assertEquals(0, settings().getInt("CLOUD_VISION_USED_COUNT", -1));
        assertEquals(3, settings().getInt("OCR_COUNT", 0));
    }

    @Test
    public void dailyCharactersAndTheLongTextRule() {
        // DateUtils.isToday reads the framework clock: start it at the wall-clock time the counters use
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // checkInput returns true when the text is blocked, so true means refused.
        assertTrue("empty text is blocked", checker.checkInput(""));
        assertTrue("a free user may send at most 1000 characters", checker.checkInput(repeat(1001)));
        // 1000 characters is the largest accepted length; 1001 is refused.
        assertFalse(checker.checkInput(repeat(1000)));
        assertFalse(checker.checkInput(repeat(10)));
        // Only accepted input is counted: 1000 + 10 = 1010. The refused empty text and the refused
        // 1001 characters add nothing.
        assertEquals(1010, LitePal.findFirst(ActionStatisticsBean.class).getTextInputCharacters());

        // 9000 stays under the daily 10000, so no reach time is stored. Adding 1500 would give
        // 10500, but the stored count is capped at 10000 and the reach time is stamped.
        checker.recordCharacters(repeat(9000));
        assertFalse(settings().contains("LAST_REACH_TRANSLATED_CHAR_LIMIT"));
        checker.recordCharacters(repeat(1500));
        assertEquals(10000, settings().getInt("TRANSLATED_CHAR_COUNT", 0));
        assertTrue(settings().contains("LAST_REACH_TRANSLATED_CHAR_LIMIT"));
        assertTrue("the daily 10000 are used up", checker.checkInput("hello"));
    }

    @Test
    public void withoutNetworkADialogLeadsToTheWifiSettings() {
        // The network starts out connected in this environment, so the first check passes.
        assertTrue(checker.isNetworkAvailable());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks both Wi-Fi and mobile as disconnected, so no network type reports a connection.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // A failed check also shows an AlertDialog; its positive button starts the Wi-Fi settings
        // screen from the activity.
        assertFalse(checker.isNetworkAvailable());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(photo).getNextStartedActivity().getAction());
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
    }

    private static String repeat(int n) {
        // String.repeat needs Java 11 or later.
        return "a".repeat(n);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
