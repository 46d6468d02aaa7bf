package eu.quavolia.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start (mvn test -Dtest=StartApp): Android launches MainActivity, then the web page calls AppUpdater.canInstall. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (NotificationChannel channel : activity.getSystemService(NotificationManager.class).getNotificationChannels()) {
            System.out.println("channel " + channel.getId() + " \"" + channel.getName() + "\" importance " + channel.getImportance());
        }
        activity.call("AppUpdater", "canInstall", new PluginCall(new JSObject(),
                (data, code) -> System.out.println("AppUpdater.canInstall: " + (code == null ? data : code))));
    }
}
