/*
 * Host part: stands in for the phone's MediaRecorder recording the microphone. On stop() it writes
 * the take to the output file the app set: an AMR file ("#!AMR\n", then one 12.2 kbit/s frame of 32
 * bytes per 20 ms recorded between start() and stop() by Robolectric's clock), and getMaxAmplitude()
 * gives the microphone input's peak while recording.
 */
package com.ring3.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@Implements(MediaRecorder.class)
public class ShadowMic extends ShadowMediaRecorder {
	private static final int FRAME_MS = 20;
	/** Header byte of a 12.2 kbit/s frame: frame type 7, quality bit set. */
	private static final byte MODE_122 = 0x3c;
	private static final int FRAME_BYTES = 32;

	// start() and stop() may come from different threads (the recorder's apps start on a worker).
	private volatile boolean recording;
	private volatile long started;

	@Override
	@Implementation
	protected void start() {
		super.start();
		started = SystemClock.uptimeMillis();
		recording = true;
	}

	@Override
	@Implementation
	protected void stop() {
		if (!recording) {
			throw new IllegalStateException("stop called while not recording");
		}
		recording = false;
		super.stop();
		long frames = (SystemClock.uptimeMillis() - started) / FRAME_MS;
		String path = getOutputPath();
		if (path == null) {
			throw new IllegalStateException("no output file set");
		}
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
			out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
			byte[] frame = new byte[FRAME_BYTES];
			frame[0] = MODE_122;
			for (long i = 0; i < frames; i++) {
				out.write(frame);
			}
		} catch (IOException e) {
			throw new RuntimeException("stop failed", e);
		}
	}

	@Implementation
	protected int getMaxAmplitude() {
		return recording ? Microphone.peak() : 0;
	}
}
