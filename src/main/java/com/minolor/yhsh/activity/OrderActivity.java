/*
 * Builds the order-confirmation screen from a temporary order passed in the intent, then submits
 * the real order. initView binds the widgets, fetches the user's wallet and points balances and
 * picks the saved or editable address panel; initData then runs initPage, which fills the goods
 * thumbnails, goods total, dispatch options, discount rows and points rate. The price fields
 * allPirce, freightPrice, couponPrice, change and pointConvert are shared state, and totalPrice
 * recombines them into finalPrice after every change. Submitting builds an OrderArgInfo from the
 * form and moves to the success or payment screen depending on the pay way and the amount left.
 */
package com.minolor.yhsh.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.bean.OrderArgInfo;
import com.minolor.yhsh.bean.OrderInfo;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.bean.TempOrderInfo;
import com.minolor.yhsh.bean.TempOrderInfo.Discount;
import com.minolor.yhsh.bean.TempOrderInfo.Dispatchpays;
import com.minolor.yhsh.bean.TempOrderInfo.Goodslist;
import com.minolor.yhsh.bean.TempOrderInfo.Pointrate;
import com.minolor.yhsh.bean.UserInfo;
import com.xn.util.AppUtil;
import com.minolor.yhsh.utils.AsyncCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * Listens for clicks on the submit button, the goods strip and discount rows, for text changes in
 * the wallet and points inputs, and for touches on the scroll view.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener, TextWatcher,View.OnTouchListener {

    /**
     * Freight of the checked dispatch option, or the money of a chosen distype 3 discount, which
     * replaces it.
     */
    private int freightPrice = 0;
    private EditText mAddress;
    private EditText mName;
    private EditText mPhone;
    private EditText mAreaAddress;
    private LinearLayout mLLGoodsPic;
    private TextView mTvGoodsNum;
    private RadioGroup mRgPatchWay,mRgPayWay;
    private RadioButton mRbOnlinePay,mRbOfflinePay;
    private TextView mTvAllGoodsPrice;
    private TextView mTvFreight;
    private TextView mTvCouponPrice;
    private TextView mFinalPrice;
    private RelativeLayout mRLAddress;
    private RelativeLayout mRLName;
    private LinearLayout mLLCoupon;
    private TextView mTvSubmitOrder;
    private RelativeLayout mGoodsList;
    private EditText mEtRemark;
    private LinearLayout mEditAddress;
    private TextView mShowAddrName;
    private TextView mShowAddrAddress;
    private TextView mShowAddrPhone;
    /**
     * Dispatch options from the temporary order; each option's list index is also the id of its
     * radio button, so getCheckedRadioButtonId indexes straight into this list.
     */
    private List<TempOrderInfo.Dispatchpays>dispatchpays;
    private LinearLayout mShowAddress;
    private OrderInfo orderInfo;
    private TempOrderInfo tempOrderInfo;//数据来自此类
    private OrderArgInfo orderArgInfo;
    private AddrList.AddrInfo addrInfo;
    private int dispatchType;
    /**
     * The delivery address panel chosen by initAddress (saved or editable); dispatch changes hide
     * it for pickup and show it again otherwise.
     */
    public LinearLayout curView;
    private LinearLayout mLLpickup;
    private TextView mPickUpAddress;
    private EditText mPickUpPhone;
    private ScrollView mSrcollView;
    private UserInfo curUser;
    private StoreInfo curStore;
    private RelativeLayout mElCoupon;
    private TextView mTvCoupon;
    private EditText mEtMoney;
    private EditText mEtPoint;
    private TextView mTvMoney;
    private TextView mTvPointNum;
    private TextView mPointScale;
    /**
     * Sum of payprice times num over all goods, in the same units as every other price here, which
     * the wallet parsing treats as fen.
     */
    int allPirce = 0;
    int couponPrice = 0;
    private View couponItem;
    private TextView mTvTips;
    private TextView mTvMoneyTips;
    private TextView mTvPointTips;
    /**
     * Wallet deduction in fen parsed from mEtMoney, reset to 0 whenever a balance or order check
     * fails.
     */
    int change = 0;
    /**
     * Points entered in mEtPoint, subtracted from the total one unit per point and reset to 0 on a
     * failed check.
     */
    int pointConvert = 0;
    /**
     * Wallet balance and points balance from the user info reply; afterTextChanged checks the
     * inputs against them.
     */
    private int money;
    private double rate;
    private int point;
    /**
     * Discount groups from the temporary order; the row index, the row's view id and the position
     * in curDiscounts all refer to the same group.
     */
    private List<List<TempOrderInfo.Discount>> discount;
    /**
     * One chosen discount per group, in group order; the default is each group's first entry and
     * onActivityResult replaces it by position.
     */
    ArrayList<TempOrderInfo.Discount> curDiscounts = new ArrayList<>();

    /**
     * Last result of totalPrice; onClick and enterOrderSuccess read it to decide whether any
     * payment is left.
     */
    private int finalPrice;

    /**
     * Binds every widget and registers this activity as click, text and touch listener before
     * loading the user and address. The container progress shown here is dismissed only by the
     * user-info callback. initPage later writes into these views, so they have to be bound first.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_ordersubmit);
        setNavTitle("订单提交");
        mSrcollView = (ScrollView) findViewById(R.id.scrollview);
        mEditAddress = (LinearLayout) findViewById(R.id.ll_editAddress);
        mShowAddress = (LinearLayout) findViewById(R.id.ll_showAddress);
        mAreaAddress = (EditText) findViewById(R.id.et_areaAddr);
        mAddress = (EditText) findViewById(R.id.et_address);
        mName = (EditText) findViewById(R.id.et_name);
        mPhone = (EditText) findViewById(R.id.et_phone);
        mLLGoodsPic = (LinearLayout) findViewById(R.id.ll_all_goods_pic);
        mTvGoodsNum = (TextView) findViewById(R.id.tv_goods_num);
        mRgPatchWay = (RadioGroup) findViewById(R.id.rg_patchway);
        mRbOnlinePay = (RadioButton) findViewById(R.id.rb_onlinepay);
        mRbOfflinePay = (RadioButton) findViewById(R.id.rb_offlinepay);
        mRgPayWay = (RadioGroup) findViewById(R.id.rg_payway);
        mTvAllGoodsPrice = (TextView) findViewById(R.id.tv_allgoods_price);
        mTvFreight = (TextView) findViewById(R.id.tv_freight);
        mTvCouponPrice = (TextView) findViewById(R.id.tv_coupon_price);
        mFinalPrice = (TextView) findViewById(R.id.tv_final_price);
        mGoodsList = (RelativeLayout) findViewById(R.id.rl_goodslist);
        mShowAddrName = (TextView) findViewById(R.id.tv_showAddr_name);
        mShowAddrAddress = (TextView) findViewById(R.id.tv_showAddr_address);
        mShowAddrPhone = (TextView) findViewById(R.id.tv_showAddr_phone);
        mLLCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
        mRLAddress = (RelativeLayout) findViewById(R.id.rl_editAddress);
        mRLName = (RelativeLayout) findViewById(R.id.rl_editname);
        mLLpickup = (LinearLayout) findViewById(R.id.ll_pickup);
        mPickUpAddress = (TextView) findViewById(R.id.tv_pickupaddress);
        mPickUpPhone = (EditText) findViewById(R.id.et_pickphone);
        showContainerProgress();
        mTvMoney = (TextView)findViewById(R.id.tv_money);
        mEtMoney = (EditText)findViewById(R.id.et_money);
        mTvPointNum = (TextView)findViewById(R.id.tv_pointNum);
        mPointScale = (TextView)findViewById(R.id.tv_point);
        mEtPoint = (EditText)findViewById(R.id.et_point);
        mEtRemark = (EditText) findViewById(R.id.et_remark);
        mTvSubmitOrder = (TextView) findViewById(R.id.tv_submit);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mTvMoneyTips = (TextView) findViewById(R.id.tv_moneytips);
        mTvPointTips = (TextView) findViewById(R.id.tv_pointtips);
        mElCoupon = (RelativeLayout) findViewById(R.id.el_coupon);
        mTvCoupon = (TextView) findViewById(R.id.tv_coupon);
        mTvSubmitOrder.setOnClickListener(this);
        mGoodsList.setOnClickListener(this);
        mEtMoney.addTextChangedListener(this);
        mEtPoint.addTextChangedListener(this);
        mSrcollView.setOnTouchListener(this);
        initUser();
        initAddress();
    }

    /**
     * Starts from the cached user and refreshes it from the server. Any balance of 0 disables its
     * input and greys its tip, so only a nonzero balance can be deducted. A failed request closes
     * the screen.
     */
    private void initUser() {
        curUser = MyApplication.curUser;

        if (curUser != null)
            ApiClient.getUserInfo(curUser.id, new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    dismissContainerProgress();
                    curUser = (UserInfo) obj;
                      money = curUser.money;
                      point = curUser.point;
                    mTvMoney.setText("¥"+ AppUtil.formatPrice(money));
                    mTvPointNum.setText(point+"");
                    if(curUser.money == 0){
                        mEtMoney.setEnabled(false);
                        mTvMoneyTips.setTextColor(Color.parseColor("#aaaaaa"));
                    }else{
                        mEtMoney.setEnabled(true);
                        mTvMoneyTips.setTextColor(Color.parseColor("#333333"));
                    }
                    if(curUser.point == 0){
                        mEtPoint.setEnabled(false);
                        mTvPointTips.setTextColor(Color.parseColor("#aaaaaa"));
                    }else{
                        mEtPoint.setEnabled(true);
                        mTvPointTips.setTextColor(Color.parseColor("#333333"));
                    }

                }

                @Override
                public void onFail(int ret, String msg) {
                    dismissContainerProgress();
                    showTextToast("获取用户信息失败");
                    finish();
                }
            });
    }

    /**
     * An address id above 0 means a saved address, shown read-only. Otherwise the area line is
     * prefilled from the cached address and the phone from the user, and the street, name and
     * phone are typed by hand; onClick validates those fields only in that case.
     */
    private void initAddress() {
        addrInfo = MyApplication.curAddress;
        if (addrInfo.id > 0) {
            mEditAddress.setVisibility(View.GONE);
            mShowAddress.setVisibility(View.VISIBLE);
            mShowAddrName.setText(addrInfo.name);
            mShowAddrAddress.setText(addrInfo.city + addrInfo.district + addrInfo.addrmap + addrInfo.addrdes);
            mShowAddrPhone.setText(addrInfo.mdn);
            curView = mShowAddress;
        }else {
            mEditAddress.setVisibility(View.VISIBLE);
            mShowAddress.setVisibility(View.GONE);
            mAreaAddress.setText(addrInfo.city + " " + addrInfo.district +" "+ addrInfo.addrmap);
            mPhone.setText(MyApplication.curUser.mdn);
            curView = mEditAddress;
        }
    }

    /**
     * The temporary order comes from the extra "tempOrderInfo"; curStore starts as the cached
     * store until getStoreinfo replaces it.
     */
    @Override
    protected void initData() {
        tempOrderInfo = (TempOrderInfo) getIntent().getSerializableExtra("tempOrderInfo");
        curStore = MyApplication.curStore;
        initPage();
    }

    /**
     * The order of steps matters: initPrice must set allPirce before initPatchPay calls
     * totalPrice, and initPatchPay must check a dispatch option before setCouponInfo calls
     * setFinalCoupon, which reads the checked id.
     */
    private void initPage(){
        getStoreinfo();
        initGoodsList();//商品列表图片
        initPrice();
        initPatchPay();
        setCouponInfo();
        initWallet();
    }

    //获取临时订单信息
    private void getTempOrder(int storeid, String vs) {
        // Asks the server for a temporary order built from the current address, and on success
        // repeats the initPage steps on the reply; a failure shows the message and closes the
        // screen.
        int addrid = addrInfo.id;
        double lng = addrInfo.lng;
        double lat = addrInfo.lat;
        int cityid = addrInfo.cityid;
        String addrmap = addrInfo.addrmap;
        String district = addrInfo.district;
        ApiClient.createTempOrder(storeid, addrid, lng, lat, cityid, district, addrmap, vs, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissContainerProgress();
                tempOrderInfo = (TempOrderInfo) obj;
                getStoreinfo();
                initGoodsList();//商品列表图片
                initPrice();
                initPatchPay();
                setCouponInfo();
                initWallet();

            }

            @Override
            public void onFail(int ret, String msg) {
                dismissContainerProgress();
                showTextToast(msg);
                finish();
            }
        });
    }

    /**
     * Uses the shop embedded in the temporary order when present; otherwise it fetches the store
     * by shopid in the background, and curStore stays the cached store until the reply arrives.
     */
    protected void getStoreinfo() {
        final StoreInfo storeinfo = tempOrderInfo.shop;
        if (storeinfo != null)
            curStore = storeinfo;
        else {
            int shopid = tempOrderInfo.shopid;
            ApiClient.getStore(shopid, new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    StoreInfo storeinfo = (StoreInfo) obj;
                    curStore = storeinfo;
                }

                @Override
                public void onFail(int ret, String msg) {
                    super.onFail(ret, msg);
                }
            });
        }
    }
    /**
     * Computes the points-to-money rate from the temporary order's pointRate and shows it as a
     * label; the deduction itself in afterTextChanged uses the entered points directly.
     */
    private void initWallet() {
        Pointrate pointRate = tempOrderInfo.pointRate;
        rate = pointRate.money / pointRate.point*0.01;
        mPointScale.setText("1积分="+rate+"元");

    }

    /**
     * Adds one clickable row per discount group and then applies the defaults through
     * setFinalCoupon; with no groups the whole coupon area is hidden.
     */
    private void setCouponInfo() {
        discount = tempOrderInfo.discount;
        if(discount!=null&&discount.size()>0){
            for (int i = 0; i < discount.size(); i++) {
                couponItem = View.inflate(context,R.layout.order_coupon_item,null);
                // The tag marks the view as a discount row for onClick, and the id carries the
                // group index.
                couponItem.setTag("couponItem");
                couponItem.setId(i);
                TextView mTvCouponName = (TextView)couponItem.findViewById(R.id.tv_couponname);
                TextView  mTvCoupon=(TextView)couponItem.findViewById(R.id.tv_coupon);
                List<TempOrderInfo.Discount> discounts = discount.get(i);
                mTvCouponName.setText("优惠选择");
                // Works out the row label from the sourcetype of the group's entries, skipping id
                // 0 entries. If all remaining entries share 1 or 2, that type names the row; if
                // they differ it becomes 3 and gets the generic label. For example sourcetypes 2,
                // 2 give the coupon label and 1, 2 the generic one.
                int sourcetype = -1;
                for(TempOrderInfo.Discount tmp:discounts) {
                    if(tmp.id==0){
                        continue;
                    }
                    if(sourcetype>=0&&tmp.sourcetype!=sourcetype){
                        sourcetype = 3;
                        break;
                    }
                    sourcetype = tmp.sourcetype;
                }
                if(1==sourcetype){
                    mTvCouponName.setText("优惠活动选择");
                }else if(2==sourcetype){
                    mTvCouponName.setText("优惠劵选择");
                }else{
                    mTvCouponName.setText("优惠选择");
                }
                // The first entry is the default choice. A group with one entry has its arrow
                // drawable removed, matching onClick, which opens the chooser only for groups with
                // more than one entry.
                TempOrderInfo.Discount discountInfo = discounts.get(0);
                if(discounts.size()==1){
                    mTvCoupon.setCompoundDrawables(null,null,null,null);
                }
                mTvCoupon.setText(discountInfo.name);
                couponItem.setOnClickListener(this);
                curDiscounts.add(discountInfo);//记录每组当前选中的优惠，选择返回后按位置替换
                mLLCoupon.addView(couponItem);
            }
            setFinalCoupon();
        }else{
            mLLCoupon.setVisibility(View.GONE);
        }

    }

    /**
     * 商品总价
     */
    private void initPrice() {
        // Adds onto allPirce rather than assigning it. For example goods at 1500 x 2 and 800 x 1
        // give 3800.
        List<Goodslist> goodslist = tempOrderInfo.goodslist;
        for (int i = 0; i < goodslist.size(); i++) {
            allPirce += goodslist.get(i).payprice * goodslist.get(i).num;
        }

        mTvAllGoodsPrice.setText("¥" + AppUtil.formatPrice(allPirce));
    }
    /*动态添加派送支付方式*/
    private void initPatchPay() {
        // Adds one radio button per dispatch option, with the list index as its id and the
        // dispatchType as its tag. Type 1 shows the store address after the label, type 2 is
        // courier and type 4 is nearby delivery.
        dispatchpays = tempOrderInfo.dispatchpays;
        for (int i = 0; i < dispatchpays.size(); i++) {
            RadioButton radioButton = (RadioButton) View.inflate(context, R.layout.radiobutton, null);
            radioButton.setId(i);
            LayoutParams radioParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            radioParams.setMargins(0, 0, 0, 10);
            radioButton.setLayoutParams(radioParams);
            switch (dispatchpays.get(i).dispatchType) {
                case 1:
                    String string = "到店自提" + "(" + MyApplication.curStore.addr + ")";
                    SpannableString styledText = new SpannableString(string);
                    // The text is split at "(" into two styled spans, so the label and the
                    // bracketed store address take different text styles.
                    styledText.setSpan(new TextAppearanceSpan(this, R.style.style0), 0, string.indexOf("("), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new TextAppearanceSpan(this, R.style.style1), string.indexOf("("), string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    radioButton.setText(styledText, TextView.BufferType.SPANNABLE);
                    radioButton.setTag("1");
                    break;
                case 2:
                    radioButton.setText("快递配送");
                    radioButton.setTag("2");
                    break;
                case 4:
                    radioButton.setText("周边速达");
                    radioButton.setTag("4");
                    break;
            }
            mRgPatchWay.addView(radioButton);
        }

        //默认选中第一个
        mRgPatchWay.check(0);
        // check(0) runs before the listener is attached, so the listener does not fire for the
        // default. The freight, pay-way and pickup setup for the first option is therefore done
        // here by hand.
        freightPrice = dispatchpays.get(0).price;
        mTvFreight.setText("¥"+AppUtil.formatPrice(freightPrice));//运费
        totalPrice();
        if (dispatchpays.get(0).payoffline == 0) {
            mRbOfflinePay.setVisibility(View.GONE);
        } else {
            mRbOfflinePay.setVisibility(View.VISIBLE);
        }
        if (dispatchpays.get(0).payonline == 0) {
            mRbOnlinePay.setVisibility(View.GONE);
        } else {
            mRbOnlinePay.setVisibility(View.VISIBLE);
        }
        // The first shown child of the pay group is checked by default, and again each time the
        // dispatch way changes.
        RadioButton radiobutton = (RadioButton) mRgPayWay.getChildAt(dispatchpays.get(0).payonline == 0 ? 1 : 0);
        radiobutton.setChecked(true);
        //选择配送方式效果，是自提还是送货上门，自提只显示地址
        if(dispatchpays.get(0).dispatchType == 1){
            mLLpickup.setVisibility(View.VISIBLE);
            curView.setVisibility(View.GONE);
            mPickUpAddress.setText(curStore.name + "(" + curStore.addr + ")");
            mPickUpPhone.setText(curUser.mdn);
        }else {
            mLLpickup.setVisibility(View.GONE);
            curView.setVisibility(View.VISIBLE);
        }
        // On every dispatch change this repeats the first-option setup for the new index: it
        // toggles pickup against curView, shows only the pay ways that option allows, resets the
        // freight and reapplies the discounts. setFinalCoupon runs first because it resets the
        // freight to the option's price before any distype 3 override.
        mRgPatchWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                Dispatchpays patchType = dispatchpays.get(i);
                if(patchType.dispatchType == 1){
                    mLLpickup.setVisibility(View.VISIBLE);
                    curView.setVisibility(View.GONE);
                    mPickUpAddress.setText(curStore.name + "(" + curStore.addr + ")");
                    mPickUpPhone.setText(MyApplication.curUser.mdn);
                }else {
                    mLLpickup.setVisibility(View.GONE);
                    curView.setVisibility(View.VISIBLE);
                }
                if (dispatchpays.get(i).payoffline == 0) {
                    mRbOfflinePay.setVisibility(View.GONE);
                } else {
                    mRbOfflinePay.setVisibility(View.VISIBLE);
                }
                if (dispatchpays.get(i).payonline == 0) {
                    mRbOnlinePay.setVisibility(View.GONE);
                } else {
                    mRbOnlinePay.setVisibility(View.VISIBLE);
                }

                RadioButton radiobutton = (RadioButton) mRgPayWay.getChildAt(dispatchpays.get(i).payonline == 0 ? 1 : 0);
                radiobutton.setChecked(true);
                freightPrice = dispatchpays.get(i).price;
                mTvFreight.setText("¥"+AppUtil.formatPrice(freightPrice));//运费
                setFinalCoupon();
                totalPrice();
            }
        });
    }

    /*商品列表图片*/
    private void initGoodsList() {
        // Shows at most three thumbnails, each from the first image of the goods when it has
        // images, and adds a "more" icon after them when there are more than three goods. The
        // count is the sum of quantities, not of lines: nums 1, 2, 1, 1, 3 give 3 thumbnails, the
        // more icon and "共8件".
        List<Goodslist> goodslist = tempOrderInfo.goodslist;
        int count = 0;
        if (goodslist.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ScaleType.FIT_XY);
                imageView.setBackgroundResource(R.drawable.fenlei_boder);
                if (goodslist.get(i).goods.imgs != null)
                    x.image().bind(imageView, goodslist.get(i).goods.imgs.get(0));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0,0,10,0);
                imageView.setLayoutParams(params);
                mLLGoodsPic.addView(imageView);
            }

        }else{
            for (int i = 0; i < goodslist.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ScaleType.FIT_XY);
                imageView.setBackgroundResource(R.drawable.fenlei_boder);
                if (goodslist.get(i).goods.imgs != null)
                    x.image().bind(imageView, goodslist.get(i).goods.imgs.get(0));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0,0,10,0);
                imageView.setLayoutParams(params);
                mLLGoodsPic.addView(imageView);
            }
        }
        for (int i = 0; i < goodslist.size(); i++) {
            count += goodslist.get(i).num;
        }
        if(goodslist.size()>3){
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ScaleType.FIT_XY);
            imageView.setBackgroundResource(R.drawable.more_icon);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(15,0,0,0);
            imageView.setLayoutParams(params);
            mLLGoodsPic.addView(imageView);
        }
        mTvGoodsNum.setText("共" + count + "件");
    }
    /**
     * Total = goods + freight - coupons - wallet - points. For example 3800 + 500 - 300 - 1000 -
     * 200 = 2800.
     */
    private void totalPrice(){
        finalPrice = allPirce + freightPrice - couponPrice-change-pointConvert;
        mFinalPrice.setText("¥" + AppUtil.formatPrice(finalPrice));
    }

    /**
     * Discount rows are matched by tag, then every view also goes through the id switch. The == on
     * the tag works because both sides are the same interned string literal.
     */
    @Override
    public void onClick(View view) {
        if(view.getTag() == "couponItem"){
            int i = view.getId();
            ArrayList<Discount> discounts = (ArrayList<Discount>) discount.get(i);
            if (discounts != null && discounts.size() > 1) {
                Intent intent = new Intent(context, CouponActivity.class);
                Discount curDiscount = curDiscounts.get(i);
                intent.putExtra("discounts", discounts);
                intent.putExtra("i", i);
                intent.putExtra("curDiscount", curDiscount);
                // Request code 1 opens the chooser with the group, its index and the current
                // choice; onActivityResult reads "i" and "discount" back.
                startActivityForResult(intent, 1);
            }
        }
        switch (view.getId()) {
            case R.id.tv_submit:
                int checkedRadioButtonId = mRgPatchWay.getCheckedRadioButtonId();
                // Sets the dispatchType field, which initOrderArgInfo relies on, so this line must
                // run before that call.
                dispatchType = dispatchpays.get(checkedRadioButtonId).dispatchType;
                // The typed fields are checked only for a delivery with no saved address; the
                // first empty field shows a message and stops the submit by leaving the switch.
                if(addrInfo.id <= 0&&dispatchType != 1) {
                    if (TextUtils.isEmpty(mAddress.getText().toString().trim())) {
                        showTextToast("请输入详细地址");
                        break;
                    } else if (TextUtils.isEmpty(mName.getText().toString().trim())) {
                        showTextToast("请输入您的姓名");
                        break;
                    } else if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
                        showTextToast("请输入电话号码");
                        break;
                    }
                }
                initOrderArgInfo();
                showProgressDialog();
                // The pay way is read from the checked radio button. Offline orders always go to
                // the success screen. Online orders go there only when finalPrice is 0, because
                // wallet and points already cover everything; otherwise they go to the payment
                // screen. Both clear the selected goods once the order is created.
                if (mRbOfflinePay != null) {
                    if (mRbOfflinePay.isChecked()) {
                        orderArgInfo.payonline = 0;
                        ApiClient.createOrder(orderArgInfo, new AsyncCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                MyApplication.selecteGoods.clear();
                                orderInfo = (OrderInfo) obj;
                                enterOrderSuccess(orderInfo);
                            }

                            @Override
                            public void onFail(int ret, String msg) {
                                dismissProgressDialog();
                                showTextToast(msg);
                            }
                        });
                    } else if (mRbOnlinePay.isChecked()) {
                        orderArgInfo.payonline = 1;
                        ApiClient.createOrder(orderArgInfo, new AsyncCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                MyApplication.selecteGoods.clear();
                                orderInfo = (OrderInfo) obj;
                                if(finalPrice == 0){
                                    enterOrderSuccess(orderInfo);
                                }else{
                                    enterOrderPay(orderInfo);
                                }
                            }

                            @Override
                            public void onFail(int ret, String msg) {
                                dismissProgressDialog();
                                showTextToast(msg);
                            }
                        });
                    }
                }
                break;

            case R.id.rl_goodslist:
                ArrayList<Goodslist> goodslist = (ArrayList<Goodslist>) tempOrderInfo.goodslist;
                Intent intent = new Intent(context, OrderGoodsInfoActivity.class);
                intent.putExtra("goodslist", goodslist);
                startActivity(intent);

                break;
        }
    }

    /**
     * A saved address on the returned order (id above 0) becomes the cached current address, so an
     * address typed here is shown as saved next time.
     */
    private void enterOrderSuccess(OrderInfo orderInfo){
        dismissProgressDialog();
        if (orderInfo.addr.id > 0)
            MyApplication.curAddress = orderInfo.addr;

        Intent intent = new Intent(this,OrderSuccessActicity.class);
        intent.putExtra("order",orderInfo);
        // paytype is CASH for offline orders and Account when nothing is left to pay; in any other
        // case no paytype extra is sent.
        if(orderArgInfo.payonline == 0){//如果是线下支付
            intent.putExtra("paytype",OrderActivity.CASH);
        }else if(finalPrice == 0){//用积分或钱包，无其他支付
            intent.putExtra("paytype",OrderActivity.Account);
        }
        startActivity(intent);
        finish();
    }
    /**
     * Same address caching as enterOrderSuccess, then the payment screen takes over the order and
     * this screen closes.
     */
    private void enterOrderPay(OrderInfo orderInfo){
        dismissProgressDialog();
        if (orderInfo.addr.id > 0)
            MyApplication.curAddress = orderInfo.addr;
        Intent intent = new Intent(this,OrderPayActivity.class);
        intent.putExtra("order",orderInfo);
        startActivity(intent);
        finish();
    }
    /**
     * For a non-null order it caches the order's address whatever its id and opens the detail
     * screen by order id; a null order only dismisses the progress dialog.
     */
    private void enterOrderDetail(OrderInfo orderInfo) {
        dismissProgressDialog();

        if (orderInfo != null) {
            MyApplication.curAddress = orderInfo.addr;
            int id = orderInfo.id;
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("orderid", id);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 根据页面输入内容组装订单参数
     */
    private void initOrderArgInfo() {
        // Needs dispatchType set beforehand, which onClick does. Pickup sends only the pickup
        // phone; delivery sends the saved address id, or else the typed street, phone and name.
        orderArgInfo = new OrderArgInfo();
        if (dispatchType != 1) {//自提不需要地址
            if (addrInfo.id > 0) {
                orderArgInfo.addrid = addrInfo.id;
            } else {
                orderArgInfo.addrdes = mAddress.getText().toString();
                orderArgInfo.mdn = mPhone.getText().toString();
                orderArgInfo.name = mName.getText().toString();

            }
        } else {
            orderArgInfo.mdn = mPickUpPhone.getText().toString();
        }
        orderArgInfo.fromcart = 1;
        orderArgInfo.tempid = tempOrderInfo.id;
        // The radio id is the list index, so this resolves the checked dispatch option directly.
        int checkedRadioButtonId = mRgPatchWay.getCheckedRadioButtonId();
        orderArgInfo.dispatchType = dispatchpays.get(checkedRadioButtonId).dispatchType;
        orderArgInfo.remark = mEtRemark.getText().toString();
        String discounts = "";
        // Joins every chosen discount id with a trailing comma; ids 12 and 0 give "12,0,", and no
        // groups give an empty string.
        for (int i = 0;i<curDiscounts.size();i++) {
            discounts += curDiscounts.get(i).id+",";
        }
        orderArgInfo.discountids = discounts;
        // prepay uses the form "type,amount,amount" with parts joined by ';'. Type Account (4)
        // carries the wallet amount in fen and type Point (5) the points amount. For example,
        // change=1250 and pointConvert=200 give "4,1250,1250;5,200,200".
        orderArgInfo.prepay = Account+","+change+","+change+";"+Point+","+pointConvert+","+pointConvert;

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


    }

    /**
     * Reruns on every edit of either input. m is what the order costs before wallet and points,
     * for example 3800 + 500 - 300 = 4000; entering 12.5 yuan and 200 points gives 1250 + 200 =
     * 1450, within 4000, so the tip shows 1450 deducted and 2550 still to pay.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        //金额抵扣提示
        int m = allPirce+freightPrice-couponPrice;
        if(mEtMoney.getText().toString().trim() == null || mEtMoney.getText().toString().trim().equals("")){
            change = 0;
        }else{
            // The wallet amount is typed in yuan and turned into fen by formatting to two decimals
            // and dropping the dot. For example, "12.5" becomes "12.50", then "1250", so change =
            // 1250.
            // A lone "." is no amount yet.
            try {
                Double temp = Double.valueOf(mEtMoney.getText().toString().trim());
                DecimalFormat df = new DecimalFormat("0.00");
                String replace = df.format(temp).replace(".", "");
                change = Integer.parseInt(replace);
            } catch (NumberFormatException e) {
                change = 0;
            }
        }
        if(mEtPoint.getText().toString().trim() == null || mEtPoint.getText().toString().trim().equals("")){
            pointConvert = 0;
        }else{
            // Points are read as a whole number.
            pointConvert = Integer.parseInt(mEtPoint.getText().toString().trim());
        }

        // The checks run in this order: wallet balance, then points balance, then the order
        // amount. Only the first failing check is shown, and then nothing is deducted.
        if(change > money){
            mTvTips.setText("超过当前可用金额");
        }else if(pointConvert > point){
            mTvTips.setText("超过当前可用积分");
        }else if(change+pointConvert>m){
            mTvTips.setText("超过当前订单金额");
        }else{
            totalPrice();
            mTvTips.setText("抵扣：￥"+AppUtil.formatPrice(change+pointConvert)+";还需支付：￥"+AppUtil.formatPrice(finalPrice));
            return;
        }
        // A failed check leaves the typed text as it is but drops both deductions, so the total
        // shows the full amount while the error tip stays visible.
        change = 0;
        pointConvert = 0;
        totalPrice();

    }
    /**
     * Any result carrying data is treated as a discount choice. The group index defaults to 0, and
     * the row is looked up by position i among mLLCoupon's children, the position setCouponInfo
     * gave it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            int i = data.getIntExtra("i", 0);
            Discount discount = (Discount) data.getSerializableExtra("discount");//返回的优惠卷信息
            View view = mLLCoupon.getChildAt(i);
            curDiscounts.set(i, discount);//更新集合中选择的优惠卷信息
            //更新数据
            TextView mTvCoupon  = (TextView)view.findViewById(R.id.tv_coupon);
            mTvCoupon.setText(discount.name);
            mTvCoupon.setTextColor(getResources().getColor(R.color.red));
            // A returned discount with id 0 means no coupon for this group; it is labelled as such
            // in grey, while a real choice shows its name in red.
            if(discount.id==0){
                mTvCoupon.setText("不使用优惠券");
                mTvCoupon.setTextColor(getResources().getColor(R.color.gray));
            }
            setFinalCoupon();
        }
    }
    /**
     * 将最终优惠卷计算出来
     */
    private void setFinalCoupon(){
        /**
         * 总优惠卷价格
         */
        couponPrice = 0;
        // The freight goes back to the chosen dispatch's price, so only the coupons chosen now count.
        freightPrice = dispatchpays.get(mRgPatchWay.getCheckedRadioButtonId()).price;
        // The coupon label is reset to 0 before the loop, so no chosen discounts still leaves a
        // correct display.
        mTvFreight.setText("¥"+AppUtil.formatPrice(freightPrice));//运费
        mTvCouponPrice.setText("-¥" + AppUtil.formatPrice(couponPrice));
        totalPrice();
        // Discounts with distype 3 replace the freight with their money; all others add their
        // money to couponPrice. For example a 300 discount plus a distype 3 entry of 0 with
        // freight 800 give coupons 300 and freight 0.
        for(int i = 0;i<curDiscounts.size();i++){
            if(curDiscounts.get(i).distype!=3){
                couponPrice+=curDiscounts.get(i).money;
                mTvCouponPrice.setText("-¥" + AppUtil.formatPrice(couponPrice));
                totalPrice();
            }else{
                freightPrice = curDiscounts.get(i).money;
                mTvFreight.setText("¥"+AppUtil.formatPrice(freightPrice));//运费
                totalPrice();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returning false leaves the touch to the scroll view's own handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
    /**
     * Pay type codes: CASH and Account are sent to the success screen as paytype, and Account and
     * Point prefix the parts of prepay.
     */
    public static final int CASH        = 1;
    public static final int WeChat      = 2;
    public static final int Alipay      = 3;
    public static final int Account     = 4;
    public static final int Point       = 5;
}
