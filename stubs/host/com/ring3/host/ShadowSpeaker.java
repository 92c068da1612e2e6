/*
 * Host part: stands in for the phone's speaker where Robolectric's AudioTrack has no way through:
 * 16-bit samples written as shorts reach ShadowAudioTrack's listeners (as little-endian PCM bytes)
 * the way samples written as bytes do.
 */
package com.ring3.host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(AudioTrack.class)
public class ShadowSpeaker extends ShadowAudioTrack {
	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean isBlocking) {
		ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(data, offset, size);
		int written = native_write_byte(bytes.array(), 0, size * 2, format, isBlocking);
		return written < 0 ? written : written / 2;
	}
}
