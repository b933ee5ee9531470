package com.norvetor.app;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Android's SSL socket factory casts its sockets to the device's own TLS classes, which the
 * Robolectric host lacks; on the host Parse's requests use the JVM's TLS instead.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {
    @Implementation
    protected static SSLSocketFactory getDefault(int handshakeTimeoutMillis, SSLSessionCache cache) {
        // The handshake timeout and session cache are ignored. Every call gets the JVM's default
        // factory.
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
