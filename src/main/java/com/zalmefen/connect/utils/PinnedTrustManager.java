/*
 * Trust manager that accepts a server chain only when it passes every platform default trust check
 * and the leaf certificate's public key matches one of a set of allowed keys.
 */
package com.zalmefen.connect.utils;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PinnedTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
        /*
        Implement this method if you want to do some checking when you are the server.
         */
    }

    @Override
    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null) {
            // Null and empty chains fail with IllegalArgumentException, not CertificateException.
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        if (chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore loads the system's default trust store; any failure from those
            // managers is rethrown as CertificateException.
            tmf.init((KeyStore) null);

            for (TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            throw new CertificateException(e.toString());
        }

        PublicKey publicKey = chain[0].getPublicKey();
        // The encoded key bytes are read as a positive number and written in hex, so leading zeros
        // are dropped: bytes 0x0A 0xFF give "aff". Allowed keys must be written the same way to
        // match.
        String encoded = new BigInteger(1, publicKey.getEncoded()).toString(16);

        // allowed public key pins
        final String[] allowedKey = CLibController.getInstance().getCP();

        boolean expected = false;
        for (String key : allowedKey) {
            expected = key.equalsIgnoreCase(encoded);

            if (expected) {
                break;
            }
        }

        // An empty allowed list leaves expected false, so every chain is rejected.
        if (!expected) {
            throw new CertificateException("Not trusted");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }


}
