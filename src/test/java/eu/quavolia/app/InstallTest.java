/*
 * Checks AppUpdater's install side and the receiver that takes the system installer's answer.
 * canInstall must mirror the package manager's permission, openInstallSettings must start the
 * unknown-sources screen for this package, and install must refuse bad names, missing files and
 * archives with the wrong package, version or signer before opening any installer session. For a
 * good file, install reports pending_user_action, and the test then fires the session's
 * PendingIntent as the installer would; InstallResultReceiver must start the confirmation intent
 * only for STATUS_PENDING_USER_ACTION under its own action.
 */
package eu.quavolia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.Settings;

import com.getcapacitor.JSObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class InstallTest extends AppTestBase {
    /**
     * The intent the installer hands back for the user to confirm; it is matched by action once
     * the receiver starts it.
     */
    final Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");

    @Test
    public void canInstallFollowsThePackageManager() throws Exception {
        shadowOf(pm).setCanRequestPackageInstalls(true);
        assertEquals(true, ((JSObject) call("canInstall")).getBoolean("allowed"));
        shadowOf(pm).setCanRequestPackageInstalls(false);
        assertEquals(false, ((JSObject) call("canInstall")).getBoolean("allowed"));
    }

    @Test
    public void openInstallSettingsStartsTheScreenForThisPackage() throws Exception {
        assertTrue(call("openInstallSettings") instanceof JSObject);
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.getAction());
        assertEquals("package:eu.quavolia.app", started.getDataString());
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    File update() throws Exception {
        // Three filler bytes: only the info set with archive() decides what the file parses as.
        return Files.write(new File(updates, "update-0123456789abcdef.apk").toPath(), new byte[] {1, 2, 3}).toFile();
    }

    /** Installs a good update; the system installer then answers status through install's PendingIntent. */
    Intent installAndAnswer(int status) throws Exception {
        File file = update();
        archive(file, "eu.quavolia.app", BuildConfig.VERSION_CODE + 1, "ours");
        assertEquals("pending_user_action", ((JSObject) call("install", "file", file.getName())).getString("status"));
        // Takes the first session, so install must have opened exactly one.
        int id = pm.getPackageInstaller().getAllSessions().get(0).getSessionId();
        // Must equal install's intent in component and action so that FLAG_NO_CREATE finds the
        // existing PendingIntent with the session id as request code; otherwise getBroadcast
        // returns null and send throws NullPointerException.
        Intent result = new Intent(activity, InstallResultReceiver.class).setAction(InstallResultReceiver.ACTION);
        // FLAG_MUTABLE lets send fill in EXTRA_STATUS and EXTRA_INTENT, as the installer's answer
        // does.
        PendingIntent.getBroadcast(activity, id, result, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send(activity, 0,
                new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status).putExtra(Intent.EXTRA_INTENT, confirm));
        // Runs the queued broadcast, so the receiver has acted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the receiver started nothing.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void installCommitsASessionAndTheReceiverShowsTheConfirmation() throws Exception {
        Intent started = installAndAnswer(PackageInstaller.STATUS_PENDING_USER_ACTION);
        assertEquals(confirm.getAction(), started.getAction());
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void receiverDropsOtherStatusesAndActions() throws Exception {
        // STATUS_SUCCESS starts nothing.
        assertNull(installAndAnswer(PackageInstaller.STATUS_SUCCESS));
        // Right component and extras but another action are ignored as well.
        activity.sendBroadcast(new Intent(activity, InstallResultReceiver.class).setAction("other")
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void installChecksTheFileAndVerifyApkItsPackageVersionAndSigner() throws Exception {
        // A name with a path part gives bad_file, while a well-formed name with no file yet gives
        // missing_file.
        assertEquals("bad_file", call("install", "file", "../update-0123456789abcdef.apk"));
        assertEquals("missing_file", call("install", "file", "update-0123456789abcdef.apk"));
        File file = update();
        // Each archive call replaces the parse for the same path, so one file tries each mismatch
        // in turn.
        archive(file, "eu.other.app", BuildConfig.VERSION_CODE + 1, "ours");
        assertEquals("package_mismatch", call("install", "file", file.getName()));
        archive(file, "eu.quavolia.app", BuildConfig.VERSION_CODE, "ours");
        assertEquals("not_newer", call("install", "file", file.getName()));
        archive(file, "eu.quavolia.app", BuildConfig.VERSION_CODE + 1, "theirs");
        assertEquals("signature_mismatch", call("install", "file", file.getName()));
        // None of the refused installs opened a session.
        assertTrue(pm.getPackageInstaller().getAllSessions().isEmpty());
    }
}
