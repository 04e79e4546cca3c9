// Stand-in for AndFix's com.alipay.euler.andfix.patch.PatchManager (not served by Maven Central):
// keeps the list of added patch files (cleared when the app version changes) but cannot swap methods
// at run time, so loading a patch changes nothing.
package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class PatchManager {
    private final SharedPreferences mPrefs;

    public PatchManager(Context context) {
        mPrefs = context.getSharedPreferences("andfix_stand_in", Context.MODE_PRIVATE);
    }

    public void init(String appVersion) {
        if (!appVersion.equals(mPrefs.getString("version", null))) {
            mPrefs.edit().clear().putString("version", appVersion).apply();
        }
    }

    public void loadPatch() {
    }

    public void addPatch(String path) throws IOException {
        if (!new File(path).isFile()) throw new FileNotFoundException(path);
        Set<String> patches = new HashSet<>(mPrefs.getStringSet("patches", new HashSet<String>()));
        patches.add(path);
        mPrefs.edit().putStringSet("patches", patches).apply();
    }

    public void removeAllPatch() {
        mPrefs.edit().remove("patches").apply();
    }
}
