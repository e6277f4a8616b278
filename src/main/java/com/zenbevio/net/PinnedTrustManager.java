/*
 * Trust manager that checks server chains first against the truststore given at construction. When
 * that store rejects a chain, it still accepts one the platform's default CAs trust, provided one
 * of its certificates has a hashCode listed in pinnedHashes. Client checks and accepted issuers go
 * straight to the store's manager. TlsSocketFactory installs it as the only trust manager of its
 * TLS context.
 */
package com.zenbevio.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@SuppressWarnings("unused")
class PinnedTrustManager implements X509TrustManager {
    /**
     * Must stay sorted ascending, because checkServerTrusted looks values up with
     * Arrays.binarySearch.
     */
    private static final int[] pinnedHashes = {1373588620};

    private X509TrustManager delegate = null;

    public PinnedTrustManager(KeyStore truststore) {
        try {
            String defaultTrustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(defaultTrustManagerAlgorithm);

            trustManagerFactory.init(truststore);

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            if (trustManagers.length == 0)
                throw new NoSuchAlgorithmException("no trust manager found");
            // The factory's first manager is taken; any failure, including a first manager that is
            // not an X509TrustManager, is rethrown unchanged.
            this.delegate = (X509TrustManager) trustManagers[0];
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        this.delegate.checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        try {
            this.delegate.checkServerTrusted(x509Certificates, s);
        } catch (CertificateException e) {
            // Not trusted by the given store: a chain that the platform's trusted CAs accept must
            // also hold a pinned certificate.
            try {
                TrustManagerFactory systemFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default CA set.
                systemFactory.init((KeyStore) null);
                ((X509TrustManager) systemFactory.getTrustManagers()[0]).checkServerTrusted(x509Certificates, s);
            } catch (GeneralSecurityException ex) {
                // The caller sees the original rejection from the given store, not the platform's.
                throw e;
            }
            for (X509Certificate certificate : x509Certificates) {
                // Certificate.hashCode is computed from the encoded certificate, so the same
                // certificate bytes always give the same value to compare.
                if (Arrays.binarySearch(pinnedHashes, certificate.hashCode()) >= 0) {
                    return;
                }
            }
            throw e;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.delegate.getAcceptedIssuers();
    }

    // Rethrows any throwable unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
