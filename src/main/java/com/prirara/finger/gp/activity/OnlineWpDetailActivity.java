/*
 * Shows one online wallpaper's detail page: a preview sized to the screen's aspect ratio, an
 * author header, counts for downloads, favorites, likes and comments, the users who liked it, and
 * a paged comment list. Network work runs on the application executor. Each worker or request
 * reports back through the single main-thread handler using a MSG_ code, and the handler's switch
 * updates the views and shared fields. A wallpaper with no local path is downloaded first: the
 * completion messages store it and build a renderer for the GL view. Setting it as wallpaper or
 * lock screen is allowed only after that renderer reports ready. Back navigation either finishes
 * this page or returns home, and local files are deleted in some cases.
 */
package com.prirara.finger.gp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvinia.core.wallpaper.E3dGLSurfaceView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.OnlineCommentAdapter;
import com.prirara.finger.gp.adapter.PraiseUserAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.CommentWallpaperInfo;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.bean.OnlineCommentInfo;
import com.prirara.finger.gp.bean.OnlineCommentInfoResult;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.bean.PraiseUserImageInfo;
import com.prirara.finger.gp.data.LocalWallpaperStore;
import com.prirara.finger.gp.data.NotificationDao;
import com.prirara.finger.gp.data.WallpaperDao;
import com.prirara.finger.gp.download.WallpaperDownloader;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.net.LogReporter;
import com.prirara.finger.gp.net.api.WallpaperInfoApi;
import com.prirara.finger.gp.net.WallpaperSettingRequest;
import com.prirara.finger.gp.api.FavoriteRequest;
import com.prirara.finger.gp.api.PraiseRequest;
import com.prirara.finger.gp.net.comment.CommentListLoader;
import com.prirara.finger.gp.net.comment.CommentPostTask;
import com.prirara.finger.gp.net.comment.CommentWallpaperLoader;
import com.prirara.finger.gp.net.comment.PraiseUserLoader;
import com.prirara.finger.gp.net.request.FollowUserRequest;
import com.prirara.finger.gp.social.ShareDialogFragment;
import com.prirara.finger.gp.social.ShareInfo;
import com.prirara.finger.gp.utils.FileCopier;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.utils.ThumbnailUtil;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.ExpandGridView;
import com.prirara.finger.gp.view.ExpandListView;
import com.prirara.finger.gp.view.ReplyDialog;
import com.prirara.finger.gp.view.RoundedImageView;
import com.prirara.finger.wallpaper.WallpaperRenderer;
import com.myshare.finger.view.EffectPrefs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 显示壁纸详细信息的页面，可用来预览
 */
@RuntimePermissions
public class OnlineWpDetailActivity extends BaseAppCompatActivity
        implements View.OnClickListener, WallpaperRenderer.ReadyListener {
    /**
     * Message codes for the handler below. Background workers and request objects receive the
     * handler plus one of these codes and report their results with it, so each code is also the
     * branch in handleMessage that applies that result on the main thread.
     */
    private static final int MSG_SHOW_FAVORITE = 0;
    private static final int MSG_FAVORITE_ADDED = 3;
    private static final int MSG_FAVORITE_REMOVED = 4;
    private static final int MSG_PRAISE_ADDED = 5;
    private static final int MSG_PRAISE_REMOVED = 6;
    private static final int MSG_COMMENT_ADDED = 7;
    private static final int MSG_FOLLOW_RESULT = 8;
    private static final int MSG_DOWNLOAD_RESULT = 9;
    private static final int MSG_DOWNLOAD_DONE = 10;
    private static final int MSG_HIDE_DOWNLOAD_VIEWS = 11;
    private static final int MSG_SHOW_USER_IMAGES = 12;
    private static final int MSG_REFRESH_COMMENTS = 20;
    private static final int MSG_REFRESH_COMPLETE = 21;
    private static final int MSG_LIST_EMPTY = 22;
    private static final String TAG = OnlineWpDetailActivity.class.getSimpleName();
    private TextView userNameView;
    private TextView followView;
    private TextView createTimeView;
    private TextView downloadCountView;
    private TextView descView;
    private View waitView;
    private ImageView downloadingFlag;
    private ImageView startDownloadView;

    private static final int FAVORITE_FALSE = 0;
    private static final int FAVORITE_TRUE = 1;

    private TextView setWallpaperOption;
    private TextView setLockOption;
    private TextView reportView;
    private TextView favoriteView;
    private TextView likeView;
    private TextView messageView;
    private ExpandListView commentListView;
    /**
     * Last page response from CommentListLoader. Both the initial load and pull-to-refresh write
     * it on executor threads, and its list and more flag are copied into commentList and
     * hasMoreComments.
     */
    private OnlineCommentInfoResult commentResult;
    private ArrayList<OnlineCommentInfo> commentList;
    private ExpandGridView userImageGrid;
    private ArrayList<PraiseUserImageInfo> praiseUsers;
    /**
     * False until the first comment load returns. While it is false, pulling up shows the empty
     * hint instead of requesting another page.
     */
    private boolean hasMoreComments;
    /**
     * Page index for the next pull-to-refresh request. It is recomputed from the number of held
     * comments each time, not incremented.
     */
    private int commentPage = 0;
    private OnlineCommentAdapter commentAdapter;
    private LocalWallpaperInfo localInfo;
    private OnlineWallpaperInfo onlineInfo;
    private CommentWallpaperInfo commentWallpaperInfo;
    /**
     * Local path of the wallpaper. Null means it is not yet on the device, which decides whether
     * initAndLoad offers a download and whether the GL view is resumed, paused and released. It is
     * reassigned from the downloaded info once a download completes.
     */
    private String localPath;
    /**
     * Set by the final download message and read by MSG_DOWNLOAD_DONE, which therefore depends on
     * that last MSG_DOWNLOAD_RESULT having been handled first.
     */
    private OnlineWallpaperInfo downloadedInfo;
    /**
     * Launch mode passed through start(). It is 4 when the extra is absent, and MSG_DOWNLOAD_DONE
     * skips saving a LocalWallpaperInfo record only for that value.
     */
    private int openType;
    /**
     * Counts MSG_DOWNLOAD_RESULT messages for the current download. It is compared with the total
     * carried in arg1 and reset to 0 once the two match.
     */
    private int pendingImageCount = 0;
    private boolean isOwner = false; // 下载壁纸相关
    /**
     * Becomes true only when MSG_HIDE_DOWNLOAD_VIEWS runs, two seconds after the renderer reports
     * ready. Both set-wallpaper options refuse with a toast until then.
     */
    private boolean downloadReady = false;
    /**
     * Pixel height given to the preview in adjustWallpaperSize. After a new comment, the page is
     * scrolled down by this amount.
     */
    private int wallpaperHeight;
    private PullToRefreshScrollView refreshView;
    private ScrollView scrollView;
    private E3dGLSurfaceView glView;
    private WallpaperRenderer wallpaperRenderer;
    private ImageView staticImageView;
    private FrameLayout wallpaperLayout;
    private RoundedImageView avatarView;
    /**
     * Records that onResume found the effect preference on and switched it off, so that onPause
     * switches it back on when the page is left.
     */
    private boolean alertWindowGranted = false;
    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread. Every message sent from executor threads is therefore handled on the main thread,
     * where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_FAVORITE:
                    // The server's author name, avatar and nick replace the header only for
                    // wallpapers that carry an author id. Without one, initAndLoad has already
                    // filled the header from the logged-in user's preferences.
                    if (onlineInfo.getUid() != null && !onlineInfo.getUid().isEmpty()){
                        setToolbarTitle(commentWallpaperInfo.getName());
                        ImageLoader.getInstance().displayImage(commentWallpaperInfo.getAvatar(), avatarView, R.drawable.visitor);
                        userNameView.setText(Html.fromHtml(commentWallpaperInfo.getNick()));
                    }
                    createTimeView.setText(commentWallpaperInfo.getTime());
                    descView.setText(commentWallpaperInfo.getRemark());
                    downloadCountView.setText(String.valueOf(commentWallpaperInfo.getDownloadcnt()));
                    favoriteView.setText(String.valueOf(commentWallpaperInfo.getFavoritecnt()));
                    likeView.setText(String.valueOf(commentWallpaperInfo.getPraisecnt()));
                    messageView.setText(String.valueOf(commentWallpaperInfo.getCommentcnt()));
                    // The praise and favorite flags arrive as the strings "true" or "false". Only
                    // the pressed icon is set here, so a false flag keeps the icon from the
                    // layout. setBounds is needed because setCompoundDrawables draws with the
                    // drawable's current bounds, which are empty for a freshly loaded drawable.
                    if (commentWallpaperInfo.getIspraise().equals("true")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.comment_like_option_press);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        }

                        likeView.setCompoundDrawables(null, drawable, null, null);
                    }

                    if (commentWallpaperInfo.getIsfavorite().equals("true")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.comment_favorite_option_press);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        }

                        favoriteView.setCompoundDrawables(null, drawable, null, null);
                    }

                    // showfollower 0 hides the follow button, and 2 shows it as already followed
                    // and no longer clickable. Any other value leaves the button as laid out and
                    // clickable.
                    if (commentWallpaperInfo.getShowfollower() == 0) {
                        followView.setVisibility(View.GONE);
                    } else if (commentWallpaperInfo.getShowfollower() == 2) {
                        followView.setText(R.string.comment_user_followed);
                        followView.setClickable(false);
                    }
                    break;
                case MSG_FAVORITE_ADDED:
                    // arg1 is 0 when the request succeeded, and arg2 carries the new total. Any
                    // other arg1 leaves the icon, count and stored flag untouched, so the next tap
                    // repeats the same action.
                    if (msg.arg1 == 0) {
                        Drawable drawable = getResources().getDrawable(R.drawable.comment_favorite_option_press);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        }

                        favoriteView.setCompoundDrawables(null, drawable, null, null);
                        favoriteView.setText(String.valueOf(msg.arg2));
                        commentWallpaperInfo.setIsfavorite("true");
                    }
                    break;
                case MSG_FAVORITE_REMOVED:
                    // Removing the favorite also removes the downloaded copy, meaning both its
                    // WallpaperDao row and the file at localPath.
                    if (msg.arg1 == 0) {
                        Drawable drawable = getResources().getDrawable(R.drawable.comment_favorite_option);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        }

                        favoriteView.setCompoundDrawables(null, drawable, null, null);
                        favoriteView.setText(String.valueOf(msg.arg2));
                        commentWallpaperInfo.setIsfavorite("false");
                        deleteLocalFile();
                    }
                    break;
                case MSG_PRAISE_ADDED:
                    if (msg.arg1 == 0) {
                        Drawable drawable = getResources().getDrawable(R.drawable.comment_like_option_press);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        }

                        likeView.setCompoundDrawables(null, drawable, null, null);
                        likeView.setText(String.valueOf(msg.arg2));
                        commentWallpaperInfo.setIspraise("true");
                    }
                    break;
                case MSG_PRAISE_REMOVED:
                    if (msg.arg1 == 0) {
                        Drawable drawable = getResources().getDrawable(R.drawable.comment_like_option);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        }

                        likeView.setCompoundDrawables(null, drawable, null, null);
                        likeView.setText(String.valueOf(msg.arg2));
                        commentWallpaperInfo.setIspraise("false");
                    }
                    break;
                case MSG_COMMENT_ADDED:
                    // The current count is parsed from the label, so "12" becomes "13". The same
                    // code is handed to OnlineCommentAdapter, so replies made inside the list also
                    // land here. Page 0 is then reloaded with type 1, which rebuilds the adapter
                    // and scrolls down to the comments.
                    int commentCount = Integer.parseInt(messageView.getText().toString());
                    ++commentCount;

                    messageView.setText(String.valueOf(commentCount));
                    loadComments(1); // 刷新评论区
                    break;
                case MSG_FOLLOW_RESULT:
                    // arg1 of 0 marks a successful follow. Otherwise only msg.obj is logged and
                    // the button text stays unchanged.
                    if (msg.arg1 == 0) {
                        followView.setText(R.string.comment_user_followed);
                    } else {
                        LogUtils.d(TAG + " ******** add follow result msg is :" + msg.obj.toString());
                    }
                    break;
                case MSG_DOWNLOAD_RESULT:
                    // Each MSG_DOWNLOAD_RESULT is counted, and completion is handled only when the
                    // counter reaches the total in arg1. With a total of 3, the first two messages
                    // only count and the third stores the wallpaper. A total of 0 is never treated
                    // as complete.
                    ++pendingImageCount;
                    // 当下载到最后一张为止
                    int totalImageCount = msg.arg1;
                    if (totalImageCount != 0 && pendingImageCount == totalImageCount) {
                        downloadedInfo = (OnlineWallpaperInfo) msg.obj;
                        // 把下载完成的壁纸保存到数据库
                        WallpaperDao.getInstance(OnlineWpDetailActivity.this).insert(downloadedInfo);

                        WallpaperInfoApi.getInstance(OnlineWpDetailActivity.this).reportDownload(OnlineWpDetailActivity.this,
                                downloadedInfo.getShareid(), 1,
                                handler, MSG_DOWNLOAD_DONE);
                        pendingImageCount = 0;
                    }
                    break;
                case MSG_DOWNLOAD_DONE:
                    // Flags the downloaded list as changed and switches localPath to the new copy,
                    // so later lifecycle calls and set-wallpaper actions use it. It then builds
                    // the renderer, whose ready callback eventually enables the set options.
                    UserPrefs.setDownloadedChanged(OnlineWpDetailActivity.this, true);

                    localPath = downloadedInfo.getLocal_path();

                    if (openType != 4) {
                        saveLocalInfo(downloadedInfo);
                    }

                    setupRenderer();
                    break;
                case MSG_HIDE_DOWNLOAD_VIEWS:
                    downloadingFlag.setVisibility(View.GONE);
                    staticImageView.setVisibility(View.GONE);
                    waitView.setVisibility(View.GONE);
                    // Hides the downloading flag, the still preview and the wait view so the live
                    // GL preview is visible, and unlocks the set-wallpaper and set-lock buttons.
                    downloadReady = true;
                    break;
                case MSG_SHOW_USER_IMAGES:
                    // praiseUsers was filled on the executor thread just before this message was
                    // sent. A new adapter is built each time the message arrives.
                    PraiseUserAdapter praiseUserAdapter = new PraiseUserAdapter(OnlineWpDetailActivity.this, praiseUsers);
                    userImageGrid.setAdapter(praiseUserAdapter);
                    break;
                case MSG_REFRESH_COMMENTS:
                    // arg1 is the loadType given to loadComments: 0 on the first load, 1 after a
                    // comment was posted.
                    updateComments(false, msg.arg1);
                    break;
                case MSG_REFRESH_COMPLETE:
                    // A further page is appended here to commentList, which the adapter already
                    // holds, so notifying it is enough.
                    ArrayList<OnlineCommentInfo> page = (ArrayList<OnlineCommentInfo>) msg.obj;
                    // 把新获得的评论拼接到原评论列表
                    if (page != null && page.size() > 0) {
                        commentList.addAll(page);
                    }
                    updateComments(true, 0);
                    break;
                case MSG_LIST_EMPTY:
                    // No request is running in this case, so the spinner is closed here along with
                    // the hint.
                    showToast(R.string.hint_list_empty);
                    refreshView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records a downloaded wallpaper in LocalWallpaperStore, taking the online name, type and
     * share id, the downloaded path, and the current time as creation time. isupload 1 and
     * sync_type 5 are fixed on every such record.
     */
    private void saveLocalInfo(OnlineWallpaperInfo info){

        LocalWallpaperInfo localWallpaperInfo = new LocalWallpaperInfo();
        long createTime = System.currentTimeMillis();
        localWallpaperInfo.setRes_name(info.getName());
        localWallpaperInfo.setCreate_time(createTime);
        localWallpaperInfo.setIsupload(1);

        localWallpaperInfo.setType(info.getType());
        localWallpaperInfo.setShareId(info.getShareid());
        localWallpaperInfo.setSync_type(5);
        localWallpaperInfo.setLocal_res_path(info.getLocal_path());

        LocalWallpaperStore.getInstance(OnlineWpDetailActivity.this).insert(localWallpaperInfo);

    }
    /**
     * Entry point for other screens. The three extra keys written here are the ones onCreate reads
     * back, and openType falls back to 4 there when absent.
     */
    public static void start(Context context, LocalWallpaperInfo local,
                             OnlineWallpaperInfo info, int openType) {
        Intent intent = new Intent(context, OnlineWpDetailActivity.class);
        intent.putExtra("info", local);
        intent.putExtra("online_wp_info", info);
        intent.putExtra("type", openType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On a fresh launch both wallpaper objects come from the intent, and after recreation they
        // come from the bundle written in onSaveInstanceState. openType is always re-read from the
        // intent, which is kept across recreation. Both reads happen before super.onCreate, so the
        // fields are set before anything that call triggers.
        if (savedInstanceState == null) {
            localInfo = getIntent().getParcelableExtra("info");
            onlineInfo = getIntent().getParcelableExtra("online_wp_info");
        } else {
            localInfo = savedInstanceState.getParcelable("info");
            onlineInfo = savedInstanceState.getParcelable("online_wp_info");
        }
        openType = getIntent().getIntExtra("type", 4);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.activity_onlinewp_comment;
    }

    @Override
    protected void initData(){
        // localInfo must be non-null here. Its path, which may be null, becomes the starting
        // localPath that decides the download branch in initAndLoad.
        localPath = localInfo.getLocal_res_path();
    }

    @Override
    protected void initViews(){
        initToolbar("");

        // Each view is looked up here and kept in a field. bindListeners and initAndLoad read
        // these fields, so they rely on this method having run first.
        refreshView = (PullToRefreshScrollView) findViewById(R.id.comment_scrollview_layout);
        wallpaperLayout = (FrameLayout) findViewById(R.id.comment_wallpaper_view_layout);
        glView = (E3dGLSurfaceView) findViewById(R.id.comment_wallpaper_dynamic_view);
        staticImageView = (ImageView) findViewById(R.id.comment_wallpaper_static_view);

        reportView = (TextView) findViewById(R.id.comment_wp_report);
        favoriteView = (TextView) findViewById(R.id.comment_wp_favorite);
        likeView = (TextView) findViewById(R.id.comment_wp_like);
        messageView = (TextView) findViewById(R.id.comment_wp_message);
        setWallpaperOption = (TextView) findViewById(R.id.comment_set_wallpaper_option);
        setLockOption = (TextView) findViewById(R.id.comment_set_lock_option);

        avatarView = (RoundedImageView) findViewById(R.id.comment_wp_userimage);
        followView = (TextView) findViewById(R.id.comment_wp_user_follow);
        userNameView = (TextView) findViewById(R.id.comment_wp_username);
        createTimeView = (TextView) findViewById(R.id.comment_wp_create_time);
        downloadCountView = (TextView) findViewById(R.id.comment_wp_download_count);
        descView = (TextView) findViewById(R.id.comment_wp_user_desc);
        downloadingFlag = (ImageView) findViewById(R.id.comment_wp_downloading_flag);
        startDownloadView = (ImageView) findViewById(R.id.comment_wp_start_download);
        waitView = findViewById(R.id.comment_wp_wait);
        userImageGrid = (ExpandGridView) findViewById(R.id.comment_wp_userimage_list);

        commentListView = (ExpandListView) findViewById(R.id.comment_users_comment_list);

    }

    @Override
    protected void bindListeners(){
        avatarView.setOnClickListener(this);
        setWallpaperOption.setOnClickListener(this);
        setLockOption.setOnClickListener(this);
        followView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        startDownloadView.setOnClickListener(this);

        // Pulling up from the bottom loads the next page of comments on the executor. Without a
        // network the spinner is closed at once.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(OnlineWpDetailActivity.this)) {
                    MagicApplication.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The page index is derived from the held count: with a page size of
                            // 10 and 20 held comments, page 2 is requested. If the first load has
                            // not returned, the list is null and page 0 is asked for.
                            if (commentList != null) {
                                int count = commentList.size();
                                commentPage = count / CommentListLoader.PAGE_SIZE;
                            } else {
                                commentPage = 0;
                            }

                            // hasMoreComments comes from the previous response. When it is false,
                            // no request is made and MSG_LIST_EMPTY shows the hint and closes the
                            // spinner.
                            if (hasMoreComments) {
                                CommentListLoader commentListLoader = new CommentListLoader(OnlineWpDetailActivity.this,
                                        0);
                                commentResult = commentListLoader.requestComments(onlineInfo.getShareid(), commentPage);
                                if (commentResult != null) {
                                    ArrayList<OnlineCommentInfo> result = commentResult.comment;
                                    // Overwritten by each page's response, so the last page
                                    // received decides whether the next pull requests again.
                                    hasMoreComments = commentResult.more;
                                    // New comments are appended to the list the adapter
                                    // displays, on the main thread.
                                    handler.sendMessage(handler.obtainMessage(MSG_REFRESH_COMPLETE, result));
                                } else {
                                    LogUtils.d(TAG + "refresh request comments result is null!");
                                    // A null response still has to stop the spinner. That view
                                    // call is posted to the main thread because this code runs on
                                    // an executor thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshView.onRefreshComplete();
                                        }
                                    });
                                }
                            } else {
                                handler.sendEmptyMessage(MSG_LIST_EMPTY);
                            }
                        }
                    });
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    protected void initAndLoad(){
        // The still preview shows the same placeholder while loading, for an empty URI and on
        // failure, and is cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_default1)
                .showImageForEmptyUri(R.drawable.image_default1)
                .showImageOnFail(R.drawable.image_default1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Refresh is allowed only from the bottom and serves as "load more" for the comments.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        scrollView = refreshView.getRefreshableView();

        staticImageView.setFocusable(true);
        staticImageView.setFocusableInTouchMode(true);
        staticImageView.requestFocus();

        // Sizes the preview before a renderer is attached, and sets wallpaperHeight, which is used
        // later for scrolling.
        adjustWallpaperSize();

        // When the wallpaper is already on the device, a renderer for it is attached at once with
        // this activity as its ready listener. onResume then resumes the GL view because localPath
        // is set.
        if (localPath != null){
            wallpaperRenderer = new WallpaperRenderer(this, new Handler(), localPath);
            wallpaperRenderer.setReadyListener(this);
            glView.setRendererWrapper(wallpaperRenderer);
        }

        ImageLoader.getInstance().displayImage(onlineInfo.getImageurl(), staticImageView, options);
        // Without an author id, the header shows the logged-in user from UserPrefs and the title
        // uses the wallpaper name. With an author id, MSG_SHOW_FAVORITE fills the header from the
        // server instead.
        if (onlineInfo.getUid() == null || onlineInfo.getUid().isEmpty()) {
            setToolbarTitle(onlineInfo.getName());
            ImageLoader.getInstance().displayImage(UserPrefs.getUserAvatar(this), avatarView, R.drawable.visitor);
            userNameView.setText(Html.fromHtml(UserPrefs.getUserNick(this)));
        }

        // isOwner stays false when the id is empty, so such a wallpaper never takes the owner
        // download branch below.
        if (onlineInfo.getUid() != null && !onlineInfo.getUid().isEmpty()) {
            isOwner = onlineInfo.getUid().equals(UserPrefs.getUserId(this));
        }

        // The three loads run in parallel on the executor, each reporting back through its own
        // message code. When there is no network, each only shows a toast.
        loadWallpaperInfo();

        loadUserImages();

        loadComments(0);

        // Download choice for a wallpaper not yet on the device. The owner downloads at once on
        // any network, without the downloading flag. Others download automatically on Wi-Fi, with
        // the flag shown, only when the auto-download preference is on; otherwise they get the
        // start-download button on Wi-Fi or mobile data. With no connection none of these run. A
        // wallpaper already on the device shows the wait view until the renderer is ready.
        if (localPath == null) {

            if (isOwner && NetworkUtils.isNetworkAvailable(this)) {
                waitView.setVisibility(View.VISIBLE);
                downloadingFlag.setVisibility(View.GONE);

                new WallpaperDownloader(this, onlineInfo, handler, MSG_DOWNLOAD_RESULT).startDownload();
            } else if (NetworkUtils.isWifiConnected(this)) {
                if (UserPrefs.isAutoDownloadOnWifi(this)){
                    downloadingFlag.setVisibility(View.VISIBLE);
                    waitView.setVisibility(View.VISIBLE);

                    new WallpaperDownloader(this, onlineInfo, handler, MSG_DOWNLOAD_RESULT).startDownload();
                } else {
                    startDownloadView.setVisibility(View.VISIBLE);
                }
            } else if (NetworkUtils.isMobileConnected(this)) { // 提示下载
                startDownloadView.setVisibility(View.VISIBLE);
            }
        } else {
            waitView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * For a further page, the adapter is only notified. Otherwise a new adapter is built, because
     * loadComments replaced commentList with a new list object. isPostedComment 1 scrolls down by
     * the preview height; the scroll is posted so it runs after this message has set the new
     * adapter.
     */
    private void updateComments(boolean isRefresh, int isPostedComment) {
        if (isRefresh) {
            commentAdapter.notifyDataSetChanged();
            refreshView.onRefreshComplete();
        } else {
            commentAdapter = new OnlineCommentAdapter(this,
                    commentList, onlineInfo.getShareid(), handler, MSG_COMMENT_ADDED);
            commentListView.setAdapter(commentAdapter);
            refreshView.onRefreshComplete();

            if (isPostedComment == 1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null) {
                            scrollView.scrollTo(0, wallpaperHeight);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the same keys that onCreate reads from the bundle.
        savedInstanceState.putParcelable("info", localInfo);
        savedInstanceState.putParcelable("online_wp_info", onlineInfo);
    }

    /**
     * Keeps the screen's aspect ratio at a width 20 dp narrower than the screen. On a 1080 by 1920
     * screen where 20 dp is 60 px, width is 1020, ratio is 0.5625, and height is 1020 / 0.5625 =
     * 1813 after truncation. The layout params are cast to RelativeLayout's type, so
     * wallpaperLayout must sit in a RelativeLayout.
     */
    private void adjustWallpaperSize() {
        int width = ScreenUtils.getScreenSize(this).x;
        int height = ScreenUtils.getScreenSize(this).y;
        float ratio = (float) width / (float) height;
        int offset = ScreenUtils.dpToPx(getResources(), 20);
        width -= offset;
        height = (int) (width / ratio);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wallpaperLayout.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        wallpaperLayout.setLayoutParams(lp);
        wallpaperHeight = height;
    }

    /**
     * Fetches the users who liked the wallpaper. A null result sends no message, leaving the grid
     * empty.
     */
    private void loadUserImages() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    PraiseUserLoader praiseUserLoader = new PraiseUserLoader(OnlineWpDetailActivity.this);
                    praiseUsers = praiseUserLoader.requestPraiseUsers(onlineInfo.getShareid());
                    if (praiseUsers != null) {
                        handler.sendEmptyMessage(MSG_SHOW_USER_IMAGES);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Fetches the counts and the user's own state for the wallpaper. Until it returns,
     * commentWallpaperInfo is null: the like, favorite and avatar taps do nothing, and share shows
     * a toast.
     */
    private void loadWallpaperInfo() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommentWallpaperLoader wallpaperLoader = new CommentWallpaperLoader(OnlineWpDetailActivity.this);
                    commentWallpaperInfo = wallpaperLoader.requestWallpaperInfo(onlineInfo.getShareid());
                    if (commentWallpaperInfo != null) {
                        handler.sendEmptyMessage(MSG_SHOW_FAVORITE);
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Loads page 0 and replaces commentList and hasMoreComments, discarding any pages that
     * pull-to-refresh appended. loadType travels in arg1 to updateComments. A null response or a
     * null list only logs.
     */
    private void loadComments(int loadType) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommentListLoader commentListLoader = new CommentListLoader(OnlineWpDetailActivity.this,
                            0);
                    commentResult = commentListLoader.requestComments(onlineInfo.getShareid(), 0);
                    if (commentResult != null) {
                        commentList = commentResult.comment;
                        hasMoreComments = commentResult.more;

                        if (commentList != null) {
                            Message msg = handler.obtainMessage(MSG_REFRESH_COMMENTS);
                            msg.arg1 = loadType;
                            handler.sendMessage(msg);
                        }
                    } else {
                        LogUtils.d(TAG + "the request comments result is null!");
                    }
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    @Override
    protected void onResume(){
        // The effect preference is off while this page is visible. If it was on, the flag makes
        // onPause turn it back on.
        if (EffectPrefs.isEffectEnabled(this, false)){
            EffectPrefs.setEffectEnabled(this, false);
            alertWindowGranted = true;
        }

        super.onResume();

        // The GL view is resumed only when a renderer exists, and initAndLoad creates one only for
        // a known localPath. After a later download, setupRenderer resumes the view itself.
        if (glView != null && localPath != null) {
            glView.onResume();
            glView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause(){
        super.onPause();

        if (alertWindowGranted){
            EffectPrefs.setEffectEnabled(this, true);
        }

        // Paired with onResume under the same condition.
        if (glView != null && localPath != null) {
            glView.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the share SDK so that a share started from the dialog can
        // complete its callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // The overlay permission is granted on a settings screen; this forwarding of its result
        // is what carries a grant to showAlertWindowPermission.
        OnlineWpDetailActivityPermissionsDispatcher.onActivityResult(OnlineWpDetailActivity.this, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs only when a renderer was attached, under the same localPath condition as onResume
        // and onPause.
        if (glView != null && localPath != null) {
            glView.a();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share entry is a custom action view. Its click handler is set here rather than going
        // through onOptionsItemSelected, and the icon is given bounds so it is drawn on the right.
        getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);

        MenuItem item = menu.findItem(R.id.right_top_menu);
        item.setActionView(R.layout.toolbar_menu_view);
        View menuView = item.getActionView();
        if (menuView != null) {
            TextView optionView = (TextView) menuView.findViewById(R.id.toolbar_option);

            Drawable drawable = getResources().getDrawable(R.drawable.actionbar_share_ico);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }

            optionView.setCompoundDrawables(null, null, drawable, null);
            optionView.setText("");

            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("WallpaperSavePageEvents", "Share");
                    // Sharing needs commentWallpaperInfo for its URL and remark, so before that
                    // loads the same network toast is shown.
                    if(NetworkUtils.isNetworkAvailable(OnlineWpDetailActivity.this) && commentWallpaperInfo != null) {
                        showShareDialog("SavePageShareEvents");
                    } else {
                        Toast.makeText(OnlineWpDetailActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The toolbar up button follows the same back handling as the system back key.
            case android.R.id.home: {
                handleBack();

                consumed = true;
                break;
            }
            default: {
                consumed = super.onOptionsItemSelected(item);
            }
        }

        return consumed;
    }

    @Override
    public void onBackPressed() {
        handleBack();

        // handleBack may already have called finish or started HomeActivity; super then applies
        // the default back behaviour.
        super.onBackPressed();
    }

    private void handleBack(){

        // A wallpaper with an image URL simply closes. If NotificationDao holds a record for its
        // share id, that record and the files at localPath are removed first. Without an image
        // URL, the user is sent home and the local copy is deleted.
        if (onlineInfo.getImageurl() != null && !onlineInfo.getImageurl().isEmpty()) {
            if (NotificationDao.getInstance(this).query(onlineInfo.getShareid()) != null) {
                NotificationDao.getInstance(this).delete(onlineInfo.getShareid());
                if (localPath != null) {
                    FileCopier.removeFiles(new File(localPath));
                }
            }

            OnlineWpDetailActivity.this.finish();
        } else {
            goHome();
        }
    }

    private void goHome() {
        // Asks the home screen to refresh, deletes the local copy, and brings HomeActivity
        // forward. CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
        // HomeActivity, this one included, and reuses that instance.
        UserPrefs.setNeedRefreshHome(this, true);
        deleteLocalFile();

        Intent intent = new Intent(OnlineWpDetailActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Removes both the WallpaperDao row matching localPath and the file itself. Nothing happens
     * when localPath is null.
     */
    private void deleteLocalFile() {
        if (localPath != null) {
            WallpaperDao.getInstance(this).deleteByPath(localPath);

            File file = new File(localPath);
            if (file.exists()) {
                FileUtils.deleteFile(file);
            }
        }
    }

    /**
     * Posts the comment on the executor. CommentPostTask is given MSG_COMMENT_ADDED to report
     * with, which bumps the counter and reloads the comments.
     */
    private void sendComment(String msg){
        if (NetworkUtils.isNetworkAvailable(OnlineWpDetailActivity.this)){
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new CommentPostTask(OnlineWpDetailActivity.this,
                            0, handler, MSG_COMMENT_ADDED)
                            .postComment(onlineInfo.getShareid(), "", "", msg);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_wp_start_download: {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    startDownloadView.setVisibility(View.GONE);
                    waitView.setVisibility(View.VISIBLE);

                    // Logs event 15 with the share id before starting. The download then follows
                    // the same MSG_DOWNLOAD_RESULT path as an automatic one.
                    LogReporter.getInstance(OnlineWpDetailActivity.this).report(OnlineWpDetailActivity.this,
                            15, onlineInfo.getShareid());

                    new WallpaperDownloader(OnlineWpDetailActivity.this, onlineInfo, handler, MSG_DOWNLOAD_RESULT)
                            .startDownload();
                } else {
                    showToast(R.string.network_not_available);
                }

                break;
            }
            case R.id.comment_wp_report: {
                if (NetworkUtils.isNetworkAvailable(OnlineWpDetailActivity.this) && onlineInfo != null) {
                    Intent intent = new Intent(OnlineWpDetailActivity.this, ReportChooseActivity.class);
                    intent.putExtra("shareid", onlineInfo.getShareid());
                    startActivity(intent);
                }
                break;
            }
            case R.id.comment_wp_like: {
                if (commentWallpaperInfo != null) {
                    // The action is chosen from the last known server flag, which the result
                    // messages change only on success.
                    if (commentWallpaperInfo.getIspraise().equals("true")) {
                        cancelPraise();
                    } else {
                        praise();
                    }
                }
                break;
            }
            case R.id.comment_wp_favorite: {
                if (commentWallpaperInfo != null) {
                    if (commentWallpaperInfo.getIsfavorite().equals("true")) {
                        cancelFavorite();
                    } else {
                        // The favorite-changed preference is set before the request runs, whatever
                        // its outcome.
                        UserPrefs.setFavoriteChanged(OnlineWpDetailActivity.this, true);
                        favorite();
                    }
                }
                break;
            }
            case R.id.comment_wp_message: {
                final ReplyDialog replyDialog = new ReplyDialog(OnlineWpDetailActivity.this);
                replyDialog.hideWho();
                replyDialog.setSendListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String result = replyDialog.getContentText();
                        // Empty text is dropped, and the dialog closes either way.
                        if (result != null && !result.isEmpty()){
                            sendComment(result);
                        }
                        replyDialog.dismiss();
                    }
                });
                replyDialog.show();
                break;
            }
            case R.id.comment_set_wallpaper_option: {
                // Both set options need downloadReady: the renderer must have loaded the wallpaper
                // and the two-second delay must have passed.
                if (downloadReady) {
                    if (localPath != null) {
                        ThumbnailUtil.setWallpaper(OnlineWpDetailActivity.this, localPath, onlineInfo.getShareid());
                        recordSetWallpaper(String.valueOf(onlineInfo.getShareid()));
                    }
                } else {
                    showToast("请先点击按钮下载！");
                }
                break;
            }
            case R.id.comment_set_lock_option: {
                if (downloadReady) {
                    // From Android 6.0 on, the lock-screen setting goes through the generated
                    // dispatcher, which calls showAlertWindowPermission once the overlay
                    // permission is held. Older versions set it directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        OnlineWpDetailActivityPermissionsDispatcher.showAlertWindowPermissionWithPermissionCheck(this);
                    } else if (localPath != null) {
                        ThumbnailUtil.setLockScreen(OnlineWpDetailActivity.this, localPath, onlineInfo.getShareid());
                    }
                } else {
                    showToast("请先点击按钮下载！");
                }
                break;
            }
            case R.id.comment_wp_userimage: {
                // Opens the author's works only when the loaded info names an author.
                if (commentWallpaperInfo != null && commentWallpaperInfo.getUid() != null && !commentWallpaperInfo.getUid().isEmpty()) {
                    Intent intent = new Intent(OnlineWpDetailActivity.this, OnlineUserWorksActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", commentWallpaperInfo.getUid());
                    bundle.putString("nick", commentWallpaperInfo.getNick());
                    bundle.putString("avatar", commentWallpaperInfo.getAvatar());

                    intent.putExtras(bundle);

                    startActivity(intent);
                }
                break;
            }
            case R.id.comment_wp_user_follow: {
                // Signed-out users are sent to the login screen instead. The follow result comes
                // back as MSG_FOLLOW_RESULT.
                if (UserPrefs.isLoggedIn(this)) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        MagicApplication.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                new FollowUserRequest(OnlineWpDetailActivity.this, true, handler, MSG_FOLLOW_RESULT)
                                        .follow(onlineInfo.getUid());
                            }
                        });
                    } else {
                        showToast(R.string.network_not_available);
                    }
                } else {
                    startActivity(new Intent(OnlineWpDetailActivity.this, UserLoginActivity.class));
                }
            }
        }
    }

    /**
     * Called by OnlineWpDetailActivityPermissionsDispatcher once SYSTEM_ALERT_WINDOW is granted.
     * The next two methods handle the rationale and denial cases; the overlay permission is
     * granted on a settings screen, which has no never-ask-again case.
     */
    @NeedsPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
    public void showAlertWindowPermission(){
        // Also requires localPath, as the direct path in onClick does.
        if (localPath != null) {
            ThumbnailUtil.setLockScreen(OnlineWpDetailActivity.this, localPath, onlineInfo.getShareid());
        }
    }

    @OnShowRationale(Manifest.permission.SYSTEM_ALERT_WINDOW)
    public void showAlertWindowRationale(PermissionRequest request){
        showRationaleDialog(R.string.permission_alertwindow_rationale, request);
    }

    @OnPermissionDenied(Manifest.permission.SYSTEM_ALERT_WINDOW)
    public void onAlertWindowDenied(){
        Toast.makeText(this, R.string.permission_alertwindow_denied, Toast.LENGTH_SHORT).show();
    }

    public void onAlertWindowNeverAskAgain(){
        Toast.makeText(this, R.string.permission_alertwindow_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The last argument pairs with the message code: 0 with MSG_PRAISE_ADDED here, 1 with
     * MSG_PRAISE_REMOVED in cancelPraise.
     */
    private void praise() {
        if (NetworkUtils.isNetworkAvailable(OnlineWpDetailActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new PraiseRequest(OnlineWpDetailActivity.this, handler, MSG_PRAISE_ADDED)
                            .praise(OnlineWpDetailActivity.this, onlineInfo.getShareid(), 0);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Reports that the wallpaper was set. No handler is passed, so the result is not shown to the
     * user.
     */
    private void recordSetWallpaper(final String shareId) {
        if (NetworkUtils.isNetworkAvailable(OnlineWpDetailActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new WallpaperSettingRequest(OnlineWpDetailActivity.this).setWallpaper(OnlineWpDetailActivity.this,
                            shareId);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void cancelPraise() {
        if (NetworkUtils.isNetworkAvailable(OnlineWpDetailActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new PraiseRequest(OnlineWpDetailActivity.this, handler, MSG_PRAISE_REMOVED)
                            .praise(OnlineWpDetailActivity.this, onlineInfo.getShareid(), 1);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Same pattern as praise: 0 with MSG_FAVORITE_ADDED here, 1 with MSG_FAVORITE_REMOVED in
     * cancelFavorite.
     */
    private void favorite() {
        if (NetworkUtils.isNetworkAvailable(OnlineWpDetailActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new FavoriteRequest(OnlineWpDetailActivity.this, handler, MSG_FAVORITE_ADDED)
                            .favorite(OnlineWpDetailActivity.this, onlineInfo.getShareid(), 0);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    private void cancelFavorite() {
        if (NetworkUtils.isNetworkAvailable(OnlineWpDetailActivity.this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new FavoriteRequest(OnlineWpDetailActivity.this, handler, MSG_FAVORITE_REMOVED)
                            .favorite(OnlineWpDetailActivity.this, onlineInfo.getShareid(), 1);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Requires commentWallpaperInfo, which the menu click checks. The text is the remark followed
     * directly by the URL. With an author id, the online image URL is shared; without one, a file
     * named "thumbnil" under localInfo's path is used. The fourth flag passed to the dialog
     * differs between the two cases.
     */
    private void showShareDialog(String shareFrom) {
        String shareTitle= getString(R.string.share_title);
        String shareURL = commentWallpaperInfo.getUrl();

        String shareContent = commentWallpaperInfo.getRemark() + shareURL;

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = shareTitle;
        shareInfo.description = shareTitle;
        shareInfo.text = shareContent;
        shareInfo.targetUrl = shareURL;

        if (onlineInfo.getUid() != null && !onlineInfo.getUid().isEmpty()) {
            shareInfo.imageUrl = onlineInfo.getImageurl();
            ShareDialogFragment.newInstance(shareInfo, false, false, true,
                    shareFrom).show(getFragmentManager(), "sharedialogfragment");
        } else {
            shareInfo.imageUrl = localInfo.getLocal_res_path() + File.separator + "thumbnil";
            ShareDialogFragment.newInstance(shareInfo, false, false, false,
                    shareFrom).show(getFragmentManager(), "sharedialogfragment");
        }
    }

    /**
     * Replaces any renderer with one for the current localPath and resumes the GL view directly,
     * since onResume skipped it while localPath was null.
     */
    private void setupRenderer() {
        wallpaperRenderer = new WallpaperRenderer(this, new Handler(), localPath);
        wallpaperRenderer.setReadyListener(this);
        glView.setRendererWrapper(wallpaperRenderer);
        glView.onResume();
        glView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWallpaperReady() {
        // Hiding is delayed by 2000 ms. Sending it through the main handler makes the view changes
        // happen on the main thread, whichever thread the renderer calls from.
        Message msg = handler.obtainMessage(MSG_HIDE_DOWNLOAD_VIEWS);
        handler.sendMessageDelayed(msg, 2000);
    }

}
