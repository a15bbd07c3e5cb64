/*
 * Checks DeviceId by two routes. Recording a translation statistic must create the id and store it
 * in the sp_device_id preferences. Fresh DeviceId instances, built from different inputs, show
 * that the first character of the id marks which source it came from.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

/** The device id behind the translation statistics (BaseApplication.recordTranslationStat). */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void idIsAUuidTaggedWithItsSourceAndStored() {
        DeviceId.instance = null; // a process-wide singleton: start from a fresh process
        // Sets the static Build.SERIAL by reflection, so the id is built from the hardware fields.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M40ABCDE"); // a real serial
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseApplication.recordTranslationStat(activity, "ocr", 3);
        String id = activity.getSharedPreferences("sp_device_id", Context.MODE_PRIVATE).getString("key_device_id", null);
        // A length of 36 and an unchanged round trip through UUID.fromString prove the canonical
        // hyphenated lowercase form.
        assertEquals(36, id.length());
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals('2', id.charAt(0)); // built from the hardware fields
        // The singleton returns the stored id, so the value stays stable after it is first
        // created.
        assertEquals(id, DeviceId.getInstance().getDeviceId(activity));
    }

    /** Serial read as the placeholder "unknown": two devices of one model differ by their ANDROID_ID. */
    @Test
    public void placeholderSerialFallsToAndroidId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Uses new instances instead of the singleton, so each call computes again from the
        // current ANDROID_ID.
        String first = new DeviceId().getDeviceId(activity);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0f1e2d3c4b5a6978");
        String second = new DeviceId().getDeviceId(activity);
        assertEquals('1', first.charAt(0));
        assertNotEquals(first, second);
    }
}
