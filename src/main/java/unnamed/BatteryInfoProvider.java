/*
 * Reads the last battery-change broadcast and serializes all of its extras as one JSON object
 * string. This string is the Battery-type value of a BaseAppCollector: getValue delegates to
 * readBatteryInfo.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

import org.json.JSONObject;

public class BatteryInfoProvider extends BaseAppCollector {


    public BatteryInfoProvider(Context appContext, int capacity) {
        super(appContext, capacity);
    }

    @Override
    public int getUpdateInterval() {
        return 20;
    }

    @Override
    public String getValue() {
        return readBatteryInfo();
    }

    @Override
    public InfoType getType() {
        return InfoType.Battery;
    }

    public final String readBatteryInfo() {
        StringBuilder infoBuffer = new StringBuilder();
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver does not subscribe; it only returns the current sticky
            // ACTION_BATTERY_CHANGED intent, or null if there is none.
            Intent batteryStatus = context.registerReceiver(null, filter);

            if (batteryStatus != null) {
                Bundle extras = batteryStatus.getExtras();
                if (extras != null) {
                    final Set<String> keys = extras.keySet();
                    JSONObject jsonObject = new JSONObject();
                    if (keys != null && keys.size() > 0) {
                        for (String key : keys) {
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }

                            try {
                                // Each value is stored as its String.valueOf text, so numbers and
                                // booleans become strings; a key whose put fails is skipped.
                                jsonObject.put(key, String.valueOf(extras.get(key)));
                            } catch (Exception ignored) {
                            }
                        }
                        infoBuffer.append(jsonObject);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Yields "" when there is no broadcast, no extras, no keys, or any exception.
        return infoBuffer.toString();
    }
}
