/*
 * Runs each test under Robolectric with a freshly set up MainActivity whose own package gets the
 * signer "ours", and with an updates folder inside the activity's cache. Tests reach the
 * AppUpdater plugin through the activity by method name, as the web page does, and get back either
 * the resolved JSObject or the rejection code. They also make Android's archive parse of a chosen
 * file report a package, version code and signer.
 */
package eu.quavolia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    MainActivity activity;
    PackageManager pm;
    File updates;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pm = activity.getPackageManager();
        // Gives the installed app the signer "ours", so archives made with signer("ours") share
        // its signature and any other certificate text does not.
        shadowOf(pm).getInternalMutablePackageInfo("eu.quavolia.app").signingInfo = signer("ours");
        updates = new File(activity.getCacheDir(), "updates");
        // Tests write, list and expect files in this folder, so it must exist before any call.
        updates.mkdirs();
    }

    /** Calls AppUpdater by name as the web page does: gives the resolved data or the rejection's code. */
    Object call(String method, Object... keysAndValues) throws Exception {
        JSObject data = new JSObject();
        // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        CompletableFuture<Object> result = new CompletableFuture<>();
        // A rejection completes the future with its code string, a resolve with its data; a call
        // that never answers fails the wait with a TimeoutException after 20 seconds.
        activity.call("AppUpdater", method, new PluginCall(data, (resolved, code) -> result.complete(code == null ? resolved : code)));
        return result.get(20, TimeUnit.SECONDS);
    }

    static SigningInfo signer(String certificate) {
        SigningInfo info = Shadow.newInstanceOf(SigningInfo.class);
        // The certificate's text bytes become the one signature, so equal texts give equal
        // signatures.
        shadowOf(info).setSignatures(new Signature[] {new Signature(certificate.getBytes())});
        return info;
    }

    /** Android's parse of the APK at file, the host's part. */
    void archive(File file, String packageName, long versionCode, String certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        info.signingInfo = signer(certificate);
        // Keyed by absolute path, so only this exact file parses with this info, and a later call
        // for the same path replaces it.
        shadowOf(pm).setPackageArchiveInfo(file.getAbsolutePath(), info);
    }
}
