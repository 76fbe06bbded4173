// Steps an AutoPlayLayout through its items: one item in the front view, the next one 5 s later.
package b.d.b.a.carousel;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import content.model.ContentItem;
import sdk.banner.view.HtmlBannerView;

public class AutoLauncher {
    private static final int MSG_NEXT_ITEM = 1;
    private static final long STEP_DELAY = 5000L;

    private final AutoPlayLayout layout;
    private final Handler handler;

    public AutoLauncher(AutoPlayLayout layout, Handler handler) {
        this.layout = layout;
        this.handler = handler;
    }

    /**
     * Shows the item at position (wrapped to the item count) in the front view and posts the next
     * one, which the back view shows after the swap. With no items nothing is shown or posted.
     */
    public void launch(int position) {
        this.pause();
        int count = this.layout.adapter.getCount();
        if (count == 0) {
            return;
        }
        int shown = position % count;
        final int next = (shown + 1) % count;
        ContentItem item = this.layout.adapter.getItem(shown);
        this.layout.frontView.setData(item);
        this.layout.frontView.loadUrl(item.getData());
        this.layout.lastPosition = shown;
        // A later startAutoLaunch goes on from the next item.
        this.layout.launchPosition = next;

        Message step = Message.obtain(this.handler, new Runnable() {
            @Override
            public void run() {
                swapViews();
                launch(next);
            }
        });
        step.what = MSG_NEXT_ITEM;
        this.handler.sendMessageDelayed(step, STEP_DELAY);
    }

    public void pause() {
        this.handler.removeMessages(MSG_NEXT_ITEM);
    }

    /**
     * Read from the handler, so a step dropped by clearing the handler also ends the launching.
     */
    public boolean isLaunching() {
        return this.handler.hasMessages(MSG_NEXT_ITEM);
    }

    private void swapViews() {
        HtmlBannerView previous = this.layout.frontView;
        this.layout.frontView = this.layout.backView;
        this.layout.backView = previous;
        this.layout.frontView.setVisibility(View.VISIBLE);
        this.layout.backView.setVisibility(View.INVISIBLE);
    }
}
