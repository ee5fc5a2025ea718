// Stand-in for Firebase Remote Config (its server can't be had here): values come from the Properties file named by the system property remote.config.file.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private Properties active = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings are ignored here; Firebase applies them, such as the minimum fetch interval.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(true);
    }

    // The file stands in for the server: if it can be read, its values replace the active ones;
    // if not, the task fails and the active values stay.
    public Task<Boolean> fetchAndActivate() {
        // The file is read at once on the calling thread, where Firebase fetches in the
        // background.
        String path = System.getProperty("remote.config.file");
        if (path == null) {
            return new Task<>(false);
        }
        Properties fetched = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            fetched.load(in);
        } catch (IOException | IllegalArgumentException e) {
            return new Task<>(false);
        }
        active = fetched;
        return new Task<>(true);
    }

    // 0 when the key is absent or not a number.
    public long getLong(String key) {
        String value = active.getProperty(key);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
