/*
 * Grid adapter for a photo picker whose items are solid colours, local files, online backgrounds
 * or Flickr photos. getView sizes each cell to itemSize and either draws a colour swatch or loads
 * the image from a local file uri or a remote url. When editable, a tap reports the item to the
 * caller's handler as messageWhat; online and Flickr items are first looked up in their DAO for a
 * downloaded file, and if none is usable a download starts and the item is reported only when it
 * finishes. setEditable(true) must be called before taps do anything.
 */
package com.prirara.finger.gp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.bean.FlickrPhoto;
import com.prirara.finger.gp.bean.OnlineBgInfo;
import com.prirara.finger.gp.bean.PhotoAlbum;
import com.prirara.finger.gp.bean.PhotoItem;
import com.prirara.finger.gp.data.FlickrDao;
import com.prirara.finger.gp.data.InfoDao;
import com.prirara.finger.gp.download.DownloadListener;
import com.prirara.finger.gp.download.PhotoDownloader;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.utils.BitmapUtils;
import com.prirara.finger.gp.utils.IdGenerator;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.ScreenUtils;

import java.io.File;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
	private static final String TAG = PhotoGridAdapter.class.getSimpleName();
	/**
	 * What codes for each listener's own handler; the caller's handler never sees them and only
	 * receives messageWhat.
	 */
	private static final int MSG_DOWNLOAD_SUCCESS = 304;
	private static final int MSG_DOWNLOAD_FAILED = 305;
	private Context context;
	private List<PhotoItem> photos = null;
	private int itemSize;

	/**
	 * False by default, so taps are ignored until setEditable(true).
	 */
	private boolean editable;
	
	// messageWhat for GridView item click event
	private int messageWhat;
	/**
	 * Caller's handler; it receives messageWhat with the PhotoItem as obj once the item has
	 * something usable to show.
	 */
	private Handler handler;
	
	/**
	 * When true, items without online or Flickr data are loaded from their path as a local file;
	 * when false every path is passed to the remote loader.
	 */
	private boolean useLocalUri = true;
	
	public PhotoGridAdapter(Context context, Handler handler, int itemSize, int messageWhat) {
		super();
		this.context = context;
		this.itemSize = itemSize;
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	public PhotoItem getPhoto(int position) {
		return photos == null ? null : photos.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getPhoto(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = null;
		// getCount is zero without a list, so this null view is only returned if a cell is
		// requested anyway.
		if (photos == null) {
			return currentView;
		}

		final PhotoItem photo = photos.get(position);

		PhotoViewHolder holder = null;
		if (convertView == null) {
			holder = new PhotoViewHolder();

			currentView = View.inflate(context,
					R.layout.layout_image2_item, null);

			holder.imageView = (ImageView) currentView.findViewById(R.id.iv);
			holder.container = (RelativeLayout) currentView.findViewById(R.id.fl_iv);
			holder.progressBar = (ProgressBar) currentView.findViewById(R.id.pb_download);

			currentView.setTag(holder);
		} else {
			currentView = convertView;
			holder = (PhotoViewHolder) currentView.getTag();
		}

		// Assumes the image view's parent is a RelativeLayout. Width and height are reset to
		// itemSize on every bind, so a recycled cell is resized to the current square size.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView
				.getLayoutParams();
		params.height = itemSize;
		params.width = itemSize;
		holder.imageView.setLayoutParams( params);
		
		// Pure-colour items: position 0 shows the transparency pattern and any other position a
		// swatch filled with the item's rgb.
		if(photo.getPureImage() != null){
			if(position == 0){
				holder.imageView.setImageResource(R.drawable.item_transparency);
			}
			else{
				// The swatch is an eighth of the screen width on each side, e.g. a 1080 px wide
				// screen gives a 135 x 135 bitmap, made anew on every bind.
				Point screenSize = ScreenUtils.getScreenSize(context);
				
				Bitmap bm = BitmapUtils.createColorBitmap(screenSize.x / 8,
						screenSize.x / 8, photo.getPureImage().rgb);
				holder.imageView.setImageBitmap(bm);
			}
		}

		else{
			// get thumbnail image uri
			
			boolean localItem = useLocalUri;
			// Online and Flickr items always use the remote loader, whatever useLocalUri says.
			if(photo.getInfo() != null || photo.getFlickr() != null){
				localItem = false;
			}
			String imageUri = photo.getPath();
			
			if (localItem) {
				ImageLoader.getInstance().displayLocalImage(
						Uri.parse("file://" + imageUri).toString(), holder.imageView,
						R.drawable.defult_album);
			} else {
				ImageLoader.getInstance().displayImage(imageUri, holder.imageView,
						R.drawable.defult_album);
			}
		}
		
		// The holder goes with the listener so a download started from this tap can show and hide
		// this cell's progress bar.
		holder.imageView.setOnClickListener(new PhotoClickListener(photo, holder));
		return currentView;
	}

	private class PhotoClickListener implements View.OnClickListener {
		private PhotoViewHolder holder;
		private PhotoItem item;

		public PhotoClickListener(PhotoItem item, PhotoViewHolder holder) {
			super();

			if (item != null) {
				this.item = item;
				this.holder = holder;
			}
		}

		/**
		 * Built with no looper argument, so it is bound to the thread that creates the listener,
		 * which is the UI thread during getView; download results therefore touch views on that
		 * thread. Success hides the progress bar and forwards the item to the caller's handler,
		 * failure hides it and shows a toast.
		 */
		private Handler itemHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DOWNLOAD_SUCCESS:
					holder.progressBar.setVisibility(View.GONE);
					handler.sendMessage(handler.obtainMessage(messageWhat, msg.obj));
					break;
				case MSG_DOWNLOAD_FAILED:
					holder.progressBar.setVisibility(View.GONE);
					Toast.makeText(context, R.string.hint_down_pic_failed, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		@Override
		public void onClick(View v) {
			if (editable) {
				if(item.getInfo() != null){
					// A null or empty result means no downloaded file was usable; when a download
					// was started, the item reaches the caller later through itemHandler instead
					// of here.
					String imageUri = resolveOnlineImage(context, item, holder, itemHandler);
					if(!TextUtils.isEmpty(imageUri)){
						// The resolved path is written onto the item before it is reported so the
						// receiver can open the local file.
						item.getInfo().setLocal_stand_image(imageUri);
						handler.sendMessage(handler.obtainMessage(messageWhat, item));
					}
				}
				else if(item.getFlickr() != null){
					String imageUri = resolveFlickrImage(context, item, holder, itemHandler);
					if(!TextUtils.isEmpty(imageUri)){
						item.getFlickr().local_image_uri = imageUri;
						handler.sendMessage(handler.obtainMessage(messageWhat, item));
					}
				}
				else{
					// Local files and colour swatches need no resolving and are reported at once.
					handler.sendMessage(handler.obtainMessage(messageWhat, item));
				}
			}
		}
	}
	
	/**
	 * A null list is ignored and the previous photos stay shown.
	 */
	public void setPhotos(List<PhotoItem> photos) {
		if(photos != null){
			this.photos = photos;
			notifyDataSetChanged();
		}
	}
	
	public void setAlbum(PhotoAlbum album) {
		if (album != null) {
			// Replaces the list only when its hashCode differs; List hash codes depend on the
			// elements, so an album whose list holds equal items is not reloaded.
			if(album.getBitList() != null && (this.photos == null || this.photos.hashCode() != album.getBitList().hashCode())){
				this.photos = album.getBitList();
				notifyDataSetChanged();
			}
		}
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	public void setUseLocalUri(boolean useLocalUri) {
		this.useLocalUri = useLocalUri;
	}
	
	/**
	 * Returns the stored local path of an online background when both its DAO record and the file
	 * exist. Otherwise it drops a stale record, starts a download and returns an empty string or
	 * null; null is also returned when an argument or the item's info is missing. The handler
	 * passed in receives the download result.
	 */
	private String resolveOnlineImage(Context context, PhotoItem item, PhotoViewHolder holder, Handler handler){
		String imageUri = null;

		if (context != null && item != null && holder != null) {
			OnlineBgInfo info = item.getInfo();
			if (info == null) {
				Log.e(TAG,
						" ******** OnlineBgInfo is null , Please check code!");
			} else {
				// Set to empty rather than null once info exists; it stays empty when no record is
				// found and a download is started.
				imageUri = "";
				
				// get image uri from db
				OnlineBgInfo localInfo = InfoDao.getInstance(context)
						.findById(info.getId());

				if (localInfo == null) {

					// download this kind of picture
					startDownload(context, item, holder, handler);

					// current image has been downloaded
				} else {
					
					imageUri = localInfo.getLocal_stand_image();
					LogUtils.d("---Online Pic get from local----" + imageUri);

					if (TextUtils.isEmpty(imageUri)) {
						
						// A record with no path is deleted before downloading again, so the next
						// lookup does not find it.
						InfoDao.getInstance(context).deleteById(localInfo.getId());
						
						// download this kind of picture
						startDownload(context, item, holder, handler);
					} else {
						File photo = new File(imageUri);
						if (photo.exists()) {
							// get local uri directly
						} else {
							
							InfoDao.getInstance(context).deleteById(localInfo.getId());
							
							// download this kind of picture
							startDownload(context, item, holder, handler);
							
							// The recorded file is gone, so null is returned while the new
							// download runs.
							imageUri = null;
						}
					}
				}
			}

		} else {
			Log.e(TAG,
					" ******** context is null or OnlineBgInfo is null, Please check code!");
		}
		
		return imageUri;
	}

	/**
	 * Same lookup as resolveOnlineImage, but through the Flickr DAO keyed by the photo's id and
	 * using its local_image_uri field.
	 */
	private String resolveFlickrImage(Context context, PhotoItem item, PhotoViewHolder holder, Handler handler){
		String imageUri = null;
		
		if (context != null && item != null && holder != null) {
			FlickrPhoto info = item.getFlickr();
			if (info == null) {
				Log.e(TAG, " ******** FlickrPhoto is null , Please check code!");
			} else {
				imageUri = "";
				
				// get image uri from db
				FlickrPhoto localInfo = FlickrDao.getInstance(context).findById(info.id);

				if (localInfo == null) {

					// download this kind of picture
					startDownload(context, item, holder, handler);

					// current image has been downloaded
				} else {

					imageUri = localInfo.local_image_uri;
					LogUtils.d("---Flickr Pic get from local----" + imageUri);

					if (TextUtils.isEmpty(imageUri)) {

						FlickrDao.getInstance(context).deleteById(localInfo.id);

						// download this kind of picture
						startDownload(context, item, holder, handler);
					} else {
						File photo = new File(imageUri);
						if (photo.exists()) {
							// get local uri directly
						} else {
							FlickrDao.getInstance(context).deleteById(localInfo.id);
							// download this kind of picture
							startDownload(context, item, holder, handler);

							imageUri = null;
						}
					}
				}
			}
		} else {
			Log.e(TAG,
					" ******** context is null or FlickrPhoto is null, Please check code!");
		}
		
		return imageUri;
	}
	
	private void startDownload(Context context, final PhotoItem item, final PhotoViewHolder holder, 
			final Handler handler) {
		// Without a network only a toast is shown; the progress bar is not shown and no message is
		// sent, so the tap reports nothing.
		if (NetworkUtils.isNetworkAvailable(context)) {
			holder.progressBar.setVisibility(View.VISIBLE);

			// Flickr downloads get a flickr_ prefix on the generated id, keeping their file names
			// apart from online background files.
			String fileName = IdGenerator.generateId();
			if(item.getFlickr() != null){
				fileName = "flickr_" + fileName;
			}
			
			PhotoDownloader downloader = new PhotoDownloader(context,
					item, fileName);
			downloader.startDownload();
			downloader.setListener(new DownloadListener() {
				@Override
				public void onDownloadSuccess(EffectResItem result,
						String uri) {
					// The downloaded path is stored on whichever record the item carries, then the
					// item is posted to the handler passed in, which moves handling onto that
					// handler's thread.
					if(item.getInfo() != null){
						item.getInfo().setLocal_stand_image(uri);
					}
					else if(item.getFlickr() != null){
						item.getFlickr().local_image_uri = uri;
					}
					handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_SUCCESS, item));
				}

				@Override
				public void onDownloadFailed() {
					handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FAILED));
				}
			});
		} else {
			Toast.makeText(context, R.string.network_not_available,
					Toast.LENGTH_SHORT).show();
		}
	}

	private static class PhotoViewHolder {
		private ImageView imageView;

		private RelativeLayout container;
		private ProgressBar progressBar;
	}
}
