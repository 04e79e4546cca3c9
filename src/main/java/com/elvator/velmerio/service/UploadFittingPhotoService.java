/*
 * A path-jobqueue job that uploads one local photo to an FTP url and needs network to run. onRun
 * deletes the local database record if the file is gone; otherwise it uploads the file and then
 * updates its row with 0. Every throwable asks for a rerun, within a limit of 3 runs. When the job
 * is cancelled it queues a fresh low-priority copy, stops the job manager and starts
 * FittingPhotosManager's timer.
 */
package com.elvator.velmerio.service;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.common.FittingPhotosManager;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.db.UploadFittingPhotoDao;
import com.elvator.velmerio.utils.Debug;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.Params;

import java.io.File;

public class UploadFittingPhotoService extends Job {
    private String localImagePath;
    private String url;
    private final int MAX_TRY_TIMES = 3;

    public UploadFittingPhotoService(String localImagePath,String url) {
        // Default priority HIGH (1000) with no delay; the job waits until the queue sees network.
        super(new Params(Priority.HIGH).requireNetwork().setDelayMs(0));
        Debug.trace("FITTING","new UploadFittingPhotoService file:"+localImagePath+", to ftp:"+url + ",job count:" + BaseApp.getInstance().getJobManager().count());

        this.localImagePath = localImagePath;
        this.url = url;
    }

    /**
     * Used by onCancel to requeue the same upload at LOW priority.
     */
    public UploadFittingPhotoService(String localImagePath, String url, int priority) {
        super(new Params(priority).requireNetwork().setDelayMs(0));
        Debug.trace("FITTING","new UploadFittingPhotoService file:"+localImagePath+", to ftp:"+url);

        this.localImagePath = localImagePath;
        this.url = url;
    }

    @Override
    public void onAdded() {
        Debug.trace("FITTING","UploadFittingPhotoService onAdded file:"+localImagePath+", to ftp:"+url);
    }

    @Override
    public void onRun() throws Throwable {
        File file = new File(localImagePath);
        // A file that no longer exists can never upload, so its record is dropped instead of
        // retried.
        if (!file.exists()) {
            Debug.error("FITTING","file not exist:"+localImagePath);
            UploadFittingPhotoDao.delete(BaseApp.getContext(), localImagePath);
        } else {
            Debug.trace("FITTING","upload file:"+localImagePath+", to ftp:"+url);
            // If FTPupload throws, the database update below is skipped and the run counts as a
            // failure for the retry logic.
            UrlUtils.FTPupload(localImagePath,url, 10000);
            Debug.trace("FITTING","before update local db, path:"+localImagePath);
            // The row is updated only after the upload call returns.
            UploadFittingPhotoDao.update(BaseApp.getContext(), localImagePath, 0);
            Debug.trace("FITTING","after update local db, path:"+localImagePath);
        }

    }

    @Override
    protected void onCancel() {
        Debug.trace("FITTING","UploadFittingPhotoService onCancel:"+localImagePath+", to ftp:"+url);
        JobManager jobManager = BaseApp.getInstance().getJobManager();
        // The copy is queued at LOW before the manager is stopped, so the upload is still pending
        // for the timer-driven restart.
        jobManager.addJobInBackground(new UploadFittingPhotoService(localImagePath, url, Priority.LOW));
        BaseApp.stopJobManager();
        FittingPhotosManager.startTimer();
        Debug.trace("FITTING","onCancel, job count:" + jobManager.count());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        Debug.trace("FITTING","UploadFittingPhotoService shouldReRunOnThrowable:"+localImagePath+", to ftp:"+url);
        // Always true, so every exception leads to another run until getRetryLimit is reached, and
        // then to onCancel.
        return true;
    }

    @Override
    public int getRetryLimit() {
        return MAX_TRY_TIMES;
    }

    /**
     * Priority values for Params; in the job queue, a higher number runs first.
     */
    private static class Priority {
        public static int LOW = 0;
        public static int MID = 500;
        public static int HIGH = 1000;
    }
}
