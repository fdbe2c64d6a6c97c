// Stand-in for ExoPlayer 2.x util.Util (obfuscated b.d.a.a.j1.e0).
package b.d.a.a.j1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class e0 {

    /** getUserAgent: "<applicationName>/<versionName> (Linux;Android <release>)" */
    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
