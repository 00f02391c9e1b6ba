/*
 * Builds the recording cache paths under EditorResourceManager.ROOT_DIR and holds the capture
 * settings that AudioRecorder uses to size and create its AudioRecord. For example, getPcmPath
 * returns ROOT_DIR + ".cache/audiodata.aac.pcm". That is the same file AudioRecorder writes when
 * it is built with getAacPath, because its writer appends ".pcm" to the path it is given.
 */
package com.prirara.finger.gp.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;

import com.prirara.finger.gp.utils.EditorResourceManager;

public class AudioPaths {

	public static final int BUFFER_SIZE = 65536;
	/**
	 * AudioRecorder passes this rate both to getMinBufferSize and to the AudioRecord constructor,
	 * so the buffer size always matches the stream it serves.
	 */
	public static final int SAMPLE_RATE = 44100;
	/**
	 * MIC:原始数据
	 */
	public static final int SAMPLE_SOURCE = MediaRecorder.AudioSource.MIC;
	public  static final int CHANNEL_MODE = 1;
	/**
	 * AudioFormat.ENCODING_PCM_16BIT：一个取样点用16位表示
	 * AudioFormat.ENCODING_PCM_8BIT：一个取样点用8位表示
	 */
	public static final int ENCODING_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	public static final int CHANNEL_CONFIG = 2;

	public static String getCacheDirectory(Context context) {
		return EditorResourceManager.ROOT_DIR + ".cache/";
	}
	public static String getPcmPath(Context context) {
		return getAacPath(context) + ".pcm";
	}
	public static String getAacPath(Context context) {
		return getCacheDirectory(context) + "audiodata.aac";
	}

}
