/*
 * Part of the backend stand-in (see Backend): the paths of the start screens and the main tabs.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class Home {
    private Home() {
    }

    static void register(Backend backend) {
        backend.route("user/home", request -> {
            Backend.User user = request.requireUser();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userName", user.nickname);
            data.put("phone", user.phone);
            return data;
        });
    }
}
