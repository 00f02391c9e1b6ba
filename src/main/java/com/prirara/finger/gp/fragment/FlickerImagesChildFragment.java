/*
 * Shows one Flickr category as a pull-to-refresh photo grid inside ChoosePicturesActivity.
 * onCreate reads the category, the load mode and an album from the arguments. When loadData runs,
 * initContent builds the grid adapter, shows the activity's wait layout and starts a background
 * task on the application executor. Results come back as a Message to handleLoadResult, which
 * turns photos into PhotoItems, fills or extends the album and hands it to the grid. The album is
 * saved in onStop, and a dialog is shown when no network is found.
 */
package com.prirara.finger.gp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.ChoosePicturesActivity;
import com.prirara.finger.gp.adapter.PhotoGridAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.FlickrPhoto;
import com.prirara.finger.gp.bean.PhotoAlbum;
import com.prirara.finger.gp.bean.PhotoItem;
import com.prirara.finger.gp.utils.AlbumStorage;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.ScreenUtils;
import com.prirara.finger.gp.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class FlickerImagesChildFragment extends LazyLoadFragment {
	public static final int MSG_LOAD_SUCCESS = 10;
	public static final int MSG_LOAD_FAILURE = 11;
	public static final int MSG_LOAD_EMPTY = 12;
	private static final int COLUMN_COUNT = 4;
	/**
	 * These package-private fields, together with handler, can be reached by the task, handler and
	 * listener classes of this package.
	 */
	PullToRefreshGridView refreshGrid;

	private GridView gridView;
	private PhotoGridAdapter gridAdapter;
	private PhotoAlbum album;

	int currentPage = 1;
	String category;
	ArrayList<FlickrPhoto> photos = new ArrayList<FlickrPhoto>();
	private int initWay;

	Handler handler = new ResultHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		category = getArguments().getString("flicker_category");
		initWay = getArguments().getInt("init_way");
		album = (PhotoAlbum) getArguments().getSerializable("album");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_flicker_children,
				null);
		refreshGrid = (PullToRefreshGridView) rootView
				.findViewById(R.id.pull_refresh_grid_onlinebg);
		gridView = refreshGrid.getRefreshableView();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshGrid.setOnRefreshListener(createRefreshListener());
	}

	@Override
	protected void loadData() {
		initContent();
	}

	private void initContent() {
		// Cell width is a third of the screen width, so a 1080-pixel-wide screen gives 360.
		int cellWidth = (int) (ScreenUtils.getScreenSize(activity).x / 3f);
		gridAdapter = new PhotoGridAdapter(activity,
				((ChoosePicturesActivity) activity).handler, cellWidth,
				COLUMN_COUNT);
		gridAdapter.setEditable(true);
		((ChoosePicturesActivity) activity).waitLayout
				.setVisibility(View.VISIBLE);
		// The wait layout shown just before stays up until a result or the no-network dialog hides
		// it. An initWay other than -1 or 1 starts no load, so nothing hides it on that path.
		switch (initWay) {
		case -1:
			loadCategories();
			break;
		case 1:
			loadRecentPhotos();
			break;
		default:
			break;
		}
	}

	private void loadCategories() {
		// Without a network the task is not queued and the dialog is shown instead.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			final MagicApplication ma = MagicApplication.getInstance();
			ma.executor.execute(new CategoryLoadTask(this));
		} else {
			showNoNetworkDialog();
		}
	}

	private void loadRecentPhotos() {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			final MagicApplication ma = MagicApplication.getInstance();
			ma.executor.execute(new PhotoLoadTask(this));
		} else {
			showNoNetworkDialog();
		}
	}

	final void handleLoadResult(Message msg, boolean isRefresh) {
		if (((ChoosePicturesActivity) activity).waitLayout != null) {
			((ChoosePicturesActivity) activity).waitLayout
					.setVisibility(View.GONE);
		}
		// msg.obj is taken as a list of FlickrPhoto; a null or empty list leaves bitList empty, so
		// the grid gets no new items.
		@SuppressWarnings("unchecked")
		ArrayList<FlickrPhoto> photos = (ArrayList<FlickrPhoto>) msg.obj;
		List<PhotoItem> bitList = new ArrayList<PhotoItem>();
		if (photos != null && photos.size() > 0) {
			for (FlickrPhoto photo : photos) {
				PhotoItem bit = new PhotoItem(photo.thumbnailUrl);
				bit.setFlickr(photo);
				bitList.add(bit);
			}
		}
		// A refresh appends to the current album's list. A first load replaces the album with a
		// new Flickr album and attaches the adapter to the grid, which happens only on this path.
		if (isRefresh) {
			if (bitList != null) {
				album.getBitList().addAll(bitList);
			}
			gridAdapter.setPhotos(album.getBitList());
		} else {
			album = new PhotoAlbum();
			album.setName(activity.getString(R.string.picture_flickr));
			album.setCount("");
			if (bitList != null) {
				album.setBitList(bitList);
			}
			gridAdapter.setPhotos(album.getBitList());
			gridView.setAdapter(gridAdapter);
		}
		album.setCount("");
		((ChoosePicturesActivity) activity).setToolbarTitle(album.getName());
		// After any load, further pulls come only from the grid's end, and onRefreshComplete ends
		// the pull indicator.
		refreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshGrid.onRefreshComplete();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stores whichever album is current: either the one passed in the arguments or the one
		// built by handleLoadResult.
		AlbumStorage.saveAlbum(activity, album);
	}

	private PullToRefreshBase.OnRefreshListener2<GridView> createRefreshListener() {
		return new FlickerRefreshListener(this);
	}

	final void showNoNetworkDialog() {
		// The wait layout is hidden only if it is showing when the dialog opens.
		if (((ChoosePicturesActivity) activity).waitLayout.isShown()) {
			((ChoosePicturesActivity) activity).waitLayout
					.setVisibility(View.GONE);
		}
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setTitle(R.string.dialog_no_network_title);
		dialog.setMessage(R.string.dialog_no_network_content);
		dialog.setNegativeButton(
				activity.getString(R.string.dialog_no_network_close),
				new DialogCancelListener(this, dialog));
		dialog.setPositiveButton(
				activity.getString(R.string.dialog_no_network_setting),
				new DialogSettingListener(this, dialog));
		dialog.show();
	}
}
