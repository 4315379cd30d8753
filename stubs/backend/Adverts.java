/*
 * Part of the backend stand-in (see Backend): the interstitial adverts of the tab pages and the
 * device reports that go with them. advert/list answers every advert of its state, each with the
 * page key it shows on (one for a signed-in user only says needLogin); advert/device keeps the ids
 * a device reports, and a load that carries the logout flag is noted for its device (deviceInfo).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Adverts {

    public static final class Advert {
        public final String id;
        public final String pageKey;
        public final String link;
        public final boolean needLogin;

        public Advert(String id, String pageKey, String link, boolean needLogin) {
            this.id = id;
            this.pageKey = pageKey;
            this.link = link;
            this.needLogin = needLogin;
        }
    }

    private static Adverts current;

    /** The advert part of the running stand-in, for tests that look at or change its state. */
    public static Adverts current() {
        return current;
    }

    public final List<Advert> adverts = new CopyOnWriteArrayList<>();
    /** deviceInfo -> what that device reported: androidId, imei, deviceToken, imsi, and logout from a load. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    private final Backend backend;

    private Adverts(Backend backend) {
        this.backend = backend;
        adverts.add(new Advert("1", "user", backend.url() + "h5/advert?id=1", true));
        adverts.add(new Advert("2", "bulls", backend.url() + "h5/advert?id=2", false));
        adverts.add(new Advert("3", "shop", backend.url() + "h5/advert?id=3", false));
    }

    static void register(Backend backend) {
        Adverts adverts = new Adverts(backend);
        current = adverts;
        backend.route("advert/list", adverts::list);
        backend.route("advert/device", request -> {
            adverts.report(request, "androidId", "imei", "deviceToken", "imsi");
            return null;
        });
    }

    private void report(Backend.Request request, String... names) {
        Map<String, String> device = devices.computeIfAbsent(request.param("deviceInfo"), d -> new ConcurrentHashMap<>());
        for (String name : names) {
            if (!request.param(name).isEmpty()) {
                device.put(name, request.param(name));
            }
        }
    }

    private Object list(Backend.Request request) {
        report(request, "logout");
        List<Object> list = new ArrayList<>();
        for (Advert a : adverts) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", a.id);
            m.put("key", a.pageKey);
            m.put("imagePath", backend.picture("advert/" + a.id));
            m.put("picturePath", backend.picture("advert/" + a.id));
            m.put("link", a.link);
            m.put("appKey", "");
            m.put("description", "");
            m.put("needLogin", a.needLogin);
            m.put("position", list.size());
            m.put("repetitionType", "0");
            list.add(m);
        }
        return list;
    }
}
