// Opens an address in another app (ACTION_VIEW) once the parental lock lets it through.
package com.adsdk.sdk.api.links;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adsdk.sdk.api.common.LinkHandler;
import sdk.ads.kit.core.common.utils.Logger;

/**
 * A shared instance with no state of its own; every open call passes through the parental lock
 * first.
 */
public class LinkOpener
{
    private static LinkOpener instance;

    public static synchronized LinkOpener getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new LinkOpener();
        }
        return instance;
    }

    /**
     * Checks the parental lock, then opens the url; the callback (when given) is told at the end either way.
     */
    public void open(final Context context, final String url, final LinkHandler.OpenCallback callback)
    {
        // With the lock off, the callback runs synchronously inside this call; with it on, it runs
        // later from the dialog.
        LinkHandler.checkPassword(context, new LinkHandler.PasswordCallback()
        {
            @Override
            public void onUnlocked()
            {
                startView(context, url);
                complete(callback);
            }

            @Override
            public void onPasswordResult(boolean passed)
            {
                if (passed)
                {
                    // An unsolved dialog opens nothing, but the completion callback is still
                    // called.
                    startView(context, url);
                }
                complete(callback);
            }
        });
    }

    private void startView(Context context, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the view intent start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            Logger.error("LinkOpener", "No app opens " + url + ": " + e.getMessage());
        }
    }

    private void complete(LinkHandler.OpenCallback callback)
    {
        // A null callback is allowed, so callers need not pass one.
        if (callback != null)
        {
            callback.onComplete();
        }
    }
}
