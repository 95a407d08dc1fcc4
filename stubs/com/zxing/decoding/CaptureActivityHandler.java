// Stand-in for the zxing Android capture code's com.zxing.decoding.CaptureActivityHandler (the app names a
// copy that no registry serves). On the main thread it runs the scan: it starts the camera preview and a
// DecodeThread, asks the camera for one frame at a time for the decoder and for repeated auto focus, and
// hands a decoded result to ScanActivity.handleDecode with a greyscale picture of the frame. While the
// activity stays open after a result (an empty text), scanning goes on after a short pause.
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.zxing.camera.CameraManager;
import com.zxing.view.ViewfinderView;

import java.util.Vector;

import cn.ellator.film.xflh.activity.ScanActivity;

public final class CaptureActivityHandler extends Handler {

    private static final String TAG = "CaptureActivityHandler";
    static final int AUTO_FOCUS = 0x2a01;
    static final int RESTART_PREVIEW = 0x2a02;
    static final int DECODE_SUCCEEDED = 0x2a03;
    static final int DECODE_FAILED = 0x2a04;
    static final int DECODE = 0x2a05;
    static final int QUIT = 0x2a06;
    static final String BARCODE_BITMAP = "barcode_bitmap";
    private static final long RESTART_DELAY_MS = 1500L;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(ScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        final ViewfinderView viewfinderView = activity.getViewfinderView();
        decodeThread = new DecodeThread(this, decodeFormats, characterSet, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                if (viewfinderView != null) {
                    viewfinderView.addPossibleResultPoint(point);
                }
            }
        });
        decodeThread.start();
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus again while decoding goes on.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                Bitmap barcode = message.getData() == null ? null
                        : (Bitmap) message.getData().getParcelable(BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                if (state == State.SUCCESS && !activity.isFinishing()) {
                    sendEmptyMessageDelayed(RESTART_PREVIEW, RESTART_DELAY_MS);
                }
                break;
            case DECODE_FAILED:
                // No code in this frame: try the next one.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and the decode thread; no result reaches the activity afterwards.
     */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Log.w(TAG, "interrupted while waiting for the decode thread");
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
        removeMessages(RESTART_PREVIEW);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }
}
