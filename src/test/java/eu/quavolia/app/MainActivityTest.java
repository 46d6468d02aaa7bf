package eu.quavolia.app;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.getcapacitor.JSObject;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {
    @Test
    public void startCreatesChannelsAndRegistersAppUpdater() throws Exception {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        String[][] expected = {{"dw_service", "Service"}, {"dw_general", "General"}, {"dw_marketing", "Marketing"}};
        int[] importance = {NotificationManager.IMPORTANCE_HIGH, NotificationManager.IMPORTANCE_DEFAULT, NotificationManager.IMPORTANCE_LOW};
        for (int i = 0; i < 3; i++) {
            NotificationChannel channel = manager.getNotificationChannel(expected[i][0]);
            assertEquals(expected[i][1], channel.getName().toString());
            assertEquals(importance[i], channel.getImportance());
        }
        assertEquals(false, ((JSObject) call("canInstall", data())).getBoolean("allowed"));
    }
}
