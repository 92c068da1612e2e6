package com.Zaldanex;

import com.ring3.jobs.AppJobs;

import org.junit.Test;

public class JobsTest extends AppJobs {
	@Test
	public void pcmTestScreen() throws Exception {
		pcmTestScreenRecordsAndPlaysBack();
	}

	@Test
	public void pcmTestScreenStopBeforeStartOrWithoutCard() throws Exception {
		pcmTestScreenStopBeforeStartOrWithoutCardCrashesNothing();
	}

	@Test
	public void pcmTestScreenPlaybackAndRelease() throws Exception {
		pcmTestScreenPlaysStereoOffTheUiThreadAndReleasesMicAndTrack();
	}
}
