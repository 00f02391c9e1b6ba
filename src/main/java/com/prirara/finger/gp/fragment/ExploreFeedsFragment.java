/*
 * Shows a two-column pull-to-refresh grid of list type 0 from WallpaperFeedApi. The first page
 * loads on the application's executor once the activity exists; a pull-down reloads from page 0
 * and a pull-up fetches the next page while hasMore is true, each on a new thread. Results reach
 * the handler, which builds or notifies the grid's adapter. pageIndex, hasMore, result and
 * wallpapers are shared between those threads and the main thread.
 */
package com.prirara.finger.gp.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.adapter.WallpaperGridAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperResult;
import com.prirara.finger.gp.net.api.WallpaperFeedApi;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.ScreenUtils;

import java.util.ArrayList;

public class ExploreFeedsFragment extends BaseFragment {

	RelativeLayout waitLayout;
	PullToRefreshGridView gridView;

	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_LOADED = 2;
	private static final int STATE_ERROR = 3;

	int pageIndex = 0;
	private WallpaperGridAdapter adapter;

	OnlineWallpaperResult result;
	boolean hasMore;
	ArrayList<OnlineWallpaperInfo> wallpapers = new ArrayList<OnlineWallpaperInfo>();
	private Point itemSize = new Point();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Two columns share the width left after three 5dp gaps, e.g. if 5dp is 15 px on a 1080 px
		// screen: (1080 − 45) / 2 = 517.
		itemSize.x = (ScreenUtils.getScreenSize(MagicApplication
				.getInstance()).x - ScreenUtils.dipToPx(getResources(), 5) * 3) / 2;

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The height scales that width by the display's height-to-width ratio, less 112 px: 1920 ×
		// 517 / 1080 − 112 = 807 after truncation.
		itemSize.y = (int) (dm.heightPixels * itemSize.x * 1.0f / dm.widthPixels - 112);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_explore_feeds, null);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		waitLayout = (RelativeLayout) v.findViewById(R.id.explore_feeds_wait);
		gridView = (PullToRefreshGridView) v
				.findViewById(R.id.explore_feeds_grid);
		// BOTH makes the grid call both the pull-down and the pull-up methods of the listener
		// below.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setOnRefreshListener(createRefreshListener());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		waitLayout.setVisibility(View.VISIBLE);

		// Without a network nothing is fetched and no adapter is set; only a later pull-down can
		// fill the grid.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			MagicApplication.getInstance().executor.execute(new Runnable() {

				@Override
				public void run() {
					result = fetchPage();
					Message msg = Message.obtain();
					// An empty first page counts as an error here, while an empty pull only ends
					// the refresh.
					if (result != null && result.wallpaper != null
							&& !result.wallpaper.isEmpty()) {
						wallpapers.addAll(result.wallpaper);
						pageIndex++;
						msg.what = STATE_LOADED;
					} else {
						msg.what = STATE_ERROR;
					}
					handler.sendMessage(msg);

				}
			});
		} else {
			waitLayout.setVisibility(View.GONE);
			showToast(R.string.network_not_available);
		}
	}

	/**
	 * Bound to the Looper of the thread that builds the fragment; the views it touches need that
	 * to be the main thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_LOADED:
				// pageIndex 1 means a first page was just loaded, so a new adapter is built; above
				// 1 a page was appended and the existing adapter is notified.
				updateList(pageIndex > 1);
				gridView.onRefreshComplete();
				waitLayout.setVisibility(View.GONE);
				break;

			case STATE_ERROR:
				showToast(R.string.network_error);
				waitLayout.setVisibility(View.GONE);
				break;

			default:
				// A pull that brought no page (what stays STATE_IDLE) ends here.
				gridView.onRefreshComplete();
				break;
			}
		}

	};

	private void updateList(boolean isRefresh) {
		if (isRefresh) {
			adapter.notifyDataSetChanged();
			gridView.onRefreshComplete();
		} else {
			adapter = new WallpaperGridAdapter(activity, wallpapers,
					itemSize);
			gridView.setAdapter(adapter);

			gridView.onRefreshComplete();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Fetches the page at pageIndex of the shares of the users followed; hasMore follows the server's answer.
	 */
	private OnlineWallpaperResult fetchPage() {
		// A null page also clears hasMore, so pull-ups stop fetching until a pull-down succeeds.
		OnlineWallpaperResult page = new WallpaperFeedApi(activity, 0).fetchPage(pageIndex);
		hasMore = page != null && page.more;
		return page;
	}

	private PullToRefreshBase.OnRefreshListener2<GridView> createRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<GridView> refreshView) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						pageIndex = 0;
						// The list is replaced rather than cleared; on success the handler sees
						// pageIndex 1 and builds a new adapter over the new list.
						wallpapers = new ArrayList<OnlineWallpaperInfo>();

						result = fetchPage();
						Message msg = Message.obtain();
						if (result != null && result.wallpaper != null
								&& !result.wallpaper.isEmpty()) {
							wallpapers.addAll(result.wallpaper);
							pageIndex++;
							msg.what = STATE_LOADED;
						}

						// With no result, what stays 0 (STATE_IDLE) and handleMessage only ends
						// the pull.
						handler.sendMessage(msg);

					}
				}).start();
			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<GridView> refreshView) {
				// With no more pages, nothing is fetched and the pull indicator closes after one
				// second.
				if (hasMore) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							result = fetchPage();
							final OnlineWallpaperResult page = result;
							// The append and the pageIndex step run in the posted Runnable on the
							// handler's thread, which then calls handleMessage directly instead of
							// queueing the message.
							handler.post(new Runnable() {
								@Override
								public void run() {
									Message msg = Message.obtain();
									if (page != null && page.wallpaper != null
											&& !page.wallpaper.isEmpty()) {
										wallpapers.addAll(page.wallpaper);
										pageIndex++;
										msg.what = STATE_LOADED;
									}

									handler.handleMessage(msg);
								}
							});
						}
					}).start();

				} else {
					// This local Handler shadows the field and only schedules the delayed close.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshView.onRefreshComplete();
						}
					}, 1000);
				}
			}
		};
	}
}
