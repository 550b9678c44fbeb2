/*
 * Runs one theme download by starting a HSRemoteUIDownloader and turning its finished and failed
 * callbacks into the inherited onSuccess and onFailed calls.
 */
package com.ralraria.ad.theme;

import com.ralraria.ad.util.CoreConnection;
import com.tormerio.commons.utils.HSError;

public class NativeAdThemeCoreConnection extends CoreConnection {

    private HSRemoteUIDownloader remoteUIDownloader;
    private String remoteUrl;
    private String downloadPath;

    public NativeAdThemeCoreConnection(String remoteUrl, String downloadPath) {
        this.remoteUrl = remoteUrl;
        this.downloadPath = downloadPath;
    }

    @Override
    protected void cancel() {
        super.cancel();
        if (remoteUIDownloader != null) {
            // Cancelling the downloader also clears its listener, so connection results arriving
            // afterwards no longer reach onSuccess or onFailed.
            remoteUIDownloader.cancel();
        }
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    protected void onStart() {
        // A new downloader is made on each start; the localPath it reports is ignored because the
        // downloader passes back its own downloadPath, which is this same value.
        remoteUIDownloader = new HSRemoteUIDownloader(remoteUrl, downloadPath);
        remoteUIDownloader.setDownloadListener(new HSRemoteUIDownloader.DownloadListener() {

            @Override
            public void onDownloadFinished(HSRemoteUIDownloader downloader,
                                           String localPath) {
                onSuccess();
            }

            @Override
            public void onDownloadFailed(HSRemoteUIDownloader downloader, HSError error) {
                onFailed(error);
            }
        });
        remoteUIDownloader.start();
    }

}
