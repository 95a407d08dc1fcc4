// Stand-in for the zxing Android capture code's com.zxing.camera.CameraManager (the app names a copy of it
// that no registry serves; zxing core is on the class path). It drives the device's back camera through
// android.hardware.Camera: opens it onto the preview surface (IOException "10000" when the device has no
// camera), turns the preview to the display's orientation, picks the preview size closest to the
// surface's shape, starts and stops the preview, hands one preview frame at a time to a Handler, repeats
// auto focus, and cuts the framing rectangle out of a frame as a luminance source for the decoder.
package com.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

public final class CameraManager {

    private static final String TAG = "CameraManager";
    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 1200;
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private boolean useAutoFocus;
    /** Size of the area the preview is shown in. */
    private Point screenResolution;
    /** Preview size as the camera delivers it (landscape). */
    private Point cameraResolution;
    /** Clockwise rotation of the camera image to show it upright: 0, 90, 180 or 270. */
    private int rotation;
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            Point resolution = cameraResolution;
            if (handler != null && resolution != null && data != null) {
                handler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = autoFocusHandler;
            if (handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
                autoFocusHandler = null;
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Opens the back camera (or the only one) onto the surface and sets it up.
     *
     * @throws IOException "10000" when the device has no camera to open, or the surface's failure
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            int count = Camera.getNumberOfCameras();
            if (count == 0) {
                throw new IOException("10000");
            }
            // With no back-facing camera, this stub falls back to camera 0. The zxing capture code
            // calls Camera.open() instead, which returns null on such a device, and then throws
            // IOException.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            Camera.getCameraInfo(id, info);
            Camera opened = Camera.open(id);
            if (opened == null) {
                throw new IOException("10000");
            }
            camera = opened;
            rotation = displayRotation(info);
            Rect surface = holder.getSurfaceFrame();
            if (surface != null && surface.width() > 0 && surface.height() > 0) {
                screenResolution = new Point(surface.width(), surface.height());
            }
            configure();
        }
        camera.setPreviewDisplay(holder);
    }

    private int displayRotation(Camera.CameraInfo info) {
        int degrees = 0;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            switch (manager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void configure() {
        Camera.Parameters parameters = camera.getParameters();
        boolean swap = rotation == 90 || rotation == 270;
        float wanted = swap ? (float) screenResolution.y / screenResolution.x
                : (float) screenResolution.x / screenResolution.y;
        long wantedPixels = (long) screenResolution.x * screenResolution.y;
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || isBetter(size, best, wanted, wantedPixels)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        useAutoFocus = false;
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                useAutoFocus = true;
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                useAutoFocus = true;
            }
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "camera refused the parameters, keeping its own: " + e);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
        camera.setDisplayOrientation(rotation);
    }

    private static boolean isBetter(Camera.Size size, Camera.Size best, float wanted, long wantedPixels) {
        float ratio = Math.abs((float) size.width / size.height - wanted);
        float bestRatio = Math.abs((float) best.width / best.height - wanted);
        if (Math.abs(ratio - bestRatio) > 0.01f) {
            return ratio < bestRatio;
        }
        long pixels = (long) size.width * size.height;
        long bestPixels = (long) best.width * best.height;
        return Math.abs(pixels - wantedPixels) < Math.abs(bestPixels - wantedPixels);
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            if (useAutoFocus) {
                try {
                    camera.cancelAutoFocus();
                } catch (RuntimeException e) {
                    Log.w(TAG, "cancelAutoFocus: " + e);
                }
            }
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what=message, arg1=width, arg2=height,
     * obj=the NV21 bytes.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Focuses once; the handler gets the message a moment after focusing ends, to ask again.
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing && useAutoFocus) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                Log.w(TAG, "autoFocus: " + e);
                autoFocusHandler = null;
            }
        }
    }

    /**
     * The square the user aims at, centred in the preview area, in its coordinates.
     */
    public Rect getFramingRect() {
        Point screen = screenResolution;
        int size = Math.min(screen.x, screen.y) * 5 / 8;
        size = Math.max(Math.min(size, MAX_FRAME_SIZE), Math.min(MIN_FRAME_SIZE, Math.min(screen.x, screen.y)));
        int left = (screen.x - size) / 2;
        int top = (screen.y - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    /**
     * The framing rectangle in the coordinates of the upright preview image.
     */
    public Rect getFramingRectInPreview() {
        if (cameraResolution == null) {
            return null;
        }
        boolean swap = rotation == 90 || rotation == 270;
        int previewW = swap ? cameraResolution.y : cameraResolution.x;
        int previewH = swap ? cameraResolution.x : cameraResolution.y;
        Rect rect = new Rect(getFramingRect());
        rect.left = rect.left * previewW / screenResolution.x;
        rect.right = rect.right * previewW / screenResolution.x;
        rect.top = rect.top * previewH / screenResolution.y;
        rect.bottom = rect.bottom * previewH / screenResolution.y;
        if (!rect.intersect(0, 0, previewW, previewH)) {
            return null;
        }
        return rect;
    }

    /**
     * Turns a preview frame upright and cuts the framing rectangle out of its luminance plane.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null || data.length < width * height) {
            return null;
        }
        byte[] upright = data;
        int w = width;
        int h = height;
        if (rotation != 0) {
            upright = new byte[width * height];
            for (int y = 0; y < height; y++) {
                int row = y * width;
                for (int x = 0; x < width; x++) {
                    byte value = data[row + x];
                    switch (rotation) {
                        case 90:
                            upright[x * height + height - 1 - y] = value;
                            break;
                        case 180:
                            upright[(height - 1 - y) * width + width - 1 - x] = value;
                            break;
                        default:
                            upright[(width - 1 - x) * height + y] = value;
                            break;
                    }
                }
            }
            if (rotation != 180) {
                w = height;
                h = width;
            }
        }
        if (rect.right > w || rect.bottom > h) {
            return null;
        }
        return new PlanarYUVLuminanceSource(upright, w, h, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
