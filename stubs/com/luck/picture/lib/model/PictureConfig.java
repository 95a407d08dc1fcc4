// Stand-in for PictureSelector 1.x's com.luck.picture.lib.model.PictureConfig (served by no registry): the
// gallery is the device's, so openPhoto starts the platform picker (ACTION_GET_CONTENT for image/*, or
// video/* for type 2, several files when the mode and maxSelectNum allow) from a headless platform
// Fragment that receives the result whatever the host's onActivityResult does. Each picked Uri becomes a
// file (a file: Uri as is, content copied into the cache dir), cut to cropW:cropH when crop is on, and
// compressed (scaled to at most 1200 px, JPEG at compressQuality) when compression is on; the callback
// gets them as LocalMedia on the main thread. A cancelled picker calls nothing.
package com.luck.picture.lib.model;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the platform's ACTION_GET_CONTENT picker from a headless fragment and turns each returned
 * Uri into a file path, whereas the library opens its own album screen. So showCamera,
 * enablePreview, imageSpanCount, checkNumMode and the video recording options are stored but have
 * no effect in this stub. When crop is on, this stub cuts the centre of each picture to
 * cropW:cropH without asking the user, unlike the library, which shows its own crop screen where
 * the user places the frame.
 */
public class PictureConfig {

    private static final String TAG = "PictureConfig";
    private static final int MAX_PIXEL = 1200;
    private static PictureConfig pictureConfig;

    private final FunctionConfig config;
    private OnSelectResultCallback resultCallback;

    private PictureConfig(FunctionConfig config) {
        this.config = config;
    }

    /**
     * The options for the next openPhoto.
     */
    public static void init(FunctionConfig config) {
        pictureConfig = new PictureConfig(config);
    }

    public static PictureConfig getPictureConfig() {
        if (pictureConfig == null) {
            pictureConfig = new PictureConfig(new FunctionConfig());
        }
        return pictureConfig;
    }

    /**
     * Opens the device's picker over the activity; the picked files go to the callback.
     */
    public void openPhoto(Activity activity, OnSelectResultCallback callback) {
        resultCallback = callback;
        FragmentManager manager = activity.getFragmentManager();
        Fragment old = manager.findFragmentByTag(PickFragment.TAG);
        if (old != null) {
            manager.beginTransaction().remove(old).commitAllowingStateLoss();
        }
        manager.beginTransaction().add(new PickFragment(), PickFragment.TAG).commitAllowingStateLoss();
    }

    Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(config.type == FunctionConfig.TYPE_VIDEO ? "video/*" : "image/*");
        if (config.selectMode != FunctionConfig.MODE_SINGLE && config.maxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    void onPicked(Context context, Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = config.selectMode == FunctionConfig.MODE_SINGLE ? 1 : Math.max(1, config.maxSelectNum);
        List<LocalMedia> medias = new ArrayList<>();
        for (int i = 0; i < uris.size() && medias.size() < max; i++) {
            try {
                medias.add(toLocalMedia(context, uris.get(i), i));
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + uris.get(i) + ": " + e);
            }
        }
        if (medias.isEmpty()) {
            return;
        }
        if (resultCallback != null) {
            resultCallback.onSelectSuccess(medias);
        }
    }

    private LocalMedia toLocalMedia(Context context, Uri uri, int index) throws IOException {
        File dir = new File(context.getCacheDir(), "picture_selector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        String stamp = System.currentTimeMillis() + "_" + index;
        String path;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            File copy = new File(dir, stamp + "_" + displayName(context, uri));
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("no stream");
            }
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            path = copy.getAbsolutePath();
        }
        if (config.type == FunctionConfig.TYPE_VIDEO) {
            return new LocalMedia(path, null, false);
        }
        boolean crop = config.enableCrop && config.cropW > 0 && config.cropH > 0;
        boolean compress = config.compress && (config.enablePixelCompress || config.enableQualityCompress);
        if (!crop && !compress) {
            return new LocalMedia(path, null, false);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            // Not a picture the platform can decode: handed back as picked.
            return new LocalMedia(path, null, false);
        }
        int sample = 1;
        if (compress && config.enablePixelCompress) {
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_PIXEL) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return new LocalMedia(path, null, false);
        }
        if (crop) {
            bitmap = centerCrop(bitmap, config.cropW, config.cropH);
            File cut = new File(dir, stamp + "_crop.jpg");
            write(bitmap, cut, 100);
            path = cut.getAbsolutePath();
        }
        if (!compress) {
            bitmap.recycle();
            return new LocalMedia(path, null, false);
        }
        if (config.enablePixelCompress && Math.max(bitmap.getWidth(), bitmap.getHeight()) > MAX_PIXEL) {
            float scale = (float) MAX_PIXEL / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File compressed = new File(dir, stamp + "_compress.jpg");
        int quality = config.enableQualityCompress ? Math.max(0, Math.min(100, config.compressQuality)) : 100;
        write(bitmap, compressed, quality);
        bitmap.recycle();
        return new LocalMedia(path, compressed.getAbsolutePath(), true);
    }

    /**
     * Cuts the middle of the picture to the cropW:cropH shape and scales it down to at most that size.
     */
    private static Bitmap centerCrop(Bitmap source, int cropW, int cropH) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cutW = width;
        int cutH = (int) ((long) width * cropH / cropW);
        if (cutH > height) {
            cutH = height;
            cutW = (int) ((long) height * cropW / cropH);
        }
        Bitmap cut = Bitmap.createBitmap(source, (width - cutW) / 2, (height - cutH) / 2, Math.max(1, cutW), Math.max(1, cutH));
        if (cutW > cropW) {
            Bitmap scaled = Bitmap.createScaledBitmap(cut, cropW, cropH, true);
            if (cut != source) {
                cut.recycle();
            }
            cut = scaled;
        }
        if (cut != source) {
            source.recycle();
        }
        return cut;
    }

    private static void write(Bitmap bitmap, File file, int quality) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("cannot encode " + file);
            }
        } finally {
            out.close();
        }
    }

    private static String displayName(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no display name for " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.length() == 0) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.length() == 0) {
            name = "picked";
        }
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * Headless fragment that starts the picker when added and hands its result to the current
     * PictureConfig; it removes itself afterwards.
     */
    public static class PickFragment extends Fragment {

        static final String TAG = "PictureSelectorPick";
        private static final int REQUEST_PICK = 0x5E1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                try {
                    startActivityForResult(getPictureConfig().pickIntent(), REQUEST_PICK);
                } catch (ActivityNotFoundException e) {
                    Log.w(PictureConfig.TAG, "no picker: " + e);
                    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK) {
                return;
            }
            Activity activity = getActivity();
            if (resultCode == Activity.RESULT_OK && data != null && activity != null) {
                getPictureConfig().onPicked(activity, data);
            }
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    public interface OnSelectResultCallback {

        void onSelectSuccess(List<LocalMedia> resultList);
    }
}
