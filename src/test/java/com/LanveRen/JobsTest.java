/*
 * Runs the @Test jobs of AppJobs against this app's package, inherited unchanged.
 */
package com.LanveRen;

import com.ring3.jobs.AppJobs;

public class JobsTest extends AppJobs {
}
