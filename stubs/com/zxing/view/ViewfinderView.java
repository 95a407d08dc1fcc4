// Stand-in for the zxing Android capture code's com.zxing.view.ViewfinderView (the app names a copy that
// no registry serves): the overlay on the camera preview. It darkens everything outside the framing
// rectangle, marks the rectangle's corners, sweeps a scan line through it and shows the points the
// decoder thinks may belong to a code.
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 30L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0x80FFFFFF;
    private static final int CORNER_COLOR = 0xFF1AAD19;
    private static final int LASER_COLOR = 0xFF1AAD19;
    private static final int POINT_COLOR = 0xC0FFFF00;
    private static final int MAX_RESULT_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private List<ResultPoint> possibleResultPoints = new ArrayList<>();
    private List<ResultPoint> lastPossibleResultPoints;
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager == null) {
            return;
        }
        // The zxing capture code's ViewfinderView returns from onDraw when getFramingRect() gives
        // null. This stub has no such check and goes straight on to use frame, so it needs a
        // non-null framing rectangle whenever CameraManager.get() is non-null.
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, density));
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(CORNER_COLOR);
        int length = (int) (20 * density);
        int thick = (int) (4 * density);
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - length, frame.right, frame.bottom, paint);

        // The scan line moves down the frame and starts again at the top.
        laserOffset += Math.max(1, (int) (3 * density));
        if (laserOffset >= frame.height() - thick) {
            laserOffset = 0;
        }
        paint.setColor(LASER_COLOR);
        int laserY = frame.top + thick / 2 + laserOffset;
        canvas.drawRect(frame.left + thick, laserY, frame.right - thick, laserY + Math.max(2, thick / 2), paint);

        Rect previewFrame = cameraManager.getFramingRectInPreview();
        List<ResultPoint> currentPossible;
        List<ResultPoint> currentLast;
        synchronized (this) {
            currentPossible = possibleResultPoints;
            currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new ArrayList<>();
                lastPossibleResultPoints = currentPossible;
            }
        }
        if (previewFrame != null && previewFrame.width() > 0 && previewFrame.height() > 0) {
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();
            paint.setColor(POINT_COLOR);
            paint.setAlpha(0xA0);
            for (ResultPoint point : currentPossible) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 3 * density, paint);
            }
            if (currentLast != null) {
                paint.setAlpha(0x50);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 1.5f * density, paint);
                }
            }
        }

        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Draws the overlay again from a fresh scan.
     */
    public void drawViewfinder() {
        synchronized (this) {
            possibleResultPoints = new ArrayList<>();
            lastPossibleResultPoints = null;
        }
        laserOffset = 0;
        invalidate();
    }

    /**
     * A point the decoder found (in the framing rectangle's preview coordinates); called from the
     * decode thread.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (this) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
    }
}
