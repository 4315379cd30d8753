/*
 * Part of the backend stand-in (see Backend): the account paths (login page, login with an image
 * captcha after three failures, registration and password reset by SMS code, password change,
 * logout, account centre, avatar, nickname, real-name check, deletion, bank cards, messages,
 * delivery addresses with the region tree), kept on Backend's
 * users and tokens plus the state below. Codes (captcha, SMS) are drawn at random when the app asks
 * for them; tests read them from this state.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class Accounts {
    /** What the server holds for one user beyond Backend.User. */
    public static final class Profile {
        public String trueName = "";
        public String identityCard = "";
        public byte[] avatar;
        public final List<Card> cards = new CopyOnWriteArrayList<>();
        public final List<Message> messages = new CopyOnWriteArrayList<>();
        public final List<Address> addresses = new CopyOnWriteArrayList<>();
        /** Card number waiting for its SMS code (bindCard step 1 -> step 2). */
        String pendingCard;
        String pendingCardPhone;
    }

    public static final class Card {
        public final int id;
        public final String cardNo;
        public final String phone;

        Card(int id, String cardNo, String phone) {
            this.id = id;
            this.cardNo = cardNo;
            this.phone = phone;
        }
    }

    /** status: 0 new, 1 read, 2 deleted (message/update). */
    public static final class Message {
        public final int id;
        public final String title;
        public final String content;
        public final String receiveTime;
        public String readTime = "";
        public int status;

        Message(int id, String title, String content, String receiveTime) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.receiveTime = receiveTime;
        }
    }

    /** Field names as the app's UserAddress reads them. */
    public static final class Address {
        public int id;
        public String name;
        public String phone;
        public int pId;
        public int cId;
        public String aId;
        public String provinceName;
        public String cityName;
        public String areaName;
        public String detail;
        public String remarks = "";
        public int reserve;
    }

    private static final int PAGE_SIZE = 10;
    private static final int MAX_CARDS = 3;
    private static volatile Accounts current;

    /** The account state of the running stand-in. */
    public static Accounts state() {
        return current;
    }

    private final Backend backend;
    private final Random random = new SecureRandom();
    private int nextId = 1;
    /** phone -> image captcha code; drawn when the captcha image is asked for. */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** phone -> SMS code last sent to it. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final Map<String, Profile> profiles = new ConcurrentHashMap<>();
    /** A password reset in progress, by device (deviceInfo): the phone, and whether the SMS code passed. */
    private final Map<String, String> resets = new ConcurrentHashMap<>();
    private final Map<String, Boolean> resetVerified = new ConcurrentHashMap<>();

    private Accounts(Backend backend) {
        this.backend = backend;
    }

    public Profile profile(String phone) {
        return profiles.computeIfAbsent(phone, p -> new Profile());
    }

    /** Where the stand-in serves the user's avatar ("" before one is uploaded); a new picture gets a new address. */
    public String avatarUrl(Backend.User user) {
        byte[] avatar = profile(user.phone).avatar;
        return avatar == null ? "" : backend.url() + "user/avatar?phone=" + user.phone + "&v=" + Integer.toHexString(Arrays.hashCode(avatar));
    }

    public synchronized Message addMessage(String phone, String title, String content) {
        Message message = new Message(nextId++, title, content, now());
        profile(phone).messages.add(0, message);
        return message;
    }

    static void register(Backend backend) {
        Accounts accounts = new Accounts(backend);
        current = accounts;
        for (Backend.User user : backend.users.values()) {
            accounts.addMessage(user.phone, "欢迎来到牧场", "您的账号已开通，可以开始认养了。");
        }
        accounts.routes();
    }

    private void routes() {
        backend.route("regist", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("registBackground", "");
            data.put("loginBackground", "");
            data.put("closeGerImgPath", "");
            data.put("openGerImgPath", "");
            data.put("registeLable", "注册");
            data.put("loginLable", "登录");
            data.put("registerAgreeText", "我已阅读并同意<%agreement%>");
            data.put("registerAgreeUrl", backend.url() + "agreement");
            data.put("registerAssure", "注册即送新人礼包");
            data.put("registerAgreeName", "《用户注册协议》");
            return data;
        });

        backend.route("agreement", request -> new Backend.Raw("text/html; charset=utf-8",
                ("<html><body><h3>用户注册协议</h3><p>注册即表示您同意本协议的全部条款。</p></body></html>")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8)));

        backend.route("captcha4j/getCaptImg", request -> {
            String code = code(4);
            captchas.put(request.param("phone"), code);
            return new Backend.Raw("image/png", drawDigits(code));
        });

        backend.route("user/login", request -> {
            Backend.User user = backend.users.get(request.param("account"));
            if (user == null) {
                throw Backend.error("该手机号未注册");
            }
            if (user.failures >= 3 && !request.param("capImgCode").equals(captchas.remove(user.phone))) {
                throw loginFailure(user, "图形验证码错误");
            }
            if (!user.password.equals(request.param("password"))) {
                user.failures++;
                throw loginFailure(user, "账号或密码错误");
            }
            user.failures = 0;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", backend.login(user));
            data.put("errorCount", 0);
            return data;
        });

        backend.route("user/regist1", request -> {
            String phone = phone(request.param("phone"));
            if (backend.users.containsKey(phone)) {
                throw Backend.error("该手机号已注册");
            }
            smsCodes.put(phone, code(6));
            return null;
        });

        backend.route("user/regist2", request -> {
            String phone = phone(request.param("phone"));
            checkSms(phone, request.param("verifyCode"));
            if (backend.users.containsKey(phone)) {
                throw Backend.error("该手机号已注册");
            }
            // No password is asked at registration: the first one goes to the phone with the code.
            Backend.User user = backend.addUser(phone, code(6), "用户" + phone.substring(7));
            smsCodes.remove(phone);
            addMessage(phone, "注册成功", "欢迎加入，初始登录密码已通过短信发送，请登录后修改。");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", backend.login(user));
            data.put("successTips", "注册成功，初始密码已发送至手机");
            return data;
        });

        backend.route("user/resetPassword", request -> {
            String phone = phone(request.param("phone"));
            if (!backend.users.containsKey(phone)) {
                throw Backend.error("该手机号未注册");
            }
            checkCaptcha(phone, request.param("capImgCode"));
            smsCodes.put(phone, code(6));
            resets.put(request.param("deviceInfo"), phone);
            resetVerified.remove(request.param("deviceInfo"));
            return null;
        });

        backend.route("user/getBackPassword2", request -> {
            String phone = resets.get(request.param("deviceInfo"));
            if (phone == null) {
                throw Backend.error("请先获取短信验证码");
            }
            checkCaptcha(phone, request.param("capImgCode"));
            checkSms(phone, request.param("verifyCode"));
            smsCodes.remove(phone);
            resetVerified.put(request.param("deviceInfo"), true);
            return null;
        });

        backend.route("user/getBackPassword3", request -> {
            String device = request.param("deviceInfo");
            String phone = resets.get(device);
            if (phone == null || !resetVerified.containsKey(device)) {
                throw Backend.error("请先完成短信验证");
            }
            String password = password(request.param("newPassword"), request.param("confirmPassoword"));
            Backend.User user = backend.users.get(phone);
            user.password = password;
            user.failures = 0;
            resets.remove(device);
            resetVerified.remove(device);
            return null;
        });

        backend.route("user/updateUserPassword", request -> {
            Backend.User user = request.requireUser();
            if (!user.password.equals(request.param("oldPassword"))) {
                throw Backend.error("原密码错误");
            }
            user.password = password(request.param("newPassword"), request.param("confirmPassword"));
            return null;
        });

        backend.route("user/logout", request -> {
            Backend.User user = request.requireUser();
            backend.tokens.remove(user.token);
            user.token = null;
            return null;
        });

        backend.route("user/set", request -> {
            Backend.User user = request.requireUser();
            Profile profile = profile(user.phone);
            List<Object> icons = new ArrayList<>();
            icons.add(row(1, "myNickName", "昵称", user.nickname, true));
            boolean named = !profile.trueName.isEmpty();
            icons.add(row(2, "myRealName", "实名认证", named ? "已认证 " + profile.trueName : "未认证", !named));
            icons.add(row(3, "myBankList", "银行卡", profile.cards.isEmpty() ? "未绑卡" : "已绑定" + profile.cards.size() + "张", true));
            icons.add(row(4, "myResetLoginPassword", "修改登录密码", "", true));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("icons", icons);
            data.put("currentUser", user.phone.substring(0, 3) + "****" + user.phone.substring(7));
            return data;
        });

        backend.route("user/edit/avatar", request -> {
            Backend.User user = request.requireUser();
            byte[] file = request.files.get("file");
            if (file == null || file.length == 0) {
                throw Backend.error("请选择图片");
            }
            profile(user.phone).avatar = file;
            return null;
        });

        backend.route("user/avatar", request -> {
            byte[] avatar = profile(request.param("phone")).avatar;
            if (avatar == null) {
                throw Backend.error("无头像");
            }
            return new Backend.Raw("image/png", avatar);
        });

        backend.route("user/editUserName", request -> {
            Backend.User user = request.requireUser();
            String name = request.param("username").trim();
            if (name.isEmpty()) {
                throw Backend.error("请输入昵称");
            }
            user.nickname = name;
            return null;
        });

        backend.route("user/getUnsubscribeText", request -> {
            request.requireUser();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("content", "注销后账号将无法登录，账号信息、银行卡和收货地址将被删除。/n请确认账号内没有进行中的订单。");
            return data;
        });

        backend.route("user/unsubscribe", request -> {
            Backend.User user = request.requireUser();
            backend.users.remove(user.phone);
            backend.tokens.values().removeIf(user.phone::equals);
            profiles.remove(user.phone);
            return null;
        });

        backend.route("user/getAuthInfo", request -> {
            Profile profile = profile(request.requireUser().phone);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("trueName", profile.trueName);
            data.put("identityCard", profile.identityCard);
            return data;
        });

        backend.route("user/realNameAuth", request -> {
            Profile profile = profile(request.requireUser().phone);
            if (!profile.trueName.isEmpty()) {
                throw Backend.error("已完成实名认证");
            }
            realName(profile, request.param("trueName"), request.param("identityCard"));
            return null;
        });

        backend.route("user/getBankCardList", request -> {
            Profile profile = profile(request.requireUser().phone);
            List<Object> cards = new ArrayList<>();
            for (Card card : profile.cards) {
                Map<String, Object> bank = new LinkedHashMap<>();
                bank.put("id", card.id);
                bank.put("name", bankName(card.cardNo));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", card.id);
                row.put("bankId", card.id);
                row.put("cardNumber", "**** **** **** " + card.cardNo.substring(card.cardNo.length() - 4));
                row.put("name", bankName(card.cardNo));
                row.put("bankIcon", "");
                row.put("bank", bank);
                cards.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bankCards", cards);
            data.put("tips", "银行卡仅用于认养收益回款");
            data.put("telphoneTips", "客服电话：400-000-0000");
            data.put("cardNumber", String.valueOf(cards.size()));
            data.put("cardType", "储蓄卡");
            data.put("rule_lable", "最多可绑定" + MAX_CARDS + "张银行卡");
            data.put("canAddBankCards", cards.size() < MAX_CARDS);
            data.put("canAddBankCardsTips", cards.size() < MAX_CARDS ? "" : "最多可绑定" + MAX_CARDS + "张银行卡");
            return data;
        });

        backend.route("user/bindCard", request -> {
            Backend.User user = request.requireUser();
            Profile profile = profile(user.phone);
            String cardNo = request.param("cardNo").replace(" ", "");
            String phone = phone(request.param("phoneNo"));
            if (!cardNo.matches("\\d{12,19}")) {
                throw Backend.error("请输入正确的银行卡号");
            }
            if ("1".equals(request.param("reqStep"))) {
                for (Card card : profile.cards) {
                    if (card.cardNo.equals(cardNo)) {
                        throw Backend.error("该银行卡已绑定");
                    }
                }
                if (profile.cards.size() >= MAX_CARDS) {
                    throw Backend.error("最多可绑定" + MAX_CARDS + "张银行卡");
                }
                String name = request.param("trueName");
                if (!profile.trueName.isEmpty() && !profile.trueName.equals(name)) {
                    throw Backend.error("持卡人姓名与实名信息不一致");
                }
                if (name.isEmpty() || request.param("idCard").isEmpty()) {
                    throw Backend.error("请输入姓名和身份证");
                }
                profile.pendingCard = cardNo;
                profile.pendingCardPhone = phone;
                smsCodes.put(phone, code(6));
                return null;
            }
            if (!cardNo.equals(profile.pendingCard) || !phone.equals(profile.pendingCardPhone)) {
                throw Backend.error("请先获取验证码");
            }
            checkSms(phone, request.param("verifycode"));
            if (profile.trueName.isEmpty()) {
                realName(profile, request.param("trueName"), request.param("idCard"));
            }
            synchronized (this) {
                profile.cards.add(new Card(nextId++, cardNo, phone));
            }
            profile.pendingCard = null;
            smsCodes.remove(phone);
            addMessage(user.phone, "银行卡绑定成功", "尾号" + cardNo.substring(cardNo.length() - 4) + "的银行卡已绑定。");
            return null;
        });

        backend.route("message/list", request -> {
            Profile profile = profile(request.requireUser().phone);
            List<Object> shown = new ArrayList<>();
            int unread = 0;
            for (Message message : profile.messages) {
                if (message.status == 2) {
                    continue;
                }
                if (message.status == 0) {
                    unread++;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", message.id);
                row.put("title", message.title);
                row.put("content", message.content);
                row.put("create_time", message.receiveTime);
                row.put("receive_time", message.receiveTime);
                row.put("read_time", message.readTime);
                row.put("status", message.status);
                shown.add(row);
            }
            Map<String, Object> data = page(shown, request.param("page"));
            data.put("count", shown.size());
            data.put("unReadCount", unread);
            return data;
        });

        backend.route("message/update", request -> {
            Profile profile = profile(request.requireUser().phone);
            Message message = null;
            for (Message m : profile.messages) {
                if (String.valueOf(m.id).equals(request.param("id")) && m.status != 2) {
                    message = m;
                }
            }
            if (message == null) {
                throw Backend.error("消息不存在");
            }
            String status = request.param("status");
            if (!status.equals("1") && !status.equals("2")) {
                throw Backend.error("参数错误");
            }
            if (status.equals("1") && message.status == 0) {
                message.readTime = now();
            }
            message.status = Integer.parseInt(status);
            return null;
        });

        backend.route("user/addressList", request -> {
            Profile profile = profile(request.requireUser().phone);
            return page(new ArrayList<Object>(profile.addresses), request.param("page"));
        });

        backend.route("user/addAddress", request -> {
            Profile profile = profile(request.requireUser().phone);
            Address address = new Address();
            fillAddress(address, request);
            synchronized (this) {
                address.id = nextId++;
            }
            profile.addresses.add(address);
            if (address.reserve == 1) {
                makeDefault(profile, address);
            }
            return null;
        });

        backend.route("user/editAddress", request -> {
            Profile profile = profile(request.requireUser().phone);
            Address address = address(profile, request.param("id"));
            Address edited = new Address();
            fillAddress(edited, request);
            address.name = edited.name;
            address.phone = edited.phone;
            address.pId = edited.pId;
            address.cId = edited.cId;
            address.aId = edited.aId;
            address.provinceName = edited.provinceName;
            address.cityName = edited.cityName;
            address.areaName = edited.areaName;
            address.detail = edited.detail;
            if (edited.reserve == 1) {
                makeDefault(profile, address);
            } else {
                address.reserve = 0;
            }
            return null;
        });

        backend.route("user/editDefaultAddress", request -> {
            Profile profile = profile(request.requireUser().phone);
            makeDefault(profile, address(profile, request.param("id")));
            return null;
        });

        backend.route("user/deleteAddress", request -> {
            Profile profile = profile(request.requireUser().phone);
            profile.addresses.remove(address(profile, request.param("id")));
            return null;
        });

        backend.route("user/areaList", request -> REGIONS);
    }

    private Backend.Failure loginFailure(Backend.User user, String msg) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("errorCount", user.failures);
        return Backend.error(msg, data);
    }

    private static Map<String, Object> row(int id, String key, String title, String subtitle, boolean enter) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("seq", String.valueOf(id));
        row.put("key", key);
        row.put("title", title);
        row.put("subtitle", subtitle);
        row.put("path", enter ? key : "");
        row.put("link", "");
        row.put("version", "");
        row.put("canEnter", enter);
        row.put("canEdit", enter);
        return row;
    }

    private static Map<String, Object> page(List<Object> all, String pageParam) {
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.max(1, parseInt(pageParam));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pages", pages);
        data.put("page", page);
        data.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
        return data;
    }

    private static void fillAddress(Address address, Backend.Request request) throws Backend.Failure {
        address.name = request.param("name").trim();
        if (address.name.isEmpty()) {
            throw Backend.error("请输入收货人姓名");
        }
        address.phone = phone(request.param("phone"));
        address.provinceName = request.param("provinceName");
        if (address.provinceName.isEmpty()) {
            throw Backend.error("请选择所在地区");
        }
        address.detail = request.param("detail").trim();
        if (address.detail.isEmpty()) {
            throw Backend.error("请输入详细地址");
        }
        address.pId = parseInt(request.param("pId"));
        address.cId = parseInt(request.param("cId"));
        address.aId = request.param("aId");
        address.cityName = request.param("cityName");
        address.areaName = request.param("areaName");
        address.reserve = "1".equals(request.param("reserve")) ? 1 : 0;
    }

    private static Address address(Profile profile, String id) throws Backend.Failure {
        for (Address address : profile.addresses) {
            if (String.valueOf(address.id).equals(id)) {
                return address;
            }
        }
        throw Backend.error("地址不存在");
    }

    private static void makeDefault(Profile profile, Address chosen) {
        for (Address address : profile.addresses) {
            address.reserve = address == chosen ? 1 : 0;
        }
    }

    private static void realName(Profile profile, String name, String idCard) throws Backend.Failure {
        if (name.trim().isEmpty()) {
            throw Backend.error("请输入真实姓名");
        }
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            throw Backend.error("请输入正确的身份证号");
        }
        profile.trueName = name.trim();
        profile.identityCard = idCard.substring(0, 6) + "********" + idCard.substring(14);
    }

    private static String bankName(String cardNo) {
        if (cardNo.startsWith("6222")) {
            return "工商银行";
        }
        if (cardNo.startsWith("6217")) {
            return "建设银行";
        }
        return "银联卡";
    }

    private static String phone(String phone) throws Backend.Failure {
        if (!phone.matches("1\\d{10}")) {
            throw Backend.error("请输入正确的手机号");
        }
        return phone;
    }

    private static String password(String password, String again) throws Backend.Failure {
        if (password.length() < 6) {
            throw Backend.error("密码至少6位");
        }
        if (!password.equals(again)) {
            throw Backend.error("两次密码不一致");
        }
        return password;
    }

    private void checkSms(String phone, String code) throws Backend.Failure {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw Backend.error("短信验证码错误");
        }
    }

    private void checkCaptcha(String phone, String code) throws Backend.Failure {
        if (code.isEmpty() || !code.equals(captchas.get(phone))) {
            throw Backend.error("图形验证码错误");
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    /** The digits as a small PNG, drawn in seven-segment style (no fonts needed). */
    private static byte[] drawDigits(String digits) {
        int w = 14, h = 24, gap = 6;
        BufferedImage image = new BufferedImage(gap + digits.length() * (w + gap), h + 2 * gap, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        // segments a..g of each digit
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] segments = {{0, 0, w, 2}, {w - 2, 0, 2, h / 2}, {w - 2, h / 2, 2, h / 2}, {0, h - 2, w, 2},
                {0, h / 2, 2, h / 2}, {0, 0, 2, h / 2}, {0, h / 2 - 1, w, 2}};
        for (int i = 0; i < digits.length(); i++) {
            int mask = masks[digits.charAt(i) - '0'];
            int left = gap + i * (w + gap);
            for (int s = 0; s < 7; s++) {
                if ((mask >> s & 1) == 0) {
                    continue;
                }
                int[] r = segments[s];
                for (int x = r[0]; x < r[0] + r[2]; x++) {
                    for (int y = r[1]; y < r[1] + r[3]; y++) {
                        image.setRGB(left + x, gap + y, 0x2255AA);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Object region(int id, String name, Object... children) {
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", id);
        node.put("name", name);
        List<Object> citys = new ArrayList<>();
        for (Object child : children) {
            citys.add(child);
        }
        node.put("citys", citys);
        return node;
    }

    /** The region tree (province, city, district) the address form picks from. */
    private static final List<Object> REGIONS = new ArrayList<>();

    static {
        REGIONS.add(region(110000, "北京市",
                region(110100, "北京市", region(110101, "东城区"), region(110102, "西城区"), region(110105, "朝阳区"))));
        REGIONS.add(region(330000, "浙江省",
                region(330100, "杭州市", region(330102, "上城区"), region(330106, "西湖区")),
                region(330200, "宁波市", region(330203, "海曙区"), region(330212, "鄞州区"))));
        REGIONS.add(region(440000, "广东省",
                region(440100, "广州市", region(440104, "越秀区"), region(440106, "天河区")),
                region(440300, "深圳市", region(440304, "福田区"), region(440305, "南山区"))));
    }
}
