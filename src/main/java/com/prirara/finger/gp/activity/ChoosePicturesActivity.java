/*
 * Lets the user pick up to six background pictures for the editor from device albums, a saved
 * album, generated pure colours, online images or the camera, collecting them in a horizontal
 * strip backed by PhotoPickerAdapter. Album switches, item taps, colour loading and prompt hiding
 * all go through one Handler as messages, so background work and adapter callbacks end up on the
 * handler's thread. Picked images are mostly cropped first, and onActivityResult adds the cropped
 * file to the strip; copies live in TMP_BG_DIR. The "from" extra decides whether SHARED_DATA_DIR
 * is cleared and edited afresh, or its current pictures are preloaded and later written back.
 */
package com.prirara.finger.gp.activity;

import android.Manifest;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.AlbumAdapter;
import com.prirara.finger.gp.adapter.PhotoPickerAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.PhotoAlbum;
import com.prirara.finger.gp.bean.PhotoItem;
import com.prirara.finger.gp.bean.PureColorPhoto;
import com.prirara.finger.gp.decoration.SpacingDecoration;
import com.prirara.finger.gp.fragment.OnlineBgImagesFragment;
import com.prirara.finger.gp.fragment.OthersAlbumsImagesFragment;
import com.prirara.finger.gp.utils.AlbumLoader;
import com.prirara.finger.gp.utils.BitmapUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.ImageCaptureUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.PureColorLoader;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.BlurringView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ChoosePicturesActivity extends BaseAppCompatActivity implements
        View.OnClickListener {

    /**
     * What codes for the shared handler; MSG_LOAD_ALBUM carries the album type in arg1 (5 online,
     * 4 pure colour, anything else a regular album passed in obj).
     */
    private static final int MSG_LOAD_ALBUM = 0x03;
    private static final int MSG_PHOTO_SELECTED = 0x04;
    /**
     * Posted by MediaObserver when the external image store changes.
     */
    private static final int MSG_CONTENT_CHANGED = 0x08;
    private static final int MSG_PURE_COLORS_READY = 0x0d;
    private static final int MSG_HIDE_PROMPT = 0x0e;
    private static final int MSG_REFRESH_BLUR = 100;

    /**
     * 0 starts a new edit and opens MainEditorActivity on Next; 1 reloads the pictures already in
     * SHARED_DATA_DIR and writes the selection back on Next.
     */
    private int fromType;

    private AlbumAdapter albumAdapter;

    public PhotoPickerAdapter selectedPhotosAdapter;

    private Button maxChoosePromoteButton;
    private Button nextStepButton;

    public View waitLayout;
    private RecyclerView recyclerView;

    private View diyBar;
    private RadioButton cameraRadio, albumRadio, colorRadio, cloudRadio;

    /**
     * Album whose images are currently listed for regular and pure-colour sources; replaced by
     * handleAlbumMessage and applyPureColors.
     */
    private PhotoAlbum currentAlbum;
    private PhotoAlbum onlineAlbum;
    private PhotoAlbum pureColorAlbum;
    /**
     * Album to return to when leaving online mode; set just before switching to the online
     * fragment and reloaded by handleBack.
     */
    private PhotoAlbum savedAlbum;
    /**
     * Album last handed to showFragment, compared against in onClick and showStorageAlbum so
     * tapping the already shown source does not reload it.
     */
    private PhotoAlbum fragmentAlbum;

    private BlurringView blurringView;
    private MediaObserver mediaObserver;

    /**
     * True while the online fragment is shown; hides the source bar and switches the toolbar to
     * the camera action.
     */
    private boolean onlineMode = false;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_picture;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        // Missing extra defaults to 0, the fresh-edit path.
        fromType = intent.getIntExtra("from", 0);
    }

    @Override
    protected void initViews() {
        initToolbar(getString(R.string.title_activity_diy));

        waitLayout = findViewById(R.id.wait_rl_main);
        nextStepButton = (Button) findViewById(R.id.next_step_main);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        maxChoosePromoteButton = (Button) findViewById(R.id.max_choose_promote_main);

        blurringView = (BlurringView) findViewById(R.id.blurringview);
        diyBar = findViewById(R.id.diy_bar);
        cameraRadio = (RadioButton) findViewById(R.id.diy_camera);
        albumRadio = (RadioButton) findViewById(R.id.diy_album);
        colorRadio = (RadioButton) findViewById(R.id.diy_color);
        cloudRadio = (RadioButton) findViewById(R.id.diy_clound);
        RelativeLayout.LayoutParams itempara = (RelativeLayout.LayoutParams) blurringView.getLayoutParams();
        // Blur overlay is a third of the screen width tall, e.g. 1080 px wide gives 360 px,
        // matching the source bar height set below.
        itempara.height = (int) (ScreenUtils.getScreenSize(this).x / 3.0f);

        View blurredView = findViewById(R.id.list_pic_container);
        // The blur is drawn from the picture list container that sits behind it.
        blurringView.setBlurredView(blurredView);


        RelativeLayout.LayoutParams diyparams = (RelativeLayout.LayoutParams) diyBar.getLayoutParams();
        diyparams.height = (int) (ScreenUtils.getScreenSize(this).x / 3.0f);
    }

    @Override
    protected void initListeners() {
        cameraRadio.setOnClickListener(this);
        albumRadio.setOnClickListener(this);
        colorRadio.setOnClickListener(this);
        cloudRadio.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);

    }

    @Override
    protected void setupViews() {
        // Reset the stored pick state before albums and the strip are built.
        UserPrefs.setPickState(this, 0);

        // Creates albumAdapter and chooses the first album; onResume reads albumAdapter, so this
        // must run before it.
        loadAlbums();

        setupPhotoStrip();

        registerMediaObserver();
    }

    private void registerMediaObserver() {
        // The observer reports on the same handler that processes all other messages.
        mediaObserver = new MediaObserver(handler);
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                mediaObserver);
    }

    private void unregisterMediaObserver() {
        if (mediaObserver != null) {
            getContentResolver().unregisterContentObserver(mediaObserver);
            mediaObserver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        trackPage("CartPage");

        // Recomputed on every resume so the checked source button follows the album stored in
        // UserPrefs.
        PhotoAlbum album = resolveInitialAlbum(albumAdapter.getAlbums());

        if (onlineMode) {
            updateDiyBar(false, null);
        } else {
            updateDiyBar(true, album);
        }
    }

    private void loadAlbums() {
        // Also fills onlineAlbum and pureColorAlbum, which resolveInitialAlbum falls back on.
        List<PhotoAlbum> albumList = loadAlbumList();
        albumAdapter = new AlbumAdapter(this, albumList, handler,
                (int) (ScreenUtils.getScreenSize(this).x / 3.0f));


        currentAlbum = resolveInitialAlbum(albumList);
        updateDiyBar(true, currentAlbum);

        // Pure colours are loaded off the main thread through a message; other album types can be
        // shown straight away.
        if (currentAlbum.getType() == 4) {
            Message.obtain(handler, MSG_LOAD_ALBUM, 4, 0).sendToTarget();
        } else {
            showFragment(currentAlbum.getType(), currentAlbum,
                    new OthersAlbumsImagesFragment());
        }
    }

    /**
     * Prefers the album stored in UserPrefs; if none is stored but the device has albums, a bare
     * type-2 album is used; with no stored album and an empty list it falls back to
     * pureColorAlbum, so it never returns null once loadAlbumList has run.
     */
    private PhotoAlbum resolveInitialAlbum(List<PhotoAlbum> albumList) {
        PhotoAlbum album = UserPrefs.getLastAlbum(this);
        if (album == null && albumList.size() > 0) {
            album = new PhotoAlbum();
            album.setType(2);
        }
        return album == null ? pureColorAlbum : album;
    }

    /**
     * Types 1, 2 and 3 check the album button and type 4 the colour button; any other type leaves
     * the radios as they are. album is only read when showBar is true, so null is accepted when
     * hiding.
     */
    private void updateDiyBar(boolean showBar, PhotoAlbum album) {
        if (showBar) {
            int type = album.getType();
            diyBar.setVisibility(View.VISIBLE);
            if (type == 3 || type == 1 || type == 2) {
                albumRadio.setChecked(true);
            } else if (type == 4) {
                colorRadio.setChecked(true);
            }
        } else {
            diyBar.setVisibility(View.GONE);
        }
    }

    private void refreshTitle(String title) {
        // Rebuilds the options menu so the online camera action appears or disappears with
        // onlineMode.
        supportInvalidateOptionsMenu();
        setToolbarTitle(title);
    }

    /**
     * Replaces whatever is in list_pic_container with the fragment, passing the source type as
     * "init_way" and the album under "album" when it is not null.
     */
    private void showFragment(int initWay, PhotoAlbum album, Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("init_way", initWay);
        if (album != null) {
            bundle.putSerializable("album", album);
        }
        fragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.list_pic_container, fragment);
        // Allowing state loss lets this run from handler messages that may arrive after the
        // activity state has been saved.
        transaction.commitAllowingStateLoss();

        fragmentAlbum = album;
    }


    /**
     * Device albums come first from AlbumLoader; the saved album is put in front of them only when
     * it has items, while the online and pure-colour albums are kept in fields instead of being
     * listed.
     */
    private List<PhotoAlbum> loadAlbumList() {
        List<PhotoAlbum> albumList = AlbumLoader.loadDeviceAlbums(this);


        onlineAlbum = new PhotoAlbum();
        String back = String.valueOf(getResources().getText(
                R.string.picture_online));
        onlineAlbum.setName(back);
        onlineAlbum.setType(5);

        PhotoAlbum pureColor = new PhotoAlbum();
        pureColor.setName(getResources().getString(R.string.picture_pure_color));
        pureColor.setCount("");
        pureColor.setType(4);
        pureColorAlbum = pureColor;

        PhotoAlbum savedAlbum = AlbumLoader.loadSavedAlbum(this);
        savedAlbum.setType(3);
        if (savedAlbum != null && savedAlbum.getBitList() != null
                && savedAlbum.getBitList().size() > 0) {
            albumList.add(0, savedAlbum);
        }


        return albumList;
    }

    private void setupPhotoStrip() {
        // five thumbnails fit across the screen width
        int galleryWidth = ScreenUtils.getScreenSize(this).x - 2 - 2 - 6 * 4;
        int padding = 6;
        int width = (galleryWidth / 5);
        View layoutBottom = findViewById(R.id.layout_bottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutBottom.getLayoutParams();
        layoutParams.height = width + 8;
        layoutBottom.setLayoutParams(layoutParams);


        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        SpacingDecoration spacingDecoration = new SpacingDecoration(padding);
        recyclerView.addItemDecoration(spacingDecoration);


        // The adapter gets the handler and MSG_HIDE_PROMPT so it can post that code back to hide
        // the limit prompt.
        selectedPhotosAdapter = new PhotoPickerAdapter(this, handler,
                MSG_HIDE_PROMPT, width);
        recyclerView.setAdapter(selectedPhotosAdapter);


        // A fresh edit empties both the shared data directory and the temporary background
        // directory.
        if (fromType == 0) {
            FileUtils.deleteDir(EditorResourceManager.SHARED_DATA_DIR);
            FileUtils.deleteDir(EditorResourceManager.TMP_BG_DIR);


        } else {
            // Re-editing starts from an empty temporary directory, then copies every image already
            // in the shared directory into it and shows those copies in the strip.
            FileUtils.deleteDir(EditorResourceManager.TMP_BG_DIR);
            File dbFile = new File(EditorResourceManager.SHARED_DATA_DIR);
            if (!dbFile.exists()) {
                dbFile.mkdirs();
            }
            File[] dbPictures = dbFile.listFiles();
            if (dbPictures != null && dbPictures.length > 0) {
                for (File picture : dbPictures) {
                    String fileName = picture.getName().toLowerCase();
                    // Scripts and video files share the directory but are not pictures, so they
                    // are left out of the strip.
                    if (!fileName.endsWith(".js")
                            && !fileName.endsWith(".mp4")
                            && !fileName.endsWith(".mpg")) {
                        try {
                            String oldPath = EditorResourceManager.TMP_BG_DIR + File.separator + picture.getName();
                            FileUtils.copyFile(picture.getPath(), oldPath);
                            selectedPhotosAdapter.addPhoto(new PhotoItem(oldPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1002 delivers the cropped image; any other result code counts as a failed crop.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                handleCropResult(data);
            } else {
                showToast(R.string.crop_failed);
            }
        } else if (requestCode == 1000
                && resultCode == RESULT_OK) {
            // A successful 1000 result crops the background.jpg written to the shared directory.
            File cropFile = new File(EditorResourceManager.SHARED_DATA_DIR,
                    "background.jpg");
            ImageCaptureUtils.cropImage(this, Uri.fromFile(cropFile), 1);

        } else if (requestCode == 1003
                && resultCode == RESULT_OK && data != null) {

            // Request 1003 returns a ready path that is added without cropping.
            String filePath = data.getStringExtra("path");



            selectedPhotosAdapter.addPhoto(new PhotoItem(filePath));
            if (selectedPhotosAdapter.getItemCount() > 4) {
                final int size = selectedPhotosAdapter.getItemCount();
                recyclerView.smoothScrollToPosition(size - 1);
            }
        }

        // Checked after every result, since a crop adds its photo only here and not when the item
        // was tapped.
        if (selectedPhotosAdapter.getPhotoCount() == 6) {
            maxChoosePromoteButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Type 5 enters online mode, remembering the current album so handleBack can restore it; type
     * 4 shows the wait layout and loads colours on the application executor; any other type lists
     * the album carried in obj.
     */
    private void handleAlbumMessage(Message message) {
        if (message.arg1 == 5) {
            waitLayout.setVisibility(View.VISIBLE);
            updateDiyBar(false, null);
            onlineMode = true;
            savedAlbum = currentAlbum;
            setToolbarTitle(R.string.diy_clound);
            supportInvalidateOptionsMenu();
            showFragment(message.arg1, onlineAlbum,
                    new OnlineBgImagesFragment());
        } else if (message.arg1 == 4) {
            waitLayout.setVisibility(View.VISIBLE);
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<PureColorPhoto> pureColorPhotos = new PureColorLoader(
                            ChoosePicturesActivity.this).loadColors();
                    // When no colours are loaded nothing is posted, so the wait layout set above
                    // remains visible.
                    if (pureColorPhotos != null && pureColorPhotos.size() > 0) {
                        handler.sendMessage(handler.obtainMessage(
                                MSG_PURE_COLORS_READY, pureColorPhotos));
                    }

                }
            });

        } else {
            waitLayout.setVisibility(View.GONE);
            currentAlbum = (PhotoAlbum) message.obj;
            showFragment(message.arg1, currentAlbum,
                    new OthersAlbumsImagesFragment());
        }

    }

    /**
     * Turns loaded colours into PhotoItems numbered from 1, e.g. three colours give items 1, 2 and
     * 3. With addFromRestore they are appended to the current album's list; otherwise a new type-4
     * pure-colour album replaces currentAlbum. Both paths end by showing currentAlbum.
     */
    private void applyPureColors(Message message, boolean addFromRestore) {
        if (waitLayout != null) {
            waitLayout.setVisibility(View.GONE);
        }

        ArrayList<PureColorPhoto> pureColors = (ArrayList<PureColorPhoto>) message.obj;
        List<PhotoItem> bitList = new ArrayList<PhotoItem>();

        if (pureColors != null && pureColors.size() > 0) {
            int index = 1;
            PhotoItem item;
            for (PureColorPhoto pp : pureColors) {
                item = new PhotoItem(index);
                item.setPureImage(pp);
                bitList.add(item);
                index++;
            }
        }

        if (addFromRestore) {
            if (!bitList.isEmpty()) {
                currentAlbum.getBitList().addAll(bitList);
            }
        } else {
            currentAlbum = new PhotoAlbum();
            currentAlbum.setName(getResources().getString(
                    R.string.picture_pure_color));
            currentAlbum.setCount("");
            currentAlbum.setType(4);
            if (!bitList.isEmpty())
                currentAlbum.setBitList(bitList);
        }
        showFragment(currentAlbum.getType(), currentAlbum,
                new OthersAlbumsImagesFragment());
    }

    private void handleItemSelected(Message message) {
        // Taps are ignored once six photos are in the strip.
        if (selectedPhotosAdapter.getPhotoCount() < 6) {
            PhotoItem photoItem = (PhotoItem) message.obj;
            if (photoItem != null) {
                if (photoItem.getInfo() != null) {
                    // Category "13" online images go into the strip as they are; every other
                    // online, Flickr or device image goes through cropping first and is added
                    // later in onActivityResult.
                    if (photoItem.getInfo().getCategory() != null && photoItem.getInfo().getCategory().equals("13")) {
                        useOnlineImage(photoItem.getInfo().getLocal_stand_image());
                    } else {
                        ImageCaptureUtils.cropImage(this,
                                Uri.fromFile(new File(photoItem.getInfo()
                                        .getLocal_stand_image())),
                                1);
                    }
                } else if (photoItem.getFlickr() != null) {
                    ImageCaptureUtils.cropImage(this, Uri.fromFile(new File(
                                    photoItem.getFlickr().local_image_uri)),
                            1);
                } else if (photoItem.getPureImage() != null) {
                    savePureColorImage(photoItem);
                } else {
                    File file = new File(photoItem.getPath());
                    ImageCaptureUtils.cropImage(this, Uri.fromFile(file),
                            1);
                }
            }
            if (selectedPhotosAdapter.getPhotoCount() == 6) {
                maxChoosePromoteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies a downloaded image into TMP_BG_DIR under "online_" + current photo count + its file
     * name, adding ".jpg" when missing; e.g. "/a/sky.png" with two photos picked becomes
     * "online_2sky.png.jpg". Returns false when the path is empty, the file is missing or it ends
     * in "/".
     */
    private boolean useOnlineImage(final String localpath) {
        LogUtils.d("---useOnlineImage--localpath" + localpath);
        if (TextUtils.isEmpty(localpath) || !new File(localpath).exists()) {
            return false;
        }

        String fileName = localpath.substring(localpath.lastIndexOf("/") + 1,
                localpath.length());
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        if (!fileName.endsWith(".jpg")) {
            fileName = fileName + ".jpg";
        }
        File oldfile = new File(EditorResourceManager.TMP_BG_DIR + File.separator + "online_" + selectedPhotosAdapter.getPhotoCount() + fileName);

        if (!oldfile.getParentFile().exists()) {
            oldfile.getParentFile().mkdirs();
        }
        BitmapUtils.copyImage(localpath, oldfile.getAbsolutePath());
        selectedPhotosAdapter.addPhoto(new PhotoItem(oldfile.getAbsolutePath()));
        // With more than four items the strip is scrolled to the newest one, since five thumbnails
        // fill the width.
        if (selectedPhotosAdapter.getItemCount() > 4) {
            final int size = selectedPhotosAdapter.getItemCount();
            recyclerView.smoothScrollToPosition(size - 1);
        }

        return true;
    }

    /**
     * Renders a screen-sized bitmap of the chosen colour, writes it as a quality-100 JPEG named
     * "pure_" plus a yyyyMMddHHmmss timestamp and ".gpj" in TMP_BG_DIR, and adds it to the strip;
     * a failed write deletes the partial file and returns false.
     */
    private boolean savePureColorImage(PhotoItem photoItem) {

        Point point = ScreenUtils.getScreenSize(this);
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date()) + ".gpj";
        Bitmap bmp = BitmapUtils.createColorBitmap(point.x, point.y,
                photoItem.getPureImage().rgb);
        File oldfile = new File(EditorResourceManager.TMP_BG_DIR + File.separator + "pure_" + fileName);
        if (!oldfile.getParentFile().exists()) {
            oldfile.getParentFile().mkdirs();
        }
        if (bmp != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(oldfile.toString());
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // The bitmap is only needed for this single write.
                bmp.recycle();
            } catch (Exception e) {
                e.printStackTrace();
                if (oldfile.exists()) {
                    oldfile.delete();
                }
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        selectedPhotosAdapter.addPhoto(new PhotoItem(oldfile.getAbsolutePath()));
        if (selectedPhotosAdapter.getItemCount() > 4) {
            final int size = selectedPhotosAdapter.getItemCount();
            recyclerView.smoothScrollToPosition(size - 1);
        }
        return true;
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The camera is not opened once six photos are picked; the dispatcher asks for the
            // permission first if needed.
            case R.id.diy_camera:
                trackEvent("CartPageEvents", "Camera");
                if (selectedPhotosAdapter.getPhotoCount() < 6)
                    ChoosePicturesActivityPermissionsDispatcher.openCameraWithPermissionCheck(this);
                break;
            case R.id.diy_album:
                ChoosePicturesActivityPermissionsDispatcher.showStorageAlbumWithPermissionCheck(this);
                break;
            case R.id.diy_color:
                // Colours are only reloaded when the shown fragment is not already the pure-colour
                // list.
                if (fragmentAlbum == null || fragmentAlbum.getType() != 4) {
                    Message.obtain(handler, MSG_LOAD_ALBUM, 4, 0)
                            .sendToTarget();
                }
                break;
            case R.id.diy_clound:
                // Online mode is entered on every tap, even if it is already shown.
                Message.obtain(handler, MSG_LOAD_ALBUM, 5, 0)
                        .sendToTarget();
                break;

            case R.id.next_step_main:
                trackEvent("CartPageEvents", "Next");
                List<PhotoItem> items = selectedPhotosAdapter.getPhotos();
                if (items == null || items.size() <= 0) {
                    showToast(R.string.hint_choose_pic);
                } else {
                    if (fromType == 0) {
                        // Fresh edit: unused temporary files are deleted before the editor opens.
                        selectedPhotosAdapter.deleteUnusedFiles();
                        Intent intent = new Intent(this,
                                MainEditorActivity.class);
                        intent.putExtra("from", 0);
                        startActivity(intent);
                        finish();
                    } else if (fromType == 1) {
                        // Re-edit: the shared directory is emptied and refilled with the
                        // selection, and the refresh flag tells the next screen to reload it.
                        FileUtils.deleteDir(EditorResourceManager.SHARED_DATA_DIR);
                        UserPrefs.setNeedRefresh(this, true);
                        copySelectedPhotos();
                        finish();
                    }
                }

                break;
            default:
                break;
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void openCamera() {
        // The photo is saved as background.jpg and reaches the strip through the 1000 and 1002
        // results.
        ImageCaptureUtils.takePhoto("background.jpg", this, 1);
        if (selectedPhotosAdapter.getPhotoCount() == 6) {
            maxChoosePromoteButton.setVisibility(View.VISIBLE);
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void openCameraIfNotFull() {
        if (selectedPhotosAdapter.getPhotoCount() < 6) {
            ImageCaptureUtils.takePhoto("background.jpg", this, 1);
            if (selectedPhotosAdapter.getPhotoCount() == 6) {
                maxChoosePromoteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    public void showCameraRationale(PermissionRequest request) {
        showRationaleDialog(R.string.permission_camera_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraPermissionDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void showStorageAlbum() {
        // Requests arg1 3 with a type-2 album, so handleAlbumMessage lists it as a regular album;
        // nothing happens when that list is already shown.
        if (fragmentAlbum == null || fragmentAlbum.getType() != 2) {
            PhotoAlbum photoAlbum = new PhotoAlbum();
            photoAlbum.setType(2);
            Message.obtain(handler, MSG_LOAD_ALBUM, 3, 0, photoAlbum).sendToTarget();
        }
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void showStorageRationale(PermissionRequest request) {
        showRationaleDialog(R.string.permission_storage_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStoragePermissionDenied() {
        Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onStorageNeverAskAgain() {
        Toast.makeText(this, R.string.permission_storage_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the dispatcher route the grant results to the annotated camera and storage methods.
        ChoosePicturesActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Copies each selected file into the shared directory under its own file name; a file that
     * fails to copy is logged and skipped.
     */
    private void copySelectedPhotos() {
        for (PhotoItem photo : selectedPhotosAdapter.getPhotos()) {
            String oldPath = photo.getPath();
            String description = oldPath.substring(oldPath.lastIndexOf("/") + 1);
            String newPath = EditorResourceManager.SHARED_DATA_DIR + File.separator + description;
            try {
                FileUtils.copyFile(oldPath, newPath);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the data for refresh and deletes the .js files from the shared directory, creating the
     * directory first if needed.
     */
    public void clearTempScripts() {
        UserPrefs.setNeedRefresh(this, true);
        File dbFile = new File(EditorResourceManager.SHARED_DATA_DIR);
        if (!dbFile.exists()) {
            dbFile.mkdirs();
        }
        File[] files = dbFile.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.toString().endsWith(".js")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Saves the crop as a yyyyMMddHHmmss-named JPEG in TMP_BG_DIR. If the crop wrote
     * background.jpg, that file is copied and deleted; otherwise the "data" bitmap extra is saved,
     * and a null intent ends without adding anything.
     */
    private void handleCropResult(Intent data) {
        File cropPictureFile = new File(EditorResourceManager.SHARED_DATA_DIR,
                "background.jpg");
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date()) + ".jpg";
        File oldfile = new File(EditorResourceManager.TMP_BG_DIR + File.separator + fileName);
        if (!oldfile.getParentFile().exists()) {
            oldfile.getParentFile().mkdirs();
        }
        if (!cropPictureFile.exists()) {
            if (!cropPictureFile.getParentFile().exists()) {
                cropPictureFile.getParentFile().mkdirs();
            }
            if (data == null)
                return;
            Bundle extras = data.getExtras();
            if (extras != null && extras.get("data") != null){
                Object object = extras.get("data");
                Bitmap photo = (Bitmap) object;
                BitmapUtils.saveBitmap(photo, oldfile.getAbsolutePath());
            }else {
                showToast(R.string.crop_failed);
            }
        } else {
            BitmapUtils.copyImage(cropPictureFile.getAbsolutePath(), oldfile.getAbsolutePath());
            cropPictureFile.delete();
        }
        try {
            // Blocks the calling thread for 150 ms before checking that the output file exists.
            Thread.sleep(150L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if (oldfile.exists()) {
            selectedPhotosAdapter.addPhoto(new PhotoItem(oldfile.getAbsolutePath()));
            if (selectedPhotosAdapter.getItemCount() > 4) {
                final int size = selectedPhotosAdapter.getItemCount();
                recyclerView.smoothScrollToPosition(size - 1);
            }
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMediaObserver();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar only gets its camera action in online mode; outside it the menu stays empty.
        if (onlineMode) {
            getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);

            MenuItem item = menu.findItem(R.id.right_top_menu);
            item.setActionView(R.layout.toolbar_menu_view);
            View v = item.getActionView();

            if (v != null) {
                TextView cameraMenu = (TextView) v.findViewById(R.id.toolbar_option);
                Drawable drawable = getResources().getDrawable(R.drawable.menu_ico_camera);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                cameraMenu.setCompoundDrawables(null, null, drawable, null);
                // The action shows only the camera icon, drawn to the right of the empty text.
                cameraMenu.setText("");
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChoosePicturesActivityPermissionsDispatcher.openCameraIfNotFullWithPermissionCheck(ChoosePicturesActivity.this);
                    }
                });
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int id = item.getItemId();
        switch (id) {
            // The toolbar up button follows the same path as the back key.
            case android.R.id.home: {
                handleBack();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * In online mode back returns to the album saved when online mode started, restoring the bar
     * and title and reloading it by its type; otherwise the screen closes after removing temporary
     * scripts.
     */
    private void handleBack() {
        if (onlineMode) {
            onlineMode = false;


            updateDiyBar(true, savedAlbum);
            refreshTitle(getResources().getString(R.string.title_activity_diy));
            Message.obtain(handler, MSG_LOAD_ALBUM,
                    savedAlbum.getType(), 0, savedAlbum).sendToTarget();
        } else {
            super.onBackPressed();
            clearTempScripts();
            finish();
        }
    }


    /**
     * Turns media-store change callbacks into MSG_CONTENT_CHANGED messages on the shared handler.
     */
    private class MediaObserver extends ContentObserver {

        public MediaObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            handler.sendEmptyMessage(MSG_CONTENT_CHANGED);
        }
    }

    /**
     * Single dispatch point for album switches, item taps from the adapters, loaded colours,
     * prompt hiding and blur refreshes; codes with no case are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message position) {
            super.handleMessage(position);
            switch (position.what) {
                case MSG_LOAD_ALBUM: {
                    handleAlbumMessage(position);
                    break;
                }

                case MSG_PHOTO_SELECTED: {
                    handleItemSelected(position);
                    break;
                }
                case MSG_PURE_COLORS_READY: {
                    applyPureColors(position, false);
                    break;
                }

                case MSG_HIDE_PROMPT: {
                    // Posted by the strip adapter; hides the six-photo limit prompt if it is
                    // showing.
                    if (maxChoosePromoteButton.isShown()) {
                        maxChoosePromoteButton.setVisibility(View.GONE);
                    }
                    break;
                }

                case MSG_REFRESH_BLUR: {
                    refreshBlur();
                    break;
                }


                default:
                    break;
            }
        }
    };

    private void refreshBlur() {
        // Redraws the overlay so it blurs the current contents of the picture list.
        blurringView.invalidate();

    }

    /**
     * Lets other components post messages to this screen's handler.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Gives other components the album list built in loadAlbums.
     */
    public AlbumAdapter getAlbumAdapter() {
        return albumAdapter;
    }
}
