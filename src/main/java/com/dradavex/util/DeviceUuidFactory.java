package com.dradavex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One UUID for the device: made once, from ANDROID_ID where there is one, else at random, and
 * kept in shared preferences for every later call.
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID mUuid;

	public DeviceUuidFactory(Context context) {
		synchronized (DeviceUuidFactory.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				mUuid = UUID.fromString(id);
			} else {
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				mUuid = androidId != null
						? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))
						: UUID.randomUUID();
				prefs.edit().putString(PREFS_DEVICE_ID, mUuid.toString()).commit();
			}
		}
	}

	public UUID getDeviceUuid() {
		return mUuid;
	}
}
