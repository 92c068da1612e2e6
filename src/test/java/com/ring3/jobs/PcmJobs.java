package com.ring3.jobs;

import org.junit.Test;

/** The jobs of AppJobs and J11, for the apps that have RecordActPageA. */
public abstract class PcmJobs extends AppJobs {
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
