/*
 * Downloads a zip from a URL and unpacks it so that its contents appear at the download path only
 * once complete. start checks the target, creates a temporary zip beside it, and lets the HTTP
 * connection fill it asynchronously. On success the zip is extracted into a temporary folder that
 * is then renamed to the final path. Failures before the connection starts reach the listener
 * through a posted Handler task, while connection results reach it directly from the connection's
 * callback. cancel stops the connection and drops the listener, so results the connection reports
 * afterwards are not delivered.
 */
package com.ralraria.ad.theme;

import android.os.Handler;

import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HSRemoteUIDownloader {

    public interface DownloadListener {

        void onDownloadFailed(HSRemoteUIDownloader downloader, HSError error);

        void onDownloadFinished(HSRemoteUIDownloader downloader, String localPath);
    }

    /**
     * Domain and codes for errors this class makes itself; a failed connection instead passes on
     * the connection's own error.
     */
    public static final String kErrorDomain = "HSRemoteUIDownloader";

    public static final int kError_ConnectionException = 1;
    public static final int kError_UnzipException = 2;
    public static final int kError_CreateDownloadFileException = 3;
    public static final int kError_DownloadPathExists = 4;

    private String remoteUrl;
    private String downloadPath;
    private HSHttpConnection connection;
    private DownloadListener listener;
    private String LOG_TAG = "RemoteUI";

    public HSRemoteUIDownloader(String remoteUrl, String downloadPath) {
        this.remoteUrl = remoteUrl;
        this.downloadPath = downloadPath;
    }

    private void asyncNotifyDownloadFailed(final int errorCode,
                                           final DownloadListener listener) {
        if (listener != null) {
            // Posting defers the callback until after start returns; new Handler() binds to the
            // calling thread's Looper, so start must run on a thread that has one. The listener is
            // captured now, so a cancel after posting does not stop this call.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notifyDownloadFailed(errorCode, listener);
                }
            });
        }
    }

    private void notifyDownloadFailed(int errorCode,
                                      DownloadListener listener) {
        if (listener != null) {
            listener.onDownloadFailed(this, new HSError(errorCode, kErrorDomain));
        }
    }

    private void notifyDownloadFinished(String localPath,
                                        DownloadListener listener) {
        if (listener != null) {
            listener.onDownloadFinished(this, localPath);
        }
    }

    private boolean unzip(File zipFile, File destDir) {
        boolean result = false;
        // Any earlier content of destDir is removed first; mkdir creates only the last folder, so
        // its parent must already exist.
        com.library.io.file.FileHelper.deleteRecursively(destDir);
        boolean isMkdir = destDir.mkdir();
        if (!isMkdir) {
            HSLog.debug("", String
                    .format("mkdir %s for unzip fail", destDir.getPath()));
        } else {
            ZipInputStream zis;
            try {
                zis = new ZipInputStream(new BufferedInputStream(
                        new FileInputStream(zipFile)));
            } catch (FileNotFoundException e) {
                if (HSLog.isDebugging()) {
                    HSLog.error(e.toString());
                }
                return result;
            }
            ZipEntry ze;
            byte[] buffer = new byte[8 * 1024];
            try {
                // The trailing separator keeps a sibling such as "themes/a.tmp2" from passing the
                // prefix test for "themes/a.tmp"; an entry such as "../x" fails it and ends the
                // unzip with false.
                String destDirPath = destDir.getCanonicalPath() + File.separator;
                while ((ze = zis.getNextEntry()) != null) {
                    File destFile = new File(destDir, ze.getName());
                    // entries must stay inside the target directory
                    if (!destFile.getCanonicalPath().startsWith(destDirPath)) {
                        // This early return still runs the finally below, which closes the zip
                        // stream; files written so far are left for the caller to delete.
                        return result;
                    }
                    if (ze.isDirectory()) {
                        isMkdir = destFile.mkdir();
                        if (!isMkdir) {
                            HSLog.debug(
                                    LOG_TAG,
                                    String.format("mkdir %s for unzipped dir fail",
                                            destFile.getPath()));
                            return result;
                        }
                    } else {
                        // A file may come without an entry for its folder, so its parents are
                        // made here.
                        destFile.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(destFile);
                        try {
                            int len;
                            while ((len = zis.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                        } finally {
                            fos.close();
                        }
                    }
                }
                result = true;
            } catch (IOException ioe) {
                // Any read or write error leaves result false, so a partly extracted folder is
                // reported as failure.
                ioe.printStackTrace();
            } finally {
                try {
                    zis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return result;
    }

    public void cancel() {
        if (connection != null) {
            connection.cancel();
        }
        // Connection callbacks read this field when they fire, so clearing it silences them after
        // a cancel.
        listener = null;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Makes start one-shot: connection is set before the zip file checks below, so even a
        // start that fails there blocks later calls.
        if (connection != null) {
            return;
        }
        HSLog.debug(LOG_TAG, String.format(
                "start download RemoteUI(%s) to localPath(%s)", remoteUrl,
                downloadPath));
        final File finalDownloadDir = new File(downloadPath);
        // The final path is only made by the rename below, so an existing one counts as failure
        // rather than being overwritten.
        if (finalDownloadDir.exists()) {
            HSLog.debug(LOG_TAG, "Download path is already exists");
            asyncNotifyDownloadFailed(kError_DownloadPathExists, listener);
            return;
        }
        // Temporary names are built by suffix; for "themes/a" the zip is "themes/a.tmp.zip" and
        // the extract folder is "themes/a.tmp".
        final File unzipDir = new File(downloadPath + ".tmp");
        connection = new HSHttpConnection(remoteUrl);

        final File downloadZipFile = new File(downloadPath + ".tmp.zip");
        // A leftover zip from an earlier run is removed so createNewFile below can succeed, since
        // createNewFile returns false when the file is still there.
        if (downloadZipFile.exists() && !downloadZipFile.delete()) {
            HSLog.debug(LOG_TAG, String.format(
                    "Remove exiting downloadZipFile(%s) fail",
                    downloadZipFile.getPath()));
            asyncNotifyDownloadFailed(kError_CreateDownloadFileException,
                    listener);
            return;
        }
        boolean isCreateFile;
        try {
            isCreateFile = downloadZipFile.createNewFile();
        } catch (IOException e) {
            if (HSLog.isDebugging()) {
                HSLog.debug(LOG_TAG, e.toString());
            }
            isCreateFile = false;
        }
        if (!isCreateFile) {
            HSLog.debug(LOG_TAG, String.format("Create downloadZipFile(%s) fail",
                    downloadZipFile.getPath()));
            asyncNotifyDownloadFailed(kError_CreateDownloadFileException,
                    listener);
            return;
        }
        connection.setDownloadFile(downloadZipFile);
        connection.setConnectionFinishedListener(new HSHttpConnection.OnConnectionFinishedListener() {

            @Override
            public void onConnectionFailed(HSHttpConnection conn,
                                           HSError error) {
                if (listener != null) {
                    listener.onDownloadFailed(HSRemoteUIDownloader.this, error);
                }
                // The partial zip is removed on failure just as on finish, so no temporary zip
                // outlives a completed connection.
                downloadZipFile.delete();
            }

            @Override
            public void onConnectionFinished(HSHttpConnection conn) {
                if (conn.isSucceeded()) {
                    if (unzip(downloadZipFile, unzipDir)
                            && unzipDir.renameTo(finalDownloadDir)) {
                        notifyDownloadFinished(downloadPath, listener);
                    } else {
                        com.library.io.file.FileHelper.deleteRecursively(unzipDir);
                        notifyDownloadFailed(kError_UnzipException, listener);
                    }
                } else {
                    HSLog.debug(LOG_TAG, String.format(
                            "Download remoteUI(%s) fail", remoteUrl));
                    notifyDownloadFailed(kError_ConnectionException,
                            listener);
                }
                downloadZipFile.delete();
            }
        });
        connection.startAsync();
    }
}
