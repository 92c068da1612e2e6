/*
 * Checks that OtherUtil.FormatFileSize shows sizes under 1024 in plain bytes and larger ones in KB
 * or MB to two decimals.
 */
package com.ring3.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OtherUtilTest {
	@Test
	public void fileSizeTakesTheLargestUnitBelowIt() {
		assertEquals("1023B", OtherUtil.FormatFileSize(1023));
		assertEquals("1.00KB", OtherUtil.FormatFileSize(1024));
		// 8255 / 1024 is 8.0615, which shows as 8.06.
		assertEquals("8.06KB", OtherUtil.FormatFileSize(8255));
		assertEquals("1.00MB", OtherUtil.FormatFileSize(1024 * 1024));
		assertEquals("3.50MB", OtherUtil.FormatFileSize(3670016));
	}
}
