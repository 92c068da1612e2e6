/*
 * Host part: runs a test or the start on Robolectric against one app's own manifest and resources,
 * as built by tools/build-res. The app is the test class's package (com.<App>), else -Dapp=<App>.
 * The phone's recorder and speaker stand-ins (ShadowMic, ShadowSpeaker) are shadows for every run.
 */
package com.ring3.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class HostRunner extends RobolectricTestRunner {
	private final String app;

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		String pkg = testClass.getPackage().getName();
		app = pkg.startsWith("com.") && !pkg.startsWith("com.ring3") ? pkg.substring(4) : System.getProperty("app");
	}

	/**
	 * Adds the phone's recorder and speaker shadows to every run. (Overriding buildGlobalConfig does
	 * nothing in Robolectric 4.18.1: its global config is already set before the runner asks for it.)
	 */
	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		List<Class<?>> shadows = new ArrayList<>(Arrays.asList(super.getExtraShadows(method)));
		shadows.add(ShadowMic.class);
		shadows.add(ShadowSpeaker.class);
		return shadows.toArray(new Class<?>[0]);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream("target/res/" + app + "/test_config.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("no resources built for app " + app, e);
		}
		return properties;
	}
}
