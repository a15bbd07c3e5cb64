package app.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.AppLog;
import app.util.AppUtils;
import app.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.UUID;

public class DeviceId {


    public UUID uuid;

    public static DeviceId instance;

    public static DeviceId getInstance() {
        if (null == instance) {
            synchronized (DeviceId.class) {
                if (null == instance) {
                    instance = new DeviceId();
                }
            }
        }
        return instance;
    }

    /**
     * The id is built once per instance and cached in uuid; later calls return it unchanged.
     * Sources are tried in order: hardware seed, ANDROID_ID, MAC address, then random.
     */
    public String getDeviceId(Context context) {
        AppLog.warn("Warning! INIT not end. please delay sometimes. E.g 500ms!");
        if (uuid == null) {
            String type = null;
            try {
                //TextUtils.isEmpty(null) 恒为true，此分支不会执行
                if (!TextUtils.isEmpty(null)) {
                    type = "0";
                    throw null;
                }
                if (uuid == null) {
                    String seed = getHardwareSeed();
                    if (!TextUtils.isEmpty(seed)) {
                        type = "2";
                        uuid = UUID.nameUUIDFromBytes(seed.getBytes("utf8"));
                    }
                }

                if (uuid == null) {
                    // A null ANDROID_ID throws at getBytes. The catch then skips the MAC step, and
                    // the random fallback is used.
                    final String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // One fixed ANDROID_ID value is excluded and falls through to the MAC step.
                    if (!"9774d56d682e549c".equals(ANDROID_ID)) {
                        type = "1";
                        uuid = UUID.nameUUIDFromBytes(ANDROID_ID.getBytes("utf8"));
                    }
                }

                if (uuid == null) {
                    String macAddress = AppUtils.getMacAddress(context);
                    if (!TextUtils.isEmpty(macAddress)) {
                        type = "3";
                        uuid = UUID.nameUUIDFromBytes(macAddress.getBytes("utf8"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uuid == null) {
                // The random fallback, type "4", differs for every new instance, so that id stays
                // stable only while this instance lives.
                UUID uuidB = UUID.randomUUID();
                UUID uuidC = UUID.randomUUID();
                UUID uuidD = UUID.randomUUID();
                String devIdStr = uuidB.toString() + uuidC.toString() + uuidD.toString();
                try {
                    uuid = UUID.nameUUIDFromBytes(devIdStr.getBytes("utf8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If "utf8" is not supported, the first random UUID is used directly.
                    uuid = uuidB;
                }
                type = "4";
            }
            AppLog.info(StringUtils.concat("Device (", type, ") :").append(uuid.toString()).toString());
            // The source digit takes the first hex digit before re-parsing. The stored preference
            // and the return value both come from this parsed UUID.
            uuid = UUID.fromString(type + uuid.toString().substring(1));
            context.getSharedPreferences("sp_device_id",Context.MODE_PRIVATE).edit()
                    .putString("key_device_id",uuid.toString()).apply();
        }
        return uuid.toString();
    }

    /**
     * Builds "35" followed by 13 digits, each a Build field's length mod 10 (e.g. BRAND "google"
     * adds 6), then pairs its hash with the serial's hash. Returns null if SERIAL cannot be read
     * or reads "unknown", so getDeviceId moves on to ANDROID_ID.
     */
    public final String getHardwareSeed() {
        StringBuilder baseBuilder = StringUtils.newBuilder("35");
        baseBuilder.append(Build.BOARD.length() % 10);//主板
        baseBuilder.append(Build.BRAND.length() % 10);//品牌
        baseBuilder.append(Build.CPU_ABI.length() % 10);//cpu
        baseBuilder.append(Build.DEVICE.length() % 10);//设备
        baseBuilder.append(Build.DISPLAY.length() % 10);//显示
        baseBuilder.append(Build.HOST.length() % 10);//host
        baseBuilder.append(Build.ID.length() % 10);//id
        baseBuilder.append(Build.MANUFACTURER.length() % 10);//manufacturer　制造商
        baseBuilder.append(Build.MODEL.length() % 10);//model 设备名
        baseBuilder.append(Build.PRODUCT.length() % 10);//product 产品名
        baseBuilder.append(Build.TAGS.length() % 10);
        baseBuilder.append(Build.TYPE.length() % 10);
        baseBuilder.append(Build.USER.length() % 10);

        try {
            Field serialField = Build.class.getField("SERIAL");
            String valueStr = serialField.get(null).toString();
            // Modern Android reads the serial as the fixed placeholder "unknown", which every
            // device of a model shares, so it gives no seed.
            if (Build.UNKNOWN.equals(valueStr)) {
                return null;
            }
            // Only the two string hashes are kept, so devices with equal field lengths and serial
            // strings get the same seed.
            return new UUID(baseBuilder.toString().hashCode(), valueStr.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
