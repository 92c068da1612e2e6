/*
 * Checks, through reflection, that the static FormatDuration(int) of each listed recorder class
 * turns seconds into timer text, testing seven sample values against their expected strings.
 */
package com.ring3.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timer text of every recorder: mm:ss, with hours from 3600 s. */
@RunWith(RobolectricTestRunner.class)
public class FormatDurationTest {
	@Test
	public void hoursShowFrom3600Seconds() throws Exception {
		String[] recorders = {"AldaTra.RecordActPage", "TorleBex.RecordActPage", "Zaldanex.RecordActPage",
				"brarelio.RecordActPage", "fenroDor.RecordActPage", "AldaTra.RecordActPageA", "TorleBex.RecordActPageA",
				"Zaldanex.RecordActPageA", "brarelio.RecordActPageA", "fenroDor.RecordActPageA"};
		int[] seconds = {0, 9, 65, 3599, 3600, 3725, 36000};
		String[] shown = {"00:00", "00:09", "01:05", "59:59", "01:00:00", "01:02:05", "10:00:00"};
		for (String recorder : recorders) {
			for (int i = 0; i < seconds.length; i++) {
				// Each name gets "com." in front, and the method is invoked with a null target, so
				// it must be static; for example, 3725 s must read 01:02:05, and the recorder name
				// labels any failure.
				Object text = Class.forName("com." + recorder).getMethod("FormatDuration", int.class).invoke(null, seconds[i]);
				assertEquals(recorder, shown[i], text);
			}
		}
	}
}
