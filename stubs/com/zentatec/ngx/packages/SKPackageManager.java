// Stand-in for the map SDK's offline package manager: package URLs on the server stand-in, installed packages recorded.
package com.zentatec.ngx.packages;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the map SDK's offline package manager: gives a package's URL on the server stand-in
 * (<HOST_API>/maps/CODE.skm), records installed packages (code -> folder, in the app's preferences)
 * and on delete forgets the record and deletes the installed CODE.skm file.
 */
public class SKPackageManager {
    private static final SKPackageManager INSTANCE = new SKPackageManager();
    private static final String EXTENSION = ".skm";

    public static SKPackageManager getInstance() {
        return INSTANCE;
    }

    /** version and the flag do not change the URL: the server stand-in serves the current package. */
    public SKPackageURLInfo getURLInfoForPackageWithCode(String code, Integer version, boolean flag) {
        return new SKPackageURLInfo(baseUrl() + "/maps/" + URLEncoder.encode(code, StandardCharsets.UTF_8) + EXTENSION);
    }

    /** Installs the package file CODE.skm of the folder; false (nothing recorded) when it is missing. */
    public boolean addOfflinePackage(String folderPath, String code) {
        if (!new File(folderPath, code + EXTENSION).isFile()) {
            return false;
        }
        records().edit().putString(code, folderPath).apply();
        return true;
    }

    /** Forgets the package and deletes its installed file; false when it was not installed. */
    public boolean deleteOfflinePackage(String code) {
        SharedPreferences records = records();
        String folder = records.getString(code, null);
        if (folder == null) {
            return false;
        }
        records.edit().remove(code).apply();
        new File(folder, code + EXTENSION).delete();
        return true;
    }

    private static SharedPreferences records() {
        return ActivityThread.currentApplication().getSharedPreferences("skmaps_packages", Context.MODE_PRIVATE);
    }

    /** The app's API host (BzSettings.HOST_API, read at call time without a compile-time tie to the app). */
    private static String baseUrl() {
        try {
            Object companion = Class.forName("com.fenrovo.android.BzSettings").getField("Companion").get(null);
            return (String) companion.getClass().getMethod("getHOST_API").invoke(companion);
        } catch (ReflectiveOperationException e) {
            return System.getProperty("stub.base", "http://localhost:18080");
        }
    }
}
