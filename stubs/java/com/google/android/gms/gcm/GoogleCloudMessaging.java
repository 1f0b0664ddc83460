// Stand-in for Google Cloud Messaging (push registration): register hands back a device token for
// this app and sender, as the push service would; it blocks, so callers run it off the main thread.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) throw new IOException("SERVICE_NOT_AVAILABLE");
        String key = context.getPackageName() + "/" + senderIds[0];
        return "device-" + UUID.nameUUIDFromBytes(key.getBytes("UTF-8"));
    }
}
