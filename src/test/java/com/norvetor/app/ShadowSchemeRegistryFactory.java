package com.norvetor.app;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Robolectric host's Android jar keeps a legacy SSLSocketFactory that hides httpclient's, so
 * a plain DefaultHttpClient (the totem form's) can't build its default schemes there; they are
 * registered the way loopj's client does.
 */
@Implements(className = "org.apache.http.impl.conn.SchemeRegistryFactory", isInAndroidSdk = false)
public class ShadowSchemeRegistryFactory {
    @Implementation
    protected static SchemeRegistry createDefault() {
        // Each scheme's port applies to URLs that give none: 80 for http and 443 for https.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }
}
