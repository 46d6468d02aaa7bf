/*
 * Starts the Capacitor bridge with the updater plugin and creates three notification channels at
 * high, default and low importance.
 */
package eu.quavolia.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity{
/**
 * The plugin is registered before super.onCreate, which builds the bridge and loads the plugins
 * registered by then.
 */
@Override public void onCreate(Bundle b){registerPlugin(AppUpdaterPlugin.class);super.onCreate(b);createChannels();}
/**
 * Channels exist only from API 26, so older releases return early.
 */
private void createChannels(){if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O)return;NotificationManager m=getSystemService(NotificationManager.class);if(m==null)return;m.createNotificationChannel(new NotificationChannel("dw_service",getString(R.string.channel_service),NotificationManager.IMPORTANCE_HIGH));m.createNotificationChannel(new NotificationChannel("dw_general",getString(R.string.channel_general),NotificationManager.IMPORTANCE_DEFAULT));m.createNotificationChannel(new NotificationChannel("dw_marketing",getString(R.string.channel_marketing),NotificationManager.IMPORTANCE_LOW));}}
