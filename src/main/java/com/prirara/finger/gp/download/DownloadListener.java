/*
 * Callback pair EffectDownloader uses to report either the unpacked resource path or a failure.
 */
package com.prirara.finger.gp.download;

import com.prirara.finger.gp.bean.EffectResItem;

public interface DownloadListener {
	public void onDownloadSuccess(EffectResItem item,String localPath);
	public void onDownloadFailed();
}
