/*
 * Edits a work in one of two ways: backgrounds and effects. The backgrounds list is rebuilt from
 * SHARED_DATA_DIR by loadBackgrounds in initData, and again on resume whenever UserPrefs' refresh
 * flag is set. Applied effects live in three public maps: the transition under its category in
 * categoryEffects and multiBgEffects, and every other effect in loadedEffects, keyed by folder.
 * Saving copies the effect list, the background list and the screen size on the main thread.
 * writeWork then runs on the application executor, and its result is posted back through handler.
 * The main thread then either records the work and opens ShareActivity, or deletes the folder and
 * shows an error. The saving flag blocks a second save while one is running.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvinia.core.JellyFishNative;
import com.melvinia.core.wallpaper.E3dGLSurfaceView;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter2.EffectAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.EffectInfo;
import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.bean.ExclusiveInfo;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.data.EffectDataManager;
import com.prirara.finger.gp.data.EffectInfoDao;
import com.prirara.finger.gp.data.LocalWallpaperStore;
import com.prirara.finger.gp.utils.BitmapUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.IdGenerator;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.BackDialog;
import com.prirara.finger.wallpaper.BaseRenderWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The editor. The work's background is the chosen pictures (edit mode 0) or a video (edit mode 1)
 * in SHARED_DATA_DIR, shown by the renderer; effects of four categories (1 sticker, 2 touch,
 * 3 particle, 4 transition) are laid on it from the effect strip. A transition is always one per
 * work: the first installed one until another is picked. Save asks for the work's name, writes
 * the work as a wallpaper folder (shared media with imageConfig.js, scene.xml naming the effects,
 * assets.json, app.xml, thumbnil), records it in the local wallpaper library and opens
 * ShareActivity.
 * Extras: "from" 0 starts a work from the pictures that the picker left in TMP_BG_DIR (in video
 * mode from the video already there); "from" 1 with "category" goes on with the current work in
 * that effect category; without "from" the editor goes on with what SHARED_DATA_DIR holds.
 */
public class MainEditorActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * The category number for transitions. It is also the upper bound of the 1-to-4 loops in
     * appliedEffects and categoryOf.
     */
    private static final int CATEGORY_TRANSITION = 4;
    /**
     * Matched against the text after a file name's last dot, in lower case, so upper-case
     * extensions match too.
     */
    private static final List<String> PICTURE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gpj", "gnp");
    /**
     * Used by loadBackgrounds in video mode, and by writeWork to take a video frame as the
     * thumbnail.
     */
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "mpg");

    /** The category whose effects the strip shows. */
    public int selectedCategory = 1;
    /** The transition of the work by category; multiBgEffects holds the same entry for the backgrounds. */
    public HashMap<Integer, ExclusiveInfo> categoryEffects = new HashMap<Integer, ExclusiveInfo>();
    public HashMap<Integer, ExclusiveInfo> multiBgEffects = new HashMap<Integer, ExclusiveInfo>();
    /** The other applied effects by local folder, in the order they were applied. */
    public HashMap<String, EffectInfo> loadedEffects = new LinkedHashMap<String, EffectInfo>();

    /**
     * Paths of the work's current media, rebuilt from scratch by loadBackgrounds. While it is
     * empty, saving is refused.
     */
    private final ArrayList<String> backgrounds = new ArrayList<String>();
    /**
     * Created with the activity on the main thread, so Runnables posted from the save task run on
     * the main thread. The same handler is given to the renderer.
     */
    private final Handler handler = new Handler();
    private int from;
    /**
     * Group ids are handed out by pre-increment, so the first effect gets 1. An id is never handed
     * out twice in one editor instance.
     */
    private int lastGroupId = 0;
    /**
     * Account type 1 selects video mode. This switches the file types loadBackgrounds reads and
     * hides the background button.
     */
    private boolean videoMode;
    /**
     * True from saveWork until the posted result runs on the main thread.
     */
    private boolean saving;

    private E3dGLSurfaceView surfaceView;
    private BaseRenderWrapper renderer;
    private RadioGroup categoryGroup;
    private RecyclerView effectList;
    private EffectAdapter effectAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_editor;
    }

    @Override
    protected void readIntentExtras() {
        // -1 when the extra is absent, which matches neither 0 nor 1: the editor then goes on with
        // SHARED_DATA_DIR as it is.
        from = getIntent().getIntExtra("from", -1);
        selectedCategory = getIntent().getIntExtra("category", 1);
        videoMode = UserPrefs.getAccountType(this) == 1;
    }

    @Override
    protected void initViews() {
        setToolbarTitle(R.string.title_activity_editor);
        surfaceView = (E3dGLSurfaceView) findViewById(R.id.editor_surface);
        categoryGroup = (RadioGroup) findViewById(R.id.editor_categories);
        effectList = (RecyclerView) findViewById(R.id.editor_effects);
        // Video works offer no background button, so their video cannot be swapped from here.
        findViewById(R.id.editor_background).setVisibility(videoMode ? View.GONE : View.VISIBLE);

        renderer = new BaseRenderWrapper(this, handler);
        surfaceView.setRendererWrapper(renderer);
        renderer.loadEditAssets();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(layoutManager);
        // The strip starts with the intent's category. selectCategory ignores the category already
        // selected, so checking its button does not reload the strip.
        effectAdapter = new EffectAdapter(this, loadEffects(selectedCategory));
        effectList.setAdapter(effectAdapter);
        categoryGroup.check(categoryButton(selectedCategory));
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.editor_background).setOnClickListener(this);
        categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectCategory(categoryOf(checkedId));
            }
        });
    }

    @Override
    protected void initData() {
        // Only a new picture work copies the picked files. Video mode and the other starts use
        // what SHARED_DATA_DIR already holds.
        if (from == 0 && !videoMode) {
            takePickedPictures();
        }
        loadBackgrounds();
        // Runs after the backgrounds are loaded, and keeps any transition already recorded.
        applyDefaultTransition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL surface follows the activity: resumed here, paused in onPause before super,
        // released in onDestroy.
        surfaceView.onResume();
        // the picture picker (opened with "from" 1) changed the work's pictures
        if (UserPrefs.isNeedRefresh(this)) {
            UserPrefs.setNeedRefresh(this, false);
            // The flag is cleared before reloading, so a later resume reloads only if the picker
            // sets it again.
            loadBackgrounds();
        }
    }

    @Override
    protected void onPause() {
        surfaceView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        surfaceView.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View view = item.getActionView();
        if (view != null) {
            TextView saveView = (TextView) view.findViewById(R.id.toolbar_option);
            saveView.setText(R.string.editor_save);
            // The whole action view gets this listener. Its id is not editor_background, so
            // onClick treats it as the save option.
            view.setOnClickListener(this);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.editor_background) {
            Intent intent = new Intent(this, ChoosePicturesActivity.class);
            // This start goes on with the current work, and the reload happens in onResume.
            intent.putExtra("from", 1);
            startActivity(intent);
        } else {
            showSaveDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the effects shop (EffectAdapter's shop cell): show what was downloaded
        if (requestCode == 1004) {
            // Rebuilds the strip for the category shown now, so newly downloaded effects of that
            // category appear.
            effectAdapter.setData(loadEffects(selectedCategory));
        }
    }

    // ---------------------------------------------------------------- effects

    public boolean isTransitionCategory(int category) {
        return category == CATEGORY_TRANSITION;
    }

    /** The strip of a category: the shop and "none" cells first, except for transitions. */
    private ArrayList<EffectResItem> loadEffects(int category) {
        ArrayList<EffectResItem> items = EffectDataManager.getInstance(this).queryByType(String.valueOf(category));
        // queryByType starts with one placeholder
        if (isTransitionCategory(category)) {
            // For transitions the placeholder is dropped, so the strip holds only real effects:
            // three installed transitions give three entries.
            items.remove(0);
        } else {
            // Other categories gain a null at index 0 ahead of the placeholder. Three installed
            // stickers give five entries: null, placeholder, then the three stickers.
            items.add(0, null);
        }
        for (EffectResItem item : items) {
            if (item != null) {
                // effects installed from folders, which EffectDataManager keeps
                item.fromApk = 0;
            }
        }
        // effects downloaded from the shop, which EffectInfoDao keeps (fromApk 2)
        items.addAll(EffectInfoDao.getInstance(this).queryByType(String.valueOf(category)));
        return items;
    }

    private void selectCategory(int category) {
        // Choosing the category already shown does nothing, which avoids a needless query.
        if (category != selectedCategory) {
            selectedCategory = category;
            effectAdapter.setData(loadEffects(category));
        }
    }

    /** Shows an effect registered by EffectAdapter and gives it its group id. */
    public void applyEffect(EffectInfo effectInfo) {
        // Pre-increment gives 1, 2, 3 and so on in the order effects are applied. appliedEffects
        // does not use these ids; removal does.
        effectInfo.mGroupId = ++lastGroupId;
        renderer.a("FileSystem", effectInfo.mLocalPath);
        LogUtils.d("editor: effect " + effectInfo.mEffectId + " as group " + effectInfo.mGroupId);
    }

    /** Replaces the transition of group oldGroupId (-2 when there was none) with effectInfo. */
    public void applyEffectToRenderer(int oldGroupId, EffectInfo effectInfo) {
        // Any negative id, such as -2 for no earlier transition, skips the removal.
        if (oldGroupId >= 0) {
            removeEffect(oldGroupId);
        }
        applyEffect(effectInfo);
    }

    /** Takes an effect's group off the picture; the maps are the caller's. */
    public void removeEffect(int groupId) {
        LogUtils.d("editor: group " + groupId + " removed");
    }

    /** The strip's "none" cell: every effect of the category goes. */
    public void removeEffectsByCategory(int category) {
        if (isTransitionCategory(category)) {
            // The transition is stored under its category in both maps, so both entries are
            // dropped. The group is removed only if an effect was actually recorded.
            ExclusiveInfo transition = categoryEffects.remove(category);
            multiBgEffects.remove(category);
            if (transition != null && transition.mEffectInfo != null) {
                removeEffect(transition.mEffectInfo.mGroupId);
            }
        } else {
            // Removing through the iterator lets entries be deleted while the map is walked,
            // without a ConcurrentModificationException.
            for (Iterator<EffectInfo> it = loadedEffects.values().iterator(); it.hasNext(); ) {
                EffectInfo effect = it.next();
                if (effect.mCategory == category) {
                    removeEffect(effect.mGroupId);
                    it.remove();
                }
            }
        }
        // The adapter redraws the strip, so its marks follow the updated maps.
        effectAdapter.notifyDataSetChanged();
    }

    /** Without a transition the work takes the first installed one, marked as the default. */
    private void applyDefaultTransition() {
        // A recorded transition, picked or default, is kept as it is.
        if (categoryEffects.containsKey(CATEGORY_TRANSITION)) {
            return;
        }
        // The transition list has no placeholder. Entries without a local resource path are
        // skipped, and the first installed one wins. If none is installed, the work has no
        // transition.
        for (EffectResItem item : loadEffects(CATEGORY_TRANSITION)) {
            if (item != null && !TextUtils.isEmpty(item.getLocal_res_path())) {
                ExclusiveInfo transition = new ExclusiveInfo();
                // isDefault marks the transition as chosen automatically rather than picked from
                // the strip.
                transition.isDefault = true;
                transition.mEffectInfo = new EffectInfo();
                transition.mEffectInfo.mEffectId = item.getEffect_id();
                transition.mEffectInfo.mLocalPath = item.getLocal_res_path();
                transition.mEffectInfo.mResGroupName = item.getEffect_name();
                transition.mEffectInfo.mCategory = CATEGORY_TRANSITION;
                transition.mEffectInfo.mResItem = item;
                // Applied before it is stored, so the stored entry already carries its new group
                // id.
                applyEffect(transition.mEffectInfo);
                categoryEffects.put(CATEGORY_TRANSITION, transition);
                multiBgEffects.put(CATEGORY_TRANSITION, transition);
                return;
            }
        }
    }

    /** The effects of the work, category by category. */
    private List<EffectInfo> appliedEffects() {
        List<EffectInfo> effects = new ArrayList<EffectInfo>();
        // Output runs category by category (1, 2, 3, then the transition), and within a category
        // in application order. For example, sticker A, particle B, sticker C give A, C, B, then
        // the transition.
        for (int category = 1; category <= CATEGORY_TRANSITION; category++) {
            if (isTransitionCategory(category)) {
                ExclusiveInfo transition = categoryEffects.get(category);
                if (transition != null && transition.mEffectInfo != null) {
                    effects.add(transition.mEffectInfo);
                }
            } else {
                for (EffectInfo effect : loadedEffects.values()) {
                    if (effect.mCategory == category) {
                        effects.add(effect);
                    }
                }
            }
        }
        return effects;
    }

    private int categoryButton(int category) {
        switch (category) {
            case 2:
                return R.id.editor_cate_touch;
            case 3:
                return R.id.editor_cate_particle;
            case CATEGORY_TRANSITION:
                return R.id.editor_cate_transition;
            default:
                // Category 1, and any number outside 2 to 4, maps to the sticker button.
                return R.id.editor_cate_sticker;
        }
    }

    private int categoryOf(int buttonId) {
        for (int category = 1; category <= CATEGORY_TRANSITION; category++) {
            if (categoryButton(category) == buttonId) {
                return category;
            }
        }
        // An unknown button id falls back to category 1, stickers.
        return 1;
    }

    // ---------------------------------------------------------------- backgrounds

    /** A new work: the pictures left in TMP_BG_DIR by the picker become the work's pictures. */
    private void takePickedPictures() {
        File shared = new File(EditorResourceManager.SHARED_DATA_DIR);
        // Created first, so the listing and the copies below have a folder.
        shared.mkdirs();
        // The old pictures are deleted first, so a new work does not inherit the last work's
        // pictures. Videos in the folder are not touched.
        for (File old : mediaFiles(shared, PICTURE_TYPES)) {
            old.delete();
        }
        boolean missed = false;
        for (File picked : mediaFiles(new File(EditorResourceManager.TMP_BG_DIR), PICTURE_TYPES)) {
            try {
                // Copies keep their file names, so the name order used by loadBackgrounds follows
                // the picked files' names.
                FileUtils.copyFile(picked.getPath(), new File(shared, picked.getName()).getPath());
            } catch (IOException e) {
                LogUtils.e("editor: picture not taken: " + picked);
                // A failed copy does not stop the others. All failures share one toast after the
                // loop.
                missed = true;
            }
        }
        if (missed) {
            Toast.makeText(this, "Some pictures could not be added to the work.", Toast.LENGTH_LONG).show();
        }
    }

    /** The work's pictures in name order, or its newest video. */
    private void loadBackgrounds() {
        backgrounds.clear();
        File shared = new File(EditorResourceManager.SHARED_DATA_DIR);
        List<File> files = mediaFiles(shared, videoMode ? VIDEO_TYPES : PICTURE_TYPES);
        if (videoMode) {
            File newest = null;
            // The >= means that, with equal times, the file later in name order wins. Only one
            // video becomes the background.
            for (File file : files) {
                if (newest == null || file.lastModified() >= newest.lastModified()) {
                    newest = file;
                }
            }
            if (newest != null) {
                backgrounds.add(newest.getPath());
            }
        } else {
            for (File file : files) {
                backgrounds.add(file.getPath());
            }
        }
        renderer.a("FileSystem", EditorResourceManager.SHARED_DATA_DIR);
    }

    private static List<File> mediaFiles(File dir, List<String> types) {
        List<File> found = new ArrayList<File>();
        // listFiles gives null for a missing or unreadable folder, and the result is then an empty
        // list.
        File[] files = dir.listFiles();
        if (files != null) {
            // File compares by path name, so the list comes out in name order.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                // "photo.JPG" yields "jpg". A name without a dot yields the whole name, because
                // lastIndexOf gives -1.
                if (file.isFile() && types.contains(name.substring(name.lastIndexOf('.') + 1))) {
                    found.add(file);
                }
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- save

    private void showSaveDialog() {
        // With no media there is nothing to save, and writeWork relies on at least one entry for
        // its thumbnail.
        if (backgrounds.isEmpty()) {
            showToast(R.string.hint_choose_pic);
            return;
        }
        // Ignores the save option while a save is running.
        if (saving) {
            return;
        }
        final BackDialog dialog = new BackDialog(this);
        dialog.setTitleText(R.string.editor_save_title);
        // Opens with an empty name field, ready for typing.
        dialog.setMessageText("");
        dialog.requestMessageFocus();
        dialog.setCancelButton(getString(R.string.dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setSureButton(getString(R.string.editor_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a work needs a name; the dialog stays open until it has one
                String name = dialog.getMessageText();
                // Only an empty string is refused; the name is otherwise used exactly as typed.
                if (name.isEmpty()) {
                    showToast(R.string.editor_name_empty);
                    return;
                }
                dialog.dismiss();
                saveWork(name);
            }
        });
        dialog.show();
    }

    /** Writes the work off the main thread, then records it and opens ShareActivity. */
    private void saveWork(final String name) {
        saving = true;
        // Each save gets a new folder named by IdGenerator under WALLPAPER_DIR.
        final File dir = new File(EditorResourceManager.WALLPAPER_DIR + IdGenerator.generateId());
        // These copies are taken on the main thread, so edits made while the task runs do not
        // change what is written.
        final List<EffectInfo> effects = appliedEffects();
        final List<String> media = new ArrayList<String>(backgrounds);
        // Read here because writeWork is static and runs on the executor thread.
        final Point screen = ScreenUtils.getScreenSize(this);
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean written = writeWork(dir, name, media, effects, screen);
                // Posting back to the main thread keeps the saving flag, toasts and activity
                // starts off the executor thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        saving = false;
                        if (written) {
                            openShare(dir, name);
                        } else {
                            // A failed write leaves a partial folder, which is deleted before the
                            // error toast.
                            FileUtils.deleteDir(dir.getPath());
                            showToast(R.string.editor_save_failed);
                        }
                    }
                });
            }
        });
    }

    private void openShare(File dir, String name) {
        LocalWallpaperInfo info = new LocalWallpaperInfo();
        info.setRes_name(name);
        info.setLocal_res_path(dir.getPath());
        info.setScene_path(new File(dir, EditorResourceManager.SCENE_XML_FILE).getPath());
        info.setCreate_time(System.currentTimeMillis());
        info.setIsdefault_name(0);
        info.setIsupload(0);
        info.setSync_type(4);
        // Video works are recorded as type 1 and picture works as type 0.
        info.setType(videoMode ? 1 : 0);
        info.setUser_tag(UserPrefs.getUserTag(this));
        // The work is stored in the local library before ShareActivity opens. The editor itself
        // stays open underneath.
        LocalWallpaperStore.getInstance(this).save(info);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("info", info);
        startActivity(intent);
    }

    /**
     * The work folder: shared/ with the media and imageConfig.js naming them, scene.xml with one
     * Asset (id, version, category, name) per effect, assets.json listing scene.xml when it has
     * assets, app.xml with the name, and the thumbnail picture thumbnil.
     */
    private static boolean writeWork(File dir, String name, List<String> media, List<EffectInfo> effects,
                                     Point screen) {
        try {
            // The media files come from one folder, so their names are distinct and no copy
            // overwrites another.
            File shared = new File(dir, EditorResourceManager.SHARED_DIR_NAME);
            shared.mkdirs();
            JSONArray mediaNames = new JSONArray();
            for (String path : media) {
                File source = new File(path);
                FileUtils.copyFile(path, new File(shared, source.getName()).getPath());
                mediaNames.put(source.getName());
            }
            // Two pictures a.jpg and b.png give: var images = ["a.jpg","b.png"];
            write(new File(shared, "imageConfig.js"), "var images = " + mediaNames + ";\n");

            StringBuilder scene = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Scene>\n");
            for (EffectInfo effect : effects) {
                // The version falls back to "1" when the effect has no resource item or the item's
                // version is empty.
                String version = effect.mResItem == null ? null : effect.mResItem.getResource_version();
                // htmlEncode escapes &, <, >, quotes and apostrophes, so a name such as Tom &
                // "Jerry" becomes Tom &amp; &quot;Jerry&quot; and cannot break the attribute.
                scene.append("    <Asset id=\"").append(TextUtils.htmlEncode(String.valueOf(effect.mEffectId)))
                        .append("\" version=\"").append(TextUtils.isEmpty(version) ? "1" : TextUtils.htmlEncode(version))
                        .append("\" category=\"").append(effect.mCategory)
                        .append("\" name=\"").append(TextUtils.htmlEncode(String.valueOf(effect.mResGroupName)))
                        .append("\"/>\n");
            }
            write(new File(dir, EditorResourceManager.SCENE_XML_FILE), scene.append("</Scene>\n").toString());

            JSONArray entry = new JSONArray();
            // With no effects the file reads {"entry":[]}; otherwise the array holds the scene
            // file's name.
            if (!effects.isEmpty()) {
                entry.put(EditorResourceManager.SCENE_XML_FILE);
            }
            write(new File(dir, EditorResourceManager.ASSETS_JSON_FILE), new JSONObject().put("entry", entry).toString());
            write(new File(dir, EditorResourceManager.APP_XML_FILE), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<App>\n"
                    + "    <wallpaperName>" + TextUtils.htmlEncode(name) + "</wallpaperName>\n"
                    + "    <engineVersion>" + TextUtils.htmlEncode(JellyFishNative.getEngineVersionStatic())
                    + "</engineVersion>\n</App>\n");

            // media is never empty here, because showSaveDialog refuses to save without
            // backgrounds.
            String first = media.get(0);
            String type = first.substring(first.lastIndexOf('.') + 1).toLowerCase();
            // The first media file's extension decides between a video frame and a scaled-down
            // picture.
            Bitmap thumbnail = VIDEO_TYPES.contains(type)
                    ? ThumbnailUtils.createVideoThumbnail(first, MediaStore.Video.Thumbnails.MINI_KIND)
                    : BitmapUtils.decodeScaledBitmap(first, new Point(screen.x / 3, screen.y / 3));
            if (thumbnail == null) {
                // If no thumbnail could be made, a plain bitmap from createColorBitmap of the same
                // third-screen size stands in.
                thumbnail = BitmapUtils.createColorBitmap(screen.x / 3, screen.y / 3, new int[]{0, 0, 0});
            }
            // The thumbnail save's result becomes writeWork's result, so a failed thumbnail counts
            // as a failed work.
            return BitmapUtils.save(new File(dir, EditorResourceManager.THUMBNAIL_DIR).getPath(), thumbnail, 80);
        } catch (IOException e) {
            LogUtils.e("editor: work not written: " + e.getMessage());
            return false;
        } catch (JSONException e) {
            // A JSONException also fails the save, but without a log line.
            return false;
        }
    }

    private static void write(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The text is written as UTF-8 bytes. The finally block closes the stream even when
            // the write throws, and that exception propagates to writeWork.
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
