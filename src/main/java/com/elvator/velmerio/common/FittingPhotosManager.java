/*
 * Keeps a list, in memory and in the database, of fitting-room photos waiting for upload; each
 * entry pairs a local file path with its image URL. initPhotosCache fills the static list from
 * UploadFittingPhotoDao once. load then queues an UploadFittingPhotoService job for each pending
 * entry, so the cache must be initialised before load, or load sees an empty list. add2Cache
 * writes to both stores, findCache looks an entry up by URL and prunes entries whose file is gone,
 * and the delete methods remove database rows and the app's own image files. A shared Timer
 * restarts the job manager once, a minute after startTimer.
 */
package com.elvator.velmerio.common;

import android.content.Context;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.db.UploadFittingPhotoDao;
import com.elvator.velmerio.db.model.UploadFittingPhotoModel;
import com.elvator.velmerio.service.UploadFittingPhotoService;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.EmptyUtils;
import com.path.android.jobqueue.JobManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//试衣间有未完成的照片，需要上传。保存进行中的照片（照片路径和imageurl数组）
public final class FittingPhotosManager {

    /**
     * Null until initPhotosCache or getImages first runs; every method reads and changes this one
     * static list.
     */
    private static List<UploadFittingPhotoModel> mImages;
    private static Timer timer = new Timer();
    /**
     * Set on the first load call so later calls do not queue the same uploads a second time.
     */
    private static boolean isLoaded = false;
    /**
     * Delay in milliseconds: 60 * 1000 = 60000, one minute.
     */
    private static final int interval = 60 * 1000;
    /**
     * Shared body of the timed run; it is only invoked through the fresh wrapper task that
     * startTimer schedules.
     */
    private static TimerTask task = new TimerTask() {
        @Override
        public void run() {
            //定时检查，是否有上传不成功的试衣照片，重新上传
            Debug.trace("FITTING", "timer running now !");

            BaseApp.startJobManager();

        }
    };

    /**
     * Runs the task once, 60 s after this call, not repeatedly. A TimerTask can be scheduled only
     * once, so each call schedules a fresh one that runs the task.
     */
    public static void startTimer() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, interval);
    }

    /**
     * Lazily creates an empty list so callers never get null; if this runs before initPhotosCache,
     * the database rows are never loaded, because initPhotosCache only fills a null list.
     */
    public static List<UploadFittingPhotoModel> getImages() {
        if (mImages == null) {
            mImages = new ArrayList<UploadFittingPhotoModel>();
        }
        return mImages;
    }

    public static void initPhotosCache(Context ctx) {
        if (mImages == null) {
            // Reads the database only once; later calls keep the in-memory list even if the table
            // has changed since.
            mImages = UploadFittingPhotoDao.getList(ctx);
        }
    }

    public static void load(Context ctx) {
        if (!isLoaded) {
            isLoaded = true;

            Debug.trace("FITTING", "jobqueue loading ...");
            int okCount = 0;
            List<UploadFittingPhotoModel> images = getImages();
            for (UploadFittingPhotoModel model : images) {

                // Only entries with status 1 become upload jobs; any other status is counted in
                // okCount and logged as already uploaded.
                if (model.getStatus() == 1) {
                    JobManager jobManager = BaseApp.getInstance().getJobManager();
                    jobManager.addJobInBackground(new UploadFittingPhotoService(model.getLocalPath(), model.getUrl()));
                } else {
                    okCount++;
                    Debug.trace("FITTING", "path:" + model.getLocalPath() + ", has uploaded");
                }
            }

            Debug.trace("FITTING", "###jobqueue loaded, ignore already success count:" + okCount);
        }
    }

    /**
     * Adds the entry to the in-memory list and also saves a database row, so the two stores stay
     * in step for new photos.
     */
    public static void add2Cache(String localImage, String url) {
        UploadFittingPhotoModel model = new UploadFittingPhotoModel();
        model.setLocalPath(localImage);
        model.setUrl(url);
        getImages().add(model);

        UploadFittingPhotoDao.save(BaseApp.getContext(), localImage, url);
    }

    /**
     * Returns the first cached entry whose URL matches ignoring case and surrounding spaces, so "
     * IMG/A.JPG " matches "img/a.jpg", but only if its local file still exists; otherwise it
     * returns null.
     */
    public static UploadFittingPhotoModel findCache(String url) {
        UploadFittingPhotoModel result = null;

        // A blank URL skips the search and returns null.
        if (!EmptyUtils.isBlank(url)) {
            boolean dirty = false;

            List<UploadFittingPhotoModel> images = getImages();
            for (Iterator<UploadFittingPhotoModel> iterator = images.iterator(); iterator.hasNext();) {
                UploadFittingPhotoModel item = iterator.next();
                String itemUrl = item.getUrl();
                if (itemUrl != null && itemUrl.toLowerCase().trim().equals(url.toLowerCase().trim())) {
                    if (!EmptyUtils.isBlank(item.getLocalPath())) {
                        File file = new File(item.getLocalPath());
                        if (file.exists()) {
                            result = item;
                        } else {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException while walking the list.
                            iterator.remove();
                            dirty = true;
                        }
                    } else {
                        iterator.remove();
                        dirty = true;
                    } //找到，判断是否需要删除
                    // Only the first match is examined; later entries with the same URL are
                    // neither returned nor pruned.
                    break;
                }
            }

            if (dirty) {
                // After a stale entry is dropped from memory, this deletes its database rows using
                // the caller's url string, not the stored one.
                deleteCacheByUrl(BaseApp.getContext(), url);
            }
        }

        return result;
    }

    /**
     * Removes database rows keyed by local path, while entries stay in the in-memory list; null or
     * empty input and null paths are ignored.
     */
    public static void deleteCaches(Context ctx, List<String> localImages) {
        if (localImages != null && !localImages.isEmpty()) {
            for (String path : localImages) {
                if (path != null) {
                    Debug.trace("FITTING", "delete local db row:" + path);
                    UploadFittingPhotoDao.delete(ctx, path);

                    // Only files under the app's image folder are deleted, so photos that lie
                    // elsewhere stay on disk.
                    if (path.contains(ImageUrlUtils.getFittingPhotoPathPrefix())) {
                        Debug.trace("FITTING", "delete local photo:" + path);
                        File img = new File(path);
                        img.delete();
                    }
                }
            }
        }
    }

    /**
     * Removes database rows for the URL only; the in-memory list is untouched, and a null or blank
     * url does nothing.
     */
    public static void deleteCacheByUrl(Context ctx, String url) {
        if (url != null && !EmptyUtils.isBlank(url)) {
            if (url != null) {
                Debug.trace("FITTING", "delete local db row:" + url);
                UploadFittingPhotoDao.deleteByUrl(ctx, url);
            }
        }
    }
}
