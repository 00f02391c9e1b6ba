/*
 * Runs the screen for posting a moment, in one of two modes chosen by the "publish_type" extra. In
 * mode 0, the chosen image paths are shrunk off the UI thread if needed, then uploaded on a
 * separate thread while a progress dialog shows. Upload callbacks then lead, through the shared
 * handler, to publish(0), which sends the text with the uploaded URLs. In mode 1, no upload
 * happens: publish(1) sends the text, the file names of the chosen items and their share ids.
 * Background work writes imagePaths and uploadedUrls and then posts a message code, so the handler
 * reads them only after that step has finished.
 */
package com.prirara.finger.gp.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.PublishImageAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.net.MomentSender;
import com.prirara.finger.gp.net.ShareUploader;
import com.prirara.finger.gp.net.TransferListener;
import com.prirara.finger.gp.utils.BitmapUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileCopier;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 发表动态界面
 */
public class PublishActivity extends BaseAppCompatActivity implements
        TransferListener {

    private static final String logTag = PublishActivity.class.getSimpleName();

    public static final int maxDimension = 256;

    /**
     * Intent extra key for the chosen paths; both readIntent and onActivityResult read it.
     */
    public static final String selectResultKey = "select_result";
    private static final int maxImageCount = 9;

    /**
     * Message codes for the handler below, posted by the background steps of the upload and
     * publish chain.
     */
    private static final int msgHideWait = 1;
    private static final int msgUploadFailed = 2;
    private static final int msgPublishResult = 3;
    private static final int msgUploadDone = 4;

    private View waitView;
    private EditText infoText;
    private GridView imageGrid;

    private int publishType;
    /**
     * Chosen paths for the grid. When fewer than 9 are held, a trailing "" entry is kept.
     * prepareImages and toFileNames skip empty entries.
     */
    private ArrayList<String> selectedImages = new ArrayList<String>();
    /**
     * Upload list filled by prepareImages' worker, and read by the upload thread only after
     * msgUploadDone arrives.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private PublishImageAdapter imageAdapter;
    private ArrayList<String> shareIds = new ArrayList<String>();
    /**
     * Set by the upload thread. Null means the upload failed; otherwise publish(0) sends it.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<String>();

    private Dialog uploadDialog;
    private ProgressBar uploadProgress;
    private float progress = 0;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread even when the messages come from worker threads.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached from onResult2 once the upload is done: it deletes the scaled copies in
                // UPLOAD_DIR and then publishes with the uploaded URLs.
                case msgHideWait:
                    waitView.setVisibility(View.GONE);
                    FileUtils.deleteDirectory(EditorResourceManager.UPLOAD_DIR);
                    publish(0);
                    break;
                case msgPublishResult:
                    // arg1 is 0 on success, as reported by the MomentSender built in publish.
                    if (msg.arg1 == 0) {
                        Intent intent = new Intent(PublishActivity.this,
                                UserCommunicationActivity.class);
                        startActivity(intent);
                    } else {
                        showToast(R.string.hint_publish_failed);
                    }
                    break;
                case msgUploadDone:
                    // Sent by prepareImages after imagePaths is ready, so the upload always sees
                    // the final list.
                    startUpload(R.string.dialog_upload_title_normal);
                    break;
                case msgUploadFailed:
                    // Sent when the uploader returns null: it hides the spinner and closes the
                    // dialog, which also interrupts the upload thread through its dismiss
                    // listener.
                    waitView.setVisibility(View.GONE);
                    if (uploadDialog != null && uploadDialog.isShowing())
                        uploadDialog.dismiss();
                    showToast(R.string.hint_upload_failed);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish;
    }

    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        // Each extra is read only if present, so the field defaults (empty lists, type 0) stand
        // otherwise.
        if (intent.hasExtra(PublishActivity.selectResultKey))
            selectedImages = intent
                    .getStringArrayListExtra(PublishActivity.selectResultKey);
        if (intent.hasExtra("shareid_list"))
            shareIds = intent
                    .getStringArrayListExtra("shareid_list");
        if (intent.hasExtra("publish_type"))
            publishType = intent.getIntExtra(
                    "publish_type", 0);
        // Appends the "" slot when there is room for more images. With exactly 9 chosen, no slot
        // is added.
        if (selectedImages.size() < 9)
            selectedImages.add("");
    }

    @Override
    protected void initView() {
        setToolbarTitle("");
        waitView = findViewById(R.id.publish_wait);
        infoText = (EditText) findViewById(R.id.publish_info_text);
        imageGrid = (GridView) findViewById(R.id.publish_info_image);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // Grid width is the screen width less 60dp and 24dp, split four ways. For a 1080px screen
        // where those 84dp come to 252px, this gives 828px, so each cell is 207px.
        int width = ScreenUtils.getScreenSize(this).x
                - ScreenUtils.dpToPx(getResources(), 60)
                - ScreenUtils.dpToPx(getResources(), 24);
        // Only types 0 and 1 build an adapter. Any other type leaves the grid without one.
        if (publishType == 0)
            imageAdapter = new PublishImageAdapter(this, selectedImages,
                    width / 4, 0);
        else if (publishType == 1)
            imageAdapter = new PublishImageAdapter(this, selectedImages,
                    shareIds, width / 4, 1);
        if (imageAdapter != null)
            imageGrid.setAdapter(imageAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.toolbar_option);
            tv.setCompoundDrawables(null, null, null, null);
            tv.setText(R.string.publish_menu_title);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A size of 1 can only be the lone "" slot, because readIntent and
                    // onActivityResult add that slot whenever fewer than 9 paths are held. So this
                    // branch means no image was chosen.
                    if (selectedImages.size() == 1) {
                        Toast.makeText(PublishActivity.this,
                                R.string.publish_image_limit, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (NetworkUtils.isNetworkAvailable(PublishActivity.this)) {
                            if (publishType == 0) {
                                // Mode 0 shows the spinner and starts the prepare, upload and
                                // publish chain. Mode 1 publishes at once, since nothing needs
                                // uploading.
                                waitView.setVisibility(View.VISIBLE);
                                prepareImages(selectedImages);
                            } else if (publishType == 1) {
                                publish(1);
                            }
                        } else {
                            showToast(R.string.network_not_available);
                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * Builds the upload list on the app executor. Files over 1.5MB are decoded scaled to the
     * screen size and re-saved as JPEG at quality 75 under UPLOAD_DIR. Smaller files are used as
     * they are.
     */
    private void prepareImages(final ArrayList<String> paths) {
        MagicApplication.getInstance().executor.execute(new Runnable() {

            @Override
            public void run() {
                final ArrayList<String> list = new ArrayList<String>();
                for (String path : paths) {
                    if (!path.isEmpty()) {
                        try {
                            // The size is first floored to whole KB. For example, 2,000,000 bytes
                            // becomes 1953 KB, which is about 1.91 MB and gets scaled, while
                            // 1,572,000 bytes becomes 1535 KB, which is 1.499 MB and is kept as
                            // is.
                            long size = FileCopier
                                    .getFileSize(new File(path));
                            // images larger than 1.5 MB are scaled down and re-encoded
                            if (size / 1024 / 1024.0f > 1.5) {
                                String name = new File(path).getName();
                                String filepath = EditorResourceManager.UPLOAD_DIR
                                        + File.separator + name;
                                File file = new File(filepath);
                                // Creates UPLOAD_DIR on first use, since the handler deletes it
                                // after each upload.
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                                Bitmap bitmap = BitmapUtils
                                        .decodeScaledBitmap(path, ScreenUtils
                                                .getScreenSize(PublishActivity.this));
                                FileOutputStream outputStream = new FileOutputStream(
                                        file);
                                // If decoding fails, the path is not added, so that image is
                                // dropped from the upload.
                                if (bitmap != null) {
                                    bitmap.compress(
                                            Bitmap.CompressFormat.JPEG, 75,
                                            outputStream);
                                    list.add(filepath);
                                    bitmap.recycle();
                                }
                                outputStream.close();
                            } else {
                                list.add(path);
                            }
                        } catch (Exception e) {
                            // An error on one image only drops that image; the loop goes on with
                            // the rest.
                            e.printStackTrace();
                        }
                    }
                }
                // The list is assigned before the message is sent, so the handler's startUpload
                // reads the finished list.
                imagePaths = list;
                handler.sendEmptyMessage(msgUploadDone);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                showExitDialog();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Asks before leaving. Confirming opens UserCommunicationActivity, and cancelling just closes
     * the dialog.
     */
    private void showExitDialog() {
        View contentView = getLayoutInflater().inflate(
                R.layout.layout_back_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        TextView tv_content = (TextView) contentView
                .findViewById(R.id.saveAc_et);
        TextView tv_info = (TextView) contentView
                .findViewById(R.id.saveAc_content);
        tv_content.setPadding(15, 30, 15, 30);
        tv_content.setText(R.string.dialog_exit_tips);
        tv_info.setVisibility(View.GONE);
        contentView.findViewById(R.id.saveAc_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        TextView tv_save = (TextView) contentView
                .findViewById(R.id.saveAc_sure);
        tv_save.setText(R.string.dialog_exit);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(PublishActivity.this,
                        UserCommunicationActivity.class);
                startActivity(intent);
            }
        });

        dialog.setContentView(contentView);
        dialog.show();
        // The width is set after show(), to 80% of the screen width.
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = (int) (ScreenUtils.getScreenSize(this).x * 0.8);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Shows a non-cancelable-by-outside-touch dialog, then uploads imagePaths on a new thread with
     * this activity as the TransferListener. Progress and completion come back through onProgress
     * and onResult2.
     */
    private void startUpload(int titleResId) {

        uploadDialog = new Dialog(this, R.style.my_dialog);
        uploadDialog.setContentView(getLayoutInflater().inflate(
                R.layout.dialog_upload_wallper, null));

        ((TextView) uploadDialog.findViewById(R.id.dialog_tv_title))
                .setText(titleResId);
        uploadProgress = (ProgressBar) uploadDialog
                .findViewById(R.id.dialog_pb_upload);
        uploadProgress.setMax(100);
        // The primary bar is full, and the secondary bar carries the real upload percentage,
        // starting at 0.
        uploadProgress.setProgress(100);
        progress = 0.0f;
        uploadProgress.setSecondaryProgress((int) (progress * 100));
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.show();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The stored user token is what is passed to uploadImageList as its first
                // argument.
                String url = UserPrefs.getToken(PublishActivity.this);
                ShareUploader uploader = new ShareUploader(PublishActivity.this);
                uploadedUrls = uploader.uploadImageList(url, imagePaths,
                        PublishActivity.this);
                // Only failure is reported here. Success goes on through onResult2.
                if (uploadedUrls == null) {
                    Log.e(logTag,
                            logTag + " ******** upload error!");
                    handler.sendEmptyMessage(msgUploadFailed);
                }
            }
        });
        thread.start();
        // Every dismissal interrupts the upload thread, whether it comes from failure handling or
        // from onResult2.
        uploadDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        thread.interrupt();
                    }
                });
    }

    /**
     * Turns the reported fraction into a percent for the secondary bar. For example, 0.437 becomes
     * 43.
     */
    @Override
    public void onProgress(float temp) {
        progress = temp;
        int p = (int) (progress * 100);
        if (uploadProgress != null && progress <= p)
            uploadProgress.setSecondaryProgress(p);
    }

    @Override
    public void onResult2(String data) {
        if (uploadProgress != null)
            uploadProgress.setSecondaryProgress(100);
        // The publish step starts only if the dialog is still showing, so a dialog that was
        // already dismissed stops the chain here.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
            handler.sendEmptyMessage(msgHideWait);
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * Reads the text first, then sends it on the executor. Type 0 sends uploadedUrls with no share
     * ids. Type 1 sends the chosen items' file names with shareIds. MomentSender reports back with
     * msgPublishResult.
     */
    private void publish(final int type) {
        final String content = infoText.getText().toString();
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {

                @Override
                public void run() {
                    MomentSender sender = new MomentSender(PublishActivity.this,
                            handler, msgPublishResult);
                    if (type == 0) {
                        sender.sendMoments(content, uploadedUrls, null, type);
                    } else if (type == 1) {
                        sender.sendMoments(content, toFileNames(selectedImages),
                                shareIds, type);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Keeps the text between the last '/' and the last '.', so "/sdcard/fx/star.png" becomes
     * "star". Empty slots are skipped. Each path needs a '.' after its last '/' for substring to
     * succeed.
     */
    private ArrayList<String> toFileNames(ArrayList<String> pathList) {
        ArrayList<String> nameList = new ArrayList<String>();
        for (String path : pathList) {
            if (!path.isEmpty()) {
                String name = path.substring(path.lastIndexOf("/") + 1,
                        path.lastIndexOf("."));
                nameList.add(name);
            }
        }
        return nameList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the chosen list in place with the returned one, adding the "" slot again when
        // there is room, and hands the list to the adapter. Share ids are replaced only when the
        // result carries them.
        if (data != null && data.hasExtra(PublishActivity.selectResultKey)) {
            ArrayList<String> list = data
                    .getStringArrayListExtra(PublishActivity.selectResultKey);
            if (list.size() < 9)
                list.add("");
            selectedImages.clear();
            selectedImages.addAll(list);
            imageAdapter.setPaths(list);
            if (data.hasExtra("shareid_list")) {
                ArrayList<String> idList = data
                        .getStringArrayListExtra("shareid_list");
                shareIds.clear();
                shareIds.addAll(idList);
            }
        }
    }
}
