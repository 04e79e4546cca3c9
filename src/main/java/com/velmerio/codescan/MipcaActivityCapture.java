/*
 * Hosts the QR scan screen. onResume opens the camera at once or waits for surfaceCreated, and the
 * camera starts only when the surface exists and the camera permission is granted; a
 * CaptureActivityHandler then runs the frame loop. onPause stops that handler and closes the
 * camera, so each resume builds a new one. Results go to handleDecode, which resets the idle
 * timer, beeps or vibrates, and either restarts scanning on empty text or passes the text to
 * onResultHandler.
 */
package com.velmerio.codescan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.decoding.CaptureActivityHandler;
import com.google.zxing.decoding.InactivityTimer;
import com.google.zxing.view.ViewfinderView;

import java.io.IOException;

/**
 * 二维码扫描界面（layout activity_capture）。
 *
 * The camera preview runs while the screen is resumed and its surface exists; frames are decoded
 * by CaptureActivityHandler and a result arrives in handleDecode. The default handleDecode beeps
 * and returns the text to the caller under "result" (RESULT_OK). Without the camera permission it
 * is requested once; a refusal calls showNoCameraPermissionToast, and a camera that cannot be
 * opened calls openCameraFailed.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "MipcaActivityCapture";
    private static final int CHECK_CAMERA_PERMISSION = 1;
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    /**
     * Non-null only between a successful initCamera and onPause; initCamera checks it so the
     * camera is not opened twice.
     */
    private CaptureActivityHandler handler;
    private CameraManager cameraManager;
    private ViewfinderView viewfinderView;
    /**
     * Set by surfaceCreated, also reached through surfaceChanged, and cleared by surfaceDestroyed.
     */
    private boolean hasSurface;
    /**
     * Set on the first request and never cleared, so a refused permission is not asked again when
     * this instance resumes later.
     */
    private boolean permissionRequested;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        cameraManager = new CameraManager(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        ((TextView) findViewById(R.id.title)).setText(R.string.scan_title);
        ((TextView) findViewById(R.id.hint)).setText(R.string.scan_text);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.his).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHistory();
            }
        });
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // When the surface survived a pause no surfaceCreated will follow, so the camera is opened
        // here.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Only old Android versions use this setting; later ones ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // The request is answered asynchronously; a grant opens the camera from
        // onRequestPermissionsResult if the surface exists.
        if (!hasCameraPermission() && !permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CHECK_CAMERA_PERMISSION);
        }

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is off in silent or vibrate ringer mode, while vibration stays on.
        if (audioService != null && audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
        // the idle count runs while the screen is shown (onPause stops it)
        inactivityTimer.onActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the handler first ends frame requests before closeDriver releases the camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();
        // With no surface yet, the callback added in onResume is removed; with a surface it stays
        // and onResume reopens the camera directly.
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        inactivityTimer.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CHECK_CAMERA_PERMISSION) {
            // An empty grantResults, as when the request is cancelled, is treated as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Without a surface the camera waits for surfaceCreated, which calls initCamera.
                if (hasSurface) {
                    initCamera(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
                }
            } else {
                showNoCameraPermissionToast();
            }
        }
    }

    private boolean hasCameraPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Both checks make the repeated calls from onResume, surfaceCreated and the permission
        // result do nothing once the camera is running or cannot be used.
        if (!hasCameraPermission() || handler != null) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "open camera", e);
            // The driver is closed after a failed open so a partly opened camera is released
            // before openCameraFailed runs.
            cameraManager.closeDriver();
            openCameraFailed();
            return;
        }
        // The handler's constructor starts the preview and requests the first frame.
        handler = new CaptureActivityHandler(this, cameraManager);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Treated like surfaceCreated, which does nothing once hasSurface is set.
        surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 扫描结果。The default beeps and returns the text to the caller; an empty result is
     * reported and scanning goes on.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        // Empty text sends restart_preview after one second, which works because the handler
        // entered SUCCESS on this result.
        if (TextUtils.isEmpty(resultString)) {
            Toast.makeText(this, R.string.scan_error, Toast.LENGTH_SHORT).show();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(R.id.restart_preview, 1000L);
            }
            return;
        }
        if (barcode != null) {
            // Freezes the decoded frame inside the square until drawViewfinder clears it.
            viewfinderView.drawResultBitmap(barcode);
        }
        onResultHandler(resultString);
    }

    /** 将扫描结果以 "result" 返回给调用者并关闭界面 */
    protected void onResultHandler(String result) {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /** 点击“历史”按钮，由子类实现 */
    public void startHistory() {
    }

    public void showNoCameraPermissionToast() {
        Toast.makeText(this, R.string.scan_error, Toast.LENGTH_LONG).show();
    }

    public void openCameraFailed() {
        Toast.makeText(this, R.string.scan_error, Toast.LENGTH_LONG).show();
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public CaptureActivityHandler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public InactivityTimer getInactivityTimer() {
        return inactivityTimer;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private void initBeepSound() {
        // The player is made once and kept until onDestroy; if loading fails it is released and
        // mediaPlayer stays null, so no beep plays.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            MediaPlayer player = new MediaPlayer();
            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Rewinds after each play so the next start plays from the beginning.
                        mp.seekTo(0);
                    }
                });
                player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.beep));
                player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                player.prepare();
                mediaPlayer = player;
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "beep", e);
                player.release();
            }
        }
    }

    public void playBeepSoundAndVibrate() {
        // playBeep is recomputed on every resume, so a change of ringer mode takes effect after
        // the next onResume.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }
}
