package app.device;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import app.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** The device id behind the translation statistics (BaseApplication.recordTranslationStat). */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void idIsAUuidTaggedWithItsSourceAndStored() {
        DeviceId.instance = null; // a process-wide singleton: start from a fresh process
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseApplication.recordTranslationStat(activity, "ocr", 3);
        String id = activity.getSharedPreferences("sp_device_id", Context.MODE_PRIVATE).getString("key_device_id", null);
        assertEquals(36, id.length());
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals('2', id.charAt(0)); // built from the hardware fields
        assertEquals(id, DeviceId.getInstance().getDeviceId(activity));
    }
}
