/*
 * Part of the backend stand-in (see Backend): the paths of the start screens and the main tabs:
 * the home configuration (tabs, banners, notices, icons, project recommendation, update), the "Me"
 * tab with its balance and withdrawals, "about us", the cattle projects by type and one project's
 * detail, and the home task row. The projects are the cattle part's (Cattle.projects; a few more
 * adopt projects are added here); the balances, the withdrawals, the notices and the published app
 * version are its state. The task row's missions and the Me tab's member badge follow the user's
 * real name and paid cattle orders; recharge is offered to a user with a bank card.
 */
package backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Home {

    /** One user's money: the balance and the withdrawals made from it, newest first. */
    public static final class Account {
        public BigDecimal balance;
        public final BigDecimal locked;
        public final BigDecimal interest;
        public final List<Map<String, Object>> withdrawals = new CopyOnWriteArrayList<>();

        Account(String balance, String locked, String interest) {
            this.balance = new BigDecimal(balance);
            this.locked = new BigDecimal(locked);
            this.interest = new BigDecimal(interest);
        }
    }

    /** What the Me tab shows a guest: nothing held. */
    private static final Account GUEST = new Account("0.00", "0.00", "0.00");

    private static Home current;

    /** The home part of the running stand-in, for tests that look at or change its state. */
    public static Home current() {
        return current;
    }

    /** The version the update check offers; newer than the app's own, the home reply asks to update. */
    public volatile String latestVersion = "1.0.0";
    public volatile String serviceTel = "4000000000";
    /** While set, the home configuration answers this error (the server is down for maintenance). */
    public volatile String maintenance;
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final List<String> notices = new CopyOnWriteArrayList<>();

    private final Backend backend;

    private Home(Backend backend) {
        this.backend = backend;
        for (int i = 5; i <= 9; i++) {
            backend.cattle.addProject(new Cattle.Project(i, 0, "安格斯肉牛认养 " + i, 9800, 500, 200, 180, "E" + (1000 + i)));
        }
        backend.cattle.addProject(new Cattle.Project(10, 0, "和牛认养", 15800, 800, 400, 360, "E1010", "E1011"));
        notices.add("牧场主 138****0000 认养了 安格斯肉牛认养");
    }

    static void register(Backend backend) {
        Home home = new Home(backend);
        current = home;
        backend.route("home", home::homePage);
        backend.route("user/home", home::userHome);
        backend.route("user/about", home::about);
        backend.route("assets/withdrawRecords", request -> home.account(request.requireUser()).withdrawals);
        backend.route("assets/withdraw", home::withdraw);
        backend.route("project/list", home::projectList);
        backend.route("project/detail", home::projectDetail);
        backend.route("usertask/list", home::tasks);
    }

    public Account account(Backend.User user) {
        return accounts.computeIfAbsent(user.phone, phone -> new Account("1000.00", "3000.00", "0.50"));
    }

    /** The projects of one type, in id order. */
    private List<Cattle.Project> projects(int type) {
        List<Cattle.Project> list = new ArrayList<>();
        for (Cattle.Project p : backend.cattle.projects.values()) {
            if (p.projectType == type) {
                list.add(p);
            }
        }
        list.sort((a, b) -> Integer.compare(a.id, b.id));
        return list;
    }

    /** The expected yearly return the cattle part pays on every project (interest = 6% of the price a year, for the term). */
    private static final String ANNUALIZED = "6%";
    private static final Map<Integer, String> TYPE_TITLES = new LinkedHashMap<>();

    static {
        TYPE_TITLES.put(0, "认养牛");
        TYPE_TITLES.put(1, "拼牛");
        TYPE_TITLES.put(3, "群牛");
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** Compares dotted versions ("1.10.0" > "1.9.2"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private Object homePage(Backend.Request request) throws Backend.Failure {
        if (maintenance != null) {
            throw Backend.error(maintenance);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        List<Object> tabs = new ArrayList<>();
        tabs.add(map("key", "index", "title", "首页", "path", "", "pathGray", "", "headerTitle", ""));
        tabs.add(map("key", "bulls", "title", "认养", "path", "", "pathGray", "", "headerTitle", "认养"));
        tabs.add(map("key", "shop", "title", "商城", "path", "", "pathGray", "", "headerTitle", "商城"));
        tabs.add(map("key", "shopList", "title", "分类", "path", "", "pathGray", "", "headerTitle", "分类"));
        tabs.add(map("key", "shoppingCar", "title", "购物车", "path", "", "pathGray", "", "headerTitle", "购物车"));
        tabs.add(map("key", "user", "title", "我的", "path", "", "pathGray", "", "headerTitle", ""));
        data.put("tabicons", tabs);
        // Without a valid token the app shows its "log in to see more" bar.
        data.put("isForceLogin", request.user() == null);
        boolean outdated = compareVersions(latestVersion, request.param("appVersion")) > 0;
        data.put("update", outdated ? "yes" : "no");
        data.put("updateDetails", map("version", latestVersion, "noticeHtml", "<p>新版本 " + latestVersion + "</p>",
                "url", backend.url() + "download/" + latestVersion + ".apk"));
        data.put("bulls_show", true);
        data.put("data_source", request.param("dataSource"));
        data.put("register_agree_text", "《用户注册协议》");
        data.put("register_agree_url", backend.url() + "agreement.html");
        data.put("register_assure", "您的信息将被严格保密");
        data.put("auth_assure", "实名信息仅用于身份验证");
        data.put("pwd_assure", "密码由6-16位字母和数字组成");
        data.put("pay_pwd_assure", "支付密码为6位数字");
        data.put("bind_card_lable", "绑定银行卡");
        data.put("bind_card_url", backend.url() + "bindCard.html");
        data.put("banners", Arrays.asList(map("key", "", "link", backend.url() + "banner1.html", "pictureUrl", "")));
        data.put("banner_second", 3);
        List<Object> rolls = new ArrayList<>();
        for (String notice : notices) {
            rolls.add(map("title", notice, "link", backend.url() + "notice.html", "titleColor", "#333333"));
        }
        data.put("noticesRoll", rolls);
        data.put("notice_second", 4);
        data.put("notice_icon", "");
        data.put("icons", Arrays.asList(
                map("key", "bulls", "id", "1", "link", "", "path", "", "title", "认养"),
                map("key", "", "id", "2", "link", backend.url() + "guide.html", "path", "", "title", "新手指南"),
                map("key", "", "id", "3", "link", backend.url() + "safety.html", "path", "", "title", "安全保障"),
                map("key", "", "id", "4", "link", backend.url() + "about.html", "path", "", "title", "关于牧场")));
        List<Object> types = new ArrayList<>();
        for (int type : new int[]{0, 1, 3}) {
            List<Object> items = new ArrayList<>();
            for (Cattle.Project p : projects(type)) {
                if (items.size() < 3) {
                    items.add(feedData(p));
                }
            }
            types.add(map("title", TYPE_TITLES.get(type), "bulls_type", type, "topPicture", "", "data", items));
        }
        data.put("project", map("title", "项目推荐", "sort", 1, "list", types));
        List<Cattle.Project> experience = projects(2);
        if (!experience.isEmpty()) {
            data.put("experienceProject", map("title", "新手体验", "topPicture", "", "bulls_type", 2, "sort", 2,
                    "project", feedData(experience.get(0))));
        }
        return data;
    }

    private Map<String, Object> feedData(Cattle.Project p) {
        int price = (int) Math.round(p.total());
        return map("id", p.id, "title", p.title, "projectType", p.projectType, "bulls_type", String.valueOf(p.projectType),
                "productTypeStr", p.title, "littleImagePath", "", "insuranceImagePath", "", "tagImagePath", "",
                "sexImagePath", "", "noobImagePath", "", "noob", 0, "moreLabel", "", "moreKey", "",
                "annualizedLabel", "预期年化", "annualizedStr", ANNUALIZED, "annualized", ANNUALIZED,
                "limitDayLabel", "期限", "limitDayStr", p.limitDays + "天", "limitDay", p.limitDays,
                "limit_days", String.valueOf(p.limitDays), "nhxx", "预期年化", "nhsy", ANNUALIZED,
                "buttonLabel", "¥" + price, "total_amount", price, "enabelBuyPointStr", "剩余" + p.earNumbers.size() + "份",
                "bullsCountStr", p.earNumbers.size() + "头", "sex", 1, "ear_number", String.join(",", p.earNumbers),
                "safe_number", "", "enterprise_name", "牧场", "investedPointLabel", "");
    }

    private Object userHome(Backend.Request request) throws Backend.Failure {
        // A guest sees the entries (each asks for a login itself), zero amounts and the way to log in.
        Backend.User user = request.user();
        Account account = user == null ? GUEST : account(user);
        BigDecimal total = account.balance.add(account.locked).add(account.interest);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userName", user == null ? "登录/注册" : user.nickname);
        data.put("phone", user == null ? "" : user.phone);
        data.put("headIcon", user == null ? "" : Accounts.state().avatarUrl(user));
        data.put("message", "0");
        // A user who adopted cattle is a member: the badge in place of the phone opens the member page.
        boolean member = user != null && adopted(user);
        data.put("memberLevelHtml", member ? backend.url() + "h5/member" : "");
        data.put("memberLevelImage", member ? backend.picture("member") : "");
        data.put("bulls_show", true);
        data.put("lableTotal", "总资产(元)");
        data.put("lableTotalAmount", total.toPlainString());
        data.put("lableTotalAmountStrValue", total.toPlainString());
        data.put("lableLock", "锁定金额(元)");
        data.put("lockAmount", account.locked.toPlainString());
        data.put("lockAmountStrValue", account.locked.toPlainString());
        data.put("lableLockUrl", backend.url() + "h5/lock");
        data.put("lableInterest", "累计收益(元)");
        data.put("interestAmount", account.interest.toPlainString());
        data.put("interestAmountStrValue", account.interest.toPlainString());
        data.put("lableBance", "可用余额(元)");
        data.put("banceAmountStrValue", account.balance.toPlainString());
        data.put("lableWithdraw", "提现");
        data.put("rechargeShow", user != null && !Accounts.state().profile(user.phone).cards.isEmpty());
        data.put("rechargeUrl", backend.url() + "recharge.html");
        data.put("shopLableTitle", "商城订单");
        data.put("shopLableOperator", "全部订单");
        data.put("shopIcons", Arrays.asList(
                map("key", "status=1", "title", "待付款", "path", "", "pathGray", ""),
                map("key", "status=2", "title", "待发货", "path", "", "pathGray", ""),
                map("key", "status=4", "title", "待收货", "path", "", "pathGray", "")));
        data.put("otherTitle", "我的服务");
        data.put("icons", Arrays.asList(
                map("key", "myCattle", "title", "我的牛", "link", "", "path", "", "subtitle", "0"),
                map("key", "myPinCattle", "title", "我的拼牛", "link", "", "path", "", "subtitle", "0"),
                map("key", "myGroupBulls", "title", "我的团牛", "link", "", "path", "", "subtitle", "0"),
                map("key", "myOrder", "title", "我的订单", "link", "", "path", "", "subtitle", "0"),
                map("key", "myAddress", "title", "收货地址", "link", "", "path", "", "subtitle", "0"),
                map("key", "orderPinCattleDetail", "title", "拼牛订单", "link", "", "path", "", "subtitle", "0"),
                map("key", "shoppingCar", "title", "购物车", "link", "", "path", "", "subtitle", "0"),
                map("key", "myCoupons", "title", "红包卡券", "link", "", "path", "", "subtitle", "0"),
                map("key", "myTrans", "title", "交易记录", "link", backend.url() + "h5/trans", "path", "", "subtitle", "0"),
                map("key", "about", "title", "关于我们", "link", "", "path", "", "subtitle", "0")));
        return data;
    }

    /** Whether the user holds a paid cattle order (one neither unpaid nor cancelled). */
    private boolean adopted(Backend.User user) {
        for (Cattle.Order order : backend.cattle.orders) {
            if (order.phone.equals(user.phone) && order.status != 0 && order.status != Cattle.cancelledState(order.project.projectType)) {
                return true;
            }
        }
        return false;
    }

    private Object about(Backend.Request request) {
        List<Object> icons = new ArrayList<>();
        icons.add(map("key", "agreement", "title", "用户协议", "subtitle", "", "path", ">", "link", backend.url() + "agreement.html",
                "seq", "1", "version", "", "id", 1, "canEnter", true, "canEdit", false));
        icons.add(map("key", "version", "title", "当前版本", "subtitle", "v" + request.param("appVersion"), "path", "", "link", "",
                "seq", "2", "version", request.param("appVersion"), "id", 2, "canEnter", false, "canEdit", false));
        return map("lable_tel", "客服电话", "lable_tel_value", serviceTel,
                "lable_time", "服务时间", "lable_time_value", "工作日 9:00-18:00", "icons", icons);
    }

    private Object withdraw(Backend.Request request) throws Backend.Failure {
        Account account = account(request.requireUser());
        BigDecimal amount;
        try {
            amount = new BigDecimal(request.param("amount")).setScale(2, BigDecimal.ROUND_DOWN);
        } catch (NumberFormatException e) {
            throw Backend.error("请输入正确的提现金额");
        }
        if (amount.signum() <= 0) {
            throw Backend.error("请输入正确的提现金额");
        }
        synchronized (account) {
            if (amount.compareTo(account.balance) > 0) {
                throw Backend.error("可用余额不足");
            }
            account.balance = account.balance.subtract(amount);
            Map<String, Object> record = map("amount", "-" + amount.toPlainString(),
                    "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "status", "处理中");
            account.withdrawals.add(0, record);
            return record;
        }
    }

    private Object projectList(Backend.Request request) {
        List<Object> bulls = new ArrayList<>();
        for (int type : new int[]{0, 1, 3}) {
            Map<Integer, List<Object>> byDays = new LinkedHashMap<>();
            for (Cattle.Project p : projects(type)) {
                byDays.computeIfAbsent(p.limitDays, d -> new ArrayList<>()).add(feedData(p));
            }
            List<Object> groups = new ArrayList<>();
            for (Map.Entry<Integer, List<Object>> e : byDays.entrySet()) {
                groups.add(map("title", e.getKey() + "天", "key", String.valueOf(e.getKey()), "data", e.getValue()));
            }
            bulls.add(map("bullsType", type, "tabTitle", TYPE_TITLES.get(type), "defaultShowCount", "4",
                    "newUserProjectImagePath", "", "noDataDescription", "暂无项目", "noDataImageUrl", "", "data", groups));
        }
        List<Object> horses = new ArrayList<>();
        for (String notice : notices) {
            horses.add(map("horseString", notice));
        }
        return map("bulls", bulls, "horseList", horses, "horseImage", "", "pages", 1, "page", 1, "count", backend.cattle.projects.size());
    }

    private Object projectDetail(Backend.Request request) throws Backend.Failure {
        int id;
        try {
            id = Integer.parseInt(request.param("projectId"));
        } catch (NumberFormatException e) {
            throw Backend.error("项目不存在");
        }
        Cattle.Project p = backend.cattle.projects.get(id);
        if (p == null) {
            throw Backend.error("项目不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", p.title);
        data.put("littleImagePath", "");
        data.put("videoPicUrl", "");
        data.put("videoUrl", "");
        data.put("extraDescription", p.limitDays + "天养殖周期，到期回购");
        data.put("allowSale", "在售");
        data.put("projectType", p.projectType);
        data.put("noob", 0);
        data.put("intersetLabel", "预期年化");
        data.put("intersetStr", ANNUALIZED);
        data.put("annualizedStr", ANNUALIZED);
        data.put("limitDaysLabel", "养殖期限");
        data.put("limitDaysStr", p.limitDays + "天");
        data.put("bullsEarNumberLabel", "耳号");
        data.put("bullsEarNumber", p.earNumbers);
        data.put("residuePointStr", p.earNumbers.size() + "头");
        data.put("noBuyMsg", "认购前请阅读认养协议");
        data.put("buttonText", "立即认购");
        data.put("projectPictures", Arrays.asList(map("pictureUrl", backend.picture("project/" + p.id), "key", "", "link", "")));
        return data;
    }

    private Object tasks(Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", "新手任务");
        data.put("description", "完成任务领取奖励");
        data.put("buttonText", "领取奖励");
        // The missions go in order (adopting asks for the real name): giftStep is the last one done,
        // and the gift can be claimed once all are.
        boolean realNamed = !Accounts.state().profile(user.phone).trueName.isEmpty();
        int done = realNamed && adopted(user) ? 2 : realNamed ? 1 : 0;
        data.put("giftStep", done);
        data.put("userMissionId", 1);
        data.put("giftPicture", "");
        data.put("link", backend.url() + "task.html?user=" + user.phone);
        data.put("enableGet", done == 2);
        data.put("needClick", false);
        data.put("pageKey", "index");
        data.put("missionIconList", Arrays.asList(map("title", "注册", "missionPicture", ""),
                map("title", "实名认证", "missionPicture", ""), map("title", "首次认养", "missionPicture", "")));
        return data;
    }
}
