/*
 * Compile-only stand-in for Google datatransport's JobInfoSchedulerService (a framework JobService),
 * used only by loader.TaskRunnable kind 9, which nothing here constructs.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobService;

public abstract class JobInfoSchedulerService extends JobService {
}
