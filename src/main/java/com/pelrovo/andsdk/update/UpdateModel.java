/*
 * Holds the reply from the update check: validity and update flags, a message code with its text,
 * and a Data object with the new version's details. Data is Serializable, so it can be put into an
 * Intent or Bundle; the outer class is not.
 */
package com.pelrovo.andsdk.update;

import java.io.Serializable;

/**
 * 检查更新接口返回的数据
 */
public class UpdateModel {

    private boolean validity;// 请求是否有效
    private boolean update;// 是否有更新
    private int msgCode;// 0更新 1已是最新 2无效请求 3无效应用 4测试中
    private String msg;
    /**
     * Stays null until setData is called, so readers of the version details must allow for null.
     */
    private Data data;

    public boolean isValidity() {
        return validity;
    }

    public void setValidity(boolean validity) {
        this.validity = validity;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 新版本信息
     */
    public static class Data implements Serializable {

        /**
         * A fixed id keeps serialized Data readable as long as its fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        private int versionCode;
        private String versionName;
        private String pkgName;
        private String apkUrl;
        private long apkSize;
        private String md5;
        private String signedSHA1;
        private boolean forceUpdate;// 服务端指定强制更新
        private int forceVersion;// 低于此版本必须更新
        private String updateInfo;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        public long getApkSize() {
            return apkSize;
        }

        public void setApkSize(long apkSize) {
            this.apkSize = apkSize;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getSignedSHA1() {
            return signedSHA1;
        }

        public void setSignedSHA1(String signedSHA1) {
            this.signedSHA1 = signedSHA1;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public int getForceVersion() {
            return forceVersion;
        }

        public void setForceVersion(int forceVersion) {
            this.forceVersion = forceVersion;
        }

        public String getUpdateInfo() {
            return updateInfo;
        }

        public void setUpdateInfo(String updateInfo) {
            this.updateInfo = updateInfo;
        }
    }
}
