/*
 * Receives the installer's status broadcast for a committed session and, when the system needs the
 * user to confirm, starts the confirmation screen it supplies.
 */
package eu.quavolia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

/**
 * Other statuses, and a missing status read as failure, are ignored; NEW_TASK is needed to start
 * an activity from a receiver context.
 */
public class InstallResultReceiver extends BroadcastReceiver{public static final String ACTION="eu.quavolia.app.INSTALL_RESULT";@Override public void onReceive(Context context,Intent intent){if(!ACTION.equals(intent.getAction()))return;int status=intent.getIntExtra(PackageInstaller.EXTRA_STATUS,PackageInstaller.STATUS_FAILURE);if(status==PackageInstaller.STATUS_PENDING_USER_ACTION){Intent ui=Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU?intent.getParcelableExtra(Intent.EXTRA_INTENT,Intent.class):legacyExtra(intent);if(ui!=null){ui.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);context.startActivity(ui);}}}@SuppressWarnings("deprecation")private static Intent legacyExtra(Intent i){return i.getParcelableExtra(Intent.EXTRA_INTENT);}}
