/*
 * Lists the pictures of the signed-in user's own works as choices for the zone background and
 * saves the chosen one. loadData fetches the works on the shared executor and posts their image
 * URLs to handler. The handler installs them as a single-choice list and checks the current
 * background if it is among them. Each row reports a pick through the same handler, updating
 * selectedUrl. Done sends that URL to the server in an OnlineUserInfo, and on success it is stored
 * in UserPrefs and returned to the caller.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.api.UserInfoUpdateRequest;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineUserInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperResult;
import com.prirara.finger.gp.net.api.FollowerShareApi;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.ZoneBgListView;

import java.util.ArrayList;

/**
 * Picks the zone background among the pictures of the user's own works. The "zonebg_url" extra is
 * the current one; done saves the pick on the server and hands it back under the same key.
 */
public class ZoneBgActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Message codes shared by the rows (MSG_SELECTED), the loader thread (MSG_LOADED) and the
     * update request (MSG_SAVED); handler tells them apart by what.
     */
    private static final int MSG_SELECTED = 1;
    private static final int MSG_LOADED = 2;
    private static final int MSG_SAVED = 3;

    private ListView bgList;
    private TextView emptyView;
    private Button doneButton;

    /**
     * Replaced whole by each MSG_LOADED on the main thread; row positions index into it.
     */
    private ArrayList<String> bgUrls = new ArrayList<>();
    /**
     * Starts as the caller's current background, which may be null, and becomes a row's URL on
     * each MSG_SELECTED.
     */
    private String selectedUrl;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_zone_bg;
    }

    @Override
    protected void readIntentExtras() {
        selectedUrl = getIntent().getStringExtra("zonebg_url");
    }

    @Override
    protected void initViews() {
        initToolbar(getString(R.string.zonebg_title));
        bgList = (ListView) findViewById(R.id.zonebg_list);
        emptyView = (TextView) findViewById(R.id.zonebg_empty);
        doneButton = (Button) findViewById(R.id.zonebg_done);
    }

    @Override
    protected void setListeners() {
        doneButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Offline, nothing is fetched and no adapter is ever set, so the list shows no rows.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_not_available);
            return;
        }
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                OnlineWallpaperResult result = new FollowerShareApi(ZoneBgActivity.this)
                        .fetchWallpapers(UserPrefs.getUid(ZoneBgActivity.this), 0);
                // A null result or a null wallpaper list yields an empty URL list instead of no
                // message, so the empty view is still shown.
                ArrayList<String> urls = new ArrayList<>();
                if (result != null && result.wallpaper != null) {
                    for (OnlineWallpaperInfo info : result.wallpaper) {
                        urls.add(info.getImageurl());
                    }
                }
                // The list is built off the main thread and handed over in msg.obj, so bgUrls is
                // assigned only inside handler.
                handler.sendMessage(handler.obtainMessage(MSG_LOADED, urls));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Done does nothing until there is a URL to save, either passed in by the caller or picked
        // from a row.
        if (selectedUrl == null || selectedUrl.isEmpty()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_not_available);
            return;
        }
        // Only magic_spaceimage is filled in on a fresh OnlineUserInfo.
        final OnlineUserInfo info = new OnlineUserInfo();
        info.magic_spaceimage = selectedUrl;
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                new UserInfoUpdateRequest(ZoneBgActivity.this, handler, -1, MSG_SAVED)
                        .updateUserInfo(ZoneBgActivity.this, info);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADED:
                    bgUrls = (ArrayList<String>) msg.obj;
                    emptyView.setVisibility(bgUrls.isEmpty() ? View.VISIBLE : View.GONE);
                    // Single choice keeps one row checked at a time; the current background is
                    // checked by its index, so if it is the third URL, row 2 is checked.
                    bgList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    bgList.setAdapter(new BgAdapter());
                    if (bgUrls.contains(selectedUrl)) {
                        bgList.setItemChecked(bgUrls.indexOf(selectedUrl), true);
                    }
                    break;
                case MSG_SELECTED:
                    // a checked row reports its position
                    selectedUrl = bgUrls.get(msg.arg1);
                    break;
                case MSG_SAVED:
                    if (msg.arg1 == 0) {
                        // The pick is stored locally only after the server accepts it, and
                        // returned under the same key the caller sent.
                        UserPrefs.setZoneBgUrl(ZoneBgActivity.this, selectedUrl);
                        setResult(RESULT_OK, new Intent().putExtra("zonebg_url", selectedUrl));
                        finish();
                    } else {
                        showMessage(msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class BgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bgUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return bgUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled from convertView; a new row is given handler and MSG_SELECTED, so
            // picking it lands in the MSG_SELECTED case.
            ZoneBgListView row = convertView == null
                    ? new ZoneBgListView(ZoneBgActivity.this, handler, MSG_SELECTED) : (ZoneBgListView) convertView;
            // The position is set on every bind, recycled or not, so a reused row reports its
            // current index, which MSG_SELECTED looks up in bgUrls.
            row.setSelectPostion(position);
            row.setBgImage(bgUrls.get(position));
            return row;
        }
    }
}
