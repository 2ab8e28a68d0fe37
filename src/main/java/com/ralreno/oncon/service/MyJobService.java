package com.ralreno.oncon.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.AppLifecycleHelper;

/**
 * The keep-alive job: refreshes the IM connection and schedules the next run, since from API 24
 * the job runs once.
 */
public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        AppLifecycleHelper.refreshImConnection();
        AppLifecycleHelper.scheduleKeepAliveJob(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
