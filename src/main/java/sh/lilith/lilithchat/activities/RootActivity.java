/*
 * Hosts the React Native chat view inside an otherwise empty activity and bridges it to Android
 * features such as the camera, the image picker and runtime permissions. onCreate remembers the
 * game's activity, initializes LilithChat, and registers for the close-UI event. It then asks
 * ReactViewManager to create the React view and shows it with the launch Intent's bundle.
 * onReceiveMessage turns camera and picker events into permission requests, and a granted request
 * opens the camera or picker. onActivityResult posts each returned image path as a SEND_IMAGE_DATA
 * event and forwards every other request code to LilithChat. onDestroy hands the chat back to the
 * game's activity and releases audio recording.
 */
package sh.lilith.lilithchat.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.io.File;
import java.util.ArrayList;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.core.event.EventListener;
import sh.lilith.lilithchat.core.toast.ToastUtil;
import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.lib.util.CommonUtil;
import sh.lilith.lilithchat.lib.util.FileUtils;
import sh.lilith.lilithchat.open.LilithChat;
import sh.lilith.lilithchat.providers.SDKFileProvider;
import sh.lilith.lilithchat.open.ReactViewManager;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.react.common.AudioRecordHolder;
import sh.lilith.lilithchat.react.common.ScreenStateEmitter;
import sh.lilith.lilithchat.sdk.SdkConfig;
import sh.lilith.lilithchat.sdk.ChatUiTracker;
import sh.lilith.lilithchat.service.host.ActivityHolder;

public class RootActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionListener, EventListener {

    private final static String TAG = RootActivity.class.getName();

    /**
     * Its results come back through onRequestPermissionsResult under code 1001 for storage
     * (picker) and 1002 for the camera.
     */
    private PermissionListener.Requester permissionRequester;
    /**
     * Null-checked before each use; while it is null, the back and menu keys fall back to the
     * default activity handling.
     */
    private ReactInstanceManager reactInstanceManager;
    /**
     * The file the camera writes to, set in openCamera and cleared in onActivityResult after an OK
     * result; after a cancelled shot it stays set, so the next openCamera reuses the same path.
     */
    private String cameraImagePath;
    /** The game's activity, which the chat goes back to when this host goes. */
    private Activity gameActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no SDK init the activity closes immediately; onDestroy still runs and then finds
        // gameActivity null, so it skips the hand-back.
        if (!SdkConfig.getInstance().isInitialized()) {
            finish();
            return;
        }
        // An empty full-size View is the only content set here; the React view is shown through
        // ReactViewManager.
        this.setContentView(new View(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        gameActivity = ActivityHolder.getActivity();
        LilithChat.init(this);
        LilithChat.onCreate(savedInstanceState);
        LilithChatInternal.getInstance().addActivity(this);
        EventBus.getInstance().register(ChatEvent.EventType.RN_CALL_CLOSE_UI, this);
        // Final so the callback below can capture it; the bundle is shown only after the React
        // view reports that it was created.
        final Bundle navBundle = getIntent().getBundleExtra(ReactViewManager.KEY_NAVIGATE_TO_LILITH_CHAT_UI_BUNDLE);
        ReactViewManager.getInstance().createReactView(new ReactViewManager.OnReactViewLifecycleCallback() {
            @Override
            public void onCreated() {
                ReactViewManager.getInstance().showReactView(navBundle);
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the React Native developer menu when an instance manager is set, and
        // the key is consumed only in that case.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (reactInstanceManager != null) {
            // React Native gets the back press first; if it does not handle it, it calls
            // invokeDefaultOnBackPressed, which runs the platform default.
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape are forwarded; other orientation values are ignored.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                ScreenStateEmitter.getInstance().onPortrait();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ScreenStateEmitter.getInstance().onLandscape();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    public void openCamera() {
        // Missing external storage only shows a toast; the steps below still run.
        if (!FileUtils.isExternalStorageMounted()) ToastUtil.show(getString(R.string.lilithchat_sdk_sdcard_not_installed));

        if (cameraImagePath == null) {
            cameraImagePath = FileUtils.createImageFilePath(this);
        }

        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = SDKFileProvider.getUriForFile(this, cameraImagePath);
        } else {
            imageUri = Uri.fromFile(new File(cameraImagePath));
        }
        // 指定开启系统相机的Action
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (CommonUtil.isIntentResolvable(this, intent)) {
            // Locks the current orientation while the camera is open; onActivityResult later sets
            // it back to sensor.
            setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Request code 2 is the one onActivityResult matches for the camera.
            startActivityForResult(intent, 2);
        } else {
            ToastUtil.show(getString(R.string.lilithchat_sdk_not_supported_in_current_device));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays null for forwarded results, so only codes 1 and 2 can post image events.
        ArrayList<String> filePaths = null;
        if (requestCode == 2) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // Example: the camera returns OK with the path set, which gives a list of one path,
            // and the field is cleared so the next openCamera creates a new path.
            if (cameraImagePath != null) {
                filePaths = new ArrayList<>();
                filePaths.add(cameraImagePath);
                cameraImagePath = null;
            }
        } else if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // Code 1 is the picker opened from onRequestPermissionsResult; its selected paths
            // arrive in the result_selected_images extra.
            filePaths = data.getStringArrayListExtra("result_selected_images");
        } else {
            // the results of what the chat started from this host (its uploaders' picker, camera, crop)
            LilithChat.onActivityResult(requestCode, resultCode, data);
        }
        // Each path becomes its own SEND_IMAGE_DATA event; a null map from RNBridgeUtils skips
        // that path without posting.
        if (filePaths != null && filePaths.size() > 0) {
            for (String path : filePaths) {
                WritableMap awardParams = RNBridgeUtils.createMap();
                if (awardParams != null) {
                    awardParams.putString("path", path);
                    EventBus.getInstance().post(ChatEvent.EventType.SEND_IMAGE_DATA, awardParams);
                }
            }
        }
        // Returns the orientation set in openCamera to sensor-driven rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LilithChatInternal.setInForeground(false);
        // Hands LilithChatInternal back the game's activity; it stays unchanged when none was
        // recorded, as after an early close in onCreate.
        if (gameActivity != null) {
            LilithChatInternal.getInstance().setActivity(gameActivity);
        }
        EventBus.getInstance().unregister(this);
        AudioRecordHolder.getInstance().release();

        if (reactInstanceManager != null) reactInstanceManager.onHostDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tracking and the broker reset happen only on a real finish, not on a pause to the
        // background.
        if (this.isFinishing()) {
            ChatUiTracker.onUiHidden();
            ChatMessageBroker.getInstance().reset();
        }

        if (reactInstanceManager != null) reactInstanceManager.onHostPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactInstanceManager != null) reactInstanceManager.onHostResume(this, this);
    }

    @Override
    public void onReceiveMessage(ChatEvent message) {
        if(message.type == ChatEvent.EventType.RN_OPEN_CAMERA) {
            // Each event only requests a permission; the camera or picker opens from
            // onRequestPermissionsResult once it is granted.
            permissionRequester.request(1002, new String[]{Manifest.permission.CAMERA});
        } else if (message.type == ChatEvent.EventType.RN_OPEN_IMAGE_PICKER) {
            permissionRequester.request(1001, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        } else if (message.type == ChatEvent.EventType.RN_CALL_CLOSE_UI){
            // Closes the activities LilithChatInternal tracks, which includes this one, added in
            // onCreate.
            LilithChatInternal.getInstance().finishActivities();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean allPermissionsGranted, boolean shouldShowRequestPermissionRationale) {
        if (requestCode == 1001) {
            // Only the first result is checked, since each code requests a single permission; an
            // empty array, as for an interrupted request, does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Opens the picker in IMAGE_PICKER mode under request code 1, which
                // onActivityResult matches.
                ImagePickerActivity.start(this, 1, ImagePickerActivity.Mode.IMAGE_PICKER, 1);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A denial shows the explanation from onShowRationalDialog; neither back nor a
                // touch outside closes it, only its single button.
                AlertDialog alertDialog = new AlertDialog
                        .Builder(this)
                        .setCancelable(false)
                        .setMessage(this.onShowRationalDialog(requestCode, null))
                        .setNegativeButton(R.string.lilithchat_sdk_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                        })
                        .create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        } else if (requestCode == 1002) {
            // The camera is handled the same way: a grant opens it, and a denial shows the camera
            // explanation.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                AlertDialog alertDialog = new AlertDialog
                        .Builder(this)
                        .setCancelable(false)
                        .setMessage(this.onShowRationalDialog(requestCode, null))
                        .setNegativeButton(R.string.lilithchat_sdk_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                        })
                        .create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }
    }

    public Activity getOwnerActivity() {
        return this;
    }

    /**
     * Picks the explanation by request code; the permissions argument is not read, and any other
     * code yields null.
     */
    public String onShowRationalDialog(int requestCode, String[] permissions) {
        String reason = null;
        if (requestCode == 1001) {
            reason = getString(R.string.lilithchat_sdk_extension_menu_album_permission_explain);
        } else if (requestCode == 1002) {
            reason = getString(R.string.lilithchat_sdk_extension_menu_camera_permission_explain);
        }
        return reason;
    }
}
