/*
 * Lists locker styles. The bundled default style from assets comes first, then pages fetched from
 * LockerStyleApi on the application executor. Worker threads post each page to the main thread
 * through handler messages, which append it to a single LockerStyleAdapter. result, hasMore and
 * page are shared between the worker and main threads. The public message constants let the
 * adapter ask the same handler to show or hide the wait view or open a preview. initData runs
 * loadDefaultStyle before loadFirstPage, so presetId is known when pages are filtered and the
 * adapter usually exists already.
 */
package com.prirara.finger.gp.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.melvinia.core.utils.StorageUtils;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter2.LockerStyleAdapter;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.LockerStyleInfo;
import com.prirara.finger.gp.bean.OnlineLockerStyleInfoResult;
import com.prirara.finger.gp.locker.PreviewLockActivity;
import com.prirara.finger.gp.net.LockerStyleApi;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.LoadMoreRecyclerView;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class LockerStyleActivity extends BaseAppCompatActivity {
	/**
	 * Public so senders outside this class, given this handler, can use the same codes.
	 */
	public static final int MSG_PREVIEW = 32;
	public static final int MSG_SHOW_WAIT = 48;
	public static final int MSG_HIDE_WAIT = 50;
	private static final int MSG_FIRST_PAGE = 1;
	private static final int MSG_NEXT_PAGE = 2;
	private static final int MSG_EMPTY = 16;
	private LoadMoreRecyclerView listView;
	private LockerStyleAdapter adapter;
	private OnlineLockerStyleInfoResult result;
	private View waitView;

	private String resourcePath;
	/**
	 * Stays -1 until app.xml is parsed; appendStyles filters only when it is above 0.
	 */
	private int presetId = -1;

	private ArrayList<LockerStyleInfo> styles = new ArrayList<LockerStyleInfo>();
	/**
	 * Written by worker threads from result.more; read by loadNextPage and by showStyles to enable
	 * auto-load.
	 */
	boolean hasMore;
	/**
	 * Counts the non-null pages received. loadFirstPage requests 0, and its append raises page to
	 * 1, so the first loadNextPage requests page 1.
	 */
	private int page = 0;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_FIRST_PAGE:
					// With the adapter already built by the default style, this adds rows and
					// calls notifyDataChanged instead of creating a new adapter.
					appendStyles((ArrayList<LockerStyleInfo>) msg.obj, false);
					break;
				case MSG_NEXT_PAGE:
					appendStyles((ArrayList<LockerStyleInfo>) msg.obj, true);
					break;
				case MSG_EMPTY:
					showToast(R.string.hint_list_empty);
					// Turns off auto-load so scrolling to the end makes no further requests.
					listView.setAutoLoadMoreEnable(false);
					break;
				case MSG_PREVIEW:
					waitView.setVisibility(View.GONE);
					String path = (String) msg.obj;
					Intent intent = new Intent(LockerStyleActivity.this, PreviewLockActivity.class);
					// The preview activity gets the style path in the "locker" extra.
					intent.putExtra("locker", path);
					startActivity(intent);
					break;
				case MSG_SHOW_WAIT:
					waitView.setVisibility(View.VISIBLE);
					break;
				case MSG_HIDE_WAIT:
					waitView.setVisibility(View.GONE);
					break;
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_lock_style;
	}

	@Override
	protected void readIntent() {

	}

	@Override
	protected void initViews() {
		initToolbar(getString(R.string.settings_lockerstyle));
		listView = (LoadMoreRecyclerView) findViewById(R.id.locker_style_list);
		waitView = findViewById(R.id.locker_style_wait);
	}

	@Override
	protected void initListeners() {
		listView.setLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Loads 200 ms after the list reaches its end.
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadNextPage();
					}
				}, 200);
			}
		});
	}

	@Override
	protected void initData() {
		listView.setHasFixedSize(false);
		//lock style list
		resourcePath = UserPrefs.getLockerStylePath(this);
		File dir = new File(EditorResourceManager.LOCKER_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		loadDefaultStyle();
		loadFirstPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter is still null if neither the default style nor any page has loaded.
		if (adapter != null) {
			String res = UserPrefs.getLockerStylePath(this);
			if (!TextUtils.isEmpty(res)) {
				adapter.setCurrentPath(res);
			}
			adapter.setCurrentStyleId(presetId);
		}
	}

	private void loadFirstPage() {
		if (NetworkUtils.isNetworkAvailable(LockerStyleActivity.this)) {
			MagicApplication.getInstance().executor.execute(new Runnable() {

				@Override
				public void run() {
					LockerStyleApi api = new LockerStyleApi(LockerStyleActivity.this);
					// A null result or null style list sends no message, so only the default row
					// stays and hasMore keeps its old value.
					result = api.getStyles(0);
					if (result != null) {
						ArrayList<LockerStyleInfo> styles = result.style;
						hasMore = result.more;
						if (styles != null) {
							Message.obtain(handler, MSG_FIRST_PAGE, styles).sendToTarget();
						}
					}
				}
			});
		} else {
			showToast(R.string.network_not_available);
		}
	}

	private void loadNextPage() {
		if (NetworkUtils.isNetworkAvailable(LockerStyleActivity.this)) {
			MagicApplication.getInstance().executor.execute(new Runnable() {

				@Override
				public void run() {
					if (hasMore) {
						LockerStyleApi api = new LockerStyleApi(LockerStyleActivity.this);
						result = api.getStyles(page);
						if (result != null) {
							ArrayList<LockerStyleInfo> styles = result.style;
							hasMore = result.more;
							if (styles != null) {
								Message.obtain(handler, MSG_NEXT_PAGE, styles).sendToTarget();
								// Returns early because showStyles in append mode already calls
								// finishLoadingMore.
								return;
							}
						}
						// Failure path: finishLoadingMore runs on the main thread through the
						// handler, since view calls must not be made from the executor.
						handler.post(new Runnable() {

							@Override
							public void run() {
								listView.finishLoadingMore();
							}
						});
					} else {
						// No more pages: MSG_EMPTY shows a toast and disables auto-load.
						handler.sendEmptyMessage(MSG_EMPTY);
					}
				}
			});
		} else {
			showToast(R.string.network_not_available);
			listView.finishLoadingMore();
		}
	}

	private void loadDefaultStyle() {
		String storagePath = StorageUtils.getSDCardPath(this);
		String defaultPath = storagePath + "/assets/nativeLockCover/styledefault";
		String styeDefaultPath = UserPrefs.getLockerStylePath(this);
		// The preference falls back to the assets default path when it is empty or its file no
		// longer exists.
		if (TextUtils.isEmpty(styeDefaultPath)) {
			UserPrefs.setLockerStylePath(this, defaultPath);
		} else {
			File file = new File(styeDefaultPath);
			if (!file.exists()) {
				UserPrefs.setLockerStylePath(this, defaultPath);
			}
		}

		InputStream inputStream = null;
		InputStream previewStream = null;
		try {
			inputStream = getResources().getAssets().open("nativeLockCover/styledefault/app.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(inputStream);
			// presetId comes from the text of the first resource_id element. A missing tag or a
			// non-numeric value jumps to catch, leaving presetId at -1 and adding no default row.
			NodeList resourceIds = dom.getElementsByTagName("resource_id");
			String sourceId = resourceIds.item(0).getTextContent();
			presetId = Integer.parseInt(sourceId);
			LockerStyleInfo info = new LockerStyleInfo();
			info.id = presetId;
			info.localpath = defaultPath;
			previewStream = getAssets().open("nativeLockCover/styledefault/preview.png");
			info.preview = BitmapFactory.decodeStream(previewStream);
			styles.add(info);
			// On the first call this creates the adapter and sets the layout manager.
			showStyles(styles, false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed whether parsing succeeded or not.
			closeQuietly(inputStream);
			closeQuietly(previewStream);
		}
	}

	private static void closeQuietly(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Append mode requires the adapter to exist. Otherwise a null adapter is created and an
	 * existing one has rows added.
	 */
	private void showStyles(ArrayList<LockerStyleInfo> styleList, boolean loaMore) {
		waitView.setVisibility(View.GONE);
		if (loaMore) {
			adapter.addStyles(styleList);
			listView.finishLoadingMore();
		} else {
			if (adapter == null) {
				adapter = new LockerStyleAdapter(this, handler, resourcePath, styleList);
				listView.setLayoutManager(new LinearLayoutManager(this));
				listView.setAdapter(adapter);
				listView.setAutoLoadMoreEnable(hasMore);
			} else {
				adapter.addStyles(styleList);
				listView.setAutoLoadMoreEnable(hasMore);
				listView.notifyDataChanged();
			}
		}
	}

	private void appendStyles(ArrayList<LockerStyleInfo> list, boolean append) {
		if (list != null) {
			// page advances for every non-null list, including an empty one.
			page++;
			if (presetId > 0) {
				for (int i = 0; i < list.size(); i++) {
					// Drops the first server entry whose id equals the bundled style's id, so it
					// is not listed twice. With presetId 5 and ids [3,5,7], [3,7] remains.
					if (list.get(i).id == presetId) {
						list.remove(i);
						break;
					}
				}
			}
			showStyles(list, append);
		} else {
			// A null list stops auto-loading.
			listView.setAutoLoadMoreEnable(false);
			LogUtils.d("appendStyles of styleList is null");
		}
	}
}
