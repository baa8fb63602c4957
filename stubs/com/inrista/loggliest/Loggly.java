/*
 * Stand-in for com.inrista.loggliest.Loggly, a logger that no package registry here serves and
 * that uploads to a log server. Written from this app's calls only: it keeps the entries, with
 * their sticky info, as JSON lines in a local file (files/loggly.log) within the size it is given,
 * and uploads nothing, so the upload settings are accepted and unused.
 */
package com.inrista.loggliest;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Loggly {

    private static Loggly instance;

    private final File file;
    private final Map<String, String> stickyInfo;
    private final boolean appendDefaultInfo;
    private final long maxSizeOnDisk;

    private Loggly(Builder builder) {
        file = new File(builder.context.getFilesDir(), "loggly.log");
        stickyInfo = builder.stickyInfo;
        appendDefaultInfo = builder.appendDefaultInfo;
        maxSizeOnDisk = builder.maxSizeOnDisk;
    }

    public static Builder with(Context context, String token) {
        return new Builder(context);
    }

    /** Logs an info entry; does nothing before init(). */
    public static void i(String key, String msg) {
        Loggly logger = instance;
        if (logger != null) logger.log("info", key, msg);
    }

    private synchronized void log(String level, String key, String msg) {
        try {
            JSONObject entry = new JSONObject();
            entry.put("level", level);
            entry.put("time", System.currentTimeMillis());
            entry.put(key, msg);
            if (appendDefaultInfo) {
                entry.put("device", Build.MANUFACTURER + " " + Build.MODEL);
                entry.put("android", Build.VERSION.RELEASE);
            }
            for (Map.Entry<String, String> sticky : stickyInfo.entrySet()) {
                entry.put(sticky.getKey(), sticky.getValue());
            }
            List<String> lines = file.exists()
                    ? new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                    : new ArrayList<>();
            lines.add(entry.toString());
            // The oldest entries go first once the file would pass its size on disk
            while (lines.size() > 1 && String.join("\n", lines).getBytes(StandardCharsets.UTF_8).length + 1 > maxSizeOnDisk) {
                lines.remove(0);
            }
            Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException ignored) {
            // Logging never breaks the app
        }
    }

    public static final class Builder {
        private final Context context;
        private final Map<String, String> stickyInfo = new LinkedHashMap<>();
        private boolean appendDefaultInfo;
        private long maxSizeOnDisk = Long.MAX_VALUE;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder appendDefaultInfo(boolean append) {
            appendDefaultInfo = append;
            return this;
        }

        public Builder uploadIntervalLogCount(int count) {
            return this;
        }

        public Builder uploadIntervalSecs(long secs) {
            return this;
        }

        public Builder maxSizeOnDisk(long bytes) {
            maxSizeOnDisk = bytes;
            return this;
        }

        public Builder appendStickyInfo(String key, String value) {
            stickyInfo.put(key, value);
            return this;
        }

        /** Starts the logger and records the start as its first entry of this run. */
        public void init() {
            instance = new Loggly(this);
            instance.log("info", "loggly", "init");
        }
    }
}
