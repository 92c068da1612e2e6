/*
 * Runs the jobs PcmJobs declares against this app's package by inheriting them unchanged.
 */
package com.Zaldanex;

import com.ring3.jobs.PcmJobs;

public class JobsTest extends PcmJobs {
}
