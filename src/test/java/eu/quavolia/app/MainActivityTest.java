/*
 * Checks that starting MainActivity creates three notification channels with their names and
 * importances (high, default, low) and registers AppUpdater, which answers canInstall as the
 * package manager does.
 */
package eu.quavolia.app;

import static org.junit.Assert.*;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.getcapacitor.JSObject;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {
    @Test
    public void startCreatesChannelsAndRegistersAppUpdater() throws Exception {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        String[] ids = {"dw_service", "dw_general", "dw_marketing"}, names = {"Service", "General", "Marketing"};
        int[] importance = {NotificationManager.IMPORTANCE_HIGH, NotificationManager.IMPORTANCE_DEFAULT, NotificationManager.IMPORTANCE_LOW};
        // Index i pairs each id with its name and importance; a missing channel comes back null
        // and fails with NullPointerException.
        for (int i = 0; i < 3; i++) {
            NotificationChannel channel = manager.getNotificationChannel(ids[i]);
            assertEquals(names[i], channel.getName().toString());
            assertEquals(importance[i], channel.getImportance());
        }
        assertEquals(pm.canRequestPackageInstalls(), ((JSObject) call("canInstall")).getBoolean("allowed"));
    }
}
