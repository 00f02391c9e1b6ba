/*
 * Shows the stored resources of one effect type, read from the "effect_type" extra with a default
 * of 1, in a drag-sortable list loaded from EffectDbHelper.getStoreInfos. Dragging a row rewrites
 * the sort index of every row. The adapter sends remove requests to the handler, which either
 * uninstalls the package or deletes its extracted folder and database rows. A package-removed
 * receiver clears the database state of matching entries. Both removal paths call markResChanged
 * with -4 and then refreshList, which rebuilds the adapter from effectList.
 */
package com.prirara.finger.gp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.adapter.EffectStoreAdapter;
import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.bean.EffectStroeInfo;
import com.prirara.finger.gp.data.EffectDbHelper;
import com.prirara.finger.gp.data.EffectInfoDao;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class LocalResShopCenterActivity extends BaseAppCompatActivity {
	/**
	 * Values 1 to 4 pick the toolbar title; any other value leaves the empty title set by
	 * initToolbar("").
	 */
	private int effectType;
	private EffectStoreAdapter adapter;
	private DragSortListView listView;
	private View loadingView;
	private ProgressBar loadingBar;
	private TextView loadingText;
	/**
	 * Replaced by loadEffects, then shared by the receiver, the handler and removeListener.
	 */
	private ArrayList<EffectStroeInfo> effectList = new ArrayList<EffectStroeInfo>();
	ShopResBroadcastReceiver receiver;
	IntentFilter filter = new IntentFilter();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_local_shop_resource;
	}

	@Override
	protected void readIntent() {
		effectType = getIntent().getIntExtra("effect_type", 1);
	}

	@Override
	protected void initViews() {
		initToolbar("");
		listView = (DragSortListView) findViewById(R.id.local_shop_res_list);
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
		loadingView = findViewById(R.id.local_shop_loading_wait);
		loadingBar = (ProgressBar) findViewById(R.id.local_shop_loading_pb);
		loadingText = (TextView) findViewById(R.id.local_shop_loading_pb_tv);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		setTitleByType();
		loadEffects();
		registerReceiver2();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Relies on registerReceiver2 having already set receiver and filter.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void setTitleByType() {
		switch (effectType) {
			case 1:
				setToolbarTitle(R.string.title_activity_shop_sticker);
				break;
			case 2:
				setToolbarTitle(R.string.title_activity_shop_touch);
				break;
			case 3:
				setToolbarTitle(R.string.title_activity_shop_particle);
				break;
			case 4:
				setToolbarTitle(R.string.title_activity_shop_transition);
				break;
		}
	}
	
	/**
	 * The "package" data scheme is needed because package broadcasts carry a package: URI, and a
	 * filter with no scheme would not match them.
	 */
	private void registerReceiver2() {
		receiver = new ShopResBroadcastReceiver();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED); 
		filter.addDataScheme("package"); 
	}
	
	public class ShopResBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case Intent.ACTION_PACKAGE_REMOVED:
					// EXTRA_REPLACING is true when the package is being updated rather than
					// removed, so the entry is kept.
					if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
						break;
					}
					Uri uri = intent.getData();
					// For the data URI "package:com.a" this yields "com.a", which is matched
					// against each entry's apkname.
					String packageName = uri.getSchemeSpecificPart();
					for (int i = 0; i < effectList.size(); i++) {
						EffectStroeInfo storeInfo = effectList.get(i);
						if (storeInfo.apkname.equals(packageName)) {
							// Resets effect status to 0, sort index to 0 and store status to 1,
							// then deletes the package's resource items.
							EffectDbHelper.getInstance(LocalResShopCenterActivity.this).updateEffectStatus(packageName, 0);
							EffectDbHelper.getInstance(LocalResShopCenterActivity.this).updateSortIndex(storeInfo.id, 0);
							EffectDbHelper.getInstance(LocalResShopCenterActivity.this).updateStoreStatus(packageName, 1);
							EffectInfoDao.getInstance(LocalResShopCenterActivity.this).deleteByApkName(packageName);

							effectList.remove(storeInfo);
							
							UserPrefs.markResChanged(LocalResShopCenterActivity.this, -4);
						}
					}
					// Runs even when no entry matched, so the adapter is rebuilt on every package
					// removal.
					refreshList();					
					break;
			}
		}

	}

	private void loadEffects() {
		effectList = EffectDbHelper.getInstance(this).getStoreInfos(effectType);
		refreshList();
	}
	/**
	 * An empty or null list shows the empty hint with the progress bar hidden; otherwise a new
	 * adapter, in mode 1, replaces the old one.
	 */
	private void refreshList() {
		if (effectList == null || effectList.size() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
			loadingText.setText(R.string.hint_shop_reslist_empty);
		} else {
			loadingView.setVisibility(View.GONE);
			adapter = new EffectStoreAdapter(this, effectList, handler, 1);
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Message what 1 carries the apkname in obj; arg1 0 asks to uninstall the package, and any
	 * other value deletes local resource files.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String apkname = (String) msg.obj;
				if (msg.arg1 == 0) {
					// No database cleanup happens here; if the package is removed, the receiver's
					// ACTION_PACKAGE_REMOVED branch does it.
					AppUtils.uninstallPackage(LocalResShopCenterActivity.this, apkname);
				} else {
					List<EffectResItem> items = EffectInfoDao.getInstance(LocalResShopCenterActivity.this).getResItems(apkname);
					// With no resource items, nothing is deleted and the list is not refreshed,
					// but the event is still tracked.
					if (items != null && !items.isEmpty()) {
						String resPath = items.get(0).getLocal_res_path();
						// Cuts the path after apkname, the package's folder. For
						// "/x/res/com.a/b.png" with "com.a", this gives "/x/res/com.a".
						FileUtils.deleteDir(resPath.substring(0, resPath.indexOf(apkname) + apkname.length()));
						EffectInfoDao.getInstance(LocalResShopCenterActivity.this).deleteByApkName(apkname);
						EffectDbHelper.getInstance(LocalResShopCenterActivity.this).updateEffectStatus(apkname, 0);

						for (EffectStroeInfo storeInfo : effectList) {
							if (storeInfo.apkname.equals(apkname)) {
								EffectDbHelper.getInstance(LocalResShopCenterActivity.this).updateSortIndex(storeInfo.id, 0);
								// The break right after remove stops the loop before it touches
								// the changed list, which would otherwise throw
								// ConcurrentModificationException.
								effectList.remove(storeInfo);
								break;
							}
						}
						UserPrefs.markResChanged(LocalResShopCenterActivity.this, -4);
						refreshList();
						
						// Tells other receivers which apkname's resources are gone.
						Intent intent = new Intent("ZIP_RESOURCE_REMOVED");
						intent.putExtra("apkname", apkname);
						sendBroadcast(intent);
					}
				}
				trackEvent("ShopEvents", "Remove[" + apkname + "]");
				break;
			}
		}
	};

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				// toItem is read before the move, so the category comes from the row that first
				// sat at the target. Dragging 0 to 2 in [A,B,C] gives [B,C,A], stores indexes B=0,
				// C=1, A=2, and marks C's category.
				EffectStroeInfo item = adapter.getEffect(from);
				EffectStroeInfo toItem = adapter.getEffect(to);
				adapter.remove(item);
				adapter.insert(item, to);
				
				// Every row's index is written, so the stored order is the one the list shows.
				for (int i = 0; i < adapter.getCount(); i++) {
					EffectDbHelper.getInstance(LocalResShopCenterActivity.this).updateSortIndex(adapter.getEffect(i).id, i);
				}
				
				UserPrefs.markResChanged(LocalResShopCenterActivity.this, toItem.category);
			}
		}
	};
	
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int from) {
			// Only the adapter row is removed, with no database write. effectList is then reloaded
			// from getStoreInfos, so the next refreshList shows database content.
			EffectStroeInfo item = adapter.getEffect(from);
			adapter.remove(item);
			effectList = EffectDbHelper.getInstance(LocalResShopCenterActivity.this).getStoreInfos(effectType);
		}		
	};

	@Override
	protected void onResume() {
		super.onResume();
		trackPageView("ShopPage");
	}
}
