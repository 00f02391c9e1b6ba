/*
 * Shows one user's online zone: a profile header with counts, the zone background and name, and a
 * paged two-column grid of that user's wallpapers, with follow, share, fans-list, touch-effect and
 * publish actions. Network work runs on the application executor and reports back through
 * messageHandler, whose switch updates the views and the shared fields worksList, userInfo and the
 * effect state. loadIntentData, findViews, bindListeners and initContent each read fields set by
 * the earlier ones, so they must run in that order. When another user's zone is viewed, that
 * user's touch effect replaces the viewer's own while the screen is in front, and onPause restores
 * the viewer's effect. In the viewer's own zone, works can be picked for publishing, and the
 * effect, name and background can be edited.
 */
package com.prirara.finger.gp.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter2.OnlineWallpaperAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperResult;
import com.prirara.finger.gp.data.EffectDataManager;
import com.prirara.finger.gp.data.EffectInfoDao;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.net.LogReporter;
import com.prirara.finger.gp.net.api.FollowerShareApi;
import com.prirara.finger.gp.net.request.FollowUserRequest;
import com.prirara.finger.gp.api.OnlineUserInfoRequest;
import com.prirara.finger.gp.api.UserInfoUpdateRequest;
import com.prirara.finger.gp.social.ShareDialogFragment;
import com.prirara.finger.gp.social.ShareInfo;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.BlurringView;
import com.prirara.finger.gp.view.FingerEffectDialogFragment;
import com.prirara.finger.gp.view.InputUserinfoDialog;
import com.prirara.finger.gp.view.LoadMoreRecyclerView;
import com.prirara.finger.gp.view.RoundedImageView;
import com.prirara.finger.gp.view.SpacingItemDecoration;
import com.melnykov.fab.FloatingActionButton;
import com.myshare.finger.view.EffectPrefs;

import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Implements the adapter's refresh and selection listeners and the effect dialog callback, so the
 * grid, the publish selection and the effect dialog call back into the methods at the end of this
 * class.
 */
@RuntimePermissions
public class OnlineUserWorksActivity extends BaseAppCompatActivity implements View.OnClickListener, OnlineWallpaperAdapter.RefreshListener,
        OnlineWallpaperAdapter.SelectionListener, FingerEffectDialogFragment.FingerEffectCallback {

    /**
     * Upper bound passed as the last format argument of the done-button label in updateDoneButton;
     * it is read nowhere else here.
     */
    private final static int MAX_SELECT_COUNT = 9;
    /**
     * Also serves as a message code: the handler treats what == 7 as removal of the item at
     * position arg1, which is why the MSG_ codes skip 7.
     */
    public final static int DEFAULT_ITEM_TYPE = 7;
    public static final String EXTRA_SELECT_RESULT = "select_result";
    private final static String TAG = OnlineUserWorksActivity.class.getSimpleName();
    /**
     * Message codes posted to messageHandler, both by the worker runnables below and by request
     * objects that are given the handler and a code.
     */
    private static final int MSG_HIDE_WAIT = 0;
    private static final int MSG_SHOW_LIST = 1;
    private static final int MSG_LIST_EMPTY = 2;
    private static final int MSG_SHOW_INFO = 3;
    private static final int MSG_FOLLOW_ADDED = 4;
    private static final int MSG_NAME_UPDATED = 5;
    private static final int MSG_INSERT_ITEMS = 6;
    private static final int MSG_FOLLOW_REMOVED = 8;
    private static final int MSG_EFFECT_UPDATED = 9;
    /**
     * Request code for ZoneBgActivity; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_ZONE_BG = 0x10;

    /**
     * A share link is this prefix followed by a uid; shareZone picks the viewer's or the visited
     * user's uid.
     */
    private static final String AUTHOR_PAGE_URL_PREFIX = "http://zone.example/authorize/author.html?uid=";

    private String userUid, userNick;
    private String userAvatar, userSign;
    /**
     * forPublish stays false unless the intent carries the for_publish key. isOwnSpace decides the
     * click listeners, the visible controls, the adapter mode and whether a zone effect is
     * applied.
     */
    private boolean forPublish, isOwnSpace;

    /**
     * Parallel lists: the share id at each index belongs to the image at the same index.
     * onImageSelected and onImageDeselected keep them in step, and both are sent together to
     * PublishActivity.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    private ArrayList<String> selectedShareIds = new ArrayList<>();

    private RelativeLayout waitLayout;
    private LoadMoreRecyclerView worksListView;
    private RoundedImageView userImage;
    private RelativeLayout fansLayout;
    private BlurringView blurringView;
    private ImageView zoneBgImage, zoneNameEditImage;
    private TextView usernameText, signText, followButton;
    private TextView workCountText, downloadCountText, likeCountText, fansCountText;
    private FloatingActionButton publishFab;
    private EditText zoneNameEdit;

    /**
     * Backing list of the grid. loadWorks replaces it with a new list, MSG_SHOW_LIST appends later
     * pages to it, and refreshAdapter hands the current reference to the adapter.
     */
    private ArrayList<OnlineWallpaperInfo> worksList = new ArrayList<>();
    private OnlineUserInfo userInfo;
    /**
     * Cell size in pixels from computeItemSize, passed to the adapter when it is built.
     */
    private Point itemSize = new Point();
    /**
     * Zero-based page number, recomputed from the loaded count before each load-more request.
     */
    private int pageIndex = 0;
    /**
     * Server's "more" flag from the last response; when false, loadMoreWorks posts MSG_LIST_EMPTY
     * instead of requesting.
     */
    private boolean hasMoreWorks;
    private OnlineWallpaperResult wallpaperResult;
    private OnlineWallpaperAdapter worksAdapter;

    private TextView shareOptionText;
    private FingerEffectDialogFragment effectDialog;
    /**
     * zoneEffectName is the visited user's effect, looked up from the zone info. ownEffectName is
     * the viewer's effect, captured in onResume so onPause can restore it. effectApplied records
     * that the zone effect replaced it.
     */
    private String zoneEffectName;
    private String ownEffectName;
    private boolean effectApplied = false;
    /**
     * Name typed in the edit dialog, held until the update request posts MSG_NAME_UPDATED; the
     * handler then saves and shows it.
     */
    private String pendingZoneName;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_others_works;
    }

    @Override
    protected void loadIntentData() {
        // The uid extra must be present, since userUid is dereferenced below. A missing sign extra
        // falls back to the default sign text.
        Bundle bundle = getIntent().getExtras();
        userUid = bundle.getString("uid");
        userNick = bundle.getString("nick");
        userAvatar = bundle.getString("avatar");
        userSign = bundle.getString("sign", getString(R.string.user_center_default_sign));
        // for_publish defaults to true only when the key exists; without the key, forPublish keeps
        // its false initial value.
        if (getIntent().hasExtra("for_publish")) {
            forPublish = getIntent().getBooleanExtra("for_publish", true);
        }

        // Compares the page owner with the logged-in uid stored in UserPrefs.
        isOwnSpace = userUid.equals(UserPrefs.getUid(OnlineUserWorksActivity.this));
    }

    @Override
    protected void findViews() {
        // setupToolbar also looks up zoneNameEdit and zoneNameEditImage, which bindListeners and
        // initContent use, so it has to run before them.
        setupToolbar(UserPrefs.getZoneName(this));

        userImage = (RoundedImageView) findViewById(R.id.others_userimage);
        usernameText = (TextView) findViewById(R.id.others_username);
        signText = (TextView) findViewById(R.id.others_user_sign);
        followButton = (TextView) findViewById(R.id.others_follow_add);
        workCountText = (TextView) findViewById(R.id.others_work_count);
        downloadCountText = (TextView) findViewById(R.id.others_downloads_count);
        likeCountText = (TextView) findViewById(R.id.others_likes_count);
        fansCountText = (TextView) findViewById(R.id.others_fans_count);
        fansLayout = (RelativeLayout) findViewById(R.id.others_user_fans);
        zoneBgImage = (ImageView) findViewById(R.id.others_user_zonebg);
        worksListView = (LoadMoreRecyclerView) findViewById(R.id.others_works_list);
        waitLayout = (RelativeLayout) findViewById(R.id.others_works_wait);
        publishFab = (FloatingActionButton) findViewById(R.id.others_works_fab);
        blurringView = (BlurringView) findViewById(R.id.blurringview);

        // The blurring view takes the avatar view as the source it renders blurred.
        blurringView.setBlurredView(userImage);
    }

    @Override
    protected void bindListeners() {
        userImage.setOnClickListener(this);
        followButton.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        publishFab.setOnClickListener(this);
        // Only the owner can open ZoneBgActivity, by tapping either the background image or the
        // blurred header.
        if (isOwnSpace) {
            zoneBgImage.setOnClickListener(this);
            blurringView.setOnClickListener(this);
        }

        worksListView.setLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Waits 200 ms before fetching the next page. loadMoreWorks then checks the
                // network and hasMoreWorks itself.
                worksListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreWorks();
                    }
                }, 200);
            }
        });

        // zoneNameEditImage was found in setupToolbar. initContent hides it outside the owner's
        // zone, so rename clicks come only from the owner.
        zoneNameEditImage.setOnClickListener(this);

    }

    @Override
    protected void initContent() {
        // The header first shows the intent values; MSG_SHOW_INFO fills in the server fields
        // later.
        ImageLoader.getInstance().displayImage(userAvatar, userImage, R.drawable.visitor);
        usernameText.setText(Html.fromHtml(userNick));
        // loadUserInfo and loadWorks both run on the executor, so MSG_SHOW_INFO and MSG_HIDE_WAIT
        // can arrive in either order. Each of those cases touches only its own views.
        loadUserInfo();

        // itemSize must be ready before MSG_HIDE_WAIT makes refreshAdapter build the adapter.
        computeItemSize();
        worksListView.setHasFixedSize(true);
        // Two columns, matching the halving of the screen width in computeItemSize.
        worksListView.setLayoutManager(new GridLayoutManager(this, 2));
        worksListView.addItemDecoration(new SpacingItemDecoration(2, 2, false));

        // In the owner's zone the follow button becomes the effect button. onClick tests the same
        // uid condition and opens the effect dialog instead of following.
        if (userUid.equals(UserPrefs.getUid(OnlineUserWorksActivity.this))) {
            Drawable drawable = getResources().getDrawable(R.drawable.zone_touch_effect);
            if (drawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            followButton.setCompoundDrawables(drawable, null, null, null);
            followButton.setText(R.string.user_center_effect);
        }

        // The wait layout stays up until MSG_HIDE_WAIT arrives, or until loadWorks finds no
        // network.
        waitLayout.setVisibility(View.VISIBLE);
        loadWorks();

        if (isOwnSpace) {
            zoneNameEditImage.setVisibility(View.VISIBLE);
        } else {
            zoneNameEditImage.setVisibility(View.GONE);
            publishFab.setVisibility(View.GONE);
        }

        // Effects are switched on for this screen; onPause switches them off again.
        EffectPrefs.setEffectEnabled(OnlineUserWorksActivity.this, true);
    }


    @Override
    protected void setupToolbar(String title) {
        // The title is shown in an editable field inside the toolbar, so the ActionBar's own title
        // is blanked below.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        zoneNameEdit = (EditText) findViewById(R.id.toolbar_title);
        zoneNameEditImage = (ImageView)findViewById(R.id.toolbar_edit_image);


        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setHomeAsUpIndicator(R.drawable.actionbar_return);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setTitle("");
            }
            // An empty stored zone name shows the default zone title. MSG_SHOW_INFO may replace it
            // once the server info arrives.
            if (title.isEmpty()) {
                zoneNameEdit.setText(getString(R.string.user_center_mzone));
            } else {
                zoneNameEdit.setText(title);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // userInfo was non-null when ZoneBgActivity was launched. Storing the new url in it means
        // the next launch passes the updated background.
        if (requestCode == REQUEST_ZONE_BG && resultCode == RESULT_OK) {
            if (data != null) {
                userInfo.magic_spaceimage = data.getStringExtra("zonebg_url");
                if (!zoneBgImage.isShown()) {
                    zoneBgImage.setVisibility(View.VISIBLE);
                }
                ImageLoader.getInstance().displayImage(userInfo.magic_spaceimage, zoneBgImage, R.drawable.banner_default);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the permissions dispatcher, which then calls startCamera or the
        // denial callbacks below.
        OnlineUserWorksActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        // Keeps the name field from taking focus; renaming goes through the dialog opened by the
        // edit icon.
        zoneNameEdit.setFocusable(false);
        EffectPrefs.setEffectEnabled(OnlineUserWorksActivity.this, true);
        // On returning to the screen, an applied zone effect is set again. Otherwise the viewer's
        // current effect is saved in ownEffectName; on the first resume this happens before
        // MSG_SHOW_INFO can swap in the zone effect.
        if (effectApplied) {
            EffectPrefs.setCurrentEffect(OnlineUserWorksActivity.this, zoneEffectName);
        } else {
            ownEffectName = EffectPrefs.getCurrentEffect(OnlineUserWorksActivity.this);
            EffectPrefs.setCurrentEffect(OnlineUserWorksActivity.this, EffectPrefs.getCurrentEffect(OnlineUserWorksActivity.this));
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Restore the user's own effect and disable effects before leaving, so other screens do not
        // keep this zone's touch effect.
        if (effectApplied) {
            EffectPrefs.setCurrentEffect(OnlineUserWorksActivity.this, ownEffectName);
        } else {
            EffectPrefs.setCurrentEffect(OnlineUserWorksActivity.this, EffectPrefs.getCurrentEffect(OnlineUserWorksActivity.this));
        }
        EffectPrefs.setEffectEnabled(OnlineUserWorksActivity.this, false);
        super.onPause();
    }

    /**
     * The handler is created as a field while the activity is being built, so the no-argument
     * Handler runs every case on that thread. Workers assign fields such as worksList, userInfo
     * and hasMoreWorks, then post here for view updates.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // The first page has replaced worksList, so the spinner goes away and the adapter
                // is built or handed the new list.
                case MSG_HIDE_WAIT:
                    waitLayout.setVisibility(View.GONE);
                    refreshAdapter(false);
                    break;
                case MSG_SHOW_LIST:
                    // obj is null when a page came back empty or failed; then only the load-more
                    // footer is cleared by refreshAdapter(true).
                    if (msg.obj != null) {
                        worksList.addAll((ArrayList<OnlineWallpaperInfo>) msg.obj);
                        worksListView.notifyDataChanged();
                    }
                    refreshAdapter(true);
                    break;
                case MSG_LIST_EMPTY:
                    // Reached when hasMoreWorks is false. Turning auto load off stops further
                    // load-more triggers.
                    worksListView.finishLoadingMore();
                    worksListView.setAutoLoadMoreEnable(false);
                    showToast(R.string.hint_list_empty);
                    break;
                case MSG_FOLLOW_ADDED:
                    // An arg1 of 0 is read as success: the label and the cached isfollower flag
                    // flip, so the next click sends an unfollow. Otherwise obj carries a result
                    // message that is only logged.
                    if (msg.arg1 == 0) {
                        followButton.setText(R.string.comment_user_followed);
                        userInfo.isfollower = "true";
                    } else {
                        LogUtils.d(TAG + " ******** add follow result msg is :" + msg.obj.toString());
                    }
                    break;
                case MSG_FOLLOW_REMOVED:
                    // Mirror of MSG_FOLLOW_ADDED; a success flips isfollower to "false", so the
                    // next click follows again.
                    if (msg.arg1 == 0) {
                        followButton.setText(R.string.comment_follow_add);
                        userInfo.isfollower = "false";
                    } else {
                        LogUtils.d(TAG + " ******** remove follow result msg is :" + msg.obj.toString());
                    }
                    break;
                case MSG_SHOW_INFO:
                    // The sign comes from the intent extra, not from userInfo; an empty or null
                    // sign shows the default text.
                    if (userSign != null && !userSign.isEmpty()) {
                        signText.setText(userSign);
                    } else {
                        signText.setText(getString(R.string.user_center_default_sign));
                    }
                    workCountText.setText(String.valueOf(userInfo.sharecount));
                    downloadCountText.setText(String.valueOf(userInfo.downloadcount));
                    likeCountText.setText(String.valueOf(userInfo.praisecount));
                    fansCountText.setText(String.valueOf(userInfo.fanscount));
                    // In the owner's zone the follow button is the effect button, so its label is
                    // left alone.
                    if (!isOwnSpace && userInfo.isfollower.equals("true")) {
                        followButton.setText(R.string.comment_user_followed);
                    }

                    if (isOwnSpace ) {
                        // The owner's zone prefers the locally stored background and name. The
                        // server's space name is used only when the stored name is empty.
                        String zoneBgUrl = UserPrefs.getZoneBgUrl(OnlineUserWorksActivity.this);
                        String zoneName = UserPrefs.getZoneName(OnlineUserWorksActivity.this);
                        if (!zoneBgUrl.isEmpty()) {
                            zoneBgImage.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(zoneBgUrl, zoneBgImage, R.drawable.banner_default);
                        }
                        if (!zoneName.isEmpty()) {
                            zoneNameEdit.setText(zoneName);
                        }else {
                            zoneNameEdit.setText(userInfo.magic_spacename);
                        }
                    }else {
                        // Visited zone: its touch effect is applied when the id is set and differs
                        // from the excluded id. The name is looked up in EffectDataManager first,
                        // then in EffectInfoDao. A non-empty name sets effectApplied, so onResume
                        // applies the zone effect again and onPause restores ownEffectName.
                        String effectId = userInfo.magic_spaceeffect;
                        if (effectId != null && !effectId.isEmpty() && !effectId.equals("885626")) {
                            zoneEffectName = EffectDataManager.getInstance(OnlineUserWorksActivity.this).getEffectNameById(effectId);
                            if (zoneEffectName != null && !zoneEffectName.isEmpty()) {
                                EffectPrefs.setCurrentEffect(OnlineUserWorksActivity.this, zoneEffectName);
                                refreshFingerEffect();
                                effectApplied = true;
                            }else {
                                zoneEffectName = EffectInfoDao.getInstance(OnlineUserWorksActivity.this).getEffectNameById(effectId);
                                if (zoneEffectName != null && !zoneEffectName.isEmpty()) {
                                    EffectPrefs.setCurrentEffect(OnlineUserWorksActivity.this, zoneEffectName);
                                    refreshFingerEffect();
                                    effectApplied = true;
                                }

                            }
                        }
                        // The background follows the server value: shown when non-empty, hidden
                        // otherwise.
                        if (userInfo.magic_spaceimage != null && !userInfo.magic_spaceimage.isEmpty()) {
                            zoneBgImage.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(userInfo.magic_spaceimage, zoneBgImage, R.drawable.banner_default);
                        }else {
                            zoneBgImage.setVisibility(View.GONE);
                        }
                        zoneNameEdit.setText(userInfo.magic_spacename);
                    }
                    break;
                case MSG_INSERT_ITEMS:
                    // arg1 is the insert position and exactly one item is announced; for example,
                    // arg1 = 5 reports one new item at index 5.
                    worksListView.notifyItemRangeInsertedAt(msg.arg1, 1);
                    break;
                case DEFAULT_ITEM_TYPE:
                    worksListView.notifyItemRemovedAt(msg.arg1);
                    break;
                case MSG_NAME_UPDATED:
                    // The name is written to UserPrefs only now, after the server update reported
                    // back.
                    UserPrefs.setZoneName(OnlineUserWorksActivity.this, pendingZoneName);
                    zoneNameEdit.setText(pendingZoneName);
                    break;
                default:
                    break;
            }
        }
    };

    private void updateSpaceName(final OnlineUserInfo info) {
        // Passes R.id.toolbar_title and MSG_NAME_UPDATED to the request, which posts back on
        // messageHandler. Without network, nothing is saved and pendingZoneName is left unused.
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new UserInfoUpdateRequest(OnlineUserWorksActivity.this, messageHandler, R.id.toolbar_title, MSG_NAME_UPDATED).updateUserInfo(OnlineUserWorksActivity.this, info);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Width is the screen width minus three 5 dp gaps, halved. At 1080 px wide with 5 dp = 15 px:
     * (1080 - 45) / 2 = 517 by integer division.
     */
    private void computeItemSize() {
        itemSize.x = (FileUtils.getScreenSize(MagicApplication.getInstance()).x - FileUtils.dpToPx(getResources(), 5) * 3) / 2;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height scales the width by the screen's aspect ratio and subtracts 112 px. For
        // 1080x1920: 517 * 1920 / 1080 ≈ 919.1, minus 112 gives 807.
        itemSize.y = (int) (itemSize.x * 1.0f * dm.heightPixels / dm.widthPixels - 112.0f);
    }

    private void loadMoreWorks() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // For example, 24 works already loaded give page 24 / 12 = 2, the third page
                    // in zero-based numbering.
                    if (worksList != null) {
                        int totalCount = worksList.size();
                        // 12 works per page
                        pageIndex = totalCount / 12;
                    } else {
                        pageIndex = 0;
                    }
                    if (hasMoreWorks) {
                        FollowerShareApi api = new FollowerShareApi(OnlineUserWorksActivity.this);
                        wallpaperResult = api.fetchWallpapers(userUid, pageIndex);
                        if (wallpaperResult != null) {
                            ArrayList<OnlineWallpaperInfo> morelist = attachUserToWorks(wallpaperResult.wallpaper);
                            // hasMoreWorks is updated before posting, so the next load-more
                            // request or MSG_LIST_EMPTY decision uses the latest flag.
                            hasMoreWorks = wallpaperResult.more;
                            if (morelist != null && morelist.size() > 0) {
                                // The page goes to the handler, which appends it to worksList. An
                                // empty page or a null response posts MSG_SHOW_LIST without obj,
                                // so only the footer is cleared.
                                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SHOW_LIST, morelist));
                            } else {
                                messageHandler.sendEmptyMessage(MSG_SHOW_LIST);
                            }
                        } else {
                            LogUtils.d(TAG + "online user works pull request result is null!");
                            messageHandler.sendEmptyMessage(MSG_SHOW_LIST);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(MSG_LIST_EMPTY);
                    }
                }
            });
        } else {
            // Without network the footer is cleared at once, so a later scroll can trigger
            // load-more again.
            worksListView.finishLoadingMore();
            showToast(R.string.network_not_available);
        }
    }

    private void loadUserInfo() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    OnlineUserInfoRequest request = new OnlineUserInfoRequest(OnlineUserWorksActivity.this);
                    // Uses the stored login token and the page owner's uid. A null response posts
                    // nothing, so the header keeps its intent values and the follow button reloads
                    // the info on click.
                    userInfo = request.getUserInfo(UserPrefs.getToken(OnlineUserWorksActivity.this), userUid);
                    if (userInfo != null) {
                        messageHandler.sendEmptyMessage(MSG_SHOW_INFO);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void loadWorks() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    FollowerShareApi api = new FollowerShareApi(OnlineUserWorksActivity.this);
                    // Always page 0. The result replaces worksList as a whole, and hasMoreWorks is
                    // set before MSG_HIDE_WAIT, so refreshAdapter can enable auto load from it.
                    wallpaperResult = api.fetchWallpapers(userUid, 0);
                    if (wallpaperResult != null) {
                        worksList = attachUserToWorks(wallpaperResult.wallpaper);
                        hasMoreWorks = wallpaperResult.more;
                        messageHandler.sendEmptyMessage(MSG_HIDE_WAIT);
                    } else {
                        LogUtils.d(TAG + "online user works request result is null!");
                    }
                }
            });
        } else {
            // Without network the spinner is hidden at once and no adapter is built.
            waitLayout.setVisibility(View.GONE);
            showToast(R.string.network_not_available);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
        final MenuItem actionItem = menu.findItem(R.id.right_top_menu);
        // The right menu item uses a custom action view; its option text serves as the done button
        // in publish mode and as the share icon otherwise.
        actionItem.setActionView(R.layout.toolbar_menu_view);
        View view = actionItem.getActionView();
        if (view != null) {
            // Publish mode: the option shows the selection count. A click with at least one
            // selection opens PublishActivity with both parallel lists and publish_type 1; with
            // none selected, nothing happens.
            if (forPublish) {
                shareOptionText = (TextView) view.findViewById(R.id.toolbar_option);
                shareOptionText.setCompoundDrawables(null, null, null, null);
                updateDoneButton(selectedImages);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedImages != null && selectedImages.size() > 0) {
                            Intent intent = new Intent(OnlineUserWorksActivity.this, PublishActivity.class);
                            intent.putStringArrayListExtra(EXTRA_SELECT_RESULT, selectedImages);
                            intent.putStringArrayListExtra("shareid_list", selectedShareIds);
                            intent.putExtra("publish_type", 1);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // Share mode: the option is an icon only, with the share drawable on the right and
                // an empty label.
                TextView optionText = (TextView) view.findViewById(R.id.toolbar_option);
                Drawable drawable = getResources().getDrawable(R.drawable.actionbar_share_ico);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                optionText.setCompoundDrawables(null, null, drawable, null);
                optionText.setText("");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The analytics event is logged even when offline. The report code 10 and
                        // the share dialog only happen with network.
                        logEvent("WallpaperSavePageEvents", "Share");

                        if (NetworkUtils.isNetworkAvailable(OnlineUserWorksActivity.this)) {
                            LogReporter.getInstance(OnlineUserWorksActivity.this).report(OnlineUserWorksActivity.this, 10);
                            shareZone("UserZoneShareEvents");
                        } else {
                            Toast.makeText(OnlineUserWorksActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }
        return true;
    }

    private void shareZone(String event) {

        // Defaults describe the viewer's own zone; for another user's zone, the title is rebuilt
        // around their nick and the link uses their uid.
        String title = getString(R.string.share_userzone_title);
        String url = AUTHOR_PAGE_URL_PREFIX + UserPrefs.getUid(this);
        // Takes the sign currently displayed, so it reflects MSG_SHOW_INFO only if that has
        // already arrived.
        String desc = signText.getText().toString();
        if (!userUid.equals(UserPrefs.getUid(this))) {
            title = getString(R.string.share_otherzone_title_part1) + userNick + getString(R.string.share_otherzone_title_part2);
            url = AUTHOR_PAGE_URL_PREFIX + userUid;
        }

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = title;
        shareInfo.content = title;
        shareInfo.description = desc;
        shareInfo.url = url;
        // The share preview image is the avatar url from the intent.
        shareInfo.imageUrl = userAvatar;

        ShareDialogFragment.newInstance(shareInfo, false, false, true, event)
                .show(getFragmentManager(), "sharedialogfragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.others_userimage:
                // Tapping the avatar opens the profile screen for the page owner.
                Intent intent = new Intent(OnlineUserWorksActivity.this, OtherUserProfileActivity.class);
                intent.putExtra("other_uid", userUid);
                startActivity(intent);
                break;
            case R.id.others_follow_add:
                if (userUid.equals(UserPrefs.getUid(OnlineUserWorksActivity.this))) {
                    effectDialog = FingerEffectDialogFragment.newInstance();
                    effectDialog.setCallback(this);
                    effectDialog.show(getFragmentManager(), "fingerdialogfragment");
                } else {
                    if (UserPrefs.isLoggedIn(this)) {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            // Until user info has loaded, the follow state is unknown, so a click
                            // reloads the info instead of following or unfollowing.
                            if (userInfo == null) {
                                loadUserInfo();
                            } else if (userInfo.isfollower.equals("true")) {
                                MagicApplication.getInstance().executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The false flag together with MSG_FOLLOW_REMOVED makes an
                                        // unfollow request; the handler case flips the label on
                                        // success.
                                        FollowUserRequest request = new FollowUserRequest(OnlineUserWorksActivity.this, false, messageHandler, MSG_FOLLOW_REMOVED);
                                        request.follow(userUid);
                                    }
                                });
                            } else {
                                MagicApplication.getInstance().executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The true flag together with MSG_FOLLOW_ADDED makes a
                                        // follow request, reported through the matching handler
                                        // case.
                                        FollowUserRequest request = new FollowUserRequest(OnlineUserWorksActivity.this, true, messageHandler, MSG_FOLLOW_ADDED);
                                        request.follow(userUid);
                                    }
                                });
                            }
                        } else {
                            showToast(R.string.network_not_available);
                        }
                    } else {
                        startActivity(new

                                Intent(OnlineUserWorksActivity.this, UserLoginActivity.class));
                    }
                }
                break;
            case R.id.others_user_fans:
                // Opens the user list in fans mode (friend_type 3) for the page owner's uid.
                Intent fansintent = new Intent(OnlineUserWorksActivity.this, OnlineUserListActivity.class);
                fansintent.putExtra("friend_option", getString(R.string.others_fans));
                fansintent.putExtra("friend_type", 3);
                fansintent.putExtra("friend_uid", userUid);
                startActivity(fansintent);
                break;
            case R.id.others_works_fab:
                openPublishPicker();
                break;
            case R.id.others_user_zonebg:
            case R.id.blurringview:
                // Clicks before user info has loaded do nothing, since the current background url
                // comes from userInfo.
                if (userInfo != null) {
                    Intent zoneintent = new Intent(OnlineUserWorksActivity.this, ZoneBgActivity.class);
                    zoneintent.putExtra("zonebg_url", userInfo.magic_spaceimage);
                    startActivityForResult(zoneintent, REQUEST_ZONE_BG);
                }
                break;
            case R.id.toolbar_edit_image:
                final InputUserinfoDialog inputDialog=new InputUserinfoDialog(this);
                inputDialog.setInputHint(R.string.user_center_dialog_zonename_hint);
                inputDialog.setConfirmButton(getResources().getString(R.string.dialog_yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty input only shows a toast. A name equal to the stored one
                                // sends no request. The dialog closes in every case.
                                if(!inputDialog.getInputText().isEmpty()){
                                    pendingZoneName=inputDialog.getInputText();
                                    if(!pendingZoneName.equals(UserPrefs.getZoneName(OnlineUserWorksActivity.this))) {
                                        OnlineUserInfo info = new OnlineUserInfo();
                                        info.magic_spacename = pendingZoneName;
                                        updateSpaceName(info);
                                    }
                                }else {
                                    Toast.makeText(OnlineUserWorksActivity.this,"空间名称不能为空！",Toast.LENGTH_SHORT).show();
                                }
                                inputDialog.dismiss();
                            }
                        });
                inputDialog.setCancelButton(getResources().getString(R.string.dialog_no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inputDialog.dismiss();
                            }
                        });
                inputDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * With isAdd true, only the load-more footer is cleared. With false, the first call builds the
     * adapter and sets it on the list; later calls hand the adapter the current worksList, which
     * loadWorks may have replaced with a new object.
     */
    private void refreshAdapter(boolean isAdd) {
        if (isAdd) {
            // A load-more page only needs the footer cleared here. Its items are added to
            // worksList by the handler.
            worksListView.finishLoadingMore();
        } else {
            if (worksAdapter == null) {
                // Owner in publish mode gets a selectable grid reporting to the SelectionListener.
                // Owner otherwise gets a grid with the handler and a RefreshListener. Other users
                // get the five-argument adapter without a handler.
                if (isOwnSpace) {
                    if (forPublish) {
                        worksAdapter = new OnlineWallpaperAdapter(OnlineUserWorksActivity.this, messageHandler, worksList, itemSize, 4, forPublish, false);
                        worksAdapter.setSelectionListener((OnlineWallpaperAdapter.SelectionListener) OnlineUserWorksActivity.this);
                    } else {
                        worksAdapter = new OnlineWallpaperAdapter(OnlineUserWorksActivity.this, messageHandler, worksList, itemSize, 4, false);
                        worksAdapter.setRefreshListener((OnlineWallpaperAdapter.RefreshListener) OnlineUserWorksActivity.this);
                    }
                } else {
                    worksAdapter = new OnlineWallpaperAdapter(OnlineUserWorksActivity.this, worksList, itemSize, 5, false);
                }
                worksListView.setAdapter(worksAdapter);
                // Auto load starts on only if the first response said more pages exist;
                // MSG_LIST_EMPTY turns it off later.
                worksListView.setAutoLoadMoreEnable(hasMoreWorks);
            } else {
                worksAdapter.setWallpapers(worksList);
                worksListView.notifyDataChanged();
            }
        }
    }

    /**
     * Stamps every work with the page owner's uid, nick and avatar, changing the items themselves.
     * It returns a new list, which is empty for null input, so callers never receive null.
     */
    private ArrayList<OnlineWallpaperInfo> attachUserToWorks(ArrayList<OnlineWallpaperInfo> list) {
        ArrayList<OnlineWallpaperInfo> morelist = new ArrayList<>();
        if (list != null) {
            for(OnlineWallpaperInfo info : list) {
                info.setUid(userUid);
                info.setNick(userNick);
                info.setAvatar(userAvatar);
                morelist.add(info);
            }
        }
        return morelist;
    }

    public void openPublishPicker() {
        // The dispatcher calls startCamera when CAMERA is granted; otherwise it goes through the
        // rationale, denied or never-ask-again callbacks below.
        OnlineUserWorksActivityPermissionsDispatcher.startCameraWithPermissionCheck(this);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void startCamera() {
        // Publishing starts from the camera recorder, opened with from = 0.
        Intent i = new Intent(this, CameraRecorderActivity.class);
        i.putExtra("from", 0);
        startActivity(i);
    }


    @OnShowRationale(Manifest.permission.CAMERA)
    public void showCameraRationale(PermissionRequest request) {
        // Shows the rationale text; the request object lets the dialog continue or cancel the
        // permission prompt.
        showRationaleDialog(R.string.permission_camera_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onCloseClicked() {
        // The close button only dismisses the dialog; the upload happens in onDismissed.
        effectDialog.dismiss();
    }

    @Override
    public void onDismissed() {
        // Runs when the effect dialog closes: the effect id now current in EffectPrefs is uploaded
        // as the zone's effect, and the local effect is refreshed right away without waiting for
        // the server.
        OnlineUserInfo info = new OnlineUserInfo();
        info.magic_spaceeffect = EffectPrefs.getCurrentEffectId(OnlineUserWorksActivity.this);
        updateSpaceEffect(info);
        refreshFingerEffect();
    }

    private void updateSpaceEffect(final OnlineUserInfo info) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Passes -1 as the view id and MSG_EFFECT_UPDATED as the code for posting back
                    // on messageHandler.
                    new UserInfoUpdateRequest(OnlineUserWorksActivity.this, messageHandler, -1, MSG_EFFECT_UPDATED).updateUserInfo(OnlineUserWorksActivity.this, info);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * shareOptionText is set only in publish mode, so this is called from onCreateOptionsMenu and
     * from the selection callbacks.
     */
    public void updateDoneButton(ArrayList<String> selectedImages) {
        int selectCount = 0;
        // No selection disables the button and keeps selectCount at 0.
        if (selectedImages == null || selectedImages.size() <= 0) {
            shareOptionText.setText(R.string.mis_action_done);
            shareOptionText.setEnabled(false);
        } else {
            selectCount = selectedImages.size();
            shareOptionText.setEnabled(true);
        }

        // The label is formatted from the done text, the count and MAX_SELECT_COUNT; for example,
        // three selected images pass 3 and 9.
        shareOptionText.setText(getString(R.string.mis_action_button_string,
                getString(R.string.mis_action_done), selectCount, MAX_SELECT_COUNT));
    }

    @Override
    public void onImageSelected(String imageUrl, String shareId) {
        // Images are deduplicated by url. A repeated select neither adds a url nor a share id,
        // which keeps the two lists parallel.
        if (!selectedImages.contains(imageUrl)) {
            selectedImages.add(imageUrl);
            selectedShareIds.add(shareId);
        }
        updateDoneButton(selectedImages);
    }

    @Override
    public void onImageDeselected(String imageUrl, String shareId) {
        if (selectedImages.contains(imageUrl)) {
            // Removes by value: the url from one list and the share id from the other.
            selectedImages.remove(imageUrl);
            selectedShareIds.remove(shareId);
        }
        updateDoneButton(selectedImages);
    }

    @Override
    public void onListChanged() {
        // Called by the adapter when its list changes, so the list view updates the grid.
        worksListView.notifyDataChanged();
    }
}
