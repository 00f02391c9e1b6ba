/*
 * Runs the checkout screen for one item, from choosing a payment method to handing the order to
 * the Alipay, WeChat or QQ payment SDK. The flow is: a tap on the pay button calls requestOrder,
 * which creates a trade on a background executor and posts MSG_ORDER_RESULT. The handler then
 * copies the trade fields into orderInfo and starts the chosen payment. WeChat and QQ first build
 * a pay string on the executor, then parse it on the handler thread and call their SDK. An Alipay
 * success fetches the purchase record, shows a success dialog and stores the result in UserPrefs.
 */
package com.prirara.finger.gp.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.base.BaseAppCompatActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.pay.alipay.PayStarter;
import com.prirara.finger.gp.pay.alipay.PayResultParser;
import com.prirara.finger.gp.pay.request.BuyShopRequest;
import com.prirara.finger.gp.pay.request.CreateTradeRequest;
import com.prirara.finger.gp.pay.request.QqPayUrlBuilder;
import com.prirara.finger.gp.pay.request.WxPayUrlBuilder;
import com.prirara.finger.gp.pay.bean.OrderInfo;
import com.prirara.finger.gp.pay.bean.BuyShopResponse;
import com.prirara.finger.gp.pay.bean.CreateTradeResponse;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.UserPrefs;
import com.prirara.finger.gp.view.PaySuccessDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PayOrderActivity extends BaseAppCompatActivity implements View.OnClickListener {
	public static final int MSG_DISMISS_DIALOG = 1;
	public static final int MSG_ORDER_RESULT = 4;// 服务器获取订单结果
	public static final int MSG_SHOW_SUCCESS_DIALOG = 6;

	private static final int MSG_WECHAT_PAY = 2;
	private static final int MSG_REQUEST_ERROR = 3;
	private static final int MSG_ALI_RESULT = 5;
	private static final int MSG_QQ_PAY = 7;
	private static final int MSG_QQ_REQUEST_ERROR = 8;

	/**
	 * Indices for the on-screen choice, which differ from the order types sent to the server:
	 * WAY_WEIXIN 0 is sent as 1 and WAY_ALI 1 is sent as 0.
	 */
	private static final int WAY_WEIXIN = 0;
	private static final int WAY_ALI = 1;
	private static final int WAY_QQ = 2;

	private ImageView goodsIcon;
	private TextView goodsName;
	private TextView goodsPrice;
	private ImageView weixinCheck;
	private ImageView aliCheck;
	private ImageView qqCheck;

	private OrderInfo orderInfo;
	/**
	 * Starts at 2, which is WAY_QQ, so QQ is selected until the user taps another row.
	 */
	private int payWay = 2;

	private IWXAPI wxApi;
	/**
	 * Written on the executor thread by loadPayRecord and read later in MSG_DISMISS_DIALOG, so the
	 * dismiss step needs a successful loadPayRecord before it.
	 */
	private BuyShopResponse payRecord;
	/**
	 * Set by requestOrder on the executor, then read by the handler and by requestWxPay and
	 * requestQqPay; each of those runs only after MSG_ORDER_RESULT.
	 */
	private CreateTradeResponse payResponse;
	private PaySuccessDialog successDialog;
	private IOpenApi qqApi;
	/**
	 * Gives each QQ pay request in this activity a new serial: the first is "1", the next "2".
	 */
	private int serialCounter = 1;

	/**
	 * Created without a Looper, so it runs on the thread that builds the activity; background
	 * tasks post here to touch views and show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_SHOW_SUCCESS_DIALOG: {
					successDialog = new PaySuccessDialog();
					successDialog.show(getFragmentManager(), "paySuccessDialog");
					// Keeps the success dialog up for 4000 ms, then dismisses it through
					// MSG_DISMISS_DIALOG rather than dismissing directly.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
						}
					}, 4000);
					break;
				}
				case MSG_DISMISS_DIALOG:
					successDialog.dismiss();
					// Stores the paid flag and purchase info only after the dialog closes, then
					// leaves the screen.
					UserPrefs.setPaySucceeded(PayOrderActivity.this, true);
					UserPrefs.setPurchaseInfo(PayOrderActivity.this, payRecord.purchaseInfo);
					finish();
					break;
				case MSG_ORDER_RESULT:
					if (payResponse.code == 0) {
						// Copies the server's trade fields into orderInfo, since the Alipay
						// starter receives orderInfo itself.
						orderInfo.tradeNo = payResponse.tradeNo;
						orderInfo.tradeData = payResponse.tradeData;
						orderInfo.amount = payResponse.amount;
						UserPrefs.setPayingGoodsId(PayOrderActivity.this, orderInfo.goodsId);
						UserPrefs.setPayingAmount(PayOrderActivity.this, (float) orderInfo.amount);
						// arg1 is the order type: 0 Alipay, 1 WeChat, 2 QQ
						if (msg.arg1 == 0) {
							PayStarter.startAliPay(PayOrderActivity.this, handler, orderInfo, MSG_ALI_RESULT);
						} else {
							if (msg.arg1 == 1) {
								requestWxPay();
							} else if (msg.arg1 == 2) {
								requestQqPay();
							} else {
								showToast(payResponse.message);
							}
						}
					}
					break;
				case MSG_ALI_RESULT:
					handleAliResult(msg);
					break;
				case MSG_WECHAT_PAY:
					launchWxPay(msg.obj.toString());
					break;
				case MSG_REQUEST_ERROR:
					Log.d("PAY_GET", "服务器请求错误");
					Toast.makeText(PayOrderActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
					break;
				case MSG_QQ_PAY: {
					launchQqPay(msg.obj.toString());
					break;
				}
				case MSG_QQ_REQUEST_ERROR: {
					Log.d("PAY_GET", "服务器请求错误");
					Toast.makeText(PayOrderActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pay_order;
	}

	@Override
	protected void readIntentExtras() {
		// Every later step reads orderInfo without a null check, so the launching intent must
		// carry "orderinfo".
		orderInfo = getIntent().getParcelableExtra("orderinfo");
	}

	@Override
	protected void initViews() {
		setToolbarTitle(getString(R.string.pay_toolbar_title));

		goodsIcon = (ImageView) findViewById(R.id.pay_res_icon);
		goodsName = (TextView) findViewById(R.id.pay_res_name);
		goodsPrice = (TextView) findViewById(R.id.pay_res_price);
		weixinCheck = (ImageView) findViewById(R.id.pay_weixin_choose_flag);
		aliCheck = (ImageView) findViewById(R.id.pay_ali_choose_flag);
		qqCheck = (ImageView) findViewById(R.id.pay_qq_choose_flag);
	}

	@Override
	protected void bindListeners() {
		findViewById(R.id.pay_qq_way_layout).setOnClickListener(this);
		findViewById(R.id.pay_weixin_way_layout).setOnClickListener(this);
		findViewById(R.id.pay_ali_way_layout).setOnClickListener(this);
		findViewById(R.id.pay_done).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		ImageLoader.getInstance().displayImage(orderInfo.iconUrl, goodsIcon, R.drawable.defult_album);
		goodsName.setText(orderInfo.name);
		// The shown price comes from the separate "price" extra, not from orderInfo.amount, which
		// is set only once the server returns a trade.
		String priceStr = "￥" + getIntent().getStringExtra("price");
		goodsPrice.setText(priceStr);

		// qqApi and wxApi are created here, so isQqInstalled, isQqPaySupported and the launch
		// methods depend on initData having run.
		qqApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pay_qq_way_layout:
				payWay = WAY_QQ;
				updateWayChecks();
				break;
			case R.id.pay_weixin_way_layout:
				payWay = WAY_WEIXIN;
				updateWayChecks();
				break;
			case R.id.pay_ali_way_layout:
				payWay = WAY_ALI;
				updateWayChecks();
				break;
			case R.id.pay_done:
				// order types sent to the server: 0 Alipay, 1 WeChat, 2 QQ
				if (payWay == WAY_WEIXIN) {
					Toast.makeText(this, R.string.pay_get_order, Toast.LENGTH_SHORT).show();
					// Example: the WeChat row sets payWay to 0, and here it is sent as order type
					// 1.
					requestOrder(orderInfo.goodsId, 1);
				} else if (payWay == WAY_ALI) {
					requestOrder(orderInfo.goodsId, 0);
				} else if (payWay == WAY_QQ) {
					// QQ is checked before any network call, so an order is never created for a
					// phone without usable QQ pay.
					if (!isQqInstalled()) {
						showToast("手机未安装QQ！");
					} else if (!isQqPaySupported()) {
						showToast("手机安装的QQ不支持支付！");
					} else {
						requestOrder(orderInfo.goodsId, 2);
					}
				}
				break;
		}
	}

	/**
	 * Resets all three marks to normal, then marks only the current payWay, so exactly one shows
	 * as selected.
	 */
	private void updateWayChecks() {
		qqCheck.setImageResource(R.drawable.save_dialog_option_normal);
		weixinCheck.setImageResource(R.drawable.save_dialog_option_normal);
		aliCheck.setImageResource(R.drawable.save_dialog_option_normal);
		if (payWay == 2) {
			qqCheck.setImageResource(R.drawable.save_dialog_option_select);
		} else if (payWay == WAY_WEIXIN) {
			weixinCheck.setImageResource(R.drawable.save_dialog_option_select);
		} else if (payWay == WAY_ALI) {
			aliCheck.setImageResource(R.drawable.save_dialog_option_select);
		}
	}

	/**
	 * Called only after Alipay reports status "9000"; a non-null record leads to the success
	 * dialog, and null shows the pay-failed toast.
	 */
	private void loadPayRecord(final int goodsId) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			MagicApplication.getInstance().executor.execute(new Runnable() {
				@Override
				public void run() {
					BuyShopRequest request = new BuyShopRequest(PayOrderActivity.this);
					payRecord = request.requestBuyShop(PayOrderActivity.this, goodsId);
					if (payRecord != null) {
						handler.sendEmptyMessage(MSG_SHOW_SUCCESS_DIALOG);
					} else {
						showToastRes(R.string.pay_failed);
					}
				}
			});
		} else {
			showToastRes(R.string.network_not_available);
		}
	}

	/**
	 * The way value is passed back in arg1, so MSG_ORDER_RESULT can start the matching payment. A
	 * null response shows a toast and posts nothing.
	 */
	private void requestOrder(final int goodsId, final int way) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			MagicApplication.getInstance().executor.execute(new Runnable() {
				@Override
				public void run() {
					CreateTradeRequest request = new CreateTradeRequest(PayOrderActivity.this);
					payResponse = request.createTrade(PayOrderActivity.this, goodsId, way);
					if (payResponse != null) {
						Message msg = handler.obtainMessage(MSG_ORDER_RESULT);
						msg.arg1 = way;
						handler.sendMessage(msg);
					} else {
						showToastRes(R.string.pay_get_order_failed);
					}
				}
			});
		} else {
			showToastRes(R.string.network_not_available);
		}
	}

	private void handleAliResult(Message msg) {
		PayResultParser aliPayResult = new PayResultParser((String) msg.obj);
		String resultStatus = aliPayResult.getResultStatus();
		// Status "9000" goes on to fetch the purchase record. "8000" shows the confirming message,
		// and any other value shows failure.
		if (TextUtils.equals(resultStatus, "9000")) {
			loadPayRecord(orderInfo.goodsId);
		} else {
			if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(PayOrderActivity.this, R.string.pay_result_confirming, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PayOrderActivity.this, R.string.pay_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the WeChat pay string off the main thread from payResponse. A null or empty result
	 * posts MSG_REQUEST_ERROR instead of MSG_WECHAT_PAY.
	 */
	private void requestWxPay() {
		MagicApplication.getInstance().executor.execute(new Runnable() {
			@Override
			public void run() {
				WxPayUrlBuilder builder = new WxPayUrlBuilder(PayOrderActivity.this);
				final String weixinOrder = builder.buildPayUrl(payResponse, orderInfo.name);
				if (weixinOrder != null && weixinOrder.length() > 0) {
					Message msg = handler.obtainMessage(MSG_WECHAT_PAY);
					msg.obj = weixinOrder;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(MSG_REQUEST_ERROR);
				}
			}
		});
	}

	private void launchWxPay(String json) {
		try {
			JSONObject respObject = new JSONObject(json);
			// A reply that carries "retcode" takes the error branch and shows "retmsg". Otherwise
			// every PayReq field must be present, because a missing key throws and lands in the
			// catch.
			if (respObject.has("retcode")) {
				String messageStr = respObject.getString("retmsg");
				Log.d("PAY_GET", "返回错误" + messageStr);
				Toast.makeText(PayOrderActivity.this, "返回错误" + messageStr, Toast.LENGTH_SHORT).show();
			} else {
				PayReq request = new PayReq();
				request.appId = respObject.getString("appid");
				request.partnerId = respObject.getString("partnerid");
				request.prepayId = respObject.getString("prepayid");
				request.nonceStr = respObject.getString("noncestr");
				request.timeStamp = respObject.getString("timestamp");
				request.packageValue = respObject.getString("package");
				request.sign = respObject.getString("sign");
				request.extData = "app data";
				showToastRes(R.string.pay_wx_request);
				wxApi.sendReq(request);
				// The activity closes right after the request is handed to WeChat, so no success
				// dialog follows from this screen for WeChat.
				finish();
			}
		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
			Toast.makeText(PayOrderActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same shape as requestWxPay, but builds the QQ pay string and reports errors with
	 * MSG_QQ_REQUEST_ERROR.
	 */
	private void requestQqPay() {
		MagicApplication.getInstance().executor.execute(new Runnable() {
			@Override
			public void run() {
				QqPayUrlBuilder builder = new QqPayUrlBuilder(PayOrderActivity.this);
				final String qqPayOrder = builder.buildPayUrl(payResponse, orderInfo.name);
				if (qqPayOrder != null && qqPayOrder.length() > 0) {
					Message msg = handler.obtainMessage(MSG_QQ_PAY);
					msg.obj = qqPayOrder;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(MSG_QQ_REQUEST_ERROR);
				}
			}
		});
	}

	// check if QQ installed
	public boolean isQqInstalled() {
		return qqApi.isMobileQQInstalled();
	}

	// check if qq pay supported
	public boolean isQqPaySupported() {
		return qqApi.isMobileQQSupportApi("pay");
	}

	public void launchQqPay(String json) {
		// The toast does not return; an empty string still reaches the JSONObject constructor and
		// is reported by the catch block.
		if (TextUtils.isEmpty(json)) {
			Toast.makeText(this, "tokenId is null.", Toast.LENGTH_LONG).show();
		}
		try {
			JSONObject respObject = new JSONObject(json);
			PayApi api = new PayApi();
			api.appId = respObject.getString("appId");
			// Post-increment sends the current value, then bumps the counter for the next call.
			api.serialNumber = "" + (serialCounter++);
			api.callbackScheme = "qwalletYOUR_QQ_APP_ID";
			api.tokenId = respObject.getString("tokenId");
			api.pubAcc = respObject.getString("pubAcc");
			api.pubAccHint = "";
			api.nonce = respObject.getString("nonce");
			// Uses the device clock in seconds, for example 1700000000123 ms becomes 1700000000.
			api.timeStamp = System.currentTimeMillis() / 1000;
			api.bargainorId = respObject.getString("bargainorId");
			api.sigType = respObject.getString("signtype");
			api.sig = respObject.getString("sign");
			// The SDK is called and the activity finished only when checkParams passes; otherwise
			// the screen stays open with no message.
			if (api.checkParams()) {
				qqApi.execApi(api);
				finish();
			}
		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
			Toast.makeText(PayOrderActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Signs a PayApi with HMAC-SHA1 over its fields joined as key=value pairs in alphabetical key
	 * order. The Base64 result is written into sig and sigType.
	 */
	public void signPayApi(PayApi payApi) throws Exception {
		StringBuilder builder = new StringBuilder();
		builder.append("appId=").append(payApi.appId);
		builder.append("&bargainorId=").append(payApi.bargainorId);
		builder.append("&nonce=").append(payApi.nonce);
		// Written empty whatever payApi.pubAcc holds, so the signature covers an empty pubAcc.
		builder.append("&pubAcc=").append("");
		builder.append("&tokenId=").append(payApi.tokenId);
		// The trailing "&" is part of the key bytes, so the MAC key is the app key followed by
		// "&".
		String str = "YOUR_QQ_APP_KEY&";
		byte[] bytes;
		bytes = str.getBytes("UTF-8");
		SecretKeySpec spec = new SecretKeySpec(bytes, "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(spec);
		byte[] signature = mac.doFinal(builder.toString().getBytes("UTF-8"));
		payApi.sig = Base64.encodeToString(signature, 2);
		payApi.sigType = "HMAC-SHA1";
	}
}
