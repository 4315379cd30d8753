/*
 * Makes an OkHttp Cookie storable with Java serialization. The Cookie fields are transient.
 * writeObject writes the cookie's name, value, expiry, domain, path and four flags in a fixed
 * order, and readObject reads them back in that order and rebuilds a Cookie into clientCookies.
 * getCookies returns the rebuilt cookie when there is one, otherwise the one given to the
 * constructor.
 */
package com.mivetia.rancher.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class OkHttpCookies implements Serializable {
        private final transient Cookie cookies;
        private transient Cookie clientCookies;

        public OkHttpCookies(Cookie cookies) {
                this.cookies = cookies;
        }

        public Cookie getCookies() {
                // A deserialized instance has only clientCookies set, so that cookie wins.
                Cookie bestCookies = cookies;
                if (clientCookies != null) {
                        bestCookies = clientCookies;
                }
                return bestCookies;
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
                // The read order in readObject must match this write order exactly; adding a field
                // means changing both methods.
                out.writeObject(cookies.name());
                out.writeObject(cookies.value());
                out.writeLong(cookies.expiresAt());
                out.writeObject(cookies.domain());
                out.writeObject(cookies.path());
                out.writeBoolean(cookies.secure());
                out.writeBoolean(cookies.httpOnly());
                out.writeBoolean(cookies.hostOnly()); //host-only cookie
                out.writeBoolean(cookies.persistent());
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
                String name = (String) in.readObject();
                String value = (String) in.readObject();
                long expiresAt = in.readLong();
                String domain = (String) in.readObject();
                String path = (String) in.readObject();
                boolean secure = in.readBoolean();
                boolean httpOnly = in.readBoolean();
                boolean hostOnly = in.readBoolean();
                // The ninth boolean, written from persistent(), is read to keep the stream aligned
                // but is not applied to the builder.
                boolean domainSpecified = in.readBoolean();

                Cookie.Builder builder = new Cookie.Builder()
                        .name(name)
                        .value(value)
                        .expiresAt(expiresAt);

                // Host-only cookies are rebuilt with hostOnlyDomain, so they keep matching only
                // the exact host.
                builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
                builder = builder.path(path);
                builder = secure ? builder.secure() : builder;
                builder = httpOnly ? builder.httpOnly() : builder;
                clientCookies = builder.build();
        }
}
