/*
 * Shows a toggle icon either from an image file or, when that file is absent, from shapes drawn
 * directly in onDraw. The useAlternate flag picks the file and the second drawing variant. init
 * fixes the size once, from the file's pixel bounds or a 178 by 128 default, scaled by the display
 * factor, and onMeasure reports that size. A click calls the listener's onClicked, runs a shake
 * animation, then calls onAnimationEnd.
 */
package content.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import app.animation.ViewAnimations;
import com.squareup.picasso.Picasso;
import sdk.ads.kit.core.common.utils.DimensionUtil;

import java.io.File;

/**
 * View drawing the Painter toggle icon with default palette
 */
public class ToggleIconView extends ImageView {
    private int width;
    private int height;
    /**
     * Base rectangle for the accent bars, which onDraw draws twice at opposite rotations.
     */
    private RectF bounds;
    private Paint strokePaint;
    private Paint accentPaint;
    private boolean useAlternate;

    private File imageFile; // Depending on useAlternate flag, may be set to primaryFile or to secondaryFile
    private File primaryFile;
    private File secondaryFile;

    private int clickMode = 1;
    private ActionListener listener;

    /**
     * Either file may be null or missing on disk; the drawn icon is used in that case.
     */
    public ToggleIconView(Context context, File iconFile, File iconFileAlt, ActionListener listener, boolean useAlternate) {
        super(context);
        this.listener = listener;
        this.useAlternate = useAlternate;

        this.primaryFile = iconFile;
        this.secondaryFile = iconFileAlt;
        setScaleType(ScaleType.FIT_XY);

        init();
    }

    private void selectImageFile() {
        this.imageFile = useAlternate ? secondaryFile : primaryFile;
    }

    private void computeSize() {

        float scale = DimensionUtil.getScaleFactor(getContext());
        width = 178;
        height = 128;
        clickMode = 1;

        // inJustDecodeBounds reads only the image header, so the size is found without loading
        // pixels.
        if (imageFile != null && imageFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            this.width = options.outWidth;
            this.height = options.outHeight;
        }

        // The compound assignment truncates to int; at scale 1.5, 178 becomes 267 and 128 becomes
        // 192.
        width *= scale;
        height *= scale;
    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClicked();
                }
                // clickMode is always 1 here, so the listener receives onClicked first and
                // onAnimationEnd once the shake has finished.
                if (clickMode == 1) {
                    ViewAnimations.shake(view, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (listener != null) {
                                listener.onAnimationEnd();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        });
    }

    private void createPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setColor(Color.parseColor("#ffffff"));

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        accentPaint.setColor(Color.parseColor("#04a0e1"));

        // The software layer lets the shadow that onDraw sets on strokePaint render on shapes,
        // which hardware rendering may skip.
        setLayerType(View.LAYER_TYPE_SOFTWARE, strokePaint);
    }

    private void computeBounds() {
        // These are fractions of the 178 by 128 base size: 178 × 0.36516854 = 65 and 178 ×
        // 0.6966292 = 124, while 128 × 0.4375 = 56 and 128 × 0.5625 = 72. The bar is therefore 59
        // by 16 base pixels; the alternate bar spans 73 to 114 across and 59 to 69 down.
        float left = 0.36516854f * width;
        float top = 0.4375f * height;
        float right = 0.6966292f * width;
        float bottom = 0.5625f * height;

        if (useAlternate) {
            left = 0.41011235f * width;
            top = 0.4609375f * height;
            right = 0.64044946f * width;
            bottom = 0.5390625f * height;
        }

        bounds = new RectF(left, top, right, bottom);
    }

    /**
     * Order matters: computeSize reads the file chosen by selectImageFile, and computeBounds uses
     * the size computed just before it.
     */
    private void init() {
        selectImageFile();
        computeSize();
        createPaints();
        computeBounds();

        setupClickListener();
    }

    private void loadImage() {
        // Loads only while no drawable is set, so repeated draws do not start new loads once the
        // image is shown.
        if (imageFile.exists() && getDrawable() == null) {
            if (imageFile != null) {
                Picasso.with(getContext())
                        .load(imageFile)
                        .into(this);
            }
        }
    }

    // All shapes are placed as fractions of the view's width and height
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The file is checked on every draw, so an icon file that appears later replaces the drawn
        // shapes with the image.
        if (imageFile != null && imageFile.exists()) {

            loadImage();
        } else {
            canvas.drawRect(width * 0.18539326f, 0f, width * 0.19662921f, height * 0.3828125f, strokePaint);
            canvas.drawRect(width * 0.9101124f, 0f, width * 0.92134833f, height * 0.640625f, strokePaint);

            canvas.drawCircle(width * 0.23595506f, height * 0.671875f, height * 0.328125f, strokePaint);

            canvas.drawCircle(width * 0.85393256f, height * 0.796875f, height * 0.203125f, strokePaint);

            canvas.drawCircle(width * 0.56971914f, height * 0.520625f, height * 0.3859375f, strokePaint);

            canvas.drawRect(width * 0.23595506f, height * 0.7890625f, width * 0.85955054f, height * 1f, strokePaint);

            // The shadow applies only to the next circle and is cleared right after, so the other
            // shapes stay unshadowed.
            strokePaint.setShadowLayer(2, 0, 3, 0xFF7C7C7C);

            float circleY = height * 0.5f;
            float circleX = width * 0.5224719f;
            float radius = height * 0.328125f;

            int saveCount = canvas.save();
            canvas.rotate(45, circleX, circleY);
            canvas.drawCircle(circleX, circleY, radius, strokePaint);
            strokePaint.setShadowLayer(0, 0, 0, 0);
            canvas.restoreToCount(saveCount);

            // In the primary variant, two bars rotated ±45° about their shared center form an X.
            // The alternate rotates them ±30° about the bar's left end, so they meet there, and
            // adds a small dot.
            if (!useAlternate) {
                float angle = 45f;
                float offset = width * 0.039325844f;
                float center = width * 0.5310112f;
                float middle = height * 0.5001562f;
                int firstSave = canvas.save();
                canvas.rotate(angle, center, middle);
                canvas.drawRoundRect(bounds, offset, offset, accentPaint);
                canvas.restoreToCount(firstSave);

                int secondSave = canvas.save();
                canvas.rotate(-angle, center, middle);
                canvas.drawRoundRect(bounds, offset, offset, accentPaint);
                canvas.restoreToCount(secondSave);
            } else {
                float angle = 30f;
                float offset = width * 0.028089888f;
                float center = width * 0.41011235f;
                float middle = height * 0.5f;

                int firstSave = canvas.save();
                canvas.rotate(angle, center, middle);
                canvas.drawRoundRect(bounds, offset, offset, accentPaint);
                canvas.restoreToCount(firstSave);

                int secondSave = canvas.save();
                canvas.rotate(-angle, center, middle);
                canvas.drawRoundRect(bounds, offset, offset, accentPaint);
                canvas.restoreToCount(secondSave);

                canvas.drawCircle(width * 0.42696628f, height * 0.5f, height * 0.0390625f, accentPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always reports the size from computeSize.
        setMeasuredDimension(width, height);
    }

    /**
     * onClicked fires at once on each click; onAnimationEnd follows when the shake finishes.
     */
    public interface ActionListener {
        public void onClicked();

        public void onAnimationEnd();
    }

}
