/*
 * Runs as the connect step of an OkDownload interceptor chain. It first runs the global download
 * strategy's network checks for the chain's task, then executes the chain's connection and returns
 * the connected result.
 */
package app.download;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadConnection;
import com.liulishuo.okdownload.core.download.DownloadChain;
import com.liulishuo.okdownload.core.interceptor.Interceptor;

import java.io.IOException;

public class ConnectInterceptor implements Interceptor.Connect {

    @NonNull
    @Override
    public DownloadConnection.Connected interceptConnect(DownloadChain chain) throws IOException {
        // Both checks come before execute, so an exception from either leaves interceptConnect and
        // no connection is executed.
        OkDownload.with().downloadStrategy().inspectNetworkOnWifi(chain.getTask());
        OkDownload.with().downloadStrategy().inspectNetworkAvailable();
        return chain.getConnectionOrCreate().execute();
    }
}
