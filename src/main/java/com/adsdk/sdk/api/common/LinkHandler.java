// Opens a content item's address behind the parental lock and tracks the click.
package com.adsdk.sdk.api.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.adsdk.analytics.EventParams;
import com.adsdk.analytics.Tracker;
import com.adsdk.sdk.api.links.LinkOpener;
import app.ui.dialog.ParentalLockSettings;
import content.model.ContentItem;
import content.model.TrackingEvent;
import dorlebex.db.DatabaseHelper;
import sdk.action.ContentAction;

/**
 * Tracks clicks on content items, records store installs and routes opening through LinkOpener,
 * which applies the parental lock.
 */
public class LinkHandler
{
    public interface OpenCallback
    {
        void onComplete();
    }

    /**
     * onUnlocked means no lock was active; onPasswordResult reports the outcome of the dialog.
     */
    public interface PasswordCallback
    {
        void onUnlocked();

        void onPasswordResult(boolean passed);
    }

    /**
     * Play actions keep an install record for the item's package and open its store page, other
     * actions the item's address.
     * The callback (when given) is told at the end, also when there is nothing to open.
     */
    public static void openContent(Context context, ContentItem item, String widgetType, String styleId, int index, boolean trackClick, OpenCallback callback)
    {
        // The click is tracked before anything else, so it is counted even when there is no
        // address or the lock is not passed.
        if (trackClick)
        {
            EventParams params = new EventParams();
            params.put("ItemID", item.getId());
            params.put("AdvertiserID", item.getAdvertiserId());
            // Index is stored as a string because EventParams.put takes only strings.
            params.put("Index", String.valueOf(index));
            Tracker.getInstance(context).trackEvent(context, widgetType, styleId, Tracker.EVENT_TYPE, params, "Sponsored Content", "Click", "");
        }

        // Stays null when the item's data is empty, in which case nothing is opened.
        String address = null;
        if (!TextUtils.isEmpty(item.getData()))
        {
            if (item.getAction() == ContentAction.GOOGLE_PLAY_APPLICATION || item.getAction() == ContentAction.PROMOTED_PLAY_APPLICATION)
            {
                address = "market://details?id=" + item.getData();
                TrackingEvent record = new TrackingEvent();
                record.setPackageName(item.getData());
                record.setContentType(item.getAction().toString());
                record.setName("");
                record.setTimeStamp(System.currentTimeMillis() + "");
                record.setWidgetType(widgetType);
                record.setStyleId(styleId);
                record.setPositionIndex(index);
                // The install record is written before the lock check, so it is kept even if the
                // link is never opened.
                DatabaseHelper.getInstance(context).getInstallEvents().insertRecord(record);
            } else
            {
                address = item.getData();
            }
        }

        if (address != null)
        {
            // The callback goes on to LinkOpener, which calls it after the lock check.
            LinkOpener.getInstance(context).open(context, address, callback);
        } else if (callback != null)
        {
            // With nothing to open, the callback is still told at once.
            callback.onComplete();
        }
    }

    /**
     * Lock off: onUnlocked. Lock on: the gate dialog; onPasswordResult(true) once solved, onPasswordResult(false) when it
     * closes unsolved.
     */
    public static void checkPassword(Context context, final PasswordCallback callback)
    {
        // With the lock off there is no dialog, and onUnlocked runs synchronously.
        if (!ParentalLockSettings.isLockActive(context))
        {
            callback.onUnlocked();
            return;
        }

        // A one-element array lets the anonymous listeners share a mutable flag; the dismiss
        // listener reads it to avoid a second report.
        final boolean[] passed = new boolean[1];
        // Gate mode at half the display's width and height.
        Dialog dialog = ParentalLockSettings.showLockDialog(context, true, 0.5f, 0.5f, new ParentalLockSettings.DialogListener()
        {
            @Override
            public void onPassed()
            {
                // Set before the callback; LockDialog dismisses only after onPassed returns, so
                // onDismiss then sees true and skips the false result.
                passed[0] = true;
                callback.onPasswordResult(true);
            }

            @Override
            public void onResult(boolean isUnlockingOperation)
            {
                //the lock was switched off: the content may open
                if (isUnlockingOperation)
                {
                    onPassed();
                }
            }
        });
        // Attached after show, but dismissal only happens later on a click or back press, so no
        // dismissal is missed; any unsolved close reports false.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface d)
            {
                if (!passed[0])
                {
                    callback.onPasswordResult(false);
                }
            }
        });
    }
}
