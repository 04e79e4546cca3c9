/*
 * A plain value holder with no logic: each getter returns what its setter last stored, and a new
 * instance has null strings and a count of zero until a caller fills it.
 */
package com.elvator.velmerio.storage;

/**
 * 相册文件夹：名称、图片数量和第一张图片的路径
 */
public class ImageFolder {
    private String folderName;
    private int imageCounts;
    private String topImagePath;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }

    public String getTopImagePath() {
        return topImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.topImagePath = topImagePath;
    }
}
