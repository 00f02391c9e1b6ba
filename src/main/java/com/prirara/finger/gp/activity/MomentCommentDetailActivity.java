/*
 * Shows a single moment post with its author, text, images, praises and comments, and lets the
 * viewer praise it, comment on it, delete their own post, copy the author's contact account and
 * open the post's image or wallpaper. Each network call runs as a Runnable on the application's
 * executor and reports back by posting a message to the handler. The handler runs on the main
 * thread and is the only place that reacts to loaded data by changing views. communicationInfo is
 * filled once by loadDetail; after that, praise results add or remove entries in its praise list.
 * The popup menu title, the praise list view and the container visibility are then kept in step
 * with that list. initData shows the spinner and starts loadDetail, so it depends on the views
 * that initViews has already looked up.
 */
package com.prirara.finger.gp.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.CommunicationCommentAdapter;
import com.prirara.finger.gp.adapter.CommunicationImageAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.ActionItem;
import com.prirara.finger.gp.bean.CommunicationInfo;
import com.prirara.finger.gp.bean.FavortItem;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.bean.OnlineCommentInfo;
import com.prirara.finger.gp.bean.OnlineCommentInfoResult;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.data.WallpaperDao;
import com.prirara.finger.gp.popup.ActionPopup;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.net.CommunicationInfoLoader;
import com.prirara.finger.gp.net.MomentDeleter;
import com.prirara.finger.gp.net.comment.CommentListLoader;
import com.prirara.finger.gp.net.comment.CommentPostTask;
import com.prirara.finger.gp.net.api.WallpaperInfoApi;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.PraiseHelper;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.AddFriendDialog;
import com.prirara.finger.gp.view.ExpandGridView;
import com.prirara.finger.gp.view.ExpandListView;
import com.prirara.finger.gp.view.PraiseListView;
import com.prirara.finger.gp.view.ReplyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * Moment detail screen with praises and comments.
 */
public class MomentCommentDetailActivity extends BaseAppCompatActivity implements OnClickListener {

    private static final String TAG = MomentCommentDetailActivity.class.getSimpleName();
    /**
     * Selectors passed from onClick through showShareDialog into openApp, which uses them to
     * decide which messaging app to launch after copying the author's account.
     */
    private static int SHARE_TARGET_QQ = 0;
    private static int SHARE_TARGET_WECHAT = 1;
    /**
     * Message codes for the handler; background work and the helper classes given these codes post
     * them instead of touching views directly.
     */
    private static final int MSG_DETAIL_LOADED = 0x01;
    private static final int MSG_SHOW_COMMENTS = 0x02;
    private static final int MSG_COMMENTS_LOADED = 0x03;
    private static final int MSG_WALLPAPER_READY = 0x04;
    private static final int MSG_WALLPAPER_MISSING = 0x05;
    private static final int MSG_DELETE_RESULT = 0x06;
    private static final int MSG_PRAISE_RESULT = 0x07;
    private static final int MSG_SERVER_ERROR = 0x08;
    private static final int MODE_DEFAULT = 0x00;
    private static final int MODE_ALT = 0x01;

    private ImageView userImage;
    private TextView userNameText;
    private ImageView qqIcon;
    private ImageView wechatIcon;
    private TextView descText;
    private ImageView contentImage;
    private ImageView workFlagImage;
    private ExpandGridView imagesGrid;
    private TextView timeText;
    private TextView deleteText;
    private ImageView replyImage;
    private View waitView;
    private ExpandListView commentsList;
    public LinearLayout praiseCommentLayout;
    public PraiseListView praiseListView;
    public View praiseCommentLine;
    /**
     * Built once in initData; used for the single content image so that loading, empty and failed
     * URLs all show the same error drawable, with memory and disk caching on.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Assigned on a worker thread by loadDetail and read on the main thread only after
     * MSG_DETAIL_LOADED; stays null if loading fails, which keeps onClick inert.
     */
    private CommunicationInfo communicationInfo;
    private OnlineCommentInfoResult commentResult;
    private ArrayList<OnlineCommentInfo> comments;
    /**
     * Defaults to true when the caller sends no "delete_show" extra; the delete link also requires
     * the viewer to be the post's author.
     */
    private boolean deleteVisible = true;
    private String momentId;
    /**
     * Starts non-null but is replaced by the result of loadWallpaper's fetch before
     * MSG_WALLPAPER_READY is sent; the handler then completes it with a local path.
     */
    private OnlineWallpaperInfo wallpaperInfo = new OnlineWallpaperInfo();
    /**
     * List index received from the caller and returned unchanged on successful deletion, so the
     * caller can tell which item was removed.
     */
    private int position;
    public ActionPopup actionPopup;

    /**
     * A Handler built without an explicit Looper binds to the thread that creates it; as a field
     * initializer, it is created with the activity on the main thread, so every case below can
     * safely update views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DETAIL_LOADED:
                    // Spinner comes down before fillDetail so the detail is visible as soon as it
                    // is filled.
                    MomentCommentDetailActivity.this.waitView.setVisibility(View.GONE);
                    fillDetail();
                    break;
                case MSG_SHOW_COMMENTS:
                    // Posted with the share id in msg.obj, both by the comment post task and by
                    // the comment adapter, to request a fresh comment list for that id.
                    loadComments(msg.obj.toString());
                    break;
                case MSG_COMMENTS_LOADED:
                    // isShown also checks ancestors. If the container was hidden (no praises or
                    // comments before), only the comments list is revealed. If praises are
                    // showing, the divider is added between them. If the container is shown
                    // without praises, the list is already visible and only its adapter is
                    // replaced.
                    if (!praiseCommentLayout.isShown()) {
                        praiseCommentLayout.setVisibility(View.VISIBLE);
                        praiseListView.setVisibility(View.GONE);
                        praiseCommentLine.setVisibility(View.GONE);
                        commentsList.setVisibility(View.VISIBLE);
                    } else if (praiseListView.isShown()) {
                        praiseCommentLine.setVisibility(View.VISIBLE);
                        commentsList.setVisibility(View.VISIBLE);
                    }
                    // The adapter gets the same handler and MSG_SHOW_COMMENTS code, so actions
                    // inside the list can trigger another reload for this share id.
                    CommunicationCommentAdapter adapter = new CommunicationCommentAdapter(MomentCommentDetailActivity.this, comments, msg.obj.toString(), handler, MSG_SHOW_COMMENTS);
                    commentsList.setAdapter(adapter);
                    break;
                case MSG_WALLPAPER_READY:
                    // wallpaperInfo holds the fetched server record here. The local database is
                    // checked first, then the download directory; if neither has a usable file,
                    // the default wallpaper entry is opened.
                    String shareid = wallpaperInfo.getShareid();
                    OnlineWallpaperInfo wallpaperInfo1 = WallpaperDao.getInstance(MomentCommentDetailActivity.this).queryByShareId(shareid);
                    if (wallpaperInfo1 == null) {
                        // No database row: a file named by the share id in the online wallpaper
                        // directory still counts as downloaded.
                        File localWp = new File(EditorResourceManager.ONLINE_WALLPAPER_DIR + shareid);
                        if (localWp.exists()) {
                            LocalWallpaperInfo info = new LocalWallpaperInfo();
                            wallpaperInfo.setLocal_path(localWp.getPath());
                            openWallpaperDetail(info, wallpaperInfo);
                        } else {
                            openDefaultWallpaper();
                        }

                    } else {
                        // Check the file whether is deleted.
                        File localWallpaper = new File(wallpaperInfo1.getLocal_path());
                        if (localWallpaper.exists()) {
                            LocalWallpaperInfo info = new LocalWallpaperInfo();
                            wallpaperInfo.setLocal_path(wallpaperInfo1.getLocal_path());
                            openWallpaperDetail(info, wallpaperInfo);
                        } else {
                            // The row points to a file that no longer exists, so the stale row is
                            // removed before falling back to the default entry; later taps then
                            // try the directory lookup instead.
                            WallpaperDao.getInstance(MomentCommentDetailActivity.this).deleteByLocalPath(wallpaperInfo1.getLocal_path());
                            openDefaultWallpaper();
                        }
                    }
                    break;
                case MSG_DELETE_RESULT:
                    final int deleteResult = msg.arg1;
                    // arg1 of 0 means the delete succeeded; any other value keeps the screen open
                    // and shows a failure toast.
                    if (deleteResult == 0) {
                        Intent data = new Intent();
                        // Returns the caller's position with RESULT_OK so that list can drop the
                        // deleted entry.
                        data.putExtra("position", position);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        Toast.makeText(MomentCommentDetailActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_PRAISE_RESULT:
                    int praiseResult = msg.arg1;
                    // arg1 of 0 means a praise was added: the current user's profile from
                    // UserPrefs is appended so the list updates without reloading the post.
                    if (praiseResult == 0) {
                        FavortItem cur = new FavortItem();
                        cur.setUid(UserPrefs.getUid(MomentCommentDetailActivity.this));
                        cur.setNick(UserPrefs.getNick(MomentCommentDetailActivity.this));
                        cur.setAvatar(UserPrefs.getAvatar(MomentCommentDetailActivity.this));
                        cur.setSign(UserPrefs.getSign(MomentCommentDetailActivity.this));
                        communicationInfo.praise.add(cur);
                        praiseListView.setDatas(communicationInfo.praise);
                    } else if (praiseResult == 1) {
                        FavortItem cur = new FavortItem();
                        cur.setUid(UserPrefs.getUid(MomentCommentDetailActivity.this));
                        cur.setNick(UserPrefs.getNick(MomentCommentDetailActivity.this));
                        cur.setAvatar(UserPrefs.getAvatar(MomentCommentDetailActivity.this));
                        cur.setSign(UserPrefs.getSign(MomentCommentDetailActivity.this));
                        ArrayList<FavortItem> list = communicationInfo.praise;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getUid().equals(cur.getUid())) {
                                communicationInfo.praise.remove(i);
                                break;
                            }
                        }
                        praiseListView.setDatas(communicationInfo.praise);

                    }
                    // Re-attached after every data change, then visibility and the popup title are
                    // recomputed from the updated list.
                    setPraiseItemClickListener();
                    refreshPraiseVisibility();
                    break;
                case MSG_WALLPAPER_MISSING:
                    // Sent by loadWallpaper when the wallpaper fetch returns null.
                    Toast.makeText(MomentCommentDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SERVER_ERROR:
                    // Shared error code: loadDetail posts it on a null result and the praise
                    // helper receives it as its failure code, so the spinner is hidden in both
                    // cases.
                    MomentCommentDetailActivity.this.waitView.setVisibility(View.GONE);
                    Toast.makeText(MomentCommentDetailActivity.this, "服务器出错！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_communication_info;
    }

    @Override
    protected void readIntentExtras() {
        // Id of the post to load; loadDetail and deleteMoment both use it.
        momentId = getIntent().getStringExtra("momentid");
        if (getIntent().hasExtra("position")) {
            // When the extra is absent, position keeps its default of 0.
            position = getIntent().getIntExtra("position", -1);
        }
        if (getIntent().hasExtra("delete_show")) {
            // Reads the extra only when present, so an absent extra keeps the default true instead
            // of becoming false.
            deleteVisible = getIntent().getBooleanExtra("delete_show", false);
        }
    }

    @Override
    protected void initViews() {
        setToolbarTitle(getString(R.string.action_bar_detail));
        userImage = (ImageView) findViewById(R.id.communication_info_user_image);
        userNameText = (TextView) findViewById(R.id.communication_info_user_name);
        qqIcon = (ImageView) findViewById(R.id.communication_info_user_qq);
        wechatIcon = (ImageView) findViewById(R.id.communication_info_user_wechat);
        descText = (TextView) findViewById(R.id.communication_info_desc);
        contentImage = (ImageView) findViewById(R.id.communication_info_image);
        workFlagImage = (ImageView) findViewById(R.id.communication_info_workflag);
        imagesGrid = (ExpandGridView) findViewById(R.id.communication_info_images);
        timeText = (TextView) findViewById(R.id.communication_info_time);
        deleteText = (TextView) findViewById(R.id.communication_info_delete);
        replyImage = (ImageView) findViewById(R.id.communication_info_reply);
        waitView = findViewById(R.id.communication_wait);
        praiseCommentLayout = (LinearLayout) findViewById(R.id.communication_praise_comment);
        praiseListView = (PraiseListView) findViewById(R.id.communication_praise_list);
        praiseCommentLine = findViewById(R.id.praise_comment_line);
        commentsList = (ExpandListView) findViewById(R.id.communication_info_comments);
        // Popup for praise and comment actions; its first item's title is set by updatePraiseMenu
        // and tells PopupActionHandler which praise request to send.
        actionPopup = new ActionPopup(this);
    }

    @Override
    protected void bindListeners() {
        userImage.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        contentImage.setOnClickListener(this);
        replyImage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The spinner stays up until MSG_DETAIL_LOADED. If the loader returns null, MSG_SERVER_ERROR
        // is posted and hides it.
        waitView.setVisibility(View.VISIBLE);
        // Options for the single-image view in fillDetail; must exist before loadDetail can
        // deliver MSG_DETAIL_LOADED.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mis_default_error)
                .showImageForEmptyUri(R.drawable.mis_default_error)
                .showImageOnFail(R.drawable.mis_default_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Starts the only detail request; nothing on screen is filled until its message arrives.
        loadDetail();
    }

    @Override
    public void onClick(View v) {
        // Until the detail has loaded, every tap on the bound views is ignored, so the cases below
        // can read communicationInfo without null checks.
        if (communicationInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.communication_info_user_image:
                openUserWorks();
                break;
            case R.id.communication_info_user_name:
                openUserWorks();
                break;
            case R.id.communication_info_user_qq:
                // A null package info means the app is not installed, so a hint toast replaces the
                // dialog.
                if (AppUtils.getPackageInfo(this, "com.tencent.mobileqq") == null) {
                    Toast.makeText(this, R.string.dialog_qq_tip, Toast.LENGTH_SHORT).show();
                    break;
                }
                String qqTitle = getString(R.string.dialog_qq_title);
                String qqDesc = getString(R.string.dialog_qq_desc);
                // Passes the author's account so the dialog's confirm button can copy it and
                // launch the app.
                showShareDialog(SHARE_TARGET_QQ, communicationInfo.qq, qqTitle, qqDesc);
                break;
            case R.id.communication_info_user_wechat:
                if (AppUtils.getPackageInfo(this, "com.tencent.mm") == null) {
                    Toast.makeText(this, R.string.dialog_official_tip, Toast.LENGTH_SHORT).show();
                    break;
                }
                String wechatTitle = getString(R.string.dialog_wechat_title);
                String wechatDesc = getString(R.string.dialog_wechat_desc);
                showShareDialog(SHARE_TARGET_WECHAT, communicationInfo.wx, wechatTitle, wechatDesc);
                break;
            case R.id.communication_info_image:
                openImage();
                break;
            case R.id.communication_info_reply:
                actionPopup.show(replyImage);
                break;
            default:
                break;
        }
    }

    private void sendComment(final String content, final String shareId) {
        // Offline sends fail fast with a toast; the dialog has already been dismissed by the
        // caller.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                // The task is handed the handler and MSG_SHOW_COMMENTS, so a successful post leads
                // to loadComments refreshing the list.
                CommentPostTask task = new CommentPostTask(MomentCommentDetailActivity.this, 1, handler, MSG_SHOW_COMMENTS);
                task.postComment(shareId, "", "", content);
            }
        });
    }

    /**
     * Fill detail into views after loading.
     */
    private void fillDetail() {
        ImageLoader.getInstance().displayImage(communicationInfo.avatar, userImage, R.drawable.visitor);
        // The nickname is parsed as HTML, so markup in it is rendered instead of shown as text.
        userNameText.setText(Html.fromHtml(communicationInfo.nick));
        descText.setText(communicationInfo.content);
        // Contact icons appear only when the account string is non-empty; a null account would
        // throw here.
        if (!communicationInfo.qq.isEmpty()) {
            qqIcon.setVisibility(View.VISIBLE);
        } else {
            qqIcon.setVisibility(View.GONE);
        }
        if (!communicationInfo.wx.isEmpty()) {
            wechatIcon.setVisibility(View.VISIBLE);
        } else {
            wechatIcon.setVisibility(View.GONE);
        }
        // Layout depends on the image count. For example, 0 URLs hide both views, 1 URL uses the
        // large single image, and 3 URLs use the grid.
        if (communicationInfo.urls != null) {
            int length = communicationInfo.urls.size();
            if (length == 0) {
                contentImage.setVisibility(View.GONE);
                imagesGrid.setVisibility(View.GONE);
            } else if (length == 1) {
                ImageLoader.getInstance().displayImage(communicationInfo.urls.get(0).image, contentImage, displayOptions);
                // Type 1 marks the single image with the work flag; openImage also branches on
                // type when it is tapped.
                if (communicationInfo.type == 1) {
                    workFlagImage.setVisibility(View.VISIBLE);
                } else {
                    workFlagImage.setVisibility(View.GONE);
                }
                contentImage.setVisibility(View.VISIBLE);
                imagesGrid.setVisibility(View.GONE);
            } else {
                // The grid gets its adapter before it is made visible, so it never appears empty.
                setupImageGrid(communicationInfo);
                contentImage.setVisibility(View.GONE);
                imagesGrid.setVisibility(View.VISIBLE);
            }
        } else {
            contentImage.setVisibility(View.GONE);
            imagesGrid.setVisibility(View.GONE);
        }
        // Also guarantees info.praise is non-null, which the praise handler and
        // refreshPraiseVisibility depend on.
        updatePraiseAndComments(communicationInfo);

        timeText.setText(communicationInfo.sharetime);
        // Delete is offered only to the author, and only if the caller allowed it; the listener is
        // attached only in that case.
        if (UserPrefs.getUid(this).equals(communicationInfo.uid) && deleteVisible) {
            deleteText.setVisibility(View.VISIBLE);
            deleteText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMoment();
                }
            });
        } else {
            deleteText.setVisibility(View.GONE);
        }

        // The title is set before the popup refreshes so the first item reads add or cancel to
        // match the current praise list.
        updatePraiseMenu();
        actionPopup.update();
        actionPopup.setItemClickListener(new PopupActionHandler());

    }

    private void updatePraiseMenu() {
        // Non-empty only when the current uid appears in the praise list.
        String myPraiseUid = findMyPraiseUid(communicationInfo, UserPrefs.getUid(this));
        if (!TextUtils.isEmpty(myPraiseUid)) {
            // Item 0 is the praise toggle; this title text is compared later to choose between
            // adding and cancelling.
            actionPopup.getActionItems().get(0).mTitle = getString(R.string.communication_praise_cancel);
        } else {
            actionPopup.getActionItems().get(0).mTitle = getString(R.string.communication_praise_add);
        }
    }

    /**
     * Handles the two popup items: item 0 toggles the praise, item 1 opens the reply dialog.
     */
    private class PopupActionHandler implements ActionPopup.ActionItemClickListener {
        /**
         * Time of the last accepted praise tap, in milliseconds, kept per listener instance.
         */
        private long lastClickTime = 0;

        public PopupActionHandler() {
        }

        @Override
        public void onItemClick(ActionItem actionItem, int position) {
            switch (position) {
                case 0:
                    // Taps within 700 ms of the last accepted one are dropped and do not reset the
                    // timer. For example, taps at 1000, 1500 and 1800 ms: 1500 is ignored (500 <
                    // 700), 1800 passes (800).
                    if (System.currentTimeMillis() - lastClickTime < 700) {
                        break;
                    }
                    lastClickTime = System.currentTimeMillis();
                    // The title set by updatePraiseMenu decides the request: 0 asks to add a
                    // praise and 1 to cancel it, matching the arg1 values the handler checks.
                    if (getString(R.string.communication_praise_add).equals(actionItem.mTitle.toString())) {
                        PraiseHelper.sendPraise(MomentCommentDetailActivity.this, communicationInfo.shareid,
                                0, handler, MSG_PRAISE_RESULT, MSG_SERVER_ERROR);
                    } else {
                        PraiseHelper.sendPraise(MomentCommentDetailActivity.this, communicationInfo.shareid,
                                1, handler, MSG_PRAISE_RESULT, MSG_SERVER_ERROR);
                    }
                    break;
                case 1:
                    // Final so the send listener can read and dismiss this dialog; hideWho is
                    // called because this reply goes to the post and not to a person.
                    final ReplyDialog dialog = new ReplyDialog(MomentCommentDetailActivity.this);
                    dialog.hideWho();
                    dialog.setSendListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String content = dialog.getContentText();
                            // Empty or null text closes the dialog without sending anything.
                            if (content != null && !content.isEmpty()) {
                                sendComment(content, communicationInfo.shareid);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    }

    /**
     * Decides visibility from the loaded lists. The container is hidden when both are empty, each
     * list shows only if it has entries, and the divider appears only when both do.
     */
    private void updatePraiseAndComments(CommunicationInfo info) {
        final boolean havePraise = (info.praise != null && info.praise.size() > 0);
        final boolean haveComments = (info.comment != null && info.comment.size() > 0);
        // Replaces a missing praise list with an empty one so later add, remove and size calls
        // never meet null.
        if (info.praise == null) {
            info.praise = new ArrayList<>();
        }
        // The two flags were computed before the null replacement, so an empty or missing praise
        // list counts as no praises.
        if (!havePraise && !haveComments) {
            praiseCommentLayout.setVisibility(View.GONE);
        } else {
            praiseCommentLayout.setVisibility(View.VISIBLE);
            if (havePraise) {
                praiseListView.setDatas(info.praise);
                praiseListView.setVisibility(View.VISIBLE);
                setPraiseItemClickListener();
            } else {
                praiseListView.setVisibility(View.GONE);
            }
            if (haveComments) {
                CommunicationCommentAdapter adapter = new CommunicationCommentAdapter(this, info.comment, info.shareid, handler, MSG_SHOW_COMMENTS);
                commentsList.setAdapter(adapter);
                commentsList.setVisibility(View.VISIBLE);
            } else {
                commentsList.setVisibility(View.GONE);
            }
        }
        // Checked outside the else branch, so the divider is also reset when the whole container
        // is hidden.
        if (havePraise && haveComments) {
            praiseCommentLine.setVisibility(View.VISIBLE);
        } else {
            praiseCommentLine.setVisibility(View.GONE);
        }
    }

    /**
     * Positions reported by the praise view index communicationInfo.praise, which works because
     * setDatas is always given that same list.
     */
    private void setPraiseItemClickListener() {
        praiseListView.setOnItemClickListener(new PraiseListView.OnPraiseItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(MomentCommentDetailActivity.this, OtherUserMomentsActivity.class);
                // Opens the tapped user's moments, passing their uid, nickname, avatar and sign
                // from the praise entry.
                intent.putExtra("uid", communicationInfo.praise.get(position).getUid());
                intent.putExtra("nick", communicationInfo.praise.get(position).getNick());
                intent.putExtra("avatar", communicationInfo.praise.get(position).getAvatar());
                intent.putExtra("sign", communicationInfo.praise.get(position).getSign());
                startActivity(intent);
            }
        });
    }

    /**
     * Sizes grid cells so three fit across the screen after 132 dp of side margins and 2 dp of
     * padding on each side.
     */
    private void setupImageGrid(CommunicationInfo info) {
        Point size = ScreenUtils.getScreenSize(this);
        // 66 dp per side, converted to pixels for the current density.
        int intercept = ScreenUtils.dp2px(getResources(), 66 * 2);
        int padding = ScreenUtils.dp2px(getResources(), 2);
        // The division is done on ints before the float conversion, so any remainder is dropped.
        // For example, a 1080 px screen at density 3: (1080 - 396 - 12) / 3 = 224 px.
        float realSize = (size.x - intercept - padding * 2) / 3;
        CommunicationImageAdapter adapter = new CommunicationImageAdapter(this, info.urls, (int)realSize, info.type);
        imagesGrid.setAdapter(adapter);
    }

    /**
     * Offline, the spinner shown by initData is hidden and a toast is shown; nothing retries
     * later.
     */
    private void loadDetail() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommunicationInfoLoader loader = new CommunicationInfoLoader(MomentCommentDetailActivity.this);
                    // The field is written on the worker thread and read on the main thread only
                    // after the message below is handled.
                    communicationInfo = loader.load(momentId);
                    if (communicationInfo != null) {
                        handler.sendEmptyMessage(MSG_DETAIL_LOADED);
                    } else {
                        handler.sendEmptyMessage(MSG_SERVER_ERROR);
                    }
                }
            });
        } else {
            // Needed because initData already made the spinner visible.
            waitView.setVisibility(View.GONE);
            showToast(R.string.network_not_available);
        }
    }

    /**
     * The deleter reports through MSG_DELETE_RESULT with its outcome in arg1; the handler closes
     * the screen on success.
     */
    private void deleteMoment() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Deletes by the momentId from the intent, not by the loaded post's share id.
                    new MomentDeleter(MomentCommentDetailActivity.this, handler, MSG_DELETE_RESULT).deleteMoments(momentId);
                }
            });
        } else {
            showToast(R.string.network_not_available);
        }
    }

    /**
     * Fetches the first page of comments for a share id and hands them to the handler with the id
     * in msg.obj.
     */
    private void loadComments(final String shareId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    CommentListLoader loader = new CommentListLoader(MomentCommentDetailActivity.this, 1);
                    // Both fields are written on the worker thread; comments is read by the
                    // handler when MSG_COMMENTS_LOADED arrives.
                    commentResult = loader.requestComments(shareId, 0);
                    if (commentResult != null) {
                        comments = commentResult.comment;
                        if (comments != null) {
                            // The share id rides in obj because the handler passes it on to the
                            // new adapter.
                            Message message = handler.obtainMessage(MSG_COMMENTS_LOADED, shareId);
                            handler.sendMessage(message);
                        }
                    } else {
                        // A null result is only logged; the old comment list stays on screen.
                        LogUtils.d(TAG + "the request comments result is null!");
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the author's works screen with the same four profile fields the praise list passes for
     * other users.
     */
    private void openUserWorks() {
        Intent intent = new Intent(this, OnlineUserWorksActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", communicationInfo.uid);
        bundle.putString("nick", communicationInfo.nick);
        bundle.putString("avatar", communicationInfo.avatar);
        bundle.putString("sign", communicationInfo.sign);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Confirmation dialog for contacting the author; target and content are final so the OK
     * listener can pass them to openApp.
     */
    private void showShareDialog(final int target, final String content, String title, String desc) {
        final AddFriendDialog dialog = new AddFriendDialog(this, R.style.my_dialog);
        dialog.setCancelable(true);
        dialog.setTitleText(title);
        dialog.setDescText(desc);
        dialog.setCancelButton(null, new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Launches the app before dismissing; openApp catches its own failures, so the dialog
        // still closes.
        dialog.setOkButton(null, new OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp(target, content);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The account is placed on the clipboard first so it can be pasted after the target app opens;
     * the copy stays even if the launch fails.
     */
    private void openApp(int target, String account) {
        try {
            // The framework clipboard service returns the content ClipboardManager here, which
            // matches this import.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", account);
            clipboard.setPrimaryClip(clip);
            // Each branch targets the app's launcher activity by explicit component and adds
            // FLAG_ACTIVITY_NEW_TASK so the app opens in its own task.
            if (target == SHARE_TARGET_QQ) {
                Intent intent1 = new Intent(Intent.ACTION_MAIN);
                intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn1 = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
                intent1.setComponent(cn1);
                startActivity(intent1);
            } else if (target == SHARE_TARGET_WECHAT) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setComponent(cn);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 opens a plain image preview of the first URL; any other type treats that URL's id as
     * a wallpaper share id and fetches the wallpaper first.
     */
    private void openImage() {
        ArrayList<String> list = new ArrayList<>();
        // The preview gets a one-item list with index 0.
        if (communicationInfo.type == 0) {
            list.add(communicationInfo.urls.get(0).image);
            Intent intent = new Intent(this, CommunicationImageActivity.class);
            intent.putExtra("image_index", 0);
            intent.putStringArrayListExtra("image_select", list);
            intent.putExtra("preview_type", 1);
            this.startActivity(intent);
        } else {
            // Only the first entry is used, which fits the single-image layout whose tap lands
            // here.
            loadWallpaper(communicationInfo.urls.get(0).id);
        }
    }

    /**
     * Fetches server details for a wallpaper share id; the handler then finds a local file or
     * falls back to the default entry.
     */
    private void loadWallpaper(final String shareId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    WallpaperInfoApi api = new WallpaperInfoApi(MomentCommentDetailActivity.this);
                    // Replaces the field on the worker thread; on null the field stays null, and
                    // only MSG_WALLPAPER_MISSING is sent.
                    wallpaperInfo = api.fetchWallpaperInfo(shareId);
                    if (wallpaperInfo != null) {
                        handler.sendEmptyMessage(MSG_WALLPAPER_READY);
                    } else {
                        handler.sendEmptyMessage(MSG_WALLPAPER_MISSING);
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a fresh local record stamped with the current time and passes it with the fetched
     * online record, which supplies the name and path.
     */
    private void openDefaultWallpaper() {
        LocalWallpaperInfo wallpaperInfo = new LocalWallpaperInfo();
        // These setters only prepare the record; openWallpaperDetail sets the name, path and
        // upload flag.
        wallpaperInfo.setCreate_time(System.currentTimeMillis());
        wallpaperInfo.setIsdefault_name(0);
        wallpaperInfo.setSync_type(5);
        wallpaperInfo.setIsupload(1);
        openWallpaperDetail(wallpaperInfo, this.wallpaperInfo);
    }

    /**
     * Copies the online name and local path into the local record, then starts the detail screen.
     */
    private void openWallpaperDetail(LocalWallpaperInfo wallpaperInfo, OnlineWallpaperInfo onlineWallpaperInfo) {
        // The local path may be unset here when the default entry was chosen because no file was
        // found.
        wallpaperInfo.setRes_name(onlineWallpaperInfo.getName());
        wallpaperInfo.setLocal_res_path(onlineWallpaperInfo.getLocal_path());
        wallpaperInfo.setIsupload(1);
        OnlineWpDetailActivity.start(this, wallpaperInfo, onlineWallpaperInfo, 5);
    }

    /**
     * Returns targetUid when an entry in info.praise has that uid, or an empty string when none
     * does or the list is null or empty, so callers test it with TextUtils.isEmpty.
     */
    private String findMyPraiseUid(CommunicationInfo info, String targetUid) {
        String myUid = "";
        ArrayList<FavortItem> praises = info.praise;
        if (praises != null && info.praise.size() > 0) {
            for (FavortItem item : praises) {
                if (item.getUid().equals(targetUid)) {
                    myUid = targetUid;
                    break;
                }
            }
        }
        // The result equals the argument whenever it is non-empty.
        return myUid;
    }

    /**
     * Called after each praise add or remove. It works from the current view state, since comments
     * may have been shown or hidden by other messages.
     */
    private void refreshPraiseVisibility() {
        // With praises present, the praise list is shown, and the divider too if comments are
        // visible.
        if (communicationInfo.praise.size() > 0) {
            // Container hidden means no comments were shown, so only the praise list is revealed.
            if (!praiseCommentLayout.isShown()) {
                praiseCommentLayout.setVisibility(View.VISIBLE);
                praiseListView.setVisibility(View.VISIBLE);
                praiseCommentLine.setVisibility(View.GONE);
                commentsList.setVisibility(View.GONE);
            } else {
                if(commentsList.isShown()) {
                    praiseListView.setVisibility(View.VISIBLE);
                    praiseCommentLine.setVisibility(View.VISIBLE);
                } else {
                    praiseListView.setVisibility(View.VISIBLE);
                    praiseCommentLine.setVisibility(View.GONE);
                }
            }
        } else {
            // No praises left: if comments are still visible, just the praise list and divider go;
            // otherwise the whole container is hidden.
            if (commentsList.isShown()) {
                praiseListView.setVisibility(View.GONE);
                praiseCommentLine.setVisibility(View.GONE);
            } else {
                praiseCommentLayout.setVisibility(View.GONE);
            }
        }
        // The popup title is toggled to match the new list, so the next tap sends the opposite
        // request.
        updatePraiseMenu();
    }

}
