/*
 * Shows the amount still owed on an order passed in the launching intent and lets the user pay it
 * through WeChat or Alipay. Tapping a provider row or its check image stores the choice in
 * paytype, and the pay button goes through actionPay to wxpay or alipay. Neither provider path
 * marks the order paid here. Each hands off to the provider app, and every onResume asks the
 * server through queryOrderState whether the order is finished; once it is, this screen opens
 * OrderSuccessActicity and closes itself. Alipay results arrive on a worker thread and are passed
 * to mHandler, which parses them on the UI thread.
 */
package com.minolor.yhsh.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.Constant;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.OrderInfo;
import com.minolor.yhsh.bean.OrderPayInfo;
import com.minolor.yhsh.bean.WxPayArg;
import com.minolor.yhsh.utils.AsyncCallback;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DecimalFormat;

public class OrderPayActivity extends BaseActivity {
	/**
	 * Order being paid; it is replaced by the server's copy whenever queryOrderState gets a
	 * non-null reply.
	 */
	OrderInfo order = null;
	
	/**
	 * Chosen provider code, matching the view tags set in initView: 2 for WeChat, 3 for Alipay. It
	 * starts at 2, so the WeChat path is used if the user never taps a choice.
	 */
	int paytype = 2;
	/**
	 * Amount still owed, in integer hundredths of the currency unit; computed once in initView and
	 * formatted both for display and for the Alipay request.
	 */
	int paymoney = 0;
	
	Button btnPay;
	View.OnClickListener clickListener;
	
	/**
	 * Prepay arguments from the server for WeChat, cached so a repeated pay tap resends the same
	 * request instead of asking the server again.
	 */
	WxPayArg wxpayarg = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_orderpay);
		setNavTitle("订单支付");
		
		// An order that is missing or already has payfinish above zero closes the screen at once.
		order = (OrderInfo)getIntent().getExtras().get("order");
		if (order == null || order.payfinish > 0) {
			finish();
			return;
		}
		
		final TextView info = (TextView)findViewById(R.id.txt_info);
		final RelativeLayout lywx = (RelativeLayout)findViewById(R.id.ly_pay_wx);
		final RelativeLayout lyalipay = (RelativeLayout)findViewById(R.id.ly_pay_alipay);
		final ImageView iv_wx = (ImageView)findViewById(R.id.iv_pay_wx);
		final ImageView iv_alipay = (ImageView)findViewById(R.id.iv_pay_alipay);
		btnPay = (Button)findViewById(R.id.btn_pay);
		
		// Tags drive the shared click listener: 2 selects WeChat, 3 selects Alipay, and the pay
		// button's 5 falls into the else branch below.
		lywx.setTag(2);
		iv_wx.setTag(2);
		lyalipay.setTag(3);
		iv_alipay.setTag(3);
		btnPay.setTag(5);
		
		clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// A view whose tag does not parse as an integer keeps tag 0 and so also starts
				// payment.
				int tag = 0;
				try {
					tag = Integer.parseInt("" + v.getTag());
				}
				catch (Exception ex) {}
				 
				if (2 == tag) {
					iv_wx.setImageResource(R.drawable.chk_yes);
					iv_alipay.setImageResource(R.drawable.chk_no);
					paytype = 2;
				}
				else if (3 == tag) {
					iv_wx.setImageResource(R.drawable.chk_no);
					iv_alipay.setImageResource(R.drawable.chk_yes);
					paytype = 3;
				}
				else {
					actionPay();
				}
			}
		};
		
		lywx.setOnClickListener(clickListener);
		lyalipay.setOnClickListener(clickListener);
		iv_wx.setOnClickListener(clickListener);
		iv_alipay.setOnClickListener(clickListener);
		btnPay.setOnClickListener(clickListener);
		
		// Remaining amount is the order total plus postage minus every earlier payment; for
		// example 5000 + 500 with one prior payment of 2000 gives 3500, shown as ¥ 35.00.
		paymoney = order.paytotal + order.paypostage;
		if (order.pay != null && order.pay.size() > 0) {
			for (OrderPayInfo pi : order.pay) {
				paymoney -= pi.money;
			}
		}
		
		info.setText(String.format("¥ %.2f", paymoney / 100.0));
	}
	
	@Override
	protected void onLeftBtnClicked(View v) {
		finish();
	}

	@Override
	protected void initData() {

	}
	
	/**
	 * Dispatches on paytype; any value other than 2, 3 or 4 does nothing.
	 */
	void actionPay() {
		if (2 == paytype) {
			wxpay();
		}
		else if (3 == paytype) {
			alipay();
		}
		else if (4 == paytype) {
			easepay();
		}
	}
	
	/**
	 * Runs on first display and again when the user comes back from a provider app, so it clears
	 * the progress dialog that wxpay left open and re-checks whether the order has been paid.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dismissProgressDialog();
		queryOrderState();  
	}
	
	private void testQueryOrderState(){
		Intent ordSuccessIntent = new Intent(context, OrderSuccessActicity.class);
		ordSuccessIntent.putExtra("order", order);
		ordSuccessIntent.putExtra("paytype", paytype);
		finish();
		startActivity(ordSuccessIntent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	
	/**
	 * Asks the server for the order's state. Only a non-null reply with payfinish above zero acts:
	 * it shows a toast, broadcasts notify_user_order_changed, and replaces this screen with the
	 * success screen, carrying the updated order and paytype. Unpaid or null replies leave the
	 * screen as it is.
	 */
	void queryOrderState() {
		ApiClient.payQuery(order.id, paytype, new AsyncCallback() {
			public void onSuccess(Object obj) {
				if (obj != null) {
					order = (OrderInfo)obj;
					if (order.payfinish > 0) {
						
						showTextToast("支付成功");
						Intent intent = new Intent();
						intent.setAction("notify_user_order_changed");
						sendBroadcast(intent);
						Intent ordSuccessIntent = new Intent(context, OrderSuccessActicity.class);
						ordSuccessIntent.putExtra("order", order);
						ordSuccessIntent.putExtra("paytype", paytype);
						finish();
						startActivity(ordSuccessIntent);
					}
				}
			}
		});
	}
	
	
	
	/**
	 * Returns the text between key={ and the last closing brace in content; for
	 * resultStatus={9000} with key resultStatus it returns 9000. Expects both the prefix and a
	 * closing brace to be present.
	 */
	private String gatValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}
	
	
	/**
	 * Before any server call, the WeChat app must be installed and must report a supported API
	 * level at or above the threshold below. The progress dialog shown here is dismissed in
	 * onResume.
	 */
	void wxpay() {
		IWXAPI wxapi = MyApplication.wxapi;
		boolean isPaySupported = wxapi.isWXAppInstalled();
		if (!isPaySupported) {
			Toast.makeText(context, "请先安装微信客户端！", Toast.LENGTH_SHORT).show();
			return;
		}
		wxapi.registerApp("YOUR_WX_APP_ID");
		isPaySupported = wxapi.getWXAppSupportAPI() >= 570425345;
		if (!isPaySupported) {
			Toast.makeText(context, "微信客户端版本不支持微信支付！", Toast.LENGTH_SHORT).show();
		}
		else {
			showProgressDialog();
			if (wxpayarg != null) {
				sendWxpayRequest(wxpayarg);
			}
			else {
				// Fetches prepay arguments for this order with provider code 2, then caches and
				// sends them.
				ApiClient.payOrder(order.id, 2, new AsyncCallback() {
					public void onSuccess(Object obj) {
						wxpayarg = (WxPayArg)obj;
						sendWxpayRequest(wxpayarg);
					}
				});
			}
		}
	}
	
	/**
	 * Copies the server-issued arguments into a PayReq with a fixed package value and the order
	 * number in extData. The request is handed to the WeChat app through the shared IWXAPI
	 * instance.
	 */
	void sendWxpayRequest(WxPayArg arg) {
		PayReq request = new PayReq();
		request.appId = arg.appid;
		request.partnerId = arg.partnerid;
		request.prepayId = arg.prepayid;
		request.packageValue = "Sign=WXPay";
		request.nonceStr = arg.noncestr;
		request.timeStamp = arg.timestamp;
		request.extData	= order.orderno;
		request.sign = arg.sign;
		MyApplication.wxapi.sendReq(request);
	}
	

	public static final int ALIPAY_PAY_FLAG = 1;

	/**
	 * Created with the activity on the UI thread, so messages posted from the Alipay worker thread
	 * are handled there and can show toasts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALIPAY_PAY_FLAG: {
				String resultStatus = "";
				String memo = "";
				
				String strRet = (String) msg.obj;
				// The Alipay result is a semicolon-separated list of key={value} items, each read
				// with gatValue.
				String[] items = strRet.split(";");
				for (String item : items) {
					if (item.startsWith("resultStatus")) {
						resultStatus = gatValue(item, "resultStatus");
					}
					if (item.startsWith("result")) {
						gatValue(item, "result");
					}
					if (item.startsWith("memo")) {
						memo = gatValue(item, "memo");
					}
				}
				// Status 9000 shows nothing here, leaving confirmation to queryOrderState on
				// resume. Status 8000 shows a toast that the result is being confirmed, and any
				// other status is only logged with the memo text.
				if (!"9000".equalsIgnoreCase(resultStatus)) {
					if ("8000".equalsIgnoreCase(resultStatus)) {
						Toast.makeText(OrderPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					}
					else {
						Log.d("yhsh", "支付失败....:" + memo);
					}
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the Alipay order string for paymoney and signs it. The payment then runs on a new
	 * thread, because the SDK call returns its result only when the payment flow ends.
	 */
	public void alipay() {
		// Formats hundredths with two decimals for total_fee; for example 3500 becomes 35.00.
		DecimalFormat df = new DecimalFormat("0.00");  
		String orderInfo = getOrderInfo(order.orderno, "悠惠生活", "悠惠生活", "" + df.format(paymoney / 100.0));
		String sign = sign(orderInfo, Constant.RSA_PRIVATE);
		try {
			// The Base64 signature can hold characters such as +, / and = as well as line breaks,
			// so it is URL-encoded before being quoted into the request; if encoding throws, the
			// raw signature is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Final request is the order string followed by the quoted sign and sign_type, in the same
		// key="value" form joined by &.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ "sign_type=\"RSA\"";
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(OrderPayActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = ALIPAY_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Joins fixed and per-order fields as key="value" pairs separated by &. Subject and body
	 * receive the same label from alipay, and price must already have two decimals.
	 */
	public String getOrderInfo(String outTradeNo, String subject,
			String body, String price) {

		String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";
		orderInfo += "&seller_id=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"http://notify.msp.hk/notify.htm" + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"60m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * Decodes a Base64 PKCS#8 RSA private key and signs the UTF-8 bytes of content with
	 * SHA1withRSA. The signature is returned Base64-encoded with default flags, which wrap long
	 * output across lines; any exception is printed and null is returned.
	 */
	public String sign(String content, String privateKey) {
		String charset = "UTF-8";

		String result = null;
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey, Base64.DEFAULT));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			Signature signature = Signature
					.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes(charset));

			byte[] signed = signature.sign();

			result = Base64.encodeToString(signed, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	private void easepay(){
		showProgressDialog();
		createOrder();
	}
	
	private void createOrder() {
		DecimalFormat df = new DecimalFormat("0.00");  
		df.format(paymoney / 100.0);
	}
	
	private void easepayTest(){
	}

	/**
	 * Clears the container progress indicator whenever a started activity returns a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		dismissContainerProgress();
		if(data != null){
			String result = data.getExtras().getString("pay_result");
			if (result.equalsIgnoreCase("success")) {
			} else if(result.equalsIgnoreCase("fail")){
			}else if (result.equalsIgnoreCase("cancel")) {
			}
		}
	}

	/**
	 * Maps message codes 1, 2, 4 and 5 to failure, completion, cancellation and order-submitted
	 * toasts.
	 */
	private Handler easePayCallBack = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String msgs = "";
            switch (msg.what) {
            case 1: {
                msgs = "支付失败！";
                break;
            }
            case 2: {
                msgs = "支付完成！";
                break;
            }
            case 4: {
                msgs = "用户取消支付！";
                break;
            }
            case 5: {
                msgs = "订单已提交！";
                break;
            }
            default:
                break;
            }
            showTextToast(msgs);
        }
    };
}
