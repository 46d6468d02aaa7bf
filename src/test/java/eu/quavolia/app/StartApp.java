/*
 * Prints each notification channel MainActivity created and the canInstall answer, asserting
 * nothing, so one run shows the app's start as text.
 */
package eu.quavolia.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;

/** The app's start (mvn test -Dtest=StartApp): Android launches MainActivity, then the web page calls AppUpdater.canInstall. */
public class StartApp extends AppTestBase {
    @Test
    public void run() throws Exception {
        for (NotificationChannel channel : activity.getSystemService(NotificationManager.class).getNotificationChannels()) {
            System.out.println("channel " + channel.getId() + " \"" + channel.getName() + "\" importance " + channel.getImportance());
        }
        // Prints the resolved JSObject, or the code if it is rejected.
        System.out.println("AppUpdater.canInstall: " + call("canInstall"));
    }
}
