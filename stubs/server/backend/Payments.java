// Part of the backend stand-in (the app's servers can't be had): the store's products, the
// orders made for them and their verification, the VIP and permission catalogues, and the VIP
// grades users buy with their currency, each for its duration. A purchase
// is verified only when the billing stand-in reports it (BillingClient.findPurchase, as Google
// Play's server API reports a purchase by its token): unpaid unless a test approved one.
package backend;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class Payments {

    // PurchaseVerifyReqData's code: the purchase flow's outcome
    private static final int PAID = 1;
    private static final int FAILED = -1;

    private static final class Order {
        final int poid;
        final int uid;
        final JSONObject product;
        /** 0 while waiting, then PAID with the purchase's token, or FAILED. */
        int state;
        String token;

        Order(int poid, int uid, JSONObject product) {
            this.poid = poid;
            this.uid = uid;
            this.product = product;
        }
    }

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Map<Integer, Order> orders = new HashMap<>();
    private int nextPoid = 1;
    /** uid -> when the user's VIP grade (Account.vip) ends, in ms */
    private final Map<Integer, Long> vipExpires = new HashMap<>();

    void register(Map<String, Map<Byte, Request.Handler>> routes) {
        Map<Byte, Request.Handler> payment = routes.get("payment");
        payment.put(Headers.GET_PRODUCT_LIST, this::products);
        payment.put(Headers.CREATE_ORDER, this::order);
        payment.put(Headers.PURCHASE_VERIFY, this::verify);
        Map<Byte, Request.Handler> user = routes.get("user");
        user.put(Headers.GET_VIP_LIST, request -> Reply.success().put("list", Json.array(Catalogue.list("vips"))));
        user.put(Headers.GET_PERMISSION_LIST,
                request -> Reply.success().put("list", Json.array(Catalogue.list("permissions"))));
        user.put(Headers.GET_USER_VIP, this::userVip);
        user.put(Headers.BUY_USER_VIP, this::buyVip);
    }

    /** The caller's VIP grade ("vip", a vid), its end and state (1 while it lasts). */
    private Reply userVip(Request request) {
        Account account = request.account;
        long expire = vipExpire(account);
        return Reply.success().put("vip", Json.object("vip", account.vip, "expire", expire,
                "state", account.vip > 0 ? 1 : 0));
    }

    /** Ends a VIP grade whose time is up; gives when the grade held ends (0 for none). */
    private long vipExpire(Account account) {
        long expire = vipExpires.getOrDefault(account.uid, 0L);
        if (account.vip > 0 && expire <= System.currentTimeMillis()) {
            account.vip = 0;
        }
        return account.vip > 0 ? expire : 0;
    }

    /**
     * A VIP grade ("vid") paid in the currency its price names: the same grade still held lasts
     * its duration longer, another one replaces it from now.
     */
    private Reply buyVip(Request request) {
        JSONObject vip = Catalogue.find("vips", "vid", request.params.optInt("vid"));
        if (vip == null) {
            return new Reply(Codes.PARAM_ERROR);
        }
        Account account = request.account;
        if (!Wallet.pay(account, vip.optJSONObject("price"), 1)) {
            return new Reply(Codes.NOT_ENOUGH_BALANCE);
        }
        long expire = vipExpire(account);
        long from = account.vip == vip.optInt("vid") ? expire : System.currentTimeMillis();
        account.vip = vip.optInt("vid");
        expire = from + vip.optInt("duration") * DAY_MS;
        vipExpires.put(account.uid, expire);
        return Reply.result(true).put("vip", account.vip).put("expire", expire);
    }

    private Reply products(Request request) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject product : Catalogue.list("products")) {
            if (!request.params.has("type") || product.optInt("type") == request.params.optInt("type")) {
                list.add(product);
            }
        }
        return Reply.success().put("list", Json.array(list));
    }

    /** An order for a product; the reply names the Play product ("product_id", its "sku") to buy. */
    private Reply order(Request request) {
        JSONObject product = Catalogue.find("products", "productId", request.params.optInt("proid"));
        if (product == null) {
            return new Reply(Codes.PARAM_ERROR);
        }
        Order order = new Order(nextPoid++, request.uid, product);
        orders.put(order.poid, order);
        JSONObject result = Json.object("poid", order.poid, "payOrderNo", String.format("PO%08d", order.poid),
                "tradePayNo", "");
        return Reply.success().put("result", result)
                .put("extend", Json.object("product_id", product.optString("sku")).toString());
    }

    /**
     * Settles the caller's order: a failed flow (code -1) closes it; a paid one is verified when
     * the billing stand-in reports that purchase (same product, order id, package and signature)
     * for the order's product, and then credits the product's gold or diamonds once. Verifying the
     * same purchase again answers success without a second credit.
     */
    private Reply verify(Request request) {
        JSONObject p = request.params;
        Order order = orders.get(p.optInt("poid"));
        int code = p.optInt("code");
        if (order == null || order.uid != request.uid || code != PAID && code != FAILED) {
            return new Reply(Codes.PARAM_ERROR);
        }
        JSONObject data = p.optJSONObject("purchaseData");
        String token = data == null ? "" : data.optString("purchaseToken");
        if (order.state == PAID && order.token.equals(token)) {
            return Reply.success();
        }
        if (order.state != 0) {
            return new Reply(Codes.FAILED);
        }
        if (code == FAILED) {
            order.state = FAILED;
            return Reply.success();
        }
        Purchase reported = BillingClient.findPurchase(token);
        String sku = order.product.optString("sku");
        if (reported == null || !reported.getSku().equals(sku) || !sku.equals(data.optString("productId"))
                || !reported.getOrderId().equals(data.optString("orderId"))
                || !reported.getPackageName().equals(data.optString("packageName"))
                || !reported.getSignature().equals(p.optString("signature")) || tokenUsed(token)) {
            return new Reply(Codes.FAILED);
        }
        order.state = PAID;
        order.token = token;
        Wallet.earn(request.account, order.product.optInt("subclass"), order.product.optInt("count"));
        return Reply.success();
    }

    private boolean tokenUsed(String token) {
        for (Order order : orders.values()) {
            if (token.equals(order.token)) {
                return true;
            }
        }
        return false;
    }
}
