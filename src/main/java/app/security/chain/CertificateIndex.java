/*
 * Keeps certificates grouped by subject name and finds the issuer of a given certificate by
 * matching its issuer name, then checking the signature with each candidate's public key.
 */
package app.security.chain;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import com.squareup.okhttp.internal.tls.TrustRootIndex;

/**
 * Simple in-memory certificate store, indexed by subject, for building chains.
 */
public final class CertificateIndex implements TrustRootIndex {

    /**
     * Several certificates may share a subject, so each name maps to a list kept in insertion
     * order.
     */
    private final Map<X500Principal, List<X509Certificate>> certsBySubject
        = new LinkedHashMap<X500Principal, List<X509Certificate>>();

    public CertificateIndex(X509Certificate... certs) {
        for (X509Certificate cert : certs) {
            X500Principal subject = cert.getSubjectX500Principal();
            List<X509Certificate> bucket = certsBySubject.get(subject);
            if (bucket == null) {
                bucket = new ArrayList<X509Certificate>(1);
                certsBySubject.put(subject, bucket);
            }
            bucket.add(cert);
        }
    }

    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        X500Principal issuer = cert.getIssuerX500Principal();
        List<X509Certificate> candidates = certsBySubject.get(issuer);
        if (candidates == null) {
            return null;
        }
        // Returns the first candidate, in insertion order, whose key verifies the signature; a
        // failed verification of any kind moves to the next one, and no match gives null.
        for (X509Certificate candidate : candidates) {
            PublicKey key = candidate.getPublicKey();
            try {
                cert.verify(key);
                return candidate;
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
