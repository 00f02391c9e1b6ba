/*
 * Drives PayOrderActivity under Robolectric against a StubServer. The server holds one anonymous
 * user and one paid shop effect priced 6. The intent is built the way the shop list builds it,
 * from the store's first entry. Each test then picks a payment way, presses pay_done, and checks
 * the latest toast, whether the activity finishes, and that the effect is still not bought.
 */
package com.prirara.finger.gp.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.bean.EffectStroeInfo;
import com.prirara.finger.gp.net.EffectStoreApi;
import com.prirara.finger.gp.net.HttpClient;
import com.prirara.finger.gp.pay.bean.OrderInfo;
import com.prirara.finger.gp.pay.request.BuyShopRequest;
import com.prirara.finger.gp.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopRoutes;
import stubserver.StubServer;

/** Paying for a shop effect: the billing stand-ins answer unpaid and the effect stays locked. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private int shopId;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        // Registers anonymously with a form body and stores the returned token, so the store and
        // buy requests that follow are made as this user.
        String answer = HttpClient.post(server.baseUrl() + "userserver/anoymousregister", "android_id=a1&imei=2");
        UserPrefs.setToken(context, new JSONObject(answer).getString("token"));
        // The shop id returned here is what locked() asks BuyShopRequest to buy.
        shopId = ShopRoutes.addEffect(server, 1, "Stars", 6, new byte[] {1});
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The intent the shop list builds for a paid effect that is not bought. */
    private PayOrderActivity open() throws Exception {
        // The first entry of page 0 is the only effect the server holds.
        EffectStroeInfo info = new EffectStoreApi(context).getEffectStore(1, 0).data.get(0);
        OrderInfo order = new OrderInfo();
        order.goodsId = info.shopid;
        order.iconUrl = info.smallicon;
        order.name = info.zwname;
        // The activity reads the order from the "orderinfo" extra and the price text from "price",
        // which comes from the store's buttondesc.
        Intent intent = new Intent(context, PayOrderActivity.class).putExtra("orderinfo", order)
                .putExtra("price", info.buttondesc);
        // setup() runs create, start and resume; settle() then lets the activity's background work
        // finish before the test looks at its views.
        ActivityController<PayOrderActivity> controller = Robolectric.buildActivity(PayOrderActivity.class, intent);
        PayOrderActivity activity = controller.setup().get();
        TestEnv.settle();
        return activity;
    }

    private boolean locked() {
        EffectStroeInfo info = new EffectStoreApi(context).getEffectStore(1, 0).data.get(0);
        // All three must hold: the effect is still marked paid, it has no apkurl to download, and
        // a buy request answers null.
        return info.ispay && info.apkurl.isEmpty() && new BuyShopRequest(context).requestBuyShop(context, shopId) == null;
    }

    @Test
    public void weChatPayCreatesTheTradeButTheEffectStaysLocked() throws Exception {
        PayOrderActivity activity = open();
        assertEquals("Stars", ((TextView) activity.findViewById(R.id.pay_res_name)).getText().toString());
        // The price of 6 is shown with the currency sign and two decimals.
        assertEquals("￥6.00", ((TextView) activity.findViewById(R.id.pay_res_price)).getText().toString());

        // Selects WeChat before confirming; the order of these two clicks matters.
        activity.findViewById(R.id.pay_weixin_way_layout).performClick();
        activity.findViewById(R.id.pay_done).performClick();
        TestEnv.settle();

        // the trade and its WeChat parameters came back, the request went to the stand-in, which sent nothing
        assertEquals(context.getString(R.string.pay_wx_request), ShadowToast.getTextOfLatestToast());
        // After sending the WeChat request the activity finishes.
        assertTrue(activity.isFinishing());
        // No shop icon change is recorded.
        assertFalse(UserPrefs.isShopIconChanged(context));
        assertTrue(locked());
    }

    @Test
    public void qqIsNotInstalledAndAlipayAnswersUnpaid() throws Exception {
        PayOrderActivity activity = open();
        // Confirming without choosing a way tries QQ, which reports that it is not installed.
        activity.findViewById(R.id.pay_done).performClick();
        TestEnv.settle();
        assertEquals("手机未安装QQ！", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.pay_ali_way_layout).performClick();
        activity.findViewById(R.id.pay_done).performClick();
        TestEnv.settle();
        assertEquals(context.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        // A failed Alipay payment keeps the activity open and shows no success dialog.
        assertFalse(activity.isFinishing());
        assertNull(activity.getFragmentManager().findFragmentByTag("paySuccessDialog"));
        assertTrue(locked());
    }
}
