/*
 * Downloads one effect zip on the application executor, unpacks it into the folder for its
 * resource type, records the path and reports through a DownloadListener. startDownload opens the
 * URL and reads its length. It then calls makeTmpPath, which derives resType, localName and
 * downloadPath from the URL, and streams the body into a preallocated file while updating
 * progress. When the byte count reaches the expected length, the zip is unpacked, the path is
 * saved through EffectItemDao and the zip is deleted before onDownloadSuccess. Each failure path
 * calls onDownloadFailed when a listener is set, and every callback runs on the executor's thread.
 */
package com.prirara.finger.gp.download;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.EffectResItem;
import com.prirara.finger.gp.data.EffectItemDao;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileCopier;
import com.prirara.finger.gp.utils.FileUtils;
import com.prirara.finger.gp.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class EffectDownloader {
	private Context context;
	private String downloadPath;
	private EffectResItem item;
	/**
	 * Expected size from Content-Length; stays 0 unless the response code is 200.
	 */
	private double totalLength;
	/**
	 * Running total of bytes written, compared with totalLength to decide completion.
	 */
	private int downloadedBytes;
	private static final String TAG = EffectDownloader.class.getSimpleName();
	private DownloadListener listener;
	private String localPath;// 本地资源路径
	private int progress;
	private String localName;// 本地用来保存文件的名
	// 资源类型(触摸、粒子、贴纸、转场)
	private String resType;

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * Percentage written by the worker thread inside the copy loop.
	 */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public EffectResItem getItem() {
		return item;
	}

	public void setItem(EffectResItem item) {
		this.item = item;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Set only after the download completes; rewritten to the parsed integer form of the category
	 * id when that parses.
	 */
	private String categoryId;

	public EffectDownloader(Context context, EffectResItem item) {
		this.context = context;
		this.item = item;
	}

	/**
	 * Returns at once; all network and file work runs on MagicApplication's executor.
	 */
	public void startDownload() {
		MagicApplication.getInstance().executor.execute(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					// 获取文件大小
					String effect_asset_url = item.getEffect_asset_url();
					LogUtils.info(TAG + "------downLoadUrl:" + effect_asset_url);
					URL url = new URL(effect_asset_url);
					connection = (HttpURLConnection) url
							.openConnection();
					connection.setConnectTimeout(3000);
					connection.connect();
					if (connection.getResponseCode() == 200) {
						totalLength = connection.getContentLength();
					}
					// Catches non-200 responses, where totalLength is still 0, and a content
					// length of -1 when the server sends none.
					if (totalLength <= 0) {
						if (listener != null) {
							listener.onDownloadFailed();
						}
						return;
					}

					// 进行本地化存储路径组装
					boolean succ = makeTmpPath(item);
					if (!succ) {
						if (listener != null) {
							listener.onDownloadFailed();
						}
						return;
					}

					LogUtils.debug(TAG + "====down.downLoadPath=" + downloadPath);
					File file = new File(downloadPath);
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}

					// In "rwd" mode, each write of file content goes synchronously to storage.
					RandomAccessFile rf = new RandomAccessFile(downloadPath,
							"rwd");
					InputStream is = null;
					byte[] b = new byte[1024 * 3];
					int length = 0;
					try {
						// Preallocates the file to the full expected size, then writing starts at
						// offset 0.
						rf.setLength((long) totalLength);
						rf.seek(length);
						is = connection.getInputStream();
						while ((length = is.read(b)) > 0) {
							rf.write(b, 0, length);
							downloadedBytes += length;
							// totalLength is a double, so the division is floating-point: 1536 of
							// 3072 bytes gives 0.5 * 100 = 50.
							progress = (int) (downloadedBytes / totalLength * 100);
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onDownloadFailed();
						}
						return;
					} finally {
						try {
							if (rf != null) {
								rf.close();
							}
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// 判断是否下载完成
					if (downloadedBytes >= totalLength) {
						// The same path makeTmpPath built as downloadPath: DOWNLOAD_DIR +
						// localName + .zip.
						File zipFile = new File(EditorResourceManager.DOWNLOAD_DIR
								+ localName + ".zip");
						// Kept when the zip is missing or resType is none of fingure, magic, cw
						// and dt.
						String resDir = EditorResourceManager.WHOLESOURCE_DIR;
						if (zipFile.exists()) {
							if (resType.equals("fingure")) {
								resDir = EditorResourceManager.TOUCH_DIR;
							} else if (resType.equals("magic")) {
								resDir = EditorResourceManager.PARTICLE_DIR;
							} else if (resType.equals("cw")) {
								resDir = EditorResourceManager.STICKER_DIR;
							} else if (resType.equals("dt")) {
								resDir = EditorResourceManager.TRANSITION_DIR;
							}
							categoryId=item.getCategory_id();
						}
						// Example: category id "007" parses to 7, so categoryId becomes "7". Empty
						// or non-numeric ids leave reslid at -1 and categoryId unchanged.
						Integer reslid=-1;
						if(!TextUtils.isEmpty(item.getCategory_id())){
							try {
								reslid=Integer.parseInt(item.getCategory_id());
							} catch (Exception e) {
								reslid=-1;
							}
						}
						if (reslid!=-1) {
							categoryId=""+reslid;
						}
						// A null name leaves localPath as it was (null unless setLocalPath was
						// called), and that value is still saved to the item.
						String name=FileCopier.unzipAndGetName(zipFile, resDir);
						if (name!=null) {
							// Drops the last character of the returned name before appending it to
							// resDir.
							name=name.substring(0, name.length()-1);
							localPath = resDir+name;
						}
						
						item.setLocal_res_path(localPath);
						// Persists the item's new local path; the returned count is only logged.
						int um=EffectItemDao.getInstance(context).updateLocalPath(item);
						LogUtils.verbose("=downLoadFileThread==local_path:"+localPath);
						LogUtils.verbose("=downLoadFileThread==reulst:"+um);
						// 删除下载的文件
						zipFile.delete();
						if (listener != null) {
							listener.onDownloadSuccess(item, localPath);
						}
					} else {
						// The stream ended before Content-Length bytes arrived.
						if (listener != null) {
							listener.onDownloadFailed();
						}
					}
				} catch (Exception e) {
					// Any other exception, such as a malformed URL or a connect failure, reports
					// failure; the finally disconnects in every case.
					if (listener != null) {
						listener.onDownloadFailed();
					}
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Returns false when the download folder is unavailable or cannot be created. Example: a URL
	 * ending in magic_effect_resource/fingure/abc/x.zip gives temp
	 * magic_effect_resource/fingure/ab and resType fingure. With category 12 and name Star,
	 * localName is fingure12Star. A URL without magic_effect_resource makes substring throw, and
	 * startDownload's outer catch turns that into onDownloadFailed.
	 */
	private boolean makeTmpPath(EffectResItem item) {
		boolean flag = false;
		String temp = item.getEffect_asset_url().substring(
				item.getEffect_asset_url().indexOf("magic_effect_resource"),
				item.getEffect_asset_url().lastIndexOf("/") - 1);
		LogUtils.debug(TAG + "====makeTmpPath.temp=" + temp);
		// 拿出类型
		resType = temp.substring(temp.indexOf("/") + 1,
				temp.lastIndexOf("/"));
		LogUtils.debug(TAG + "====makeTmpPath.type=" + resType);
		// 再拼出名字
		localName = resType + item.getCategory_id() + item.getEffect_name();
		LogUtils.debug(TAG + "====makeTmpPath.localname=" + localName);
		String downLoadDir = null;
		// When this check fails, downLoadDir stays null and the method returns false.
		if (FileUtils.isSdCardAvailable()&& FileUtils.getAvailableSpace() >= 0) {
			downLoadDir = EditorResourceManager.DOWNLOAD_DIR;
		}
		// 判断一下路径是否可以
		if (downLoadDir != null) {
			StringBuilder sb = new StringBuilder(downLoadDir);
			File file = new File(downLoadDir);
			if (!file.exists()) {
				// The mkdirs result decides success; onDirCreated is called either way.
				boolean exists = file.mkdirs();
				FileUtils.onDirCreated(file.getAbsolutePath());
				if (!exists) {
					return flag;
				}
			}
			downloadPath = sb.append(localName).append(".zip").toString();
			LogUtils.debug(TAG + "====makeTmpPath.downLoadPath=" + downloadPath);
			flag = true;
		}
		return flag;
	}
}
