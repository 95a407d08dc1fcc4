/*
 * Runs a barcode scan screen: it shows a camera preview, checks the camera permission, hands
 * preview decoding to a ZXing CaptureActivityHandler and returns the decoded text to the caller.
 * initData sets up CameraManager and shows a progress dialog. onResume then checks the permission
 * and opens the camera, either at once or from surfaceCreated. The capture handler reports a
 * decode through handleDecode, which beeps, vibrates and finishes with the text in the "code"
 * extra. onPause stops the capture handler and closes the camera driver, and the next onResume
 * builds both again.
 */
package cn.ellator.film.xflh.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.Constants;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.PermissionUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback,View.OnClickListener,
        EasyPermissions.PermissionCallbacks,EasyPermissions.RationaleCallbacks {

    /**
     * Message code that initCamera posts one second after the camera fails to open. It matches the
     * "10000" text checked in initCamera's IOException branch.
     */
    private static final int CAMERA_ERROR = 10000;
    private static final int PARSE_BARCODE_SUC  = 300;

    private static final int PARSE_BARCODE_FAIL = 303;

    private static final int SURFACE_TRANSPORT  = 306;

    private static final int   REQUEST_CODE  = 100;// 请求码

    private static final int   RESULT_CODE   = 2200;


    /**
     * Created in initCamera only after the camera opens, and set to null in onPause. It is
     * non-null only while decoding can run, and getHandler can return null.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView         viewfinderView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. onResume uses it to choose between
     * opening the camera at once and waiting for the surface callback.
     */
    private boolean                hasSurface;
    /**
     * Recomputed on every onResume from the ringer mode; it controls both loading and playing the
     * beep.
     */
    private boolean                playBeep;
    private boolean                vibrate;
    private String                 photoPath;
    private Bitmap                 scanBitmap;
    private ProgressDialog mProgress;

    private String     qrResultCodeString;

    /**
     * Passed, with characterSet, to the CaptureActivityHandler constructor; onResume sets both to
     * null.
     */
    private Vector<BarcodeFormat> decodeFormats;

    private String characterSet;

    private InactivityTimer inactivityTimer;

    private MediaPlayer mediaPlayer;

    private SurfaceView mSurfaceView;
    private RelativeLayout rlCapture;

    /** 声音 */
    private static final float BEEP_VOLUME   = 0.10f;

    /** 振动时间 */
    private static final long  VIBRATE_DURATION = 200L;

    private LinearLayout leftBtnLayout;
    private TextView backBt;
    private TextView headerTitle;


    /**
     * Runs on the main thread. Every message first dismisses the progress dialog from initData, so
     * the SURFACE_TRANSPORT message posted 1000 ms after initData also closes that dialog, even if
     * the camera has not reported anything.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //关闭进度条
            if(mProgress!=null){
                mProgress.dismiss();
            }
            switch (msg.what) {
                case PARSE_BARCODE_SUC:
                    onResultHandler((String) msg.obj, scanBitmap);
                    break;
                case PARSE_BARCODE_FAIL:
                    DialogUtil.showToastMsg(ScanActivity.this, (String)msg.obj);
                    break;
                case SURFACE_TRANSPORT:
                    // Gives the preview SurfaceView the R.color.transport background once the
                    // startup delay has passed.
                    mSurfaceView.setBackgroundColor(getResources().getColor(R.color.transport));
                    break;
                case CAMERA_ERROR:
                    // From API 23 on, this case only closes the progress dialog;
                    // initScanCameraPermission handles the permission there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        showToSettingDialog();
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutResID() {
        return R.layout.activity_scan;
    }

    @Override
    public void initView() {
        // Registers with AppManager, which this class relies on for every finishActivity call that
        // closes the screen.
        AppManager.getAppManager().addActivity(this);
        initTopBar();
        viewfinderView = findViewById(R.id.viewfinder_view);
        mSurfaceView = findViewById(R.id.preview_view);
        rlCapture = findViewById(R.id.rl_capture);
    }

    private void initTopBar() {
        headerTitle = findViewById(R.id.header_title);
        headerTitle.setText("扫码");
        leftBtnLayout = findViewById(R.id.left_back_layout);
        leftBtnLayout.setOnClickListener(this);
        backBt = findViewById(R.id.back_bt);
        // setBackBtnParams sets bounds before setCompoundDrawables because that call draws a
        // drawable at its current bounds.
        setBackBtnParams(R.drawable.ic_back_btn_press);
        backBt.setOnClickListener(this);
    }

    private void setBackBtnParams(int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        backBt.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void initData() {
        // 初始化 CameraManager
        CameraManager.init(getApplication());
        // CameraManager.init above must run before CameraManager.get() is used in initCamera and
        // onPause.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        mProgress = new ProgressDialog(this);
        mProgress.setMessage(TextUtil.getString(R.string.label_ready_camera));
        mProgress.setCancelable(false);
        mProgress.show();
        // Clears the "ready camera" dialog after one second through mHandler.
        mHandler.sendEmptyMessageDelayed(SURFACE_TRANSPORT, 1000);

    }

    private void showToSettingDialog() {
        rlCapture.setVisibility(View.VISIBLE);
        // Shared preference "captureCode" starts at 0. On the first camera failure it becomes 1
        // and the screen closes without a dialog. Later failures, with 1 stored, show the
        // cancel/ok dialog: cancel closes the screen and ok opens the app settings page.
        int code = ShareUtil.getInt(this,"captureCode",0);
        if(code == 0){
            ShareUtil.putInt(this,"captureCode",1);
            AppManager.getAppManager().finishActivity();
        } else {
            DialogUtil.showAlertDialogDefaultTitle(
                    this,
                    TextUtil.getString(R.string.dialog_camera_permissions),
                    TextUtil.getString(R.string.cancel),
                    TextUtil.getString(R.string.ok));

            DialogUtil.setOnAlertDialogLeftButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
                @Override
                public void onClick() {
                    AppManager.getAppManager().finishActivity(ScanActivity.this);
                }
            });
            DialogUtil.setOnAlertDialogRightButtonClickListener(new DialogUtil.OnAlertDialogButtonClickListener() {
                @Override
                public void onClick() {
                    startAppSettings();
                }
            });
        }
    }

    /**
     * 处理扫描结果
     */
    private void onResultHandler(String resultText, Bitmap bitmap) {
        // A null or empty decode shows a toast and does not finish the activity.
        if(TextUtils.isEmpty(resultText)){
            DialogUtil.showToastMsg(this, "请扫描二维码！");
            return;
        }
        finishWithResult(resultText);
    }

    private void finishWithResult(String text) {
        // The caller receives Constants.SCAN_RESULT_CODE with the decoded text under the extra key
        // "code".
        setResult(Constants.SCAN_RESULT_CODE, new Intent().putExtra("code",text));
        AppManager.getAppManager().finishActivity();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard opens the camera only once per surface lifetime; onResume covers the case
        // where the surface already exists.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
        // camera on a surface that no longer exists.
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_layout:
            case R.id.back_bt:{
                // Sets the preview to R.color.black before closing, the same as onBackPressed.
                mSurfaceView.setBackgroundColor(getResources().getColor(R.color.black));
                AppManager.getAppManager().finishActivity(this);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        mSurfaceView.setBackgroundColor(getResources().getColor(R.color.black));
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void initListener() {
    }

    /**
     * 扫码权限
     */
    @AfterPermissionGranted(PermissionUtil.PERMISSION_CAMERA_CODE)
    public void initScanCameraPermission() {
        // EasyPermissions calls this method again after request code PERMISSION_CAMERA_CODE is
        // granted. That code must stay equal to the one passed to requestPermissions below.
        LogUtil.i("BaseActivity", "initScanCameraPermission:" + PermissionUtil.hasCameraPermission(this));
        // When the permission is present, the rlCapture overlay is hidden. The try/catch only logs
        // a failure to hide it.
        if (PermissionUtil.hasCameraPermission(this)) {
            // Have permission, do the thing!
            try {
                rlCapture.setVisibility(View.GONE);
            } catch (Exception e) {
                LogUtil.i("BaseActivity", "Exception :" + e);
            }
        } else {
            // The overlay stays visible while EasyPermissions asks. The answer comes back through
            // onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied.
            rlCapture.setVisibility(View.VISIBLE);
            // Ask for one permission
            EasyPermissions.requestPermissions(this, TextUtil.getString(R.string.dialog_make_camera), PermissionUtil.PERMISSION_CAMERA_CODE, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Forwards the result to EasyPermissions. It calls the callbacks below and, when the
            // permission is granted, calls initScanCameraPermission again through its annotation.
            // Exceptions are only logged.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } catch (Exception e) {
            LogUtil.i("BaseActivity", "onRequestPermissionsResult:" + e.toString());
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LogUtil.i("BaseActivity", "onPermissionsGranted:" + perms.toString());
        rlCapture.setVisibility(View.GONE);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtil.i("BaseActivity", "onPermissionsDenied:" + perms.toString());
        // Skips the settings dialog when AppManager reports the activity as finishing.
        if (!AppManager.getAppManager().isFinish(this)) {
            // Check whether the user denied permissions and checked NEVER ASK AGAIN.
            // This will display a dialog directing them to enable the permission in app settings.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                // The settings dialog appears only for a permanent denial; a plain denial leaves
                // the overlay showing and does nothing else.
                new AppSettingsDialog.Builder(this).setTitle(TextUtil.getString(R.string.dialogmsg)).setRationale(TextUtil.getString(R.string.dialog_permission_1)).build().show();
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        LogUtil.i("BaseActivity", "onRationaleAccepted requestCode:" + requestCode);

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        LogUtil.i("BaseActivity", "onRationaleDenied requestCode:" + requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the overlay first; initScanCameraPermission hides it again only when the
        // permission is already held.
        rlCapture.setVisibility(View.VISIBLE);
        initScanCameraPermission();

        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // activity在paused时但不会stopped,因此surface仍旧存在；
            // surfaceCreated()不会调用，因此在这里初始化camera
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            // Push-buffer type is needed for camera preview surfaces on old Android versions and
            // is ignored on newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // In silent or vibrate ringer mode the beep is turned off for this resume, so
        // initBeepSound creates no player.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // A failure to open leaves handler unchanged and returns, so no decoding starts until
            // a later resume or surface creation opens the camera.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException e) {
            LogUtil.e("IOException 异常内容",e.getMessage() + "");
            // Of the IOExceptions, only one with the exact message "10000" schedules CAMERA_ERROR;
            // others are only logged. Every RuntimeException below does schedule it.
            if("10000".equals(e.getMessage())){
                mHandler.sendEmptyMessageDelayed(CAMERA_ERROR, 1000);
            }
            return;
        } catch (RuntimeException e) {
            LogUtil.e("RuntimeException 异常内容",e.getMessage() + "");
            mHandler.sendEmptyMessageDelayed(CAMERA_ERROR, 1000);
            return;
        }
        try {
            // onPause sets handler to null, so each successful open after a resume builds a new
            // capture handler.
            if (handler == null) {
                handler = new CaptureActivityHandler(ScanActivity.this, decodeFormats, characterSet);
            }
        } catch (Exception e) {
            // If the capture handler cannot be built, the screen closes the same way as a back
            // press.
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The capture handler is stopped and dropped before the camera driver is closed.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        if (CameraManager.get() != null) {
            CameraManager.get().closeDriver();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees what initData and initBeepSound created: the inactivity timer, the beep player and
        // the progress dialog.
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        if(mediaPlayer !=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(mProgress!=null){
            mProgress.dismiss();
        }
        super.onDestroy();
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        // Returns null while paused or after a failed camera open.
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 处理解码结果：提示音、振动后返回扫描内容
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Order: the inactivity timer is told about the activity, the beep and vibration run, and
        // then onResultHandler runs, which may finish the screen.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        onResultHandler(result.getText(),barcode);
    }

    private void playBeepSoundAndVibrate() {
        // The beep needs both the flag and a loaded player. The player is null if loading failed
        // or if the ringer was not normal on every resume so far.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /** 
     * 初始化声音资源 
     */
    private void initBeepSound() {
        // The player is built at most once while it exists. A later resume in normal ringer mode
        // creates it if earlier resumes skipped it.
        if (playBeep &&mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                // The descriptor is closed right after setDataSource.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed load releases the player and its file and leaves none, and the beep is
                // skipped from then on.
                mediaPlayer.release();
                mediaPlayer = null;
                try {
                    file.close();
                } catch (IOException closeFailed) {
                }
            }
        }
    }

    /** * 当声音到头播放完成之后，将它的播放位置移到起点 */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        // Rewinds after each play, so the next start in playBeepSoundAndVibrate plays the beep
        // from its start.
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's page in the system settings. The right button of the dialog in
        // showToSettingDialog leads here.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
