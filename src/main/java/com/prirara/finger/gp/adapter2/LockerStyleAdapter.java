/*
 * Lists locker styles, labels each one as in use or preview, and on click either hands the style's
 * local zip path to the owner's Handler or fetches the zip first. bindHolder fills in a default
 * local path for each style and picks the label by comparing that path with currentLocalPath and
 * the style id with currentStyleId. StyleClickListener checks the zip on disk, using its md5 when
 * one is given, and calls downloadStyle when the file is missing or does not match. Every outcome
 * reaches the owner as Handler message 32, 48 or 50.
 */
package com.prirara.finger.gp.adapter2;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.h.a.a_2;
import com.h.a.h;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.adapter.EffectStoreAdapter;
import com.prirara.finger.gp.bean.LockerStyleInfo;
import com.prirara.finger.gp.download.DownloadManager;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class LockerStyleAdapter extends RecyclerView.Adapter {


	private Context context;
	private Handler handler;
	private static final String TAG = EffectStoreAdapter.class.getSimpleName();
	
	/**
	 * Path of the style now applied. It is compared case-insensitively with each style's
	 * localpath.
	 */
	private String currentLocalPath;
	private int currentStyleId;
	private ArrayList<LockerStyleInfo> styles;

	@Override
	public void onBindViewHolder(
			android.support.v7.widget.RecyclerView.ViewHolder holder,
			int position) {
		
		bindHolder((LockerStyleViewHolder) holder, position);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
	/**
	 * styles may be null. getItemCount then reports zero, and addStyles creates the list on first
	 * use.
	 */
	public LockerStyleAdapter(Context context, Handler handler, String currentPath, ArrayList<LockerStyleInfo> styles){
		this.context = context;
		this.handler = handler;
		this.currentLocalPath = currentPath;
		this.styles = styles;
	}
	
	public void addStyles(ArrayList<LockerStyleInfo> styles) {
		if (styles != null) {
			if (this.styles == null) {
				this.styles = new ArrayList<LockerStyleInfo>(styles);
			} else {
				this.styles.addAll(styles);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Rebinds only when the path actually changes, ignoring case.
	 */
	public void setCurrentPath(String currentPath) {
		if (!currentPath.equalsIgnoreCase(currentLocalPath)) {
			this.currentLocalPath = currentPath;
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not rebind, so visible labels change only on the next bind.
	 */
	public void setCurrentStyleId(int currentStyleId) {
		this.currentStyleId = currentStyleId;
	}

	@Override
	public int getItemCount() {
		return styles != null ? styles.size() : 0;
	}

	public LockerStyleInfo getItem(int position) {
		return styles == null ? null : styles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public LockerStyleViewHolder createHolder(ViewGroup group, int viewType) {
		View v = View.inflate(group.getContext(), R.layout.item_locker_style,
				null);
		LockerStyleViewHolder holder = new LockerStyleViewHolder(v);

		return holder;
	}

	public void bindHolder(LockerStyleViewHolder holder, final int position) {
		if (styles != null) {
			LockerStyleInfo info = styles.get(position);

			// Image source order: remote thumbnail first, then an in-memory preview bitmap, then
			// the default album drawable.
			if (!TextUtils.isEmpty(info.thumbnail)) {
				ImageLoader.getInstance().displayImage(info.thumbnail, holder.styleImage, R.drawable.defult_album);
			} else {
				if (info.preview != null) {
					holder.styleImage.setImageBitmap(info.preview);
				} else {
					holder.styleImage.setImageResource(R.drawable.defult_album);
				}
			}

			// Writes the default path back into the item, so id 7 becomes LOCKER_DIR + "7.zip".
			// This is the same file downloadStyle saves to.
			if (TextUtils.isEmpty(info.localpath)) {
				info.localpath = EditorResourceManager.LOCKER_DIR + info.id + ".zip";
			}

			// For the current style id the label depends only on the path. Any other style also
			// needs the file to exist before it counts as in use.
			if (info.id == currentStyleId) {
				if (info.localpath.equalsIgnoreCase(currentLocalPath)) {
					holder.chooseText.setText(context.getResources().getText(R.string.locker_style_in_use));
				} else {
					holder.chooseText.setText(context.getResources().getText(R.string.locker_style_preview));
				}
			} else {
				File file = new File(info.localpath);
				if (info.localpath.equalsIgnoreCase(currentLocalPath) && file.exists()) {
					holder.chooseText.setText(context.getResources().getText(R.string.locker_style_in_use));
				} else {
					holder.chooseText.setText(context.getResources().getText(R.string.locker_style_preview));
				}
			}

			// One listener serves both the image and the label.
			StyleClickListener listener = new StyleClickListener(holder, info);
			holder.styleImage.setOnClickListener(listener);
			holder.chooseText.setOnClickListener(listener);
		}
	}

	private class StyleClickListener implements View.OnClickListener {
		private LockerStyleViewHolder holder;
		private LockerStyleInfo info;

		public StyleClickListener(LockerStyleViewHolder holder, LockerStyleInfo info) {
			this.holder = holder;
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// The current style is sent on at once, without any file check.
			if (info.id == currentStyleId) {
				handler.obtainMessage(32, info.localpath)
						.sendToTarget();
			} else {
				File file = new File(info.localpath);
				if (file.isFile()
						&& file.exists()) {
					// When an md5 is on record the file must match it, and a mismatch deletes the
					// file and downloads it again. An empty md5 accepts the existing file as it
					// is.
					if (!TextUtils.isEmpty(info.md5)) {
						String md5 = FileUtils.getFileMd5(file);
						if (info.md5.equalsIgnoreCase(md5)) {
							handler.obtainMessage(32, info.localpath)
									.sendToTarget();
						} else {
							file.delete();
							downloadStyle(holder, info);
						}
					} else {
						handler.obtainMessage(32, info.localpath)
								.sendToTarget();
					}
				} else {
					downloadStyle(holder, info);
				}
			}
		}
	}

	private void downloadStyle(LockerStyleViewHolder viewHolder, LockerStyleInfo info) {
		
		if (viewHolder == null) {
			Log.e(TAG, " ******** viewHolder is null !");
			return;
		}
		
		if (TextUtils.isEmpty(info.link)) {
			Log.e(TAG, " ******** style url is null !");
			return;
		}
		
		String local_name = info.id + ".zip";
		File zipFile = new File(EditorResourceManager.LOCKER_DIR, local_name);
		// Message 48 is posted with the item's current local path before the download is handed
		// over.
		handler.obtainMessage(48, info.localpath).sendToTarget();

		// The h object gets the link, the id as text, the link again and the absolute zip path. It
		// then goes, together with a new listener, to the downloader's a method.
		h downloadInfo = new h();
		downloadInfo.a(info.link);
		downloadInfo.b(String.valueOf(info.id));
		downloadInfo.c(info.link);
		downloadInfo.e(zipFile.getAbsolutePath());	
		DownloadManager.getInstance(context).getDownloader().a(downloadInfo, createDownloadListener());
	}

	/**
	 * Each download gets its own anonymous a_2. Its a(h) callback posts message 50, b(h) posts
	 * message 32 with downloadInfo.e(), and the progress and c callbacks only defer to the
	 * superclass.
	 */
	private a_2 createDownloadListener() {
		return new a_2() {

			@Override
			public void a(h downloadInfo) {
				super.a(downloadInfo);
				handler.obtainMessage(50).sendToTarget();
			}

			@Override
			public void b(h downloadInfo) {
				handler.obtainMessage(32, downloadInfo.e()).sendToTarget();
			}

			@Override
			public void a(h downloadInfo, long current,
					long total) {
				super.a(downloadInfo, current, total);
			}

			@Override
			public void c(h downloadInfo) {
				super.c(downloadInfo);
			}

		};
	}

}
