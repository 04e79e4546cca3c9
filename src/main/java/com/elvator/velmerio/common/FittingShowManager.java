/*
 * Tracks show-off photos still waiting for upload, each as a local path plus image URL, in a
 * static in-memory list backed by UploadFittingPhotoDao. Call order matters: initPhotosCache loads
 * the rows once, then load queues an UploadFittingPhotoService job for every entry still pending.
 * add2Cache records new photos in both places, and findCache returns a matching entry by URL while
 * dropping entries whose file is gone. deleteCaches and deleteCacheByUrl clear database rows and
 * app image files, and a Timer restarts the job manager once after a minute.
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

//晒单有未完成的照片，需要上传。保存进行中的照片（照片路径和imageurl数组）
public final class FittingShowManager {

    /**
     * Shared by all methods; null until getImages or initPhotosCache first assigns it.
     */
    private static List<UploadFittingPhotoModel> mImages;
    private static Timer timer = new Timer();
    /**
     * Guards load so pending uploads are queued only once per process.
     */
    private static boolean isLoaded = false;
    /**
     * One minute, in milliseconds (60 * 1000 = 60000).
     */
    private static final int interval = 60 * 1000;
    private static TimerTask task = new TimerTask() {
        @Override
        public void run() {
            //定时检查，是否有上传不成功的晒单照片，重新上传
            Debug.trace("FITTING", "timer running now !");

            BaseApp.startJobManager();
        }
    };

    /**
     * Schedules the shared task object itself to run once, 60000 ms from now.
     */
    public static void startTimer() {
        timer.schedule(task, interval);
    }

    /**
     * Returns the same list instance each time, creating an empty one on first use; calling it
     * before initPhotosCache leaves the stored rows unloaded.
     */
    public static List<UploadFittingPhotoModel> getImages() {
        if (mImages == null) {
            mImages = new ArrayList<UploadFittingPhotoModel>();
        }
        return mImages;
    }

    public static void initPhotosCache(Context ctx) {
        if (mImages == null) {
            // Only a null list is replaced, so the database is read at most once.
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

                // Entries with status 1 are queued as upload jobs; every other status adds to
                // okCount and is logged as already uploaded.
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

    public static void add2Cache(String localImage, String url) {
        UploadFittingPhotoModel model = new UploadFittingPhotoModel();
        model.setLocalPath(localImage);
        model.setUrl(url);
        // The entry goes into memory first and is then saved to the database with the same path
        // and URL.
        getImages().add(model);

        UploadFittingPhotoDao.save(BaseApp.getContext(), localImage, url);
    }

    public static UploadFittingPhotoModel findCache(String url) {
        UploadFittingPhotoModel result = null;

        // Blank input returns null without touching the list.
        if (!EmptyUtils.isBlank(url)) {
            boolean dirty = false;

            List<UploadFittingPhotoModel> images = getImages();
            for (Iterator<UploadFittingPhotoModel> iterator = images.iterator(); iterator.hasNext();) {
                UploadFittingPhotoModel item = iterator.next();
                String itemUrl = item.getUrl();
                // URLs are compared after lower-casing and trimming both sides, so "A.JPG " equals
                // "a.jpg".
                if (itemUrl != null && itemUrl.toLowerCase().trim().equals(url.toLowerCase().trim())) {
                    // A matching entry is returned only if its path is non-blank and the file
                    // exists; otherwise it is dropped from memory and marked dirty.
                    if (!EmptyUtils.isBlank(item.getLocalPath())) {
                        File file = new File(item.getLocalPath());
                        if (file.exists()) {
                            result = item;
                        } else {
                            iterator.remove();
                            dirty = true;
                        }
                    } else {
                        iterator.remove();
                        dirty = true;
                    } //找到，判断是否需要删除
                    // Stops at the first match, so duplicates further on are left alone.
                    break;
                }
            }

            if (dirty) {
                // Clears the database rows for the searched URL so the stale entry is not reloaded
                // on the next start.
                deleteCacheByUrl(BaseApp.getContext(), url);
            }
        }

        return result;
    }

    /**
     * Deletes rows by local path and, for paths inside the app image folder, the file too; the
     * in-memory list is not changed.
     */
    public static void deleteCaches(Context ctx, List<String> localImages) {
        if (localImages != null && !localImages.isEmpty()) {
            for (String path : localImages) {
                if (path != null) {
                    Debug.trace("FITTING", "delete local db row:" + path);
                    UploadFittingPhotoDao.delete(ctx, path);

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
     * Only database rows are removed; null or blank url is ignored.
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
