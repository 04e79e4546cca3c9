/*
 * Wraps one Apache Commons Net FTPClient for uploads. The constructor splits an optional port off
 * the host; connect opens and logs in a fresh session and records the server's starting directory.
 * Each uploadWithProgress returns to that directory, enters or creates the parent folders, then
 * streams the file and reports progress. All calls share one client and its working directory, so
 * uploads must not overlap. connect calls disconnect first, so a reconnect replaces the old
 * session.
 */
package com.elvator.velmerio.common;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FTP上传工具：一次连接，多次上传。
 *
 * uploadWithProgress creates the remote directories (e.g. fitting/yyyyMM/dd), uploads in binary
 * passive mode and throws on any failure. The last progress callback, process == totalBytes, comes
 * only after the server has confirmed the transfer.
 */
public class FTPUtils {

    public interface IProgressListener {
        void onProgress(long process, long totalBytes);
    }

    /**
     * An 8 KiB buffer, so progress is reported at most once per read of up to 8192 bytes.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    private final String mHost;
    private final int mPort;
    private final String mUser;
    private final String mPassword;
    /**
     * Null until connect succeeds, and again after disconnect.
     */
    private FTPClient mClient;
    /**
     * Directory the session starts in after login. Every upload begins from it, so relative paths
     * always resolve from the same place.
     */
    private String mRootDir;
    /** Connect, reply and data timeout in ms; UrlUtils.FTPupload sets its own. */
    int mTimeout = 10000;

    /** A host given as "name:port" (the ftpUrl meta-data may carry one) overrides the port argument. */
    public FTPUtils(String host, int port, String user, String pwd) {
        // lastIndexOf takes the port from after the final colon, e.g. "host:2121" gives host
        // "host" and port 2121. A non-numeric suffix makes parseInt throw. A null host keeps the
        // port argument.
        int colon = host == null ? -1 : host.lastIndexOf(':');
        mHost = colon < 0 ? host : host.substring(0, colon);
        mPort = colon < 0 ? port : Integer.parseInt(host.substring(colon + 1));
        mUser = user;
        mPassword = pwd;
    }

    /**
     * @return true when connected and logged in; false when the server refuses the login.
     * @throws IOException when the server cannot be reached
     */
    public boolean connect() throws IOException {
        // Any previous session is closed first. That logout can throw IOException before the new
        // connection is tried.
        disconnect();
        FTPClient client = new FTPClient();
        client.setConnectTimeout(mTimeout);
        client.setDefaultTimeout(mTimeout);
        client.setDataTimeout(mTimeout);
        // Set before connect, because the control channel encoding must be chosen before the
        // connection is made.
        client.setControlEncoding("UTF-8");
        client.connect(mHost, mPort);
        // A non-positive greeting or a failed login closes the socket and returns false, leaving
        // mClient null.
        if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(mUser, mPassword)) {
            client.disconnect();
            return false;
        }
        client.setFileType(FTP.BINARY_FILE_TYPE);
        // Passive mode makes the client open each data connection itself.
        client.enterLocalPassiveMode();
        // If printWorkingDirectory returns null, uploads skip the change to the root.
        mRootDir = client.printWorkingDirectory();
        mClient = client;
        return true;
    }

    /**
     * @param remoteRelPath path relative to the FTP root, e.g. "fitting/201601/05/UUID.jpg"
     */
    public void uploadWithProgress(String remoteRelPath, File local, IProgressListener listener) throws Exception {
        FTPClient client = mClient;
        if (client == null || !client.isConnected()) {
            throw new IOException("ftp not connected");
        }
        // The local path must be an existing regular file, so directories are rejected.
        if (!local.isFile()) {
            throw new IOException("file not found: " + local);
        }
        // A leading slash is stripped. For "/fitting/201601/05/a.jpg" the last slash is at index
        // 17, giving folders "fitting/201601/05" and the file name "a.jpg".
        String path = remoteRelPath.startsWith("/") ? remoteRelPath.substring(1) : remoteRelPath;
        int slash = path.lastIndexOf('/');
        if (mRootDir != null && !client.changeWorkingDirectory(mRootDir)) {
            throw new IOException("cannot change to root: " + client.getReplyString());
        }
        // With no folder part, the file goes straight into the root. Empty segments from doubled
        // slashes are skipped.
        if (slash > 0) {
            for (String dir : path.substring(0, slash).split("/")) {
                if (dir.length() == 0) {
                    continue;
                }
                if (!client.changeWorkingDirectory(dir)) {
                    // Each folder is entered if it exists and created otherwise. A failed create,
                    // or a new folder that cannot be entered, aborts with the server's reply text.
                    if (!client.makeDirectory(dir) || !client.changeWorkingDirectory(dir)) {
                        throw new IOException("cannot create directory " + dir + ": " + client.getReplyString());
                    }
                }
            }
        }

        long total = local.length();
        InputStream in = new FileInputStream(local);
        try {
            // Stored under the bare file name in the deepest folder just entered. A null stream
            // means the server refused the transfer.
            OutputStream out = client.storeFileStream(path.substring(slash + 1));
            if (out == null) {
                throw new IOException("store refused: " + client.getReplyString());
            }
            long process = 0;
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    process += len;
                    // A 20000-byte file reports 8192 and 16384 here. The final 20000 comes only
                    // after the server confirms.
                    if (listener != null && process < total) {
                        listener.onProgress(process, total);
                    }
                }
            } finally {
                // The data stream must be closed before completePendingCommand, or the server's
                // final reply is not read.
                out.close();
            }
            if (!client.completePendingCommand()) {
                throw new IOException("upload failed: " + client.getReplyString());
            }
        } finally {
            // The local file is closed on every path, including failures.
            in.close();
        }
        if (listener != null) {
            listener.onProgress(total, total);
        }
    }

    public void disconnect() throws IOException {
        FTPClient client = mClient;
        // The field is cleared first, so a failing logout leaves no stale client. disconnect runs
        // in finally, so the socket closes even when logout throws.
        mClient = null;
        if (client != null && client.isConnected()) {
            try {
                client.logout();
            } finally {
                client.disconnect();
            }
        }
    }
}
