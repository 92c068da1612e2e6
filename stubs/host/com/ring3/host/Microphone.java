/*
 * Host part: stands in for the phone's microphone input: a steady sine tone whose peak level can be
 * set, as 16-bit samples, and the source AudioRecord reads them from as a real microphone gives
 * them, one buffer's time per buffer.
 */
package com.ring3.host;

import android.media.AudioRecord;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Map;
import java.util.WeakHashMap;

public class Microphone {
	/** A mid level, what Phone.setUp() starts each run with. */
	public static final int DEFAULT_LEVEL = 16000;
	/** Peak of the tone, 0 (silence) to 32767 (full scale). */
	public static volatile int level = DEFAULT_LEVEL;
	/** Pitch of the tone. */
	public static final double HERTZ = 440;

	private static final Map<AudioRecord, Source> SOURCES = new WeakHashMap<>();

	/** The peak the input has now: level, held to the 16-bit range. */
	public static int peak() {
		return Math.max(0, Math.min(32767, level));
	}

	/** The sample at frame n of a take made at rate frames a second. */
	public static short sample(long n, int rate) {
		return (short) Math.round(peak() * Math.sin(2 * Math.PI * HERTZ * n / rate));
	}

	/** What ShadowAudioRecord reads for this recorder; each recorder keeps its own place in time. */
	static synchronized ShadowAudioRecord.AudioRecordSource source(AudioRecord record) {
		return SOURCES.computeIfAbsent(record, r -> new Source(r.getSampleRate(), r.getChannelCount()));
	}

	/**
	 * Gives each buffer once its time has passed since the first read, by Robolectric's clock or by
	 * the wall clock, whichever is further on: the test's idleFor moves a take on, and a blocked read
	 * still ends when nobody moves the clock.
	 */
	private static class Source implements ShadowAudioRecord.AudioRecordSource {
		private final int rate;
		private final int channels;
		private long frames;
		private long startUptime = -1;
		private long startNanos;

		Source(int rate, int channels) {
			this.rate = rate;
			this.channels = channels;
		}

		@Override
		public synchronized int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
			if (startUptime < 0) {
				startUptime = SystemClock.uptimeMillis();
				startNanos = System.nanoTime();
			}
			int count = size / channels;
			long due = (frames + count) * 1000 / rate;
			try {
				while (elapsed() < due) {
					Thread.sleep(Math.max(1, Math.min(due - elapsed(), 10)));
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return 0;
			}
			for (int i = 0; i < count; i++) {
				short s = sample(frames + i, rate);
				for (int c = 0; c < channels; c++) {
					buffer[offset + i * channels + c] = s;
				}
			}
			frames += count;
			return count * channels;
		}

		private long elapsed() {
			return Math.max(SystemClock.uptimeMillis() - startUptime, (System.nanoTime() - startNanos) / 1000000);
		}
	}
}
