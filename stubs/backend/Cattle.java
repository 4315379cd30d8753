/*
 * Part of the backend stand-in (see Backend): the cattle paths. Projects to adopt, pin, try or buy
 * as a group; each user's orders with their states (0 unpaid, then fostering, selling, settled or
 * cancelled), a raised pin or group order put on sale by its user, the return bill of a paid
 * order; paying an order, which always ends unpaid (the SMS code step checks the code this
 * stand-in "sent", which tests read from smsCodes); red packets and coupons. Real names and bank
 * cards are the account part's (Accounts). The buyer account (BUYER, password 123456) has a real
 * name, a card, an unpaid order and a few red packets.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class Cattle {
    /** projectType: 0 adopt, 1 pin, 2 experience, 3 group. */
    public static final class Project {
        public final int id;
        public final int projectType;
        public final String title;
        public final double unitPrice;
        public final double raiseFee;
        public final double manageFee;
        public final int limitDays;
        public final List<String> earNumbers;

        Project(int id, int projectType, String title, double unitPrice, double raiseFee, double manageFee,
                int limitDays, String... earNumbers) {
            this.id = id;
            this.projectType = projectType;
            this.title = title;
            this.unitPrice = unitPrice;
            this.raiseFee = raiseFee;
            this.manageFee = manageFee;
            this.limitDays = limitDays;
            this.earNumbers = Arrays.asList(earNumbers);
        }

        double total() {
            return unitPrice + raiseFee + manageFee;
        }

        /** The expected return on the price for the term, at 6% a year. */
        double interest() {
            return unitPrice * 0.06 * limitDays / 365;
        }
    }

    public static final class Order {
        public final int id;
        public final String orderNo;
        public final String phone;
        public final Project project;
        public volatile int status;
        public final double hongbaoMoney;
        public final double couponMoney;
        final String hongbaoId;
        final String couponId;
        final long created = System.currentTimeMillis();
        /** When the user put it on sale (0: not yet). */
        public volatile long sold;
        /** When the user cancelled it (0: not cancelled). */
        public volatile long cancelled;

        Order(int id, String phone, Project project, String hongbaoId, double hongbaoMoney, String couponId,
              double couponMoney) {
            this.id = id;
            this.orderNo = "N" + id;
            this.phone = phone;
            this.project = project;
            this.hongbaoId = hongbaoId;
            this.hongbaoMoney = hongbaoMoney;
            this.couponId = couponId;
            this.couponMoney = couponMoney;
        }

        public double needPay() {
            return Math.max(0, project.total() - hongbaoMoney - couponMoney);
        }

        /** The day it went on sale or was cancelled, or while it is raised the day its term ends. */
        public String sellDate() {
            return day(sold > 0 ? sold : cancelled > 0 ? cancelled : termEnd());
        }

        long termEnd() {
            return created + project.limitDays * 86_400_000L;
        }
    }

    /** type: 1 to claim, 2/4/5 red packets for adopt/pin/group orders, 3 shop, 6 coupons; status 0 usable, 1 used, 2 expired. */
    public static final class Packet {
        public final int id;
        public final String phone;
        public final String type;
        public volatile int status;
        public final double amount;
        public final int minInvestDay;
        public final double limitAmount;

        Packet(int id, String phone, String type, double amount, int minInvestDay, double limitAmount) {
            this.id = id;
            this.phone = phone;
            this.type = type;
            this.amount = amount;
            this.minInvestDay = minInvestDay;
            this.limitAmount = limitAmount;
        }
    }

    public static final String BUYER = "13900000000";
    private static final int PAGE_SIZE = 10;
    /** Each project type's order states, in tab order; the last one is "cancelled". */
    private static final Map<Integer, String[][]> STATES = new LinkedHashMap<>();
    private static final String[][] PACKET_TABS = {{"1", "待领取"}, {"2", "养牛红包"}, {"4", "拼牛红包"},
            {"5", "群牛红包"}, {"6", "优惠券"}, {"3", "商城红包"}};

    static {
        STATES.put(0, new String[][]{{"0", "待付款"}, {"1", "饲养中"}, {"2", "已取消"}});
        STATES.put(1, new String[][]{{"0", "待付款"}, {"1", "饲养中"}, {"2", "出售中"}, {"4", "已结算"}, {"3", "已取消"}});
        STATES.put(2, new String[][]{{"0", "待付款"}, {"1", "体验中"}, {"2", "已取消"}});
        STATES.put(3, new String[][]{{"0", "待付款"}, {"1", "持有中"}, {"2", "出售中"}, {"100", "已完成"}, {"3", "已取消"}});
    }

    public final Map<Integer, Project> projects = new ConcurrentHashMap<>();
    public final List<Order> orders = new CopyOnWriteArrayList<>();
    public final List<Packet> packets = new CopyOnWriteArrayList<>();
    /** phone -> the SMS code last sent to it to confirm a cattle payment (Shop keeps its own here by order number). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Whether My Cattle shows the paradise entrance. */
    public volatile boolean paradiseShown = true;

    private final Backend backend;
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Random random = new Random();

    private Cattle(Backend backend) {
        this.backend = backend;
        addProject(new Project(1, 0, "安格斯肉牛认养", 9800, 500, 200, 180, "E1001"));
        addProject(new Project(2, 1, "西门塔尔拼牛", 3000, 150, 50, 120, "E2001"));
        addProject(new Project(3, 2, "体验牛", 100, 0, 0, 30, "E3001"));
        addProject(new Project(4, 3, "群牛三头装", 27000, 1200, 600, 360, "E4001", "E4002", "E4003"));
        String phone = BUYER;
        backend.addUser(phone, "123456", "养牛人");
        Accounts.Profile profile = Accounts.state().profile(phone);
        profile.trueName = "张三";
        profile.identityCard = "110101********1234";
        profile.cards.add(new Accounts.Card(9001, "6222020000008888", phone));
        addOrder(phone, 1);
        addPacket(phone, "2", 100, 90, 1000);
        addPacket(phone, "6", 50, 30, 500);
        addPacket(phone, "1", 20, 0, 0);
    }

    public void addProject(Project project) {
        projects.put(project.id, project);
    }

    /** A new unpaid order of the user for the project, without red packet or coupon. */
    public Order addOrder(String phone, int projectId) {
        Order order = new Order(ids.incrementAndGet(), phone, projects.get(projectId), "", 0, "", 0);
        orders.add(order);
        return order;
    }

    public Packet addPacket(String phone, String type, double amount, int minInvestDay, double limitAmount) {
        Packet packet = new Packet(ids.incrementAndGet(), phone, type, amount, minInvestDay, limitAmount);
        packets.add(packet);
        return packet;
    }

    static Cattle register(Backend backend) {
        Cattle cattle = new Cattle(backend);
        backend.route("investment/getOrderList", cattle::orderList);
        backend.route("investment/getOrderDetail", cattle::orderDetail);
        backend.route("investment/cancelOrder", cattle::cancelOrder);
        backend.route("investment/sellOrder", cattle::sellOrder);
        backend.route("investment/getInterestDetail", cattle::interestDetail);
        backend.route("investment/paradiseEntrance", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("show", cattle.paradiseShown ? "yes" : "no");
            data.put("bullIcon", backend.picture("paradise"));
            data.put("goParadiseUrl", backend.url() + "h5/paradise");
            return data;
        });
        backend.route("investment/before/submitOrder", cattle::confirmOrder);
        backend.route("experience/before/submitOrder", cattle::confirmOrder);
        backend.route("investment/submitOrder", cattle::submitOrder);
        backend.route("assets/getPaymentChannel", cattle::paymentChannel);
        backend.route("assets/toRecharge", cattle::toRecharge);
        backend.route("assets/recharge/fuiou", cattle::fuiou);
        backend.route("assets/recharge/fuiou/resend", request -> {
            Backend.User user = request.requireUser();
            if (!cattle.smsCodes.containsKey(user.phone)) {
                throw Backend.error("请先发起支付");
            }
            cattle.smsCodes.put(user.phone, cattle.newCode());
            return null;
        });
        backend.route("hongbao/list", cattle::packetList);
        backend.route("hongbao/use", request -> {
            Packet packet = cattle.usablePacket(request.requireUser(), request.param("id"));
            if (packet == null) {
                throw Backend.error("红包不可用");
            }
            packet.status = 1;
            return null;
        });
        return cattle;
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    private static String money(double amount) {
        return String.format(Locale.US, "¥%.2f", amount);
    }

    String newCode() {
        return String.format(Locale.US, "%06d", random.nextInt(1_000_000));
    }

    private static String stateName(int projectType, int status) {
        for (String[] state : STATES.get(projectType)) {
            if (state[0].equals(String.valueOf(status))) {
                return state[1];
            }
        }
        return "";
    }

    static int cancelledState(int projectType) {
        String[][] states = STATES.get(projectType);
        return Integer.parseInt(states[states.length - 1][0]);
    }

    private Order order(Backend.User user, String orderNo) throws Backend.Failure {
        for (Order order : orders) {
            if (order.phone.equals(user.phone) && (order.orderNo.equals(orderNo) || String.valueOf(order.id).equals(orderNo))) {
                return order;
            }
        }
        throw Backend.error("订单不存在");
    }

    private static <T> List<T> newestFirst(List<T> items) {
        List<T> list = new ArrayList<>(items);
        Collections.reverse(list);
        return list;
    }

    private static List<Map<String, Object>> states(String[][] states) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] state : states) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("code", state[0]);
            item.put("description", state[1]);
            list.add(item);
        }
        return list;
    }

    /** One page of a list reply: rows, pages, count, page. */
    private static Map<String, Object> page(List<?> all, String pageParam, String listKey) {
        int page = pageParam.isEmpty() ? 1 : Integer.parseInt(pageParam);
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(listKey, new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
        data.put("pages", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        data.put("count", all.size());
        data.put("page", page);
        return data;
    }

    private Object orderList(Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        String status = request.param("orderStatus");
        String type = request.param("projectType");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order order : newestFirst(orders)) {
            if (order.phone.equals(user.phone) && (status.isEmpty() || status.equals(String.valueOf(order.status)))
                    && (type.isEmpty() ? order.project.projectType == 0 || order.project.projectType == 2
                    : type.equals(String.valueOf(order.project.projectType)))) {
                rows.add(orderRow(order));
            }
        }
        Map<String, Object> data = page(rows, request.param("page"), "list");
        data.put("orderState", states(STATES.getOrDefault(type.isEmpty() ? 0 : Integer.parseInt(type), STATES.get(0))));
        return data;
    }

    private static long lockTime(Order order) {
        return order.status == 0 ? Math.max(0, 1800 - (System.currentTimeMillis() - order.created) / 1000) : 0;
    }

    private Map<String, Object> orderRow(Order order) {
        Project project = order.project;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", order.id);
        row.put("orderNo", order.orderNo);
        row.put("orderNoLable", "订单编号");
        row.put("orderType", project.projectType == 2 ? "experience" : "investment");
        row.put("orderStatus", order.status);
        row.put("orderStatusStr", stateName(project.projectType, order.status));
        row.put("projectId", project.id);
        row.put("projectType", project.projectType);
        row.put("lockTime", lockTime(order));
        row.put("remainPayTimeLable", "剩余支付时间");
        row.put("path", "");
        row.put("sex", 1);
        row.put("sexLable", "性别");
        row.put("sexStr", "母");
        row.put("sellDateLable", "出售日期");
        row.put("updateDateStr", order.sellDate());
        row.put("earNumber", String.join(",", project.earNumbers));
        row.put("earNumberLable", "耳标号");
        row.put("termLabel", "期限");
        row.put("termStr", project.limitDays + "天");
        row.put("amountLable", "金额");
        row.put("amountStr", money(project.total()));
        row.put("totalAmountLabel", "订单金额");
        row.put("interestAmountLabel", "预期收益");
        row.put("interestAmountStr", money(project.interest()));
        row.put("totalCountLabel", "数量");
        row.put("totalCountStr", project.earNumbers.size() + "头");
        row.put("orderTimeLable", "下单时间");
        row.put("createDateStr", day(order.created));
        row.put("pinRateLable", "拼购比例");
        row.put("pinRateStr", "10%");
        row.put("pinBuyedAmountLable", "已拼金额");
        row.put("pinBuyedAmount", money(project.total()));
        row.put("pinInterestAmountLable", "预期收益");
        row.put("pinInterestAmount", money(project.interest()));
        row.put("pinResiduePointLable", "剩余份数");
        row.put("pinResiduePoint", "9");
        return row;
    }

    private Object orderDetail(Backend.Request request) throws Backend.Failure {
        Order order = order(request.requireUser(), request.param("investId"));
        Project project = order.project;
        Map<String, Object> data = orderRow(order);
        data.put("statusDesc", stateName(project.projectType, order.status));
        data.put("statusDescExtend", order.status == 0 ? "请尽快完成支付" : "");
        data.put("statusImg", "");
        data.put("title", project.title);
        data.put("titleLable", "项目");
        data.put("earNumberLabel", "耳标号");
        data.put("pinRateLabel", "拼购比例");
        data.put("pinRate", "10%");
        data.put("submitDateLabel", "下单时间");
        data.put("buyAgreeText", "《认养协议》");
        data.put("buyAgreeUrl", backend.url() + "h5/agreement");
        data.put("backAgreeText", "");
        data.put("backAgreeUrl", "");
        data.put("orderNoLabel", "订单编号");
        data.put("totalNumLabel", "数量");
        data.put("totalNumStr", project.earNumbers.size() + "头");
        data.put("wtlimitDaysLabel", "托管期限");
        data.put("limitDaysLabel", "养殖期限");
        data.put("limitDaysStr", project.limitDays + "天");
        data.put("unitPriceLabel", "单价");
        data.put("unitPriceStr", money(project.unitPrice));
        data.put("raiseFeeLabel", "饲养费");
        data.put("raiseFeeStr", money(project.raiseFee));
        data.put("manageFeeLabel", "管理费");
        data.put("manageFeeStr", money(project.manageFee));
        data.put("redbagDeductionLabel", "红包抵扣");
        data.put("hongbaoId", order.hongbaoId);
        data.put("hongbaoMoney", String.valueOf(order.hongbaoMoney));
        data.put("hongbaoMoneyStr", "-" + money(order.hongbaoMoney));
        data.put("couponAmountLabel", "优惠券抵扣");
        data.put("couponAmount", order.couponMoney);
        data.put("couponAmountStr", "-" + money(order.couponMoney));
        data.put("sumLabel", "待支付");
        data.put("remainAmountStr", money(order.needPay()));
        data.put("totalAmountStr", money(project.total()));
        data.put("fosterTotalPriceLabel", "托管总价");
        data.put("fosterTotalPrice", money(project.total()));
        data.put("fosterDateLabel", "到期日期");
        data.put("deadlineStr", day(order.termEnd()));
        data.put("interestLabel", "预期收益");
        data.put("sellDateLabel", "出售日期");
        data.put("sellDateStr", order.sellDate());
        data.put("annualizedLabel", "年化");
        data.put("annualizedStr", "6%");
        data.put("buyAgreeLabel", "协议");
        data.put("statusLabel", "状态");
        data.put("statusMsg", stateName(project.projectType, order.status));
        List<Map<String, Object>> bulls = new ArrayList<>();
        if (project.projectType == 3) {
            for (String earNumber : project.earNumbers) {
                Map<String, Object> bull = new LinkedHashMap<>();
                bull.put("bullsNameLabel", "所属牛场");
                bull.put("bullsName", "一号牧场");
                bull.put("earNumberLabel", "耳标号");
                bull.put("earNumber", earNumber);
                bull.put("monthLabel", "月龄");
                bull.put("monthStr", "12月");
                bull.put("weightLabel", "体重");
                bull.put("weightStr", "400kg");
                bull.put("healthLabel", "健康");
                bull.put("health", "良好");
                bull.put("unitAmountLabel", "单价");
                bull.put("unitAmountStr", money(project.unitPrice / project.earNumbers.size()));
                bull.put("raiseFeeLabel", "饲养费");
                bull.put("raiseFeeStr", money(project.raiseFee / project.earNumbers.size()));
                bull.put("manageFeeLabel", "管理费");
                bull.put("manageFeeStr", money(project.manageFee / project.earNumbers.size()));
                bulls.add(bull);
            }
        }
        data.put("bulls", bulls);
        List<Map<String, Object>> buttons = new ArrayList<>();
        if ((project.projectType == 1 || project.projectType == 3) && order.status != 0
                && order.status != cancelledState(project.projectType)) {
            buttons.add(button("myReport", "收益账单", 1));
            buttons.add(button("myBullsSell", "我要出售", order.status == 1 ? 1 : 0));
        }
        data.put("detailButtons", buttons);
        return data;
    }

    /** A button of a pin or group order's detail; show 0 greys it out and ignores taps. */
    private static Map<String, Object> button(String key, String title, int show) {
        Map<String, Object> button = new LinkedHashMap<>();
        button.put("key", key);
        button.put("title", title);
        button.put("link", "");
        button.put("pictureUrl", "");
        button.put("show", show);
        return button;
    }

    /** Puts a raised pin or group order on sale: it turns to selling (2) from today. */
    private Object sellOrder(Backend.Request request) throws Backend.Failure {
        Order order = order(request.requireUser(), request.param("investId"));
        if (order.status != 1 || order.project.projectType != 1 && order.project.projectType != 3) {
            throw Backend.error("该订单不能出售");
        }
        order.sold = System.currentTimeMillis();
        order.status = 2;
        return null;
    }

    /** The return bill of a paid order: what it earns at the projects' 6% a year. */
    private Object interestDetail(Backend.Request request) throws Backend.Failure {
        Order order = order(request.requireUser(), request.param("investId"));
        Project project = order.project;
        if (order.status == 0 || order.status == cancelledState(project.projectType)) {
            throw Backend.error("认养记录不存在");
        }
        Map<String, Object> label = new LinkedHashMap<>();
        label.put("orderNo", "订单编号");
        label.put("amount", "认养金额");
        label.put("limitDays", "认养期限");
        label.put("annualized", "预期年化收益率");
        label.put("status", "状态");
        label.put("interestStr", "预期收益");
        label.put("tips", "收益于期满后回款至绑定的银行卡");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", String.valueOf(order.id));
        data.put("orderNo", order.orderNo);
        data.put("annualized", "6%");
        data.put("interestStr", "预期收益");
        data.put("interestAmountStr", money(project.interest()));
        data.put("amountStr", money(project.total()));
        data.put("limitDays", project.limitDays);
        data.put("status", stateName(project.projectType, order.status));
        data.put("labelObject", label);
        return data;
    }

    private Object cancelOrder(Backend.Request request) throws Backend.Failure {
        Order order = order(request.requireUser(), request.param("orderNo"));
        if (order.status != 0) {
            throw Backend.error("订单状态已变更");
        }
        order.status = cancelledState(order.project.projectType);
        order.cancelled = System.currentTimeMillis();
        for (Packet packet : packets) {
            if (String.valueOf(packet.id).equals(order.hongbaoId) || String.valueOf(packet.id).equals(order.couponId)) {
                packet.status = 0;
            }
        }
        return null;
    }

    /** The red packet type an order of the project may use. */
    private static String packetType(Project project) {
        return project.projectType == 1 ? "4" : project.projectType == 3 ? "5" : "2";
    }

    private Project project(Backend.Request request) throws Backend.Failure {
        String id = request.param("projectId").replace(".0", "");
        Project project = id.matches("\\d+") ? projects.get(Integer.parseInt(id)) : null;
        if (project == null) {
            throw Backend.error("项目不存在");
        }
        return project;
    }

    private Object confirmOrder(Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        Project project = project(request);
        int usable = 0;
        for (Packet packet : packets) {
            if (packet.phone.equals(user.phone) && packet.status == 0 && packet.type.equals(packetType(project))) {
                usable++;
            }
        }
        Map<String, Object> label = new LinkedHashMap<>();
        label.put("sex", "性别");
        label.put("interestAmount", "预期收益");
        label.put("limitDays", "养殖期限");
        label.put("entrustDate", "托管日期");
        label.put("entrustPasture", "托管牧场");
        label.put("sumAmount", "合计");
        label.put("totalAmount", "订单金额");
        label.put("safeNumber", "耳标号");
        label.put("rateStr", "拼购比例");
        label.put("unitPrice", "单价");
        label.put("raiseFee", "饲养费");
        label.put("manageFee", "管理费");
        Map<String, Object> picture = new LinkedHashMap<>();
        picture.put("pictureUrl", "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("realName", realNamed(user) ? "yes" : "no");
        data.put("orderType", project.projectType == 2 ? "experience" : "investment");
        data.put("title", project.title);
        data.put("projectPictures", Collections.singletonList(picture));
        data.put("bullsQuantityLabel", "数量");
        data.put("bullsQuantityLabel2", "认购数量");
        data.put("bullsQuantityStr", project.earNumbers.size() + "头");
        data.put("bullsSexLabel", "性别");
        data.put("bullsSexStr", "公");
        data.put("bullsEarNumberLabel", "耳标号");
        data.put("bullsEarNumber", project.earNumbers);
        data.put("label", label);
        data.put("earNumber", String.join(",", project.earNumbers));
        data.put("sex", 1);
        data.put("sexStr", "公");
        data.put("rateStr", "10%");
        data.put("interestAmountStr", money(project.interest()));
        data.put("limitDays", project.limitDays);
        data.put("limitDaysStr", project.limitDays + "天");
        data.put("enterpriseName", "一号牧场");
        data.put("totalAmount", project.total());
        data.put("totalAmountStr", money(project.total()));
        data.put("unitPriceStr", money(project.unitPrice));
        data.put("manageFeeStr", money(project.manageFee));
        data.put("raiseFeeStr", money(project.raiseFee));
        data.put("hongbaoCount", usable);
        data.put("noob", 0);
        data.put("allow", "no");
        data.put("allowSale", "yes");
        data.put("buyAgreeUrl", backend.url() + "h5/agreement");
        data.put("buyAgreeText", "《认养协议》");
        data.put("backAgreeUrl", "");
        data.put("backAgreeText", "");
        data.put("rightLabel", "");
        data.put("hongbaoTypeDescription", "红包");
        data.put("couponDescription", "优惠券");
        data.put("experienceTips", "体验牛到期后本金退回");
        return data;
    }

    private static boolean realNamed(Backend.User user) {
        return !Accounts.state().profile(user.phone).trueName.isEmpty();
    }

    private Packet usablePacket(Backend.User user, String id) {
        for (Packet packet : packets) {
            if (packet.phone.equals(user.phone) && String.valueOf(packet.id).equals(id) && packet.status == 0) {
                return packet;
            }
        }
        return null;
    }

    /** The chosen red packet or coupon (id may be empty: none), checked against the order. */
    private Packet chosenPacket(Backend.User user, String id, Project project, boolean coupon) throws Backend.Failure {
        if (id.isEmpty() || id.equals("0")) {
            return null;
        }
        Packet packet = usablePacket(user, id);
        if (packet == null || !packet.type.equals(coupon ? "6" : packetType(project))
                || packet.minInvestDay > project.limitDays || packet.limitAmount > project.total()) {
            throw Backend.error(coupon ? "优惠券不可用" : "红包不可用");
        }
        return packet;
    }

    private Object submitOrder(Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        Project project = project(request);
        if (!realNamed(user)) {
            throw Backend.error("请先完成实名认证");
        }
        Packet hongbao = chosenPacket(user, request.param("hongbaoId"), project, false);
        Packet coupon = chosenPacket(user, request.param("couponId"), project, true);
        Order order = new Order(ids.incrementAndGet(), user.phone, project,
                hongbao == null ? "" : String.valueOf(hongbao.id), hongbao == null ? 0 : hongbao.amount,
                coupon == null ? "" : String.valueOf(coupon.id), coupon == null ? 0 : coupon.amount);
        orders.add(order);
        if (hongbao != null) {
            hongbao.status = 1;
        }
        if (coupon != null) {
            coupon.status = 1;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderType", project.projectType == 2 ? "experience" : "investment");
        data.put("needPayMoney", String.format(Locale.US, "%.2f", order.needPay()));
        data.put("id", order.id);
        data.put("orderNo", order.orderNo);
        data.put("payResult", resultUrl(order));
        return data;
    }

    private String resultUrl(Order order) {
        return backend.url() + "h5/payResult?orderNo=" + order.orderNo + "&status=" + (order.status == 0 ? "unpaid" : "paid");
    }

    private Object paymentChannel(Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        double needPay;
        if (!request.param("orderNo").isEmpty()) {
            needPay = order(user, request.param("orderNo")).needPay();
        } else {
            Project project = projects.get(Integer.parseInt("0" + request.param("otherIds").replaceAll("\\D", "")));
            if (project == null) {
                throw Backend.error("项目不存在");
            }
            Packet hongbao = chosenPacket(user, request.param("hongbaoId"), project, false);
            Packet coupon = chosenPacket(user, request.param("couponId"), project, true);
            needPay = Math.max(0, project.total() - (hongbao == null ? 0 : hongbao.amount) - (coupon == null ? 0 : coupon.amount));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("channel", payWays(user));
        data.put("needPayMoneyLabel", "还需支付：");
        data.put("needPayMoney", needPay);
        data.put("needPayMoneyString", String.format(Locale.US, "%.2f", needPay));
        data.put("availableMoney", 0);
        data.put("availableCreditMoney", 0);
        data.put("isAutoUseBalance", "no");
        data.put("isAutoUseCredit", "no");
        return data;
    }

    /** The ways a user pays with: the account's bank cards (code = card id), then "add a card". */
    static List<Map<String, Object>> payWays(Backend.User user) {
        List<Map<String, Object>> ways = new ArrayList<>();
        for (Accounts.Card card : Accounts.state().profile(user.phone).cards) {
            String tail = card.cardNo.substring(card.cardNo.length() - 4);
            ways.add(way(String.valueOf(card.id), "银行卡(尾号" + tail + ")", ways.isEmpty() ? "1" : "0"));
        }
        Map<String, Object> add = way("key", "添加银行卡", "0");
        add.put("jumpKey", "bindCard");
        ways.add(add);
        return ways;
    }

    /** Whether bankCardId is one of the user's cards. */
    static boolean hasCard(Backend.User user, String bankCardId) {
        for (Accounts.Card card : Accounts.state().profile(user.phone).cards) {
            if (String.valueOf(card.id).equals(bankCardId)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> way(String code, String name, String choose) {
        Map<String, Object> way = new LinkedHashMap<>();
        way.put("code", code);
        way.put("name", name);
        way.put("url", "");
        way.put("choose", choose);
        way.put("allow", 1);
        return way;
    }

    private Object toRecharge(Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        Order order = order(user, request.param("orderNo"));
        if (order.status != 0) {
            throw Backend.error("订单状态已变更");
        }
        if (!hasCard(user, request.param("bankCardId"))) {
            throw Backend.error("请选择有效的支付方式");
        }
        smsCodes.put(user.phone, newCode());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderNo", order.orderNo);
        data.put("mobile", user.phone.substring(0, 3) + "****" + user.phone.substring(7));
        data.put("pay_channel", "fuiou");
        data.put("url", "");
        data.put("nolink", "");
        data.put("payResult", resultUrl(order));
        return data;
    }

    /** Checks the SMS code; the payment itself never goes through here, so the order stays unpaid. */
    private Object fuiou(Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        Order order = order(user, request.param("payOrderNo"));
        if (!request.param("verifyCode").equals(smsCodes.get(user.phone))) {
            throw Backend.error("验证码错误");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("payResult", resultUrl(order));
        return data;
    }

    private Object packetList(Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        String type = request.param("type");
        String status = request.param("status").isEmpty() ? "0" : request.param("status");
        String limitDay = request.param("limitDay");
        String limitAmount = request.param("limitAmount");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Packet packet : newestFirst(packets)) {
            if (packet.phone.equals(user.phone) && (type.isEmpty() || type.equals(packet.type))
                    && status.equals(String.valueOf(packet.status))
                    && (limitDay.isEmpty() || packet.minInvestDay <= Double.parseDouble(limitDay))
                    && (limitAmount.isEmpty() || packet.limitAmount <= Double.parseDouble(limitAmount))) {
                rows.add(packetRow(packet));
            }
        }
        Map<String, Object> data = page(rows, request.param("page"), "rateCoupon");
        data.put("orderState", states(PACKET_TABS));
        return data;
    }

    private static Map<String, Object> packetRow(Packet packet) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", packet.id);
        row.put("type", packet.type);
        row.put("amount", packet.amount);
        row.put("amountStr", money(packet.amount));
        row.put("useAmountStr", "-" + money(packet.amount));
        row.put("unit", "元");
        row.put("useLimit", packet.limitAmount > 0 ? "满" + (int) packet.limitAmount + "元可用" : "无门槛");
        row.put("limitAmount", String.valueOf((int) packet.limitAmount));
        row.put("minInvestDay", packet.minInvestDay > 0 ? "期限≥" + packet.minInvestDay + "天可用" : "不限期限");
        row.put("limitDays", packet.minInvestDay);
        row.put("expireTimeFront", "2099-12-31到期");
        row.put("residual", money(packet.amount));
        row.put("canFetchDesc", "可领取" + money(packet.amount));
        row.put("redirectKey", "bulls#projectType=" + ("4".equals(packet.type) ? 1 : "5".equals(packet.type) ? 3 : 0));
        return row;
    }
}
