/*
 * The newest code is static, so a value set by one test stays for later tests in the same class
 * loader until setNewestVersionCode(null) brings back the installed-version answer.
 */
package store;

import android.content.pm.PackageInfo;

/**
 * Stand-in for the app store's answer to "which version is the newest?", a service that is not
 * reachable here. It answers with the installed version, so no newer one exists, unless a test's
 * own call to setNewestVersionCode gives another answer.
 */
public class StoreVersion {

    private static Long newestVersionCode = null;

    public static void setNewestVersionCode(Long versionCode) {
        newestVersionCode = versionCode;
    }

    public static long newestVersionCode(PackageInfo installed) {
        return newestVersionCode != null ? newestVersionCode : installed.getLongVersionCode();
    }
}
