/*
 * Records raw PCM from an AudioRecord on a background WriterThread and writes it to the output
 * path with ".pcm" appended. start() creates the recorder and thread when idle, or resumes when
 * paused. pause() and resume() stop and restart the recorder while the thread keeps polling.
 * stop() and finish() end the write loop and release the recorder. The state field is shared by
 * the caller and the writer thread, and the writer sets it back to idle on exit so that a later
 * start() can begin a new take.
 */
package com.prirara.finger.gp.audio;

import android.media.AudioRecord;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

public class AudioRecorder {
	private final static String TAG = "AudioRecorder";
	private final static boolean DEBUG = false;
	private static final int STATE_IDLE = 0;
	private static final int STATE_STOPPED = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_FINISHED = 4;
	private static final int STATE_RELEASED = 5;
	private AudioRecord recorder = null;
	private WriterThread writerThread;
	private int state = STATE_IDLE;
	/**
	 * The minimum buffer for the same rate, channel setting and encoding as start(). It is used as
	 * the recorder's buffer and as the size of each read chunk.
	 */
	private int bufferSize = AudioRecord.getMinBufferSize(AudioPaths.SAMPLE_RATE, AudioPaths.CHANNEL_CONFIG, AudioPaths.ENCODING_FORMAT);
	private long startTime;
	private String outputPath;

	private int audioSource = AudioPaths.SAMPLE_SOURCE;
	private int sampleRate = AudioPaths.SAMPLE_RATE;

	public AudioRecorder(String outputPath) {
		this.outputPath = outputPath;
	}

	/**
	 * Does nothing while recording, stopped, finished or released. Only idle builds a new recorder
	 * and thread, and only paused resumes.
	 */
	public void start() {
		if (STATE_IDLE == state) {
			recorder = new AudioRecord(audioSource, sampleRate, AudioPaths.CHANNEL_CONFIG, AudioPaths.ENCODING_FORMAT, bufferSize);
			recorder.startRecording();
			writerThread = null;
			writerThread = new WriterThread(outputPath);
			writerThread.start();
			state = STATE_RECORDING;
		} else if (STATE_PAUSED == state) {
			resume();
		}
	}

	public void pause() {
		if (STATE_RECORDING == state) {
			state = STATE_PAUSED;
			if (recorder != null) {
				recorder.stop();
			}
		}
	}

	/**
	 * Sets recording without checking the current state. start() calls it only from the paused
	 * state.
	 */
	public void resume() {
		state = STATE_RECORDING;
		if (recorder != null) {
			recorder.startRecording();
		}
	}

	/**
	 * Ends the writer loop from any state, unlike finish(), which acts only while recording or
	 * paused.
	 */
	public void stop() {
		state = STATE_STOPPED;
		if (recorder != null) {
			recorder.stop();
			recorder.release();
		}
	}

	public void finish() {
		if (STATE_RECORDING == state || STATE_PAUSED == state) {
			state = STATE_FINISHED;
			if (recorder != null) {
				recorder.stop();
				recorder.release();
			}
		}
	}

	public boolean isRecording() {
		return state == STATE_RECORDING;
	}

	public boolean isPaused() {
		return state == STATE_PAUSED;
	}

	public void release() {
		state = STATE_RELEASED;
		if (recorder != null) {
			recorder.release();
		}
	}

	private class WriterThread extends Thread {
		private BufferedOutputStream outputStream;
		private byte[] buffer = new byte[bufferSize];
		private String filePath;

		/**
		 * Opens the file on the caller's thread before run() starts. If opening fails, the
		 * exception is printed and outputStream stays null.
		 */
		public WriterThread(String s) {
			outputStream = null;
			filePath = outputPath + ".pcm";
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(filePath);
				outputStream = new BufferedOutputStream(fileOutputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			try {
				writeAudioData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads nothing while paused and ends only on stopped or finished. The finally block
		 * resets state to idle on every exit, so start() can begin again.
		 */
		private void writeAudioData() throws InterruptedException {
			try {
				while (!(STATE_STOPPED == state) && !(STATE_FINISHED == state)) {
					// pause() has stopped the recorder; wait for resume() instead of reading it.
					if (STATE_PAUSED == state) {
						Thread.sleep(10);
						continue;
					}
					// Returns the number of bytes read, which can be fewer than bufferSize, or a
					// negative error code. Only n bytes are written. Flushing after each chunk
					// keeps the file current while recording continues.
					int n = recorder.read(buffer, 0, bufferSize);
					// if "AudioRecord operation not succeeded"
					if (AudioRecord.ERROR_INVALID_OPERATION == n) {
						outputStream.close();
						return;
					}
					if (n > 0) {
						outputStream.write(buffer, 0, n);
					}
					outputStream.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				state = STATE_IDLE;
			}
		}
	}

}
