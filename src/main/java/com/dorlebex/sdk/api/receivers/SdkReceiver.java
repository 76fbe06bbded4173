// Reports the install of a promoted app that has an install record, then drops the record.
package com.dorlebex.sdk.api.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.adsdk.analytics.EventParams;
import com.adsdk.analytics.Tracker;

import content.model.TrackingEvent;
import dorlebex.db.DatabaseHelper;
import dorlebex.db.InstallEventTable;

/**
 * Receives package-added broadcasts; the caller builds the filter with getIntentFilter, passes it
 * to register, and later calls unregister on the same instance.
 */
public class SdkReceiver extends BroadcastReceiver {

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a "package:" data URI, and a filter without that data
        // scheme matches none of them.
        filter.addDataScheme("package");
        return filter;
    }

    public void register(Context context, IntentFilter filter) {
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // For a URI such as "package:com.example.app" the scheme-specific part is
            // "com.example.app", the name the install records are keyed by.
            String packageName = intent.getData().getSchemeSpecificPart();
            InstallEventTable installEvents = DatabaseHelper.getInstance(context).getInstallEvents();
            TrackingEvent record = installEvents.loadRecord(packageName);
            // Only packages with a stored record are reported; every other install is ignored.
            if (record != null) {
                EventParams params = new EventParams();
                params.append(record.toJson());
                Tracker.getInstance(context).trackEvent(context, record.getWidgetType(), record.getStyleId(),
                        Tracker.EVENT_TYPE, params, "Install", "Install", packageName);
                // The record is dropped after tracking, so a later reinstall is reported only if a
                // new record has been stored.
                installEvents.deleteRecord(packageName);
            }
        }
    }
}
