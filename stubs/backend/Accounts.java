/*
 * Part of the backend stand-in (see Backend): the account paths, kept on Backend's users and
 * tokens.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class Accounts {
    private Accounts() {
    }

    static void register(Backend backend) {
        backend.route("user/login", request -> {
            Backend.User user = backend.users.get(request.param("account"));
            if (user == null) {
                throw Backend.error("该手机号未注册");
            }
            if (!user.password.equals(request.param("password"))) {
                user.failures++;
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("errorCount", user.failures);
                throw Backend.error("账号或密码错误", data);
            }
            user.failures = 0;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", backend.login(user));
            data.put("errorCount", 0);
            return data;
        });
    }
}
