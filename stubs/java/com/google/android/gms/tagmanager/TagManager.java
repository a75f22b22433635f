/*
 * Stand-in for Google Tag Manager's TagManager (the SDK is not served here). A container loads
 * from the bundled raw resource, a JSON object of string values; it loads successfully when the
 * resource can be read. Nothing is fetched or sent.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

public class TagManager {

    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verboseLoggingEnabled;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verboseLoggingEnabled = enabled;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLoggingEnabled;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(final String containerId, final int defaultContainerResourceId) {
        return new PendingResult<>(new Callable<ContainerHolder>() {
            @Override
            public ContainerHolder call() {
                Map<String, String> values = new HashMap<>();
                boolean loaded;
                try {
                    InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, json.optString(key));
                    }
                    loaded = true;
                } catch (Exception e) {
                    loaded = false;
                }
                return new ContainerHolder(new Container(values), new Status(loaded));
            }
        });
    }
}
