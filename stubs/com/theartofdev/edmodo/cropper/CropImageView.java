/*
 * Stand-in for ArthurHub's Android-Image-Cropper (com.theartofdev.edmodo.cropper.CropImageView,
 * 2.3+ API), which is not served here. Only the members the app calls. It shows the image turned
 * by the current rotation, draws the crop rectangle, lets a drag set a new rectangle, and really
 * crops: the pixels inside the rectangle, turned by the rotation. Rectangles are in the loaded
 * image's own pixel coordinates, as in the library. "Async" work is posted to the main looper.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private OnSetImageUriCompleteListener uriListener;
    private OnCropImageCompleteListener cropListener;
    private Bitmap source;
    private final Rect cropRect = new Rect();
    private int degrees;
    private final Matrix toView = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.WHITE);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        uriListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /** Loads the image; the listener hears about it later, on the main looper. */
    public void setImageUriAsync(final Uri uri) {
        post(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    Bitmap b = BitmapFactory.decodeStream(in);
                    if (b == null) throw new IllegalArgumentException("Cannot decode " + uri);
                    source = b;
                    degrees = 0;
                    cropRect.set(0, 0, b.getWidth(), b.getHeight());
                    setImageBitmap(b);
                    updateMatrix();
                } catch (Exception e) {
                    error = e;
                }
                if (uriListener != null) uriListener.onSetImageUriComplete(CropImageView.this, uri, error);
            }
        });
    }

    /** Crops on the main looper and hands the bitmap to the crop listener. */
    public void getCroppedImageAsync() {
        post(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                Exception error = null;
                try {
                    result = crop();
                } catch (Exception e) {
                    error = e;
                }
                if (cropListener != null) cropListener.onCropImageComplete(CropImageView.this, new CropResult(result, error));
            }
        });
    }

    public void rotateImage(int deg) {
        degrees = ((degrees + deg) % 360 + 360) % 360;
        updateMatrix();
    }

    public int getRotatedDegrees() {
        return degrees;
    }

    public Rect getCropRect() {
        return source == null ? null : new Rect(cropRect);
    }

    public void setCropRect(Rect rect) {
        if (source == null || rect == null) return;
        cropRect.set(rect);
        if (!cropRect.intersect(0, 0, source.getWidth(), source.getHeight()) || cropRect.isEmpty()) {
            cropRect.set(0, 0, source.getWidth(), source.getHeight());
        }
        invalidate();
    }

    /** The pixels inside cropRect, turned clockwise by the rotation. */
    private Bitmap crop() {
        int w = cropRect.width(), h = cropRect.height();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, cropRect.left, cropRect.top, w, h);
        int turns = degrees / 90;
        for (int t = 0; t < turns; t++) {
            int[] r = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    r[x * h + (h - 1 - y)] = px[y * w + x];
                }
            }
            px = r;
            int tmp = w; w = h; h = tmp;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Image coordinates -> view coordinates: rotate, then fit centred in the view. */
    private void updateMatrix() {
        if (source == null) return;
        toView.reset();
        toView.postRotate(degrees);
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        toView.mapRect(bounds);
        toView.postTranslate(-bounds.left, -bounds.top);
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (vw > 0 && vh > 0) {
            float s = Math.min(vw / bounds.width(), vh / bounds.height());
            toView.postScale(s, s);
            toView.postTranslate(getPaddingLeft() + (vw - bounds.width() * s) / 2f,
                    getPaddingTop() + (vh - bounds.height() * s) / 2f);
        }
        setImageMatrix(toView);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null) return;
        RectF r = new RectF(cropRect);
        toView.mapRect(r);
        canvas.drawRect(r, paint);
    }

    /** A drag marks the new crop rectangle between where it started and where it is. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            Matrix inverse = new Matrix();
            if (!toView.invert(inverse)) return true;
            RectF r = new RectF(Math.min(downX, event.getX()), Math.min(downY, event.getY()),
                    Math.max(downX, event.getX()), Math.max(downY, event.getY()));
            inverse.mapRect(r);
            Rect picked = new Rect();
            r.round(picked);
            // Any dragged rectangle at least one image pixel wide and tall is accepted. The
            // library's crop window has a minimum size, so very small rectangles behave
            // differently here.
            if (picked.width() > 0 && picked.height() > 0) setCropRect(picked);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
