/*
 * Wraps a NativeAdThemeCoreConnection that downloads a theme and forwards its outcome to a
 * ConnectionListener, passing the download path on success. Two connections count as equal when
 * they share both download path and remote URL.
 */
package com.ralraria.ad.theme;

import android.text.TextUtils;

import com.ralraria.ad.util.Connection;
import com.tormerio.commons.utils.HSError;

public class NativeAdThemeConnection extends Connection {

    public interface ConnectionListener {
        void onConnectionFailed(NativeAdThemeConnection connection, HSError error);

        void onConnectionFinished(NativeAdThemeConnection connection,
                                  String downloadPath);
    }

    private ConnectionListener listener;

    public NativeAdThemeConnection(String remoteUrl, String downloadPath) {
        super(new NativeAdThemeCoreConnection(remoteUrl, downloadPath));
    }

    public String getRemoteUrl() {
        return ((NativeAdThemeCoreConnection) coreConn).getRemoteUrl();
    }

    @Override
    protected void imCoreDidFailed(HSError error) {
        super.imCoreDidFailed(error);
        if (listener != null) {
            listener.onConnectionFailed(this, error);
        }
    }

    @Override
    protected void imCoreDidSuccess() {
        super.imCoreDidSuccess();
        if (listener != null) {
            // The path reported is the one given at construction, not a value taken from the
            // download result.
            listener.onConnectionFinished(this,
                    ((NativeAdThemeCoreConnection) coreConn).getDownloadPath());
        }
    }

    @Override
    public boolean isEqualToConnection(Connection connection) {
        NativeAdThemeCoreConnection coreConn = (NativeAdThemeCoreConnection) this.coreConn;
        // The argument must be a NativeAdThemeConnection, or this cast throws ClassCastException.
        NativeAdThemeCoreConnection otherCoreConn = (NativeAdThemeCoreConnection) ((NativeAdThemeConnection) connection).coreConn;
        // TextUtils.equals counts two nulls as equal, so connections with null paths and URLs
        // match each other.
        return TextUtils.equals(coreConn.getDownloadPath(),
                otherCoreConn.getDownloadPath())
                && TextUtils.equals(coreConn.getRemoteUrl(),
                otherCoreConn.getRemoteUrl());
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }
}
