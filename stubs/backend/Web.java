/*
 * Part of the backend stand-in (see Backend): the paths the web screens call, share/get (what a
 * page's share button offers). Shares live in memory; a test or the seed below adds them.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Web {
    private Web() {
    }

    /** shareId -> share; the link is made from the server address and the id when it is served. */
    private static final Map<String, Map<String, Object>> shares = new ConcurrentHashMap<>();

    /** Adds (or replaces) a share a page can point at with shareId=id. */
    public static void addShare(int id, String clickWord, String title, String context, String sharePic) {
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("id", id);
        share.put("clickWord", clickWord);
        share.put("title", title);
        share.put("context", context);
        share.put("sharePic", sharePic);
        share.put("status", "1");
        shares.put(String.valueOf(id), share);
    }

    static void register(Backend backend) {
        addShare(1, "分享", "一起来养牛", "邀请好友来牧场认养", "");
        backend.route("share/get", request -> {
            Map<String, Object> share = shares.get(request.param("shareId"));
            if (share == null) {
                throw Backend.error("分享不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>(share);
            String link = backend.url() + "h5/share.html?shareId=" + request.param("shareId");
            Backend.User user = request.user();
            data.put("link", user == null ? link : link + "&inviter=" + user.phone);
            return data;
        });
    }
}
