// View showing a GIF decoded with ImageDecoder; it animates where the decoded drawable is Animatable.
package b.d.b.a.h.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class AnimatedAssetView extends ImageView {

    public interface Listener {
        void onLoaded();
    }

    private boolean paused;
    private boolean released;

    /**
     * Decodes the whole stream now (an unreadable or undecodable one throws IOException) and closes
     * it. The listener is told on the main thread after the constructor has returned, so the caller
     * already holds this view; a view released before then does not tell it.
     */
    public AnimatedAssetView(Context context, InputStream in, final Listener listener) throws IOException {
        super(context);

        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            data = out.toByteArray();
        } finally {
            in.close();
        }

        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
        } else {
            // No ImageDecoder before API 28: the first frame only.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                throw new IOException("Cannot decode image");
            }
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        setImageDrawable(drawable);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!released && listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    public boolean isAttached() {
        return isAttachedToWindow();
    }

    public boolean isPaused() {
        return paused;
    }

    public void resume() {
        paused = false;
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    public void pause() {
        paused = true;
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
    }

    public void release() {
        released = true;
        pause();
        setImageDrawable(null);
    }
}
