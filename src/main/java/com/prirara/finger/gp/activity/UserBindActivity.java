/*
 * Binds a phone number to an account with an SMS code and, through dialog callbacks, can go on to
 * capture or pick an avatar, crop it, upload it, log in with the username and password from the
 * intent, and store the returned profile. Each network call runs on the application executor and
 * reports back through the handler field by message code. For the request classes, arg1 zero means
 * success; otherwise obj carries text that is shown to the user. The avatar path runs as picture
 * result, crop, upload, login, profile load, finish, and each step starts only when the previous
 * message reports success.
 */
package com.prirara.finger.gp.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.api.AvatarUploadRequest;
import com.prirara.finger.gp.api.PhoneBindRequest;
import com.prirara.finger.gp.api.SimpleLoginRequest;
import com.prirara.finger.gp.api.SmsCodeRequest;
import com.prirara.finger.gp.api.UserOnlineInfoRequest;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.ImageCaptureUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.PhoneValidator;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.ActionCallback;
import com.prirara.finger.gp.view.CreateUserIconDialog;
import com.prirara.finger.gp.view.RegisterSuccessDialog;

import java.io.File;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class UserBindActivity extends BaseAppCompatActivity implements View.OnClickListener,
        CreateUserIconDialog.UserIconListener,RegisterSuccessDialog.RegisterSuccessListener,ActionCallback{

    // 绑定手机
    private static final int MSG_BIND = 1;
    // 获取验证码
    private static final int MSG_AUTH_CODE = 2;
    // 注册
    private static final int MSG_REGISTER = 3;
    // 上传头像
    private static final int MSG_UPLOAD_ICON = 4;
    // 用户信息
    private static final int MSG_USER_INFO = 5;

    private EditText phoneInput;
    private EditText authCodeInput;
    private Button getAuthCodeButton;
    private Button refuseButton;
    private Button doneButton;
    /**
     * Shown only when isFrom is 1; it runs the same bind flow as doneButton.
     */
    private Button singleDoneButton;

    /**
     * Both come from the intent and are used unchanged: register logs in with them, and
     * MSG_REGISTER stores them in preferences after the login succeeds.
     */
    private String username;
    private String password;

    /**
     * Read from the "isfrom" extra, defaulting to 0. Only 1 switches to the single-button layout,
     * but any non-zero value makes a successful bind show a toast and finish instead of opening
     * the success dialog.
     */
    private int isFrom;

    /**
     * Starts as an empty instance and is replaced from the executor thread by loadUserInfo;
     * MSG_USER_INFO then copies its fields into UserPrefs.
     */
    private OnlineUserInfo userInfo = new OnlineUserInfo();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void readIntentData() {
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        isFrom = getIntent().getIntExtra("isfrom",0);
    }

    @Override
    protected void initViews() {
        setToolbarTitle(getString(R.string.user_system_bind_confirm));

        phoneInput = (EditText) findViewById(R.id.bind_phone_input);
        authCodeInput = (EditText) findViewById(R.id.bind_authcode_input);
        getAuthCodeButton = (Button) findViewById(R.id.bind_get_authcode);

        refuseButton = (Button) findViewById(R.id.bind_refuse);
        doneButton = (Button) findViewById(R.id.bind_done);

        LinearLayout layout = (LinearLayout) findViewById(R.id.bind_button_layout);

        singleDoneButton = (Button) findViewById(R.id.bind_single_done);

        // Only the value 1 swaps the layouts. INVISIBLE hides the two-button row but, unlike GONE,
        // keeps its space in the layout.
        if (isFrom == 1){
            singleDoneButton.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        getAuthCodeButton.setOnClickListener(this);

        refuseButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        singleDoneButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 获取验证码
            case R.id.bind_get_authcode:
                // The number is read on the UI thread before the runnable is queued, so the
                // request uses the text as it was at tap time.
                final String phone = phoneInput.getText().toString();
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // When checkPhoneNumber rejects the number, no request is queued.
                    if (PhoneValidator.checkPhoneNumber(this, phone)) {
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Built with handler and MSG_AUTH_CODE, so the outcome of sending
                                // the code comes back as MSG_AUTH_CODE in handleMessage.
                                SmsCodeRequest codeRequest = new SmsCodeRequest(UserBindActivity.this, handler,
                                        MSG_AUTH_CODE);
                                codeRequest.sendSmsCode(UserBindActivity.this, "", phone, 3);
                            }
                        });
                    }

                    // Runs whenever the network is available, whether or not checkPhoneNumber
                    // accepted the number.
                    getAuthCodeButton.setText(R.string.user_system_reget_authcode);

                } else {
                    showToast(R.string.network_not_available);
                }
                break;

            //拒绝
            case R.id.bind_refuse:
                // Skips binding and opens the same dialog that a successful bind shows when isFrom
                // is 0.
                new RegisterSuccessDialog().show(getFragmentManager(), "registerSuccessDialog");
                break;

            // 完成绑定
            case R.id.bind_done:
            // Both done buttons fall through to one bind flow that reads the two inputs.
            case R.id.bind_single_done:

                final String phone1 = phoneInput.getText().toString();
                String authCode = authCodeInput.getText().toString();

                // Binding starts only when both fields are non-empty; this check does not look at
                // the number's format.
                if (validateInput(phone1, authCode)) {
                    bindPhone(phone1, authCode);
                }

                break;
        }
    }

    /**
     * Queues the bind on the executor, and its outcome arrives as MSG_BIND. With no network, only
     * a toast is shown and nothing is queued.
     */
    private void bindPhone(final String phone, final String authCode) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    PhoneBindRequest request = new PhoneBindRequest(UserBindActivity.this, handler, MSG_BIND);
                    request.bindPhone(UserBindActivity.this, phone, null, authCode);
                }
            });

        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * The phone is checked before the code, so when both are empty only the phone toast appears.
     * Returns true only when both are non-null and non-empty; for example, "12345" with "" fails
     * on the code.
     */
    private boolean validateInput(String phone, String authCode) {
        boolean result = false;
        if (phone == null || phone.isEmpty()) {
            showToast(R.string.user_system_telnumber_empty);
        } else if (authCode == null || authCode.isEmpty()) {
            showToast(R.string.user_system_authcode_empty);
        } else {
            result = true;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1002 is treated as the crop result, and on success the usericon file under
        // USER_ICON_DIR is uploaded.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                // Names the same file as the File built next; it is held in a final String so the
                // runnable can capture it.
                final String iconPath = EditorResourceManager.USER_ICON_DIR + File.separator + "usericon";

                File file = new File(EditorResourceManager.USER_ICON_DIR, "usericon");
                // When the file is missing, nothing is uploaded and no message is shown.
                if (file.exists()){
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                AvatarUploadRequest request = new AvatarUploadRequest(UserBindActivity.this, handler,
                                        MSG_UPLOAD_ICON);
                                // Sends the file as jpg. Success arrives as MSG_UPLOAD_ICON, which
                                // continues to register.
                                request.uploadAvatar(iconPath,"jpg");
                            }
                        });

                    } else {
                        showToast(R.string.network_not_available);
                    }
                }

            } else {
                // Any result other than RESULT_OK for 1002, including a cancel, shows the
                // crop-failed toast.
                showToast(R.string.crop_failed);
            }

        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // Crops the usericon file under USER_ICON_DIR; a 1000 result that is not RESULT_OK
                // is ignored without a message.
                ImageCaptureUtils.cropImage(this, Uri.fromFile(new File(EditorResourceManager.USER_ICON_DIR, "usericon")), 0, 0, false, true, 2);
            }
        } else if (requestCode == 999){
            // Request code 999 is the gallery pick started by pickImage; a missing data intent is
            // ignored.
            if (resultCode == RESULT_OK && data != null) {

                Uri uri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                // Resolves the picked content URI to a filesystem path through the MediaStore DATA
                // column; a null cursor leaves nothing to crop.
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    String path = null;
                    try {
                        int index = cursor.getColumnIndex(proj[0]);
                        // moveToFirst is false for an empty cursor and the index is -1 when the
                        // column is absent. Either case leaves path null, so cropping is skipped.
                        if (cursor.moveToFirst() && index >= 0) {
                            path = cursor.getString(index);
                        }
                    } finally {
                        // The finally block closes the cursor even when getString throws.
                        cursor.close();
                    }
                    if (path != null) {
                        ImageCaptureUtils.cropImage(this, Uri.parse("file://" + path), 0, 0, false, true, 2);
                    }
                }
            }
        }
    }

    /**
     * Created with the no-arg constructor while the activity is being constructed on the main
     * thread. handleMessage therefore runs on the UI thread, where it may touch views and show
     * dialogs for results posted by executor jobs.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 绑定
                case MSG_BIND:
                    if (msg.arg1 == 0) {

                        // Stores the number as the input field reads when the result arrives,
                        // which is not necessarily the value that was sent.
                        UserPrefs.setPhone(UserBindActivity.this, phoneInput.getText().toString());

                        // With isFrom 0 the success dialog opens and the activity stays; any other
                        // value shows a toast and closes it.
                        if (isFrom == 0) {
                            //显示注册成功
                            new RegisterSuccessDialog().show(getFragmentManager(), "registerSuccessDialog");
                        } else {
                            Toast.makeText(UserBindActivity.this, R.string.user_system_bind_success, Toast.LENGTH_LONG).show();
                            finish();
                        }

                    } else {
                        // On failure, the request supplies the text in obj.
                        showMessage(msg.obj.toString());
                    }
                    break;

                // 获取验证码
                case MSG_AUTH_CODE:
                    // A successful send is silent; only failures show their text.
                    if (msg.arg1 != 0) {
                        showMessage(msg.obj.toString());
                    }
                    break;

                // 注册
                case MSG_REGISTER:
                    // Arrives from the login request queued by register.
                    if (msg.arg1 == 0) {

                        // The user name is stored only after login succeeds. Nick starts as the
                        // username and is overwritten by the profile in MSG_USER_INFO.
                        UserPrefs.setLoginState(UserBindActivity.this,true);
                        UserPrefs.setUsername(UserBindActivity.this, username);

                        UserPrefs.setNick(UserBindActivity.this, username);
                        UserPrefs.setPassword(UserBindActivity.this, password);

                        UserPrefs.setAutoLogin(UserBindActivity.this, true);
                        UserPrefs.setRememberPassword(UserBindActivity.this, true);

                        // The login preferences are already set at this point. If the profile
                        // fetch returns null, no MSG_USER_INFO follows and the activity stays
                        // open.
                        loadUserInfo();
                    } else {
                        showMessage(msg.obj.toString());
                    }

                    break;

                // 上传头像
                case MSG_UPLOAD_ICON:
                    // A successful upload continues to the login; a failure stops the chain here.
                    if (msg.arg1 == 0) {
                        register();
                    } else {
                        showMessage(msg.obj.toString());
                    }
                    break;

                //用户信息
                case MSG_USER_INFO:

                    // Posted only by loadUserInfo after a non-null result. It overwrites the nick
                    // set in MSG_REGISTER and the phone stored at bind time.
                    UserPrefs.setProfileLoaded(UserBindActivity.this, true);

                    UserPrefs.setAvatar(UserBindActivity.this, userInfo.avatar);
                    UserPrefs.setNick(UserBindActivity.this, userInfo.nick);
                    UserPrefs.setPhone(UserBindActivity.this, userInfo.phone);

                    UserPrefs.setSex(UserBindActivity.this, userInfo.sex);
                    UserPrefs.setBirth(UserBindActivity.this, userInfo.birth);
                    UserPrefs.saveUserInfo(UserBindActivity.this, userInfo);

                    UserPrefs.setSchool(UserBindActivity.this, userInfo.school);
                    UserPrefs.setOccupation(UserBindActivity.this, userInfo.occupation);
                    UserPrefs.setHobby(UserBindActivity.this, userInfo.hobby);

                    UserPrefs.setConstellation(UserBindActivity.this, userInfo.constellation);
                    UserPrefs.setSign(UserBindActivity.this, userInfo.sign);

                    // The only place the avatar and login chain closes the activity.
                    finish();
                    break;
            }
        }
    };


    /**
     * Goes straight to the login without the avatar upload steps.
     */
    @Override
    public void onAction() {
        register();
    }

    /**
     * Registers this activity as UserIconListener right after showing the dialog, so the dialog's
     * choices come back through that interface.
     */
    @Override
    public void showIconDialog() {
        CreateUserIconDialog userIconDialog = new CreateUserIconDialog();
        userIconDialog.show(getFragmentManager(),"createUserIconDialog");
        userIconDialog.setUserIconListener(this);
    }

    /**
     * 注册
     */
    private void register(){
        // Logs in with the intent's username and password on the executor; the outcome arrives as
        // MSG_REGISTER. With no network, only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // 注册
                    SimpleLoginRequest request = new SimpleLoginRequest(UserBindActivity.this, handler, MSG_REGISTER);
                    request.login(UserBindActivity.this, username, password);
                }
            });

        } else {
            showToast(R.string.network_not_available);
        }
    }


    /**
     * Calls getSelfInfo synchronously on the executor thread and replaces userInfo with its return
     * value. Only a non-null result posts MSG_USER_INFO.
     */
    private void loadUserInfo() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    UserOnlineInfoRequest infoRequest = new UserOnlineInfoRequest(UserBindActivity.this);
                    userInfo = infoRequest.getSelfInfo(UserBindActivity.this);
                    if (userInfo != null) {
                        handler.sendEmptyMessage(MSG_USER_INFO);
                    }
                }
            });

        } else {
            showToast(R.string.network_not_available);
        }
    }


    // 相机
    @Override
    public void onCameraRationale() {
        // The generated dispatcher runs takePhoto only when CAMERA is granted; otherwise it goes
        // to the rationale, denied or never-ask-again handler below.
        UserBindActivityPermissionsDispatcher.takePhotoWithPermissionCheck(this);
    }

    @Override
    public void onStorageRationale() {
        // Same routing for WRITE_EXTERNAL_STORAGE, ending in pickImage once the permission is
        // granted.
        UserBindActivityPermissionsDispatcher.pickImageWithPermissionCheck(this);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void takePhoto() {
        // Opens the camera with the same "usericon" name that the 1000 and 1002 result branches
        // read.
        ImageCaptureUtils.openCamera("usericon", this, 2);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    public void showCameraRationale(PermissionRequest request) {
        // Passes the PermissionRequest on so the rationale UI can proceed with the request or
        // cancel it.
        showPermissionRationale(R.string.permission_camera_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraNeverAskAgain() {
        // PermissionsDispatcher calls this instead of onCameraDenied when the system will no
        // longer show the request dialog.
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

   // 读取存储空间
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void pickImage(){

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The pick returns through onActivityResult as request code 999.
        startActivityForResult(intent, 999);
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void showStorageRationale(PermissionRequest request) {
        showPermissionRationale(R.string.permission_storage_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStorageDenied() {
        Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStorageNeverAskAgain() {
        // Called instead of onStorageDenied when the system will no longer show the request
        // dialog.
        Toast.makeText(this, R.string.permission_storage_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to the generated dispatcher after the framework call.
        UserBindActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
