package backend;

import static com.zennono.hula.core.api2.Calls.call;
import static com.zennono.hula.core.api2.Calls.logIn;
import static com.zennono.hula.core.api2.Calls.params;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.zennono.hula.JobsTest;
import com.zennono.hula.core.App;
import com.zennono.hula.core.TestApp;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CreateOrderRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.PurchaseVerifyReqData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Store orders and their verification through the app's own API, as PaymentActivity sends them.
 * Product 1 is "diamonds_60".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PaymentsTest extends JobsTest {

    @Test
    public void purchaseIsNotVerifiedWhileTheBillingStandInReportsNone() throws Exception {
        logIn(Calls.user(server, "Ann"));
        CreateOrderRespData order = order(1);
        assertEquals("diamonds_60", order.getProductNo());
        Purchase claimed = purchase("diamonds_60", "token-claimed");
        // No purchase was reported by billing for this token, so verification answers 1001 and no
        // diamonds arrive.
        assertEquals(1001, verify(order.getPoid(), 1, claimed).getCode());
        assertEquals(0, diamonds());
    }

    @Test
    public void aPurchaseTheBillingStandInReportsPaysItsOwnOrderOnce() throws Exception {
        EntryRespData ann = Calls.user(server, "Ann");
        EntryRespData bob = Calls.user(server, "Bob");
        logIn(ann);
        Purchase bought = purchase("diamonds_60", "token-bought");
        // Queued before the flow is launched; launching the flow is what reports it.
        BillingClient.approveNextPurchase(bought);
        BillingClient billing = BillingClient.newBuilder(App.getContext()).setListener((code, purchases) -> { }).build();
        billing.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // No activity is passed; the reply goes to the no-op listener, and only the verifications
        // below are checked.
        billing.launchBillingFlow(null, BillingFlowParams.newBuilder().setSku("diamonds_60").build());

        CreateOrderRespData other = order(2);
        // An order for product 2 does not take a diamonds_60 purchase.
        assertEquals(1001, verify(other.getPoid(), 1, bought).getCode());
        CreateOrderRespData order = order(1);
        logIn(bob);
        // Bob may not verify Ann's order: 1002.
        assertEquals(1002, verify(order.getPoid(), 1, bought).getCode());
        logIn(ann);
        assertEquals(1000, verify(order.getPoid(), 1, bought).getCode());
        // Verifying the same order again answers 1000 but pays nothing more: still 60 diamonds.
        assertEquals(1000, verify(order.getPoid(), 1, bought).getCode());
        assertEquals(60, diamonds());
        // A new order cannot be paid with a token already used.
        assertEquals(1001, verify(order(1).getPoid(), 1, bought).getCode());

        CreateOrderRespData cancelled = order(1);
        // Code -1 with no purchase cancels the order; the cancelled order then takes no purchase,
        // and the balance stays 60.
        assertEquals(1000, verify(cancelled.getPoid(), -1, null).getCode());
        assertEquals(1001, verify(cancelled.getPoid(), 1, bought).getCode());
        assertEquals(60, diamonds());
    }

    private static CreateOrderRespData order(int product) {
        return (CreateOrderRespData) call(r -> API.paymentApi(r, API.CREATE_ORDER,
                params("proid", product, "paytype", 4, "gameId", "0")));
    }

    private static Purchase purchase(String sku, String token) throws Exception {
        return new Purchase(new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.zennono.hula")
                .put("productId", sku).put("purchaseTime", 1).put("purchaseToken", token).toString(), "signed");
    }

    /** As PaymentActivity.purchaseVerify sends it. */
    private static BaseRespData verify(int poid, int code, Purchase purchase) {
        PurchaseVerifyReqData data = new PurchaseVerifyReqData();
        data.setPoid(poid);
        // The code goes as a string: 1 with a purchase, -1 for a cancel that sends no purchase
        // fields.
        data.setCode(String.valueOf(code));
        if (purchase != null) {
            data.setSignature(purchase.getSignature());
            data.setAutoRenewing(purchase.isAutoRenewing());
            data.setPackageName(purchase.getPackageName());
            data.setProductId(purchase.getSku());
            data.setPurchaseTime(purchase.getPurchaseTime());
            data.setOrderId(purchase.getOrderId());
            data.setPurchaseToken(purchase.getPurchaseToken());
        }
        return call(r -> API.paymentApi(r, API.PURCHASE_VERIFY, data));
    }

    private static int diamonds() {
        return Calls.currency().getDiamond();
    }
}
