/*
 * Part of the backend stand-in (see Backend): the mall. Goods with their categories, each user's
 * cart and received goods coupons, and the goods orders with their states live in memory; freight
 * is 10.00 below 99.00 of goods and free from there; delivery addresses are the account's (see
 * Accounts). Both the HttpUtil paths and GoodsApi's Retrofit paths are answered here (Backend drops
 * the leading "/"). The payment paths answer goods orders here and pass the rest on to Cattle;
 * cards are the account's, the SMS code step checks the code kept in Cattle's smsCodes (by phone),
 * and the payment never goes through, so an order stays unpaid until something outside the app (a test) moves it on.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the mall's goods, coupons, carts, coupon wallets and orders in static maps, seeded when
 * the class loads and shared by every request. register stores the Backend before any route runs,
 * because goods pictures and links are built from it. Submitting an order takes the goods out of
 * stock, off the cart and, for any coupon used, out of the wallet. Cancelling only works on an
 * unpaid order: it sets status 5 and gives back the stock and coupons. Receipt moves 4 to 7, a
 * refund request moves 2 to 8, and only orders in 5, 6 or 7 can be deleted.
 */
public final class Shop {
    public static final int PAGE_SIZE = 10;
    public static final double FREIGHT = 10.0;
    public static final double FREE_FREIGHT_FROM = 99.0;

    public static final class Category {
        public final int id;
        public final String name;
        public String adPicPath = "";
        public String adLink = "";

        Category(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Goods {
        public final int id;
        public final int categoryId;
        public final String name;
        public final double price;
        public final double memberPrice;
        public final String unit;
        public int stock;
        public int sold;

        Goods(int id, int categoryId, String name, double price, double memberPrice, String unit, int stock, int sold) {
            this.id = id;
            this.categoryId = categoryId;
            this.name = name;
            this.price = price;
            this.memberPrice = memberPrice;
            this.unit = unit;
            this.stock = stock;
            this.sold = sold;
        }

        String pic() {
            return server.picture("goods/" + id);
        }
    }

    /** A goods coupon: off creditAmount once meetQuota of the goods is bought; goodsId 0 = any goods. */
    public static final class Coupon {
        public final int id;
        public final int goodsId;
        public final String title;
        public final double creditAmount;
        public final double meetQuota;

        Coupon(int id, int goodsId, String title, double creditAmount, double meetQuota) {
            this.id = id;
            this.goodsId = goodsId;
            this.title = title;
            this.creditAmount = creditAmount;
            this.meetQuota = meetQuota;
        }

        boolean fits(int goods, double amount) {
            return (goodsId == 0 || goodsId == goods) && amount >= meetQuota;
        }
    }

    public static final class CartLine {
        public final int goodsId;
        public int count;
        public int selected = 1;

        public CartLine(int goodsId, int count) {
            this.goodsId = goodsId;
            this.count = count;
        }
    }

    public static final class OrderLine {
        public final int goodsId;
        public final int count;
        public final double price;
        public final Integer couponId;
        public final double discount;

        OrderLine(int goodsId, int count, double price, Integer couponId, double discount) {
            this.goodsId = goodsId;
            this.count = count;
            this.price = price;
            this.couponId = couponId;
            this.discount = discount;
        }
    }

    /** Status: 1 unpaid, 2 paid and waiting for delivery, 4 shipped, 5 closed, 6 refunded, 7 done, 8 refunding. */
    public static final class Order {
        public final String orderNo;
        public final int id;
        public final String phone;
        public final List<OrderLine> lines = new ArrayList<>();
        public final String addressId;
        public final long created = System.currentTimeMillis();
        public int status = 1;
        public double expressFee;
        public Long paid;
        public String refundReason;
        public Long refundApplied;
        public Long finished;

        Order(String orderNo, int id, String phone, String addressId) {
            this.orderNo = orderNo;
            this.id = id;
            this.phone = phone;
            this.addressId = addressId;
        }

        public double goodsAmount() {
            double sum = 0;
            for (OrderLine line : lines) {
                sum += line.price * line.count;
            }
            return sum;
        }

        public double discount() {
            double sum = 0;
            for (OrderLine line : lines) {
                sum += line.discount;
            }
            return sum;
        }

        public double total() {
            return goodsAmount() - discount() + expressFee;
        }
    }

    public static final Map<Integer, Category> categories = new LinkedHashMap<>();
    public static final Map<Integer, Goods> goods = new LinkedHashMap<>();
    public static final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    /** phone -> goodsId -> line, in the order added */
    public static final Map<String, Map<Integer, CartLine>> carts = new ConcurrentHashMap<>();
    /** phone -> ids of the coupons received and not yet used */
    public static final Map<String, Set<Integer>> received = new ConcurrentHashMap<>();
    public static final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Goods on flash sale and when the sale ends (ms). */
    public static int flashSaleGoodsId = 3;
    public static long flashSaleEnds = System.currentTimeMillis() + 2 * 3600_000L;

    private static int nextOrderId = 1000;
    private static Backend server;

    private Shop() {
    }

    static {
        Category fruit = new Category(1, "生鲜水果");
        Category milk = new Category(2, "乳品饮料");
        Category grain = new Category(3, "粮油调味");
        for (Category c : new Category[]{fruit, milk, grain}) {
            categories.put(c.id, c);
        }
        addGoods(new Goods(1, 1, "赣南脐橙 5斤装", 39.9, 35.9, "箱", 100, 320));
        addGoods(new Goods(2, 1, "烟台红富士苹果", 49.9, 45.9, "箱", 50, 210));
        addGoods(new Goods(3, 2, "牧场纯牛奶 250ml×12", 59.0, 52.0, "提", 80, 860));
        addGoods(new Goods(4, 2, "原味酸奶 200g×10", 45.0, 40.0, "箱", 0, 95));
        addGoods(new Goods(5, 3, "东北大米 10kg", 89.0, 79.0, "袋", 30, 150));
        addGoods(new Goods(6, 3, "压榨花生油 5L", 119.0, 109.0, "桶", 20, 60));
        coupons.put(11, new Coupon(11, 3, "牛奶专享券", 5.0, 50.0));
        coupons.put(12, new Coupon(12, 0, "商城通用券", 10.0, 99.0));
        coupons.put(13, new Coupon(13, 1, "脐橙立减券", 3.0, 30.0));
    }

    private static void addGoods(Goods g) {
        goods.put(g.id, g);
    }

    static void register(Backend backend) {
        server = backend;
        categories.get(2).adPicPath = backend.picture("ad/milk");
        categories.get(2).adLink = backend.url() + "h5/milk";
        backend.route("goods/index", request -> index(request.user()));
        backend.route("goods/list", request -> list(request));
        backend.route("goods/detail", request -> detail(findGoods(request.param("goodsId")), request.user()));
        backend.route("goods/listRecommendGoodsByPage", request -> recommend(request, Comparator.comparingInt((Goods g) -> -g.sold)));
        backend.route("goods/listGoodsForLoveByPage", request -> recommend(request, Comparator.comparingDouble((Goods g) -> g.memberPrice)));
        backend.route("shoppingcart/add", request -> {
            Backend.User user = request.requireUser();
            Goods g = findGoods(request.param("goodsId"));
            int count = number(request.param("goodsCount"), 1);
            Map<Integer, CartLine> cart = cart(user);
            CartLine line = cart.get(g.id);
            int now = (line == null ? 0 : line.count) + count;
            if (count < 1 || now > g.stock) {
                throw Backend.error("库存不足");
            }
            if (line == null) {
                cart.put(g.id, new CartLine(g.id, count));
            } else {
                line.count = now;
            }
            return detail(g, user);
        });
        backend.route("shoppingcart/list", request -> cartList(request.requireUser()));
        backend.route("shoppingcart/updateGoodsOrCalculatedAmount", request -> {
            Backend.User user = request.requireUser();
            CartLine line = cartLine(user, request.param("goodsId"));
            Goods g = goods.get(line.goodsId);
            int count = number(request.param("goodsCount"), line.count);
            if (count < 1 || count > g.stock) {
                throw Backend.error("库存不足");
            }
            line.count = count;
            line.selected = "1".equals(request.param("isSelected")) ? 1 : 0;
            return cartUpdate(user);
        });
        backend.route("shoppingcart/delShoppingCartGoods", request -> {
            Backend.User user = request.requireUser();
            cart(user).remove(cartLine(user, request.param("goodsId")).goodsId);
            return cartUpdate(user);
        });
        backend.route("goodsCoupon/getGoodsCouponPopout", request -> {
            Backend.User user = request.requireUser();
            Goods g = findGoods(request.param("goodsId"));
            List<Object> list = new ArrayList<>();
            for (Coupon c : coupons.values()) {
                if (c.goodsId == 0 || c.goodsId == g.id) {
                    Map<String, Object> m = couponModel(c);
                    m.put("receive", wallet(user).contains(c.id));
                    list.add(m);
                }
            }
            return list;
        });
        backend.route("goodsCoupon/receiveCoupon", request -> {
            Backend.User user = request.requireUser();
            Coupon c = coupons.get(number(request.param("couponId"), -1));
            if (c == null) {
                throw Backend.error("优惠券不存在");
            }
            if (!wallet(user).add(c.id)) {
                throw Backend.error("您已领取过该优惠券");
            }
            return null;
        });
        backend.route("goodsCoupon/getGoodsAvailableCoupons", request -> {
            Backend.User user = request.requireUser();
            int goodsId = number(request.param("goodsId"), -1);
            double amount = decimal(request.param("goodsPrice"));
            Set<String> excluded = new HashSet<>();
            Collections.addAll(excluded, request.param("excludeId").split(","));
            List<Object> list = new ArrayList<>();
            for (int id : wallet(user)) {
                Coupon c = coupons.get(id);
                if (c.fits(goodsId, amount) && !excluded.contains(String.valueOf(id))) {
                    Map<String, Object> m = goodsCoupon(c);
                    m.put("isSelected", String.valueOf(id).equals(request.param("couponId")));
                    list.add(m);
                }
            }
            return list;
        });
        backend.route("goodsCoupon/immediateUse", request -> {
            request.requireUser();
            Coupon c = coupons.get(number(request.param("couponId"), -1));
            if (c == null) {
                throw Backend.error("优惠券不存在");
            }
            List<Goods> usable = new ArrayList<>();
            for (Goods g : goods.values()) {
                if (c.goodsId == 0 || c.goodsId == g.id) {
                    usable.add(g);
                }
            }
            int page = Math.max(1, number(request.param("page"), 1));
            List<Object> list = new ArrayList<>();
            for (Goods g : page(usable, page)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", g.id);
                m.put("goodsName", g.name);
                m.put("path", g.pic());
                m.put("memberSalingPrice", money(g.memberPrice));
                m.put("salingPrice", money(g.price));
                m.put("sellStock", g.sold);
                m.put("couponLabel", couponLabels(g));
                list.add(m);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("hasNextPage", page * PAGE_SIZE < usable.size());
            data.put("list", list);
            data.put("goodsCouponName", c.title);
            return data;
        });
        backend.route("goods/toAddOrderNew", request -> confirmOrder(request.requireUser(),
                request.param("goodsIds"), request.param("counts")));
        backend.route("goods/getGoodsOrderFreight", request -> {
            Backend.User user = request.requireUser();
            if (findAddress(user.phone, request.param("addressId")) == null) {
                throw Backend.error("请选择收货地址");
            }
            double amount = 0;
            double discount = 0;
            for (JsonElement e : array(request.param("orderItems"))) {
                JsonObject item = e.getAsJsonObject();
                Goods g = findGoods(text(item, "goodsId"));
                double line = g.price * number(text(item, "counts"), 0);
                amount += line;
                discount += couponOff(user, text(item, "couponId"), g.id, line);
            }
            double fee = freight(amount);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("expressFee", fee);
            data.put("expressFeeStr", "¥" + money(fee));
            data.put("distribution", "快递");
            data.put("distributionLable", "配送方式");
            data.put("orderAmountTotal", amount + fee);
            data.put("orderAmountTotalStr", "¥" + money(amount + fee));
            data.put("preferentialPriceTotal", amount - discount + fee);
            data.put("preferentialPriceTotalStr", "¥" + money(amount - discount + fee));
            return data;
        });
        backend.route("goods/getPreferentialPrice", request -> {
            Backend.User user = request.requireUser();
            double amount = 0;
            double discount = 0;
            List<Object> items = new ArrayList<>();
            for (JsonElement e : array(request.param("goodsOrderItems"))) {
                JsonObject item = e.getAsJsonObject();
                Goods g = findGoods(text(item, "goodsId"));
                double line = decimal(text(item, "totalAmount"));
                double off = couponOff(user, text(item, "couponId"), g.id, line);
                amount += line;
                discount += off;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("goodsId", g.id);
                m.put("goodsTotalAmount", line);
                m.put("goodsTotalAmountStr", "¥" + money(line));
                m.put("goodsPreferentialPrice", line - off);
                m.put("goodsPreferentialPriceStr", "¥" + money(line - off));
                items.add(m);
            }
            double fee = freight(amount);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderAmountTotal", amount + fee);
            data.put("orderAmountTotalStr", "¥" + money(amount + fee));
            data.put("preferentialPrice", amount - discount + fee);
            data.put("preferentialPriceStr", "¥" + money(amount - discount + fee));
            data.put("goodsOrderItems", items);
            return data;
        });
        backend.route("goods/newSubmitOrder", request -> submitOrder(request));
        backend.route("goods/submitOrder", request -> {
            // the H5 page's order in form fields: goods ids and their counts, as the items of newSubmitOrder
            String[] ids = request.param("goodsIds").split(",");
            String[] nums = request.param("counts").split(",");
            JsonArray items = new JsonArray();
            for (int i = 0; i < ids.length && ids.length == nums.length; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("goodsId", ids[i]);
                item.addProperty("counts", nums[i]);
                items.add(item);
            }
            request.params.put("goodsOrderItem", items.toString());
            return submitOrder(request);
        });
        backend.route("goods/orderList", request -> orderList(request.requireUser(), request.param("status"),
                Math.max(1, number(request.param("page"), 1))));
        backend.route("goods/getGoodsOrderDtail", request -> orderDetail(order(request)));
        backend.route("goods/cancelOrder", request -> {
            Order order = order(request);
            if (order.status != 0 && order.status != 1) {
                throw Backend.error("订单已支付，不能取消");
            }
            order.status = 5;
            for (OrderLine line : order.lines) {
                goods.get(line.goodsId).stock += line.count;
                if (line.couponId != null) {
                    wallet(request.requireUser()).add(line.couponId);
                }
            }
            return null;
        });
        backend.route("goods/confirmReceipt", request -> {
            Order order = order(request);
            if (order.status != 4) {
                throw Backend.error("订单未发货");
            }
            order.status = 7;
            order.finished = System.currentTimeMillis();
            return null;
        });
        backend.route("goods/delOrder", request -> {
            Order order = order(request);
            if (order.status != 5 && order.status != 6 && order.status != 7) {
                throw Backend.error("订单进行中，不能删除");
            }
            orders.remove(order.orderNo);
            return null;
        });
        Backend.Handler cattleChannel = backend.handler("assets/getPaymentChannel");
        Backend.Handler cattleRecharge = backend.handler("assets/toRecharge");
        Backend.Handler cattleFuiou = backend.handler("assets/recharge/fuiou");
        backend.route("assets/getPaymentChannel", request -> "goods".equals(request.param("orderType"))
                ? paymentChannel(backend, request) : pass(cattleChannel, request));
        backend.route("assets/toRecharge", request -> "goods".equals(request.param("orderType"))
                ? toRecharge(backend, request) : pass(cattleRecharge, request));
        backend.route("assets/recharge/fuiou", request -> orders.containsKey(request.param("payOrderNo"))
                ? fuiou(backend, request) : pass(cattleFuiou, request));
        backend.route("refund/apply", request -> {
            Order order = order(request);
            if (request.param("reason").trim().isEmpty()) {
                throw Backend.error("请输入退款原因");
            }
            if (order.status != 2) {
                throw Backend.error("该订单不能申请退款");
            }
            order.status = 8;
            order.refundReason = request.param("reason");
            order.refundApplied = System.currentTimeMillis();
            return null;
        });
    }

    // ---------------------------------------------------------------- goods

    private static Object index(Backend.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        List<Object> banners = new ArrayList<>();
        List<Object> icons = new ArrayList<>();
        for (Category c : categories.values()) {
            banners.add(banner(c.adLink, c.adPicPath.isEmpty() ? server.picture("banner/" + c.id) : c.adPicPath));
            Map<String, Object> icon = new LinkedHashMap<>();
            icon.put("id", String.valueOf(c.id));
            icon.put("key", "");
            icon.put("title", c.name);
            icon.put("path", server.picture("icon/" + c.id));
            icon.put("link", server.url() + "h5/category?id=" + c.id);
            icons.add(icon);
        }
        data.put("banners", banners);
        data.put("icons", icons);
        List<Goods> bySold = new ArrayList<>(goods.values());
        bySold.sort(Comparator.comparingInt((Goods g) -> -g.sold));
        List<Object> activity = new ArrayList<>();
        if (goods.containsKey(flashSaleGoodsId)) {
            activity.add(activityIcon("secondKillGoods", "限时秒杀", goods.get(flashSaleGoodsId)));
        }
        activity.add(activityIcon("hotGoods", "爆款", bySold.get(0)));
        activity.add(activityIcon("recommendGoods", "推荐", bySold.get(1)));
        data.put("activity_icons", activity);
        List<Object> loves = new ArrayList<>();
        for (Goods g : page(bySold, 1)) {
            loves.add(goodsBean(g));
        }
        data.put("loves", loves);
        data.put("loveStr", "猜你喜欢");
        Goods sale = goods.get(flashSaleGoodsId);
        long left = (flashSaleEnds - System.currentTimeMillis()) / 1000;
        if (sale != null) {
            Map<String, Object> kill = new LinkedHashMap<>();
            kill.put("activityId", sale.id);
            kill.put("picPath", sale.pic());
            kill.put("secondKillImgPath", sale.pic());
            kill.put("price", money(sale.price));
            kill.put("priceStr", "¥" + money(sale.price));
            kill.put("memberPrice", money(sale.memberPrice));
            kill.put("memberPriceStr", "¥" + money(sale.memberPrice));
            kill.put("weekDayStr", new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date()));
            kill.put("preheatTime", "");
            kill.put("status", left > 0 ? "0" : "-1");
            kill.put("statusStr", left > 0 ? "秒杀中" : "已结束");
            kill.put("lockTime", (int) Math.max(0, left));
            kill.put("canKillSecond", left > 0 && sale.stock > 0);
            data.put("secondKillInfo", kill);
        }
        Map<String, Object> centre = new LinkedHashMap<>();
        centre.put("id", 1);
        centre.put("title", "领券中心");
        centre.put("subtitle", coupons.size() + "张优惠券可领");
        centre.put("path", server.picture("icon/coupon"));
        centre.put("key", "");
        centre.put("link", server.url() + "h5/couponCenter");
        centre.put("isForceLogin", true);
        data.put("couponCenterIcon", centre);
        return data;
    }

    private static Object activityIcon(String key, String title, Goods g) {
        Map<String, Object> icon = new LinkedHashMap<>();
        icon.put("key", key);
        icon.put("id", String.valueOf(g.id));
        icon.put("title", title);
        icon.put("path", g.pic());
        icon.put("link", server.url() + "h5/goods?id=" + g.id);
        return icon;
    }

    private static Object banner(String link, String picture) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("link", link);
        m.put("key", "");
        m.put("pictureUrl", picture);
        return m;
    }

    private static Object list(Backend.Request request) {
        String categoryId = request.param("categoryId");
        List<Goods> found = new ArrayList<>();
        for (Goods g : goods.values()) {
            if (categoryId.isEmpty() || categoryId.equals(String.valueOf(g.categoryId))) {
                found.add(g);
            }
        }
        int page = Math.max(1, number(request.param("page"), 1));
        List<Object> list = new ArrayList<>();
        for (Goods g : found) {
            list.add(goodsBean(g));
        }
        List<Object> types = new ArrayList<>();
        types.add(category(0, "全部商品", "", "", "全部商品"));
        for (Category c : categories.values()) {
            types.add(category(c.id, c.name, c.adPicPath, c.adLink, ""));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("listCategory", types);
        data.put("page", page);
        data.put("pages", 1);
        Backend.User user = request.user();
        data.put("carCount", user == null ? 0 : cart(user).size());
        data.put("shoppingTopPath", "");
        return data;
    }

    private static Object category(int id, String name, String pic, String link, String key) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("select", false);
        m.put("categoryId", id);
        m.put("categoryName", name);
        m.put("adPicPath", pic);
        m.put("adLink", link);
        m.put("key", key);
        return m;
    }

    private static Object recommend(Backend.Request request, Comparator<Goods> order) {
        List<Goods> sorted = new ArrayList<>(goods.values());
        sorted.sort(order);
        int page = Math.max(1, number(request.param("page"), 1));
        List<Object> list = new ArrayList<>();
        for (Goods g : page(sorted, page)) {
            list.add(goodsBean(g));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("hasNextPage", page * PAGE_SIZE < sorted.size());
        data.put("goods", list);
        return data;
    }

    private static Map<String, Object> goodsBean(Goods g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("goods_name", g.name);
        m.put("goods_no", "G" + g.id);
        m.put("category_id", String.valueOf(g.categoryId));
        m.put("saling_price", money(g.price));
        m.put("member_saling_price", money(g.memberPrice));
        m.put("buying_price", money(g.price));
        m.put("stock", g.stock);
        m.put("stock_unit", g.unit);
        m.put("sell_stock", g.sold);
        m.put("sellStockStr", "已售" + g.sold + g.unit);
        m.put("path", g.pic());
        m.put("shoppingPath", server.picture("icon/cart"));
        m.put("introduction", g.name);
        m.put("tags", new ArrayList<>());
        m.put("couponLabel", couponLabels(g));
        return m;
    }

    private static List<String> couponLabels(Goods g) {
        List<String> labels = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            if (c.goodsId == 0 || c.goodsId == g.id) {
                labels.add("满" + money(c.meetQuota) + "减" + money(c.creditAmount));
            }
        }
        return labels;
    }

    private static Object detail(Goods g, Backend.User user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("goodsName", g.name);
        m.put("salingPrice", money(g.price));
        m.put("salingPriceStr", "¥" + money(g.price));
        m.put("memberSalingPrice", money(g.memberPrice));
        m.put("memberSalingPriceStr", "¥" + money(g.memberPrice));
        m.put("smallPic", g.pic());
        List<Object> pics = new ArrayList<>();
        pics.add(banner("", g.pic()));
        pics.add(banner("", server.picture("goods/" + g.id + "-2")));
        m.put("bigPics", pics);
        m.put("stock", g.stock);
        m.put("stockLable", "库存");
        m.put("stockUnit", g.unit);
        m.put("isDisabled", g.stock == 0);
        m.put("disabledLable", g.stock == 0 ? "已售罄" : "");
        m.put("tips", "已售" + g.sold + g.unit);
        m.put("shoppingCartCount", user == null ? 0 : cart(user).size());
        m.put("goodsCoupons", couponLabels(g));
        m.put("introductionUrl", server.url() + "h5/goods?id=" + g.id);
        return m;
    }

    static Goods findGoods(String id) throws Backend.Failure {
        Goods g = goods.get(number(id, -1));
        if (g == null) {
            throw Backend.error("商品不存在");
        }
        return g;
    }

    // ---------------------------------------------------------------- cart and coupons

    static Map<Integer, CartLine> cart(Backend.User user) {
        return carts.computeIfAbsent(user.phone, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    static Set<Integer> wallet(Backend.User user) {
        return received.computeIfAbsent(user.phone, k -> Collections.synchronizedSet(new java.util.LinkedHashSet<>()));
    }

    private static CartLine cartLine(Backend.User user, String goodsId) throws Backend.Failure {
        CartLine line = cart(user).get(number(goodsId, -1));
        if (line == null) {
            throw Backend.error("购物车中没有该商品");
        }
        return line;
    }

    private static Map<String, Object> cartUpdate(Backend.User user) {
        double amount = 0;
        int pieces = 0;
        for (CartLine line : cart(user).values()) {
            if (line.selected == 1) {
                amount += goods.get(line.goodsId).price * line.count;
                pieces += line.count;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalAmount", money(amount));
        data.put("totalAmountStr", "¥" + money(amount));
        data.put("selectedGoodsCount", pieces);
        data.put("optionMsg", new ArrayList<>());
        data.put("showSubsidy", false);
        return data;
    }

    private static Object cartList(Backend.User user) {
        List<Object> list = new ArrayList<>();
        for (CartLine line : cart(user).values()) {
            Goods g = goods.get(line.goodsId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("goodsId", g.id);
            m.put("goodsCount", line.count);
            m.put("goodsName", g.name);
            m.put("goodsNo", "G" + g.id);
            m.put("memberSalingPrice", money(g.memberPrice));
            m.put("salingPrice", money(g.price));
            m.put("salingPriceStr", "¥" + money(g.price));
            m.put("stock", String.valueOf(g.stock));
            m.put("stockUnit", g.unit);
            m.put("isSelected", line.selected);
            m.put("path", g.pic());
            m.put("isSubsidies", true);
            list.add(m);
        }
        Map<String, Object> update = cartUpdate(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("count", list.size());
        data.put("page", 1);
        data.put("pages", 1);
        data.put("totalAmout", Double.parseDouble((String) update.get("totalAmount")));
        data.put("totalAmoutStr", update.get("totalAmountStr"));
        data.put("selectedGoodsCount", update.get("selectedGoodsCount"));
        data.put("showSubsidy", false);
        return data;
    }

    private static Map<String, Object> couponModel(Coupon c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("title", c.title);
        m.put("creditAmount", money(c.creditAmount));
        m.put("meetQuota", money(c.meetQuota));
        m.put("effectiveStartDate", "2024-01-01");
        m.put("effectiveEndDate", "2099-12-31");
        m.put("usableRangeType", c.goodsId == 0 ? "0" : "1");
        m.put("usableRangeName", c.goodsId == 0 ? "全场通用" : "指定商品");
        m.put("usingRules", "满" + money(c.meetQuota) + "元可用，每单限用一张");
        return m;
    }

    private static Map<String, Object> goodsCoupon(Coupon c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("title", c.title);
        m.put("creditAmount", c.creditAmount);
        m.put("creditAmountStr", "-¥" + money(c.creditAmount));
        m.put("meetQuota", c.meetQuota);
        m.put("customFieldName", c.title);
        m.put("effectiveStartDate", "2024-01-01");
        m.put("effectiveEndDate", "2099-12-31");
        m.put("usableRangeType", c.goodsId == 0 ? 0 : 1);
        return m;
    }

    /**
     * What the user's coupon couponId takes off a line (amount of goods goodsId); 0 for none, one
     * the user does not hold, or one that does not fit.
     */
    private static double couponOff(Backend.User user, String couponId, int goodsId, double amount) {
        Coupon c = coupons.get(number(couponId, -1));
        return c == null || !wallet(user).contains(c.id) || !c.fits(goodsId, amount) ? 0 : Math.min(c.creditAmount, amount);
    }

    static double freight(double goodsAmount) {
        return goodsAmount >= FREE_FREIGHT_FROM ? 0 : FREIGHT;
    }

    // ---------------------------------------------------------------- orders

    private static Object confirmOrder(Backend.User user, String goodsIds, String counts) throws Backend.Failure {
        String[] ids = goodsIds.split(",");
        String[] nums = counts.split(",");
        if (goodsIds.isEmpty() || ids.length != nums.length) {
            throw Backend.error("请选择商品");
        }
        List<Object> lines = new ArrayList<>();
        double amount = 0;
        int pieces = 0;
        for (int i = 0; i < ids.length; i++) {
            Goods g = findGoods(ids[i]);
            int count = number(nums[i], 0);
            if (count < 1 || count > g.stock) {
                throw Backend.error(g.name + "库存不足");
            }
            double line = g.price * count;
            int usable = 0;
            for (int id : wallet(user)) {
                if (coupons.get(id).fits(g.id, line)) {
                    usable++;
                }
            }
            Map<String, Object> none = new LinkedHashMap<>();
            none.put("title", "不使用优惠");
            none.put("creditAmountStr", usable > 0 ? usable + "张可用" : "暂无可用");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.id);
            m.put("goodsName", g.name);
            m.put("smallPic", g.pic());
            m.put("price", g.price);
            m.put("priceStrValue", "¥" + money(g.price));
            m.put("goodsCount", count);
            m.put("stockUnit", g.unit);
            m.put("goodsAmountTotal", line);
            m.put("goodsPreferentialPrice", line);
            m.put("goodsPreferentialPriceStrValue", "¥" + money(line));
            m.put("goodsCoupon", none);
            m.put("isSubsidies", true);
            lines.add(m);
            amount += line;
            pieces += count;
        }
        double fee = freight(amount);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderType", "goods");
        data.put("goods", lines);
        Accounts.Address address = null;
        for (Accounts.Address a : Accounts.state().profile(user.phone).addresses) {
            if (address == null || a.reserve == 1 && address.reserve != 1) {
                address = a;
            }
        }
        if (address != null) {
            data.put("address", address);
        }
        data.put("userLevel", 0);
        data.put("totalCount", pieces);
        data.put("hongbaoCount", 0);
        data.put("orderTotalMoney", money(amount + fee));
        data.put("orderAmountTotal", amount + fee);
        data.put("orderAmountTotalStr", "¥" + money(amount + fee));
        data.put("preferentialPriceTotal", amount + fee);
        data.put("preferentialPriceTotalStr", "¥" + money(amount + fee));
        data.put("totalExpressFee", fee);
        data.put("totalExpressFeeStr", "¥" + money(fee));
        data.put("distribution", "快递");
        data.put("distributionLable", "配送方式");
        return data;
    }

    private static Accounts.Address findAddress(String phone, String id) {
        for (Accounts.Address a : Accounts.state().profile(phone).addresses) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static Object submitOrder(Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        if (findAddress(user.phone, request.param("addressId")) == null) {
            throw Backend.error("请选择收货地址");
        }
        JsonArray items = array(request.param("goodsOrderItem"));
        if (items.size() == 0) {
            throw Backend.error("请选择商品");
        }
        Order order = newOrder(user.phone, request.param("addressId"));
        Set<Integer> used = new HashSet<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            Goods g = findGoods(text(item, "goodsId"));
            int count = number(text(item, "counts"), 0);
            if (count < 1 || count > g.stock) {
                throw Backend.error(g.name + "库存不足");
            }
            Integer couponId = null;
            double off = 0;
            String coupon = text(item, "couponId");
            if (!coupon.isEmpty()) {
                couponId = number(coupon, -1);
                if (!wallet(user).contains(couponId) || !used.add(couponId)) {
                    throw Backend.error("优惠券不可用");
                }
                off = couponOff(user, coupon, g.id, g.price * count);
            }
            order.lines.add(new OrderLine(g.id, count, g.price, couponId, off));
        }
        order.expressFee = freight(order.goodsAmount());
        for (OrderLine line : order.lines) {
            goods.get(line.goodsId).stock -= line.count;
            cart(user).remove(line.goodsId);
            if (line.couponId != null) {
                wallet(user).remove(line.couponId);
            }
        }
        orders.put(order.orderNo, order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", order.id);
        data.put("orderNo", order.orderNo);
        data.put("orderType", "goods");
        data.put("needPayMoney", money(order.total()));
        data.put("payResult", payResult(order));
        return data;
    }

    private static synchronized Order newOrder(String phone, String addressId) {
        int id = nextOrderId++;
        return new Order("G" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + id, id, phone, addressId);
    }

    /**
     * An order of count goods goodsId for the user, already in the given status (as paying, shipping
     * or refunding outside the app leaves it).
     */
    public static Order addOrder(String phone, String addressId, int goodsId, int count, int status) {
        Order order = newOrder(phone, addressId);
        order.lines.add(new OrderLine(goodsId, count, goods.get(goodsId).price, null, 0));
        order.expressFee = freight(order.goodsAmount());
        goods.get(goodsId).stock -= count;
        order.status = status;
        if (status != 1 && status != 5) {
            order.paid = System.currentTimeMillis();
        }
        orders.put(order.orderNo, order);
        return order;
    }

    private static Order order(Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        Order order = orders.get(request.param("orderNo"));
        if (order == null || !order.phone.equals(user.phone)) {
            throw Backend.error("订单不存在");
        }
        return order;
    }

    private static final String[][] STATES = {
            {"", "全部"}, {"1", "待付款"}, {"2", "待发货"}, {"4", "待收货"}, {"7", "已完成"}, {"8", "退款"}};

    static String statusStr(int status) {
        switch (status) {
            case 0:
            case 1:
                return "待付款";
            case 2:
                return "待发货";
            case 4:
                return "待收货";
            case 5:
                return "已关闭";
            case 6:
                return "已退款";
            case 7:
                return "已完成";
            case 8:
                return "退款中";
            default:
                return "";
        }
    }

    private static Object orderList(Backend.User user, String status, int page) {
        List<Order> mine = new ArrayList<>();
        synchronized (orders) {
            for (Order o : orders.values()) {
                if (o.phone.equals(user.phone) && (status.isEmpty() || status.equals(String.valueOf(o.status)))) {
                    mine.add(0, o);
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (Order o : page(mine, page)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("orderNo", o.orderNo);
            m.put("id", String.valueOf(o.id));
            m.put("createTime", time(o.created));
            m.put("status", o.status);
            m.put("statusStr", statusStr(o.status));
            m.put("statusDes", statusStr(o.status));
            m.put("statusDesc", o.status == 5 ? "订单已关闭" : "");
            m.put("goodsInfoList", goodsInfo(o));
            m.put("totalMoney", money(o.total()));
            m.put("shouldPayMoneyLable", o.status <= 1 ? "需付款：" : "实付款：");
            m.put("shouldPayAmount", o.total());
            m.put("shouldPayAmountStr", "¥" + money(o.total()));
            m.put("hongbaoMoney", "0");
            m.put("expressFee", money(o.expressFee));
            m.put("expUrl", o.status == 4 || o.status == 7 ? logistics(o) : "");
            Accounts.Address a = findAddress(o.phone, o.addressId);
            if (a != null) {
                m.put("addresseeName", a.name);
                m.put("addresseePhone", a.phone);
                m.put("addressDetail", a.provinceName + a.cityName + a.areaName + a.detail);
            }
            list.add(m);
        }
        List<Object> states = new ArrayList<>();
        for (String[] s : STATES) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", s[0]);
            m.put("description", s[1]);
            states.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("page", page);
        data.put("pages", Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        data.put("count", mine.size());
        data.put("list", list);
        data.put("orderState", states);
        return data;
    }

    private static String logistics(Order o) {
        return server.url() + "h5/logistics?orderNo=" + o.orderNo;
    }

    private static List<Object> goodsInfo(Order o) {
        List<Object> list = new ArrayList<>();
        for (OrderLine line : o.lines) {
            Goods g = goods.get(line.goodsId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("goodId", g.id);
            m.put("goodsName", g.name);
            m.put("pirceStr", "¥" + money(line.price));
            m.put("stockUnit", g.unit);
            m.put("count", line.count);
            m.put("smallPic", g.pic());
            m.put("isShowEvaluate", o.status == 7);
            m.put("addEvaluateUrl", server.url() + "h5/evaluate?orderNo=" + o.orderNo + "&goodsId=" + g.id);
            list.add(m);
        }
        return list;
    }

    private static Object orderDetail(Order o) {
        double paid = o.paid == null ? 0 : o.total();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderNo", o.orderNo);
        m.put("id", String.valueOf(o.id));
        m.put("status", o.status);
        m.put("statusStr", statusStr(o.status));
        m.put("statusDesc", statusStr(o.status));
        m.put("titleLable", "商城订单");
        m.put("topTips", o.status <= 1 ? "请尽快付款，超时订单将自动关闭" : "");
        long left = (o.created + 30 * 60_000L - System.currentTimeMillis()) / 1000;
        m.put("lockTime", o.status <= 1 ? Math.max(0, left) : 0);
        m.put("isShowTui", o.status == 2 ? 1 : 0);
        Accounts.Address a = findAddress(o.phone, o.addressId);
        if (a != null) {
            m.put("addresseeName", a.name);
            m.put("addresseePhone", a.phone);
            m.put("addressDetail", a.provinceName + a.cityName + a.areaName + a.detail);
        }
        m.put("goodsInfoList", goodsInfo(o));
        Map<String, Object> pack = new LinkedHashMap<>();
        pack.put("id", "1");
        pack.put("express", o.status == 4 || o.status == 7 ? "快递" : "");
        pack.put("pnumStr", "包裹1");
        pack.put("sendTimeStr", o.status == 4 || o.status == 7 ? "已发货" : "待发货");
        pack.put("statusStr", statusStr(o.status));
        pack.put("status", o.status);
        pack.put("expUrl", o.status == 4 || o.status == 7 ? logistics(o) : "");
        pack.put("packageDetails", goodsInfo(o));
        List<Object> packages = new ArrayList<>();
        packages.add(pack);
        m.put("packages", packages);
        m.put("submitTimeLable", "提交时间");
        m.put("submitTime", time(o.created));
        m.put("payTimeLable", "付款时间");
        m.put("payTime", o.paid == null ? "" : time(o.paid));
        m.put("successTimeLable", "完成时间");
        m.put("successTime", o.finished == null ? "" : time(o.finished));
        m.put("totalMoneyLable", "商品金额");
        m.put("totalMoney", money(o.goodsAmount()));
        m.put("goodsMoneyStr", "¥" + money(o.goodsAmount()));
        m.put("totalMoneystr", "¥" + money(o.total()));
        m.put("expressFeeLable", "运费");
        m.put("expressFee", money(o.expressFee));
        m.put("expressFeeStr", "¥" + money(o.expressFee));
        m.put("couponLable", "优惠券");
        m.put("couponAmount", o.discount());
        m.put("couponAmountStr", "-¥" + money(o.discount()));
        m.put("hongbaoMoneyLable", "红包抵扣");
        m.put("hongbaoMoney", "0");
        m.put("hongbaoMoneyStr", "-¥0.00");
        m.put("balancePayMoneyLable", "余额支付");
        m.put("balancePayMoney", "0");
        m.put("balancePayMoneyStr", "¥0.00");
        m.put("creditPayMoneyLable", "积分支付");
        m.put("creditPayMoney", "0");
        m.put("creditPayMoneyStr", "¥0.00");
        m.put("realPayMoneyLable", "实付款");
        m.put("realPayMoney", money(paid));
        m.put("realPayMoneyStr", "¥" + money(paid));
        m.put("shouldPayAmountLabel", o.status <= 1 ? "需付款：" : "实付款：");
        m.put("shouldPayAmount", o.total());
        m.put("shouldPayAmountStr", "¥" + money(o.total()));
        boolean refund = o.refundApplied != null;
        m.put("refundApplyTimeLable", "申请时间");
        m.put("refundApplyTime", refund ? time(o.refundApplied) : "");
        m.put("refundFinishTimeLable", "退款时间");
        m.put("refundFinishTime", o.status == 6 && o.finished != null ? time(o.finished) : "");
        m.put("refundTotalAmountLable", "退款总额");
        m.put("refundTotalAmount", money(paid));
        m.put("refundTotalAmountStr", "¥" + money(paid));
        m.put("refundFrozenLable", "退回冻结");
        m.put("refundFrozen", "0");
        m.put("refundFrozenStr", "¥0.00");
        m.put("refundBlanceLable", "退回余额");
        m.put("refundBlance", "0");
        m.put("refundBlanceStr", "¥0.00");
        m.put("refundHongbaoLable", "退回红包");
        m.put("refundHongbao", "0");
        m.put("refundHongbaoStr", "¥0.00");
        m.put("refundMoneyLable", "退回银行卡");
        m.put("refundMoney", money(paid));
        m.put("refundMoneyStr", "¥" + money(paid));
        return m;
    }

    // ---------------------------------------------------------------- payment

    private static Object pass(Backend.Handler handler, Backend.Request request) throws Backend.Failure {
        if (handler == null) {
            throw Backend.error("未知接口: " + request.path);
        }
        return handler.handle(request);
    }

    /**
     * What a goods order costs: the order orderNo, or the one about to be submitted (goods otherIds
     * with counts nums, each coupon of goodsCouponIds on the first line it fits).
     */
    private static Object paymentChannel(Backend backend, Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        double needPay;
        if (!request.param("orderNo").isEmpty()) {
            needPay = order(request).total();
        } else {
            String[] ids = request.param("otherIds").split(",");
            String[] nums = request.param("nums").split(",");
            if (ids.length != nums.length) {
                throw Backend.error("请选择商品");
            }
            List<String> couponIds = new ArrayList<>();
            Collections.addAll(couponIds, request.param("goodsCouponIds").split(","));
            double amount = 0;
            double discount = 0;
            for (int i = 0; i < ids.length; i++) {
                Goods g = findGoods(ids[i]);
                double line = g.price * number(nums[i], 0);
                amount += line;
                for (String couponId : couponIds) {
                    double off = couponOff(user, couponId, g.id, line);
                    if (off > 0) {
                        discount += off;
                        couponIds.remove(couponId);
                        break;
                    }
                }
            }
            needPay = amount - discount + freight(amount);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("channel", Cattle.payWays(user));
        data.put("needPayMoneyLabel", "还需支付：");
        data.put("needPayMoney", needPay);
        data.put("needPayMoneyString", money(needPay));
        data.put("availableMoney", 0);
        data.put("availableCreditMoney", 0);
        data.put("isAutoUseBalance", "no");
        data.put("isAutoUseCredit", "no");
        return data;
    }

    /** Starts paying a goods order by card: "sends" an SMS code (kept in Cattle's smsCodes, by phone). */
    private static Object toRecharge(Backend backend, Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        Order order = order(request);
        if (order.status != 0 && order.status != 1) {
            throw Backend.error("订单状态已变更");
        }
        if (!Cattle.hasCard(user, request.param("bankCardId"))) {
            throw Backend.error("请选择有效的支付方式");
        }
        backend.cattle.smsCodes.put(user.phone, backend.cattle.newCode());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderNo", order.orderNo);
        data.put("mobile", user.phone.substring(0, 3) + "****" + user.phone.substring(7));
        data.put("pay_channel", "fuiou");
        data.put("url", "");
        data.put("nolink", "");
        data.put("payResult", payResult(order));
        return data;
    }

    /** Checks the SMS code; the payment itself never goes through, so the order stays unpaid. */
    private static Object fuiou(Backend backend, Backend.Request request) throws Backend.Failure {
        Backend.User user = request.requireUser();
        Order order = orders.get(request.param("payOrderNo"));
        if (!order.phone.equals(user.phone)) {
            throw Backend.error("订单不存在");
        }
        if (!request.param("verifyCode").equals(backend.cattle.smsCodes.get(user.phone))) {
            throw Backend.error("验证码错误");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("payResult", payResult(order));
        return data;
    }

    private static String payResult(Order order) {
        return server.url() + "h5/payResult?orderNo=" + order.orderNo + "&status=" + (order.status <= 1 ? "unpaid" : "paid");
    }

    // ---------------------------------------------------------------- helpers

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static JsonArray array(String json) {
        if (json.isEmpty()) {
            return new JsonArray();
        }
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int number(String text, int otherwise) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static double decimal(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
