/*
 * Records mono 16-bit microphone audio at 44100 Hz on its own thread and hands each chunk to a
 * native callback together with lowptr. BeginRecode opens and starts the recorder, then starts the
 * loop. EndRecode stops the loop, zeroes lowptr and releases the recorder. Chunks are forwarded
 * only while lowptr is non-zero, so setLowptr must be called with a non-zero value before any data
 * flows.
 */
package com.welvorix.service;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.welvorix.dp3k.until.MonitorLog;

public class AudioTransmission {
	boolean isOpenMicMute;
	AudioRecord record = null;
	byte[] buffer = null;
	byte[] cleanbuffer = null;
	boolean isRecording = false;
	private int lowptr;
	
	public AudioTransmission() {
		// Replaced by a buffer of the recorder's size once RecodeStart runs.
		this.cleanbuffer = new byte[2048];
		this.lowptr = 0;
		this.isOpenMicMute = false;
	}

	public void setLowptr(int lowptr) {
		this.lowptr = lowptr;
	}

	public void setOpenMicMute(boolean isOpenMicMute) {
		this.isOpenMicMute = isOpenMicMute;
	}

	public boolean BeginRecode() {
		boolean bres = RecodeStart();
		if (bres) {
			isRecording = true;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DoRecode();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, "AudioTransmission Thread");
			t.start();
		}
		return bres;
	}

	public void EndRecode() {
		isRecording = false;
		this.lowptr = 0;
		RecodeStop();
	}

	private native void callback(int lowptr, Object abd, int size);

	private void DoRecode() {
		MonitorLog.println("DoRecode Begin ++++++++++++++");
		while (isRecording) {
			// 1764 bytes is 882 16-bit samples, which is 20 ms at 44100 Hz mono.
			int bufferReadResult = record.read(buffer, 0, 1764);
			synchronized (this) {
				// When isOpenMicMute is true the recorded buffer is passed; when it is false,
				// cleanbuffer is passed, which is never written and so stays zero.
				if (lowptr != 0 && bufferReadResult > 0) {
					// when the mic is muted, silence is sent instead of the recorded data
					if (isOpenMicMute) {
						callback(lowptr, buffer, bufferReadResult);
					} else {
						callback(lowptr, cleanbuffer, bufferReadResult);
					}
				}
			}
		}
		MonitorLog.println("DoRecode Begin ------------");
	}

	private synchronized boolean RecodeStart() {
		try {
			int bufferSize = AudioRecord.getMinBufferSize(44100,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// Twice the platform minimum, but at least 21168 bytes, which is twelve 1764-byte
			// reads.
			bufferSize *= 2;
			if(bufferSize < 21168)
			{
				bufferSize = 21168;
			}

			record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					bufferSize);
			if (null == this.record) {
				// 创建失败
				return false;
			}
			buffer = new byte[bufferSize];
			cleanbuffer = new byte[bufferSize];
			//启动录音
			this.record.startRecording();
		} catch (IllegalStateException e) {
			this.record = null;
			return false;
		}
		return true;
	}

	private synchronized void RecodeStop() {
		if (null != this.record) {
			//停止录音
			this.record.stop();
			//释放录音资源占用
			this.record.release();
			this.record = null;
		}
	}
}
