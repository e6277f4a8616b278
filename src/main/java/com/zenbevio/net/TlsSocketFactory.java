/*
 * Apache HttpClient socket factory whose TLS sockets come from its own SSLContext, with a single
 * PinnedTrustManager over the given truststore. Host names are still checked with the parent's
 * verifier.
 */
package com.zenbevio.net;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    SSLContext sslContext;

    public TlsSocketFactory(KeyStore truststore) throws GeneralSecurityException {
        // The parent gets the same truststore, but the sockets below come from this class's own
        // context instead.
        super(truststore);

        try {
            sslContext = SSLContext.getInstance("TLS");

            TrustManager[] trustManagers = new TrustManager[1];

            trustManagers[0] = new PinnedTrustManager(truststore);

            sslContext.init(null, trustManagers, null);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Socket createSocket(
            Socket socket
            , String host
            , int port, boolean autoClose
    ) {
        try {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // Layered sockets are checked against the host right away; a mismatch is thrown
            // through rethrow.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Socket createSocket() {
        try {
            // Returned unconnected, for the caller to connect.
            return sslContext.getSocketFactory().createSocket();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
