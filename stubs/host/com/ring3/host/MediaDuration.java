/*
 * Host part: stands in for the phone's media framework reading how long a file plays. It walks the
 * frames of an MP3 (MPEG audio frames, after any ID3v2 tag) or of an AMR file and adds up their time.
 */
package com.ring3.host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MediaDuration {
	/** Kbit/s by bitrate index: MPEG-1 layer I, II, III; MPEG-2 and 2.5 layer I; layers II and III. */
	private static final int[][] BITRATES = {
		{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
		{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
		{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
		{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
		{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
	};
	/** MPEG-1 sample rates by index; MPEG-2 halves them and MPEG-2.5 quarters them. */
	private static final int[] RATES = {44100, 48000, 32000};
	/** Bytes of an AMR-NB frame, its header byte included, by frame type; every frame is 20 ms. */
	private static final int[] AMR_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
	private static final String AMR_MAGIC = "#!AMR\n";

	/**
	 * The file's playing time in milliseconds; IOException when it cannot be read or holds no MP3
	 * or AMR audio.
	 */
	public static int millis(File file) throws IOException {
		byte[] b = Files.readAllBytes(file.toPath());
		int ms = startsWith(b, 0, AMR_MAGIC) ? amr(b) : mp3(b);
		if (ms < 0) {
			throw new IOException("no audio in " + file);
		}
		return ms;
	}

	private static int amr(byte[] b) {
		int frames = 0;
		int p = AMR_MAGIC.length();
		while (p < b.length) {
			int size = AMR_SIZES[(b[p] >> 3) & 0x0f];
			if (p + size > b.length) {
				break;
			}
			frames++;
			p += size;
		}
		return frames * 20;
	}

	private static int mp3(byte[] b) {
		int p = 0;
		if (b.length >= 10 && startsWith(b, 0, "ID3")) {
			p = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
			if ((b[5] & 0x10) != 0) {
				p += 10; // footer
			}
		}
		int frames = 0;
		double seconds = 0;
		while (p + 4 <= b.length) {
			int[] f = frame(b, p);
			// A frame counts when it is whole and followed by another frame, an ID3v1 tag or the end.
			int next = f == null ? 0 : p + f[0];
			if (f == null || next > b.length
					|| !(next == b.length || frame(b, next) != null || startsWith(b, next, "TAG"))) {
				p++;
				continue;
			}
			// An encoder's Xing or Info frame leads the file and holds no sound.
			if (frames > 0 || !(startsWith(b, f[3], "Xing") || startsWith(b, f[3], "Info"))) {
				seconds += (double) f[1] / f[2];
			}
			frames++;
			p = next;
		}
		return frames == 0 ? -1 : (int) Math.round(seconds * 1000);
	}

	/**
	 * The MPEG audio frame whose header is at p: its length in bytes, samples, sample rate, and where
	 * an encoder's Xing or Info tag would sit; null when no valid header is there.
	 */
	private static int[] frame(byte[] b, int p) {
		if (p + 4 > b.length) {
			return null;
		}
		int h = (b[p] & 0xff) << 24 | (b[p + 1] & 0xff) << 16 | (b[p + 2] & 0xff) << 8 | (b[p + 3] & 0xff);
		int version = h >> 19 & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
		int layer = h >> 17 & 3; // 3 layer I, 2 layer II, 1 layer III
		int bitrateIndex = h >> 12 & 15;
		int rateIndex = h >> 10 & 3;
		if (h >>> 21 != 0x7ff || version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15
				|| rateIndex == 3) {
			return null;
		}
		boolean mpeg1 = version == 3;
		int rate = RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
		int bitrate = 1000 * BITRATES[mpeg1 ? 3 - layer : layer == 3 ? 3 : 4][bitrateIndex];
		int padding = h >> 9 & 1;
		boolean mono = (h >> 6 & 3) == 3;
		int tag = p + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
		if (layer == 3) {
			return new int[] {(12 * bitrate / rate + padding) * 4, 384, rate, tag};
		} else if (layer == 2 || mpeg1) {
			return new int[] {144 * bitrate / rate + padding, 1152, rate, tag};
		}
		return new int[] {72 * bitrate / rate + padding, 576, rate, tag};
	}

	private static boolean startsWith(byte[] b, int at, String text) {
		byte[] t = text.getBytes(StandardCharsets.US_ASCII);
		if (at + t.length > b.length) {
			return false;
		}
		for (int i = 0; i < t.length; i++) {
			if (b[at + i] != t[i]) {
				return false;
			}
		}
		return true;
	}
}
