// Stand-in for Firebase Remote Config: there is no server to fetch from, so it serves the in-app
// defaults given to setDefaultsAsync (an XML resource of <entry><key>..</key><value>..</value></entry>).
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * The XML is read on the calling thread, so the task is already complete on return, whereas
     * the library stores the defaults asynchronously.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser xml = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = xml.getName();
                } else if (ev == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = xml.getText().trim();
                } else if (ev == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = xml.getText().trim();
                } else if (ev == XmlPullParser.END_TAG) {
                    if ("entry".equals(xml.getName()) && key != null) {
                        read.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (values) {
            // This merges into earlier defaults, so keys from a previous call stay, whereas the
            // library replaces the whole set of defaults.
            values.putAll(read);
        }
        return Tasks.forResult(null);
    }

    public String getString(String key) {
        synchronized (values) {
            String v = values.get(key);
            return v == null ? "" : v;
        }
    }

    /** "true", "1", "yes", "y", "on" and "t" read as true; anything else as false. */
    public boolean getBoolean(String key) {
        switch (getString(key).toLowerCase(java.util.Locale.ROOT)) {
            case "true": case "1": case "yes": case "y": case "on": case "t":
                return true;
            default:
                return false;
        }
    }

    /** Text that is no whole number reads as 0. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
