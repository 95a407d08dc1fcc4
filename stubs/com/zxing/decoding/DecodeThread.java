// Stand-in for the zxing Android capture code's decode thread (part of the com.zxing copy the app names;
// served by no registry): a Looper thread that decodes preview frames with zxing core's
// MultiFormatReader, inside the framing rectangle, and reports each frame's outcome to the
// CaptureActivityHandler.
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

    private final CaptureActivityHandler captureHandler;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivityHandler captureHandler, Vector<BarcodeFormat> decodeFormats, String characterSet,
                 ResultPointCallback resultPointCallback) {
        super("DecodeThread");
        this.captureHandler = captureHandler;
        Set<BarcodeFormat> formats;
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // QR and Data Matrix codes plus the product and industrial bar codes.
            formats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                    BarcodeFormat.ITF, BarcodeFormat.CODABAR);
        } else {
            formats = EnumSet.copyOf(decodeFormats);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(captureHandler, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }

    private static final class DecodeHandler extends Handler {

        private final CaptureActivityHandler captureHandler;
        private final MultiFormatReader multiFormatReader = new MultiFormatReader();
        private boolean running = true;

        DecodeHandler(CaptureActivityHandler captureHandler, Map<DecodeHintType, Object> hints) {
            this.captureHandler = captureHandler;
            multiFormatReader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            if (!running) {
                return;
            }
            switch (message.what) {
                case CaptureActivityHandler.DECODE:
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                    break;
                case CaptureActivityHandler.QUIT:
                    running = false;
                    Looper.myLooper().quit();
                    break;
                default:
                    break;
            }
        }

        private void decode(byte[] data, int width, int height) {
            Result rawResult = null;
            PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = multiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // No code in this frame.
                } finally {
                    multiFormatReader.reset();
                }
            }
            if (rawResult != null) {
                Message message = Message.obtain(captureHandler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
                Bundle bundle = new Bundle();
                bundle.putParcelable(CaptureActivityHandler.BARCODE_BITMAP, greyscale(source));
                message.setData(bundle);
                message.sendToTarget();
            } else {
                Message.obtain(captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
            }
        }

        private static Bitmap greyscale(PlanarYUVLuminanceSource source) {
            // renderThumbnail gives the cut-out at half its width and height (zxing core's
            // thumbnail scale). The zxing capture code sends the full-size greyscale crop instead.
            int[] pixels = source.renderThumbnail();
            int width = source.getThumbnailWidth();
            int height = source.getThumbnailHeight();
            return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
