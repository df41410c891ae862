// This install's device id: made once (from ANDROID_ID, or at random without one) and kept in the settings.
package com.jalrania.platyFramework;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ptyDeviceUuidFactory {
    /**
     * Fixed at construction; once an id is stored, every instance on this install yields that same
     * value.
     */
    private final UUID uuid;

    public ptyDeviceUuidFactory(Context context) {
        // Locks on the class so two constructors on different threads cannot both find no id and
        // store two different ones.
        synchronized (ptyDeviceUuidFactory.class) {
            String stored = ptyUtils.getConfig(context, "ptyDeviceUuid");
            if (stored.length() > 0) {
                uuid = UUID.fromString(stored);
            } else {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID yields the
                // same id again even after the settings are cleared; without one the id is random.
                uuid = (androidId != null && androidId.length() > 0)
                        ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID();
                ptyUtils.setConfig(context, "ptyDeviceUuid", uuid.toString());
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
