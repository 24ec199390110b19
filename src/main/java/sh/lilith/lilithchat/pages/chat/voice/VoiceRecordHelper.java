/*
 * Drives press-to-talk voice recording. A press checks the blacklist, storage and any send in
 * progress, then requests the record-audio permission. Once permission is granted, the recorder
 * starts on a worker queue and the UI starts a 60-second RecordTimer. Release, cancel or the end
 * of the timer stops the recorder on that same queue. When the recorder reports the encoded size,
 * the result goes back on the UI thread to the VoiceRecordListener as a file path and whole
 * seconds. recordStartTime, recordPath and sending carry state between these steps, and release
 * shuts the queue down and unregisters the permission helper.
 */
package sh.lilith.lilithchat.pages.chat.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.activities.PermissionListener;
import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.base.task.BackgroundTaskRunner;
import sh.lilith.lilithchat.core.toast.ToastUtil;
import sh.lilith.lilithchat.lib.util.CommonUtil;
import sh.lilith.lilithchat.lib.util.FileUtils;
import sh.lilith.lilithchat.lib.voice.VoiceRecorder2;
import sh.lilith.lilithchat.pages.chat.voice.ui.VoiceRecordCallbacks;
import sh.lilith.lilithchat.pages.chat.voice.ui.VoiceRecordPanel;
import sh.lilith.lilithchat.sdk.LocalizedStrings;
import sh.lilith.lilithchat.service.blacklist.BlacklistManager;
import sh.lilith.lilithchat.util.thread.WorkerThread;

/**
 * 语音录制助手：最长60秒，负责录制面板、录音和结果回调
 */
public class VoiceRecordHelper implements VoiceRecordCallbacks,
        VoiceRecorder2.RecordListener, PermissionListener {

    /**
     * Request code for the record permission. The next value, 3002, is used when the settings
     * screen is opened after a denial.
     */
    private static final int REQUEST_VOICE_PERMISSION = 3001;
    private PermissionListener.Requester permissionHelper;
    private VoiceRecorder2 recorder;
    private RecordTimer timer;
    private VoiceRecordPanel recordView;
    private Context context;
    private String recordPath;
    /**
     * Zero means no timed recording is running. onPressEnd uses this to tell an interrupted press
     * from a real one.
     */
    private long recordStartTime = 0;
    private long recordDuration = 0;
    /**
     * Formats elapsed milliseconds as minutes and seconds. The UTC zone set in the constructor
     * keeps Date(ms) from shifting by the local offset.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
    /**
     * True from stopAndSend until handleRecordResult runs. A new press is refused while it is set.
     */
    private boolean sending = false;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private WorkerThread actionQueue;

    public interface VoiceRecordListener {
        void onRecordFinish(String filePath, int duration);
    }

    private VoiceRecordListener recordListener;
    private int chatType;
    private long targetId;
    public boolean blacklisted;

    public VoiceRecordHelper(Context context, VoiceRecordPanel recordView, int chatType, long targetId) {
        this.context = context;
        this.recordView = recordView;
        recorder = new VoiceRecorder2(this);
        context.getResources().getColor(R.color.lilithchat_sdk_voice_record_panel_span_text);
        this.chatType = chatType;
        this.targetId = targetId;
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

        permissionHelper = new PermissionListener.Requester(this);
        permissionHelper.register();
    }

    /**
     * 中断录音，丢弃录音并提示录音过短
     */
    private void discardRecording() {
        requestAudioFocus();
        // Runs on the action queue, so this stop is ordered after any queued recorder start.
        getActionQueue().post(new Runnable() {
            @Override
            public void run() {
                recorder.stop(true);
                BackgroundTaskRunner.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        resetRecordUi();
                        ToastUtil.show(LocalizedStrings.getString("record_tips_too_short"));
                    }
                });
            }
        });
    }

    private void resetRecordUi() {
        cancelTimer();
        recordView.reset();
    }

    private void requestAudioFocus() {
        VoicePlayHelper.getInstance().updateAudioFocus(audioManager, AudioManager.STREAM_MUSIC, false);
    }

    private void releaseAudioFocus() {
        VoicePlayHelper.getInstance().updateAudioFocus(audioManager, AudioManager.STREAM_MUSIC, true);
    }

    private void startRecording() {
        recordView.setTip(context.getString(R.string.lilithchat_sdk_voice_recording));
        cancelTimer();
        // Counts down 60000 ms in 1000 ms ticks. onFinish then stops the recording and sends it
        // without a release.
        timer = new RecordTimer(60000, 1000);
        timer.start();
        recordStartTime = System.currentTimeMillis();
        // Shows 00:01 at the start: updateCountdown(59999) truncates to 59 seconds left and
        // displays 60 minus that.
        updateCountdown(59999);
    }

    private void stopRecording() {
        requestAudioFocus();
        getActionQueue().post(new Runnable() {
            @Override
            public void run() {
                recorder.stop(false);
            }
        });
    }

    /**
     * 录音计时器
     */
    private class RecordTimer extends CountDownTimer {

        public RecordTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After a full run recordDuration is about 60000 ms. notifyRecordFinish later caps the
            // reported length at 60 seconds.
            recordDuration = System.currentTimeMillis() - recordStartTime;
            updateCountdown(0);
            finishAfterDelay();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCountdown(millisUntilFinished);
        }
    }

    @Override
    public Activity getOwnerActivity() {
        return (context instanceof Activity) ? (Activity) context : null;
    }

    @Override
    public void onEncodeComplete(long size) {
        AppLogger.info("voice encode complete ... >>> " + size);
        int duration = -1;
        // An encoded size of 100 bytes or less counts as a failed recording and is reported as
        // duration -1.
        if (size > 100) {
            duration = getRecordedDuration();
        }
        notifyEncodeResult(duration);
    }

    /**
     * Counts skipped volume callbacks, so only one callback in eleven reaches the panel. For
     * example, calls 1 to 10 are dropped and call 11 is posted.
     */
    int volumeFrameCount = 0;

    @Override
    public void onRecordVolumeChange(final int volume) {
        if (volumeFrameCount < 10) {
            volumeFrameCount += 1;
            return;
        }
        volumeFrameCount = 0;
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                if (recordView != null) {
                    recordView.setVolumeLevel(volume);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean someDenied, final boolean someDontAskAgain) {
        if (requestCode == REQUEST_VOICE_PERMISSION) {
            // Permission counts as granted when the first result is granted and, if there is a
            // second result, that one is too. The granted branch then prepares and starts the
            // recorder.
            if (grantResults != null &&
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    (grantResults.length == 1 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                requestRecordPermission();
            } else if (grantResults != null && ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) ||
                    (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED))) {
                // Permission denied: show a dialog explaining why it is needed.
                CommonUtil.showPermissionDeniedDialog(getOwnerActivity(), someDenied, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionHelper.openSettings(REQUEST_VOICE_PERMISSION + 1);
                    }
                });
            }
        }
    }

    @Override
    public String onShowRationalDialog(int requestCode, String[] permissions) {
        String rationale = null;
        if (requestCode == REQUEST_VOICE_PERMISSION) {
            rationale = LocalizedStrings.getString("extension_menu_voice_msg_permission_explain");
        }
        return rationale;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Resetting the start time also marks the recording as no longer timed.
        recordStartTime = 0;
    }

    private void cancelRecording() {
        requestAudioFocus();
        getActionQueue().post(new Runnable() {
            @Override
            public void run() {
                recorder.stop(true);
            }
        });
    }

    /**
     * 计时结束后延迟200ms再停止录音并发送
     *
     * @see #onPressEnd(android.view.View)
     */
    private void finishAfterDelay() {
        // Runs when the 60-second timer ends and reuses the same stop-and-send path as a normal
        // release.
        BackgroundTaskRunner.postToUiDelayed(200, new Runnable() {
            @Override
            public void run() {
                resetRecordUi();
                stopAndSend();
            }
        });
    }

    private void stopAndSend() {
        stopRecording();
        // Set after the stop is queued. It is cleared only when handleRecordResult runs.
        sending = true;
    }

    private WorkerThread getActionQueue() {
        if (actionQueue == null) {
            // The queue is created and started lazily. All recorder start and stop calls go
            // through this one worker, so they run in order off the UI thread.
            synchronized (VoiceRecordHelper.class) {
                if (actionQueue == null) {
                    actionQueue = new WorkerThread("VoiceRecordActionQueue");
                    actionQueue.start();
                }
            }
        }

        return actionQueue;
    }

    private int getRecordedDuration() {
        VoicePlayHelper helper = VoicePlayHelper.getInstance();
        return helper.getDuration(recordPath);
    }

    /**
     * Runs on the action queue. It returns success with a null message, or failure with text that
     * onRecorderInit shows as a toast.
     */
    private Pair<Boolean, String> prepareRecorder() {
        // 判断无录制权限的特殊情况
        int rc = context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            return new Pair<Boolean, String>(false, "No recording permission");
        }
        // Each recording gets a new file under cache/audlocal, named with the current time in
        // milliseconds.
        recordPath = createRecordPath();
        if (recordPath == null) {
            return new Pair<Boolean, String>(false, "Failed to create recording cache");
        }
        if (!recorder.start2(true, recordPath)) {
            return new Pair<Boolean, String>(false, "Recording failed, please check the device");
        }
        AppLogger.info("init voice recorder ok ... ");
        return new Pair<Boolean, String>(true, null);
    }

    @Override
    public void onPressStart(View view) {
        // For chat type 2, a blocked target or the blacklisted flag refuses recording, each with
        // its own message.
        if (chatType == 2) {
            if (BlacklistManager.getInstance().isBlocked(targetId)) {
                ToastUtil.show(context.getString(R.string.lilithchat_sdk_blacklist_cant_send_msg));
                return;
            }
            if (blacklisted) {
                ToastUtil.show(context.getString(R.string.lilithchat_sdk_blacklist_cant_send_msg2));
                return;
            }
        }

        if (!FileUtils.isExternalStorageAvailable()) {
            ToastUtil.show(context.getString(R.string.lilithchat_sdk_record_tips_sd_card));
            return;
        }

        if (sending) {
            ToastUtil.show(context.getString(R.string.lilithchat_sdk_record_tips_sending));
            return;
        }
        AppLogger.info("starting voice record ... ");
        VoicePlayControl voicePlayCtrl = VoicePlayControl.getInstance();
        // Any voice playback stops before recording. The panel is shown before permission is
        // granted.
        voicePlayCtrl.stopPlayback();
        releaseAudioFocus();
        vibrator.vibrate(40);
        recordView.show();
        permissionHelper.request(REQUEST_VOICE_PERMISSION, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    public void release() {
        WorkerThread queue = actionQueue;
        if (queue != null) {
            queue.shutdown();
        }
        permissionHelper.unregister();
    }

    public void setRecordListener(VoiceRecordListener listener) {
        recordListener = listener;
    }

    private void updateCountdown(long ms) {
        // Displays elapsed time. ms is cut to whole seconds by integer division, so 45300 becomes
        // 45 and shows 00:15, while 0 shows 01:00.
        long countdown = Math.abs(60000 - Math.round(ms / 1000) * 1000);
        recordView.setCountdown(timeFormat.format(new Date(countdown)));
    }

    @Override
    public void onPressEnd(View view) {
        if (chatType == 2) {
            if (BlacklistManager.getInstance().isBlocked(targetId) || blacklisted) {
                return;
            }
        }

        // A zero start time means the recorder never reached startRecording, or the finished timer
        // already reset it, so the press is discarded.
        if (recordStartTime == 0) {
            AppLogger.info("interrupt voice record ... ");
            discardRecording();
            return;
        }

        AppLogger.info("end voice record ... ");
        recordDuration = System.currentTimeMillis() - recordStartTime;
        // A recording under one second is cancelled only when the panel shows its too-short tip;
        // otherwise even a short recording is sent.
        if (recordDuration < 1000 && recordView.hasTooShortTip()) {
            cancelRecording();
            ToastUtil.show(context.getString(R.string.lilithchat_sdk_record_tips_too_short));
        } else {
            stopAndSend();
        }
        // The UI resets right away. The result arrives later through onEncodeComplete.
        resetRecordUi();
    }

    @Override
    public void onPressCancel(View view) {
        AppLogger.info("cancel voice record ... ");
        resetRecordUi();
        cancelRecording();
    }

    private void onRecorderInit(final Pair<Boolean, String> result) {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                // On failure the press is cancelled as if the user had cancelled it, and the
                // failure text is shown.
                if (result.first) {
                    startRecording();
                } else {
                    onPressCancel(null /* not used */);
                    Toast.makeText(context, result.second, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected String createRecordPath() {
        File cacheDir = FileUtils.getStorageDir(context, "cache/audlocal");
        return cacheDir.getAbsolutePath() + File.separator + System.currentTimeMillis();
    }

    private void notifyEncodeResult(final int duration) {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                handleRecordResult(duration);
            }
        });
    }

    private void notifyRecordFinish(int duration) {
        if (recordListener == null) {
            return;
        }
        // Rounds milliseconds to seconds: 1499 gives 1 and 1500 gives 2. Anything above 60
        // seconds, such as 61400, is reported as 60.
        int durationInt = (int) Math.round(duration / 1000.0);
        if (durationInt * 1000 > 60000) {
            durationInt = 60;
        }

        recordListener.onRecordFinish(recordPath, durationInt);
    }

    private void requestRecordPermission() {
        // Prepares and starts the recorder on the action queue, then reports the outcome on the UI
        // thread.
        getActionQueue().post(new Runnable() {
            @Override
            public void run() {
                final Pair<Boolean, String> result = prepareRecorder();
                onRecorderInit(result);
            }
        });
    }

    private void handleRecordResult(int duration) {
        if (duration == -1) {
            ToastUtil.show(LocalizedStrings.getString("record_tips_fail"));
        } else {
            notifyRecordFinish(duration);
        }
        // Both success and failure clear the path, the sending flag and the duration, so the next
        // press is allowed.
        recordPath = null;
        sending = false;
        recordDuration = 0;
    }
}
