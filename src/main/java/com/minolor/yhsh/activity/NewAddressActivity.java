/*
 * Form for a new delivery address. The map address arrives from other screens as a ToAddressEvent
 * on EventBus. The user adds door number, name and phone, and Save checks these and sends the
 * address to the server. onEvent stores the picked address and its location on the shared address
 * object, and onResume calls initData, so the search field shows the picked address on return. The
 * screen closes only when the server accepts the save.
 */
package com.minolor.yhsh.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.eventbus.ToAddressEvent;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 新建收货地址
 */
public class NewAddressActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLocation;
    protected EditText mSearchAddr;
    protected EditText mAddress;
    protected EditText mName;
    protected EditText mPhone;
    private Button mSave;
    /**
     * The last address received by onEvent; null until the first event.
     */
    protected String searchAddr;

    /**
     * Filled partly by onEvent (map address, district, coordinates) and partly by Save (city, door
     * number, name, phone).
     */
    public AddrList.AddrInfo address = new AddrList.AddrInfo();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_newaddress);

        // Registered here so events sent while the location or search screen is open reach
        // onEvent.
        EventBus.getDefault().register(this);
        setNavTitle("新建收货地址");

        mLocation = (ImageView) findViewById(R.id.iv_location);
        mSearchAddr = (EditText) findViewById(R.id.et_searchAddr);
        mAddress = (EditText) findViewById(R.id.et_address);
        mName = (EditText) findViewById(R.id.et_name);
        mPhone = (EditText) findViewById(R.id.et_phone);
        mSave = (Button) findViewById(R.id.btn_save);
    }

    @Override
    protected void initData() {
        String phone = MyApplication.curUser.mdn;
        // the account's number is the first offer; a number typed since stays
        if (TextUtils.isEmpty(mPhone.getText())) {
            mPhone.setText(phone);
        }
        
        if (searchAddr != null) {
            mSearchAddr.setText(searchAddr);
        }
        mSearchAddr.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_location:{
				//获取当前位置
				Intent intent = new Intent(context, CurrentAddrActivity.class);
				intent.putExtra("isFromEditAddr", true);
				startActivity(intent);
				break;
			}

			case R.id.et_searchAddr:{
				//搜索地址
				Intent intent = new Intent(context, SearchAddressActivity.class);
				intent.putExtra("address", mSearchAddr.getText().toString());
				intent.putExtra("isFromEditAddr", true);
				startActivity(intent);
				break;
			}

			case R.id.btn_save: {
				// This local shadows the field, so Save checks the text shown in the form.
				String searchAddr = mSearchAddr.getText().toString().trim();
				String addrdes = mAddress.getText().toString().trim();
				String name = mName.getText().toString().trim();
				String phone = mPhone.getText().toString().trim();

				// Fields are checked in form order; the first empty one shows a toast and stops
				// the save.
				if (TextUtils.isEmpty(searchAddr)) {
					ToastUtil.showShort(context, "请输入地址");
					break;
				}
				if (TextUtils.isEmpty(addrdes)) {
					ToastUtil.showShort(context, "请输入地址门牌号");
					break;
				}
				if (TextUtils.isEmpty(name)) {
					ToastUtil.showShort(context, "请输入姓名");
					break;
				}
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.showShort(context, "请输入手机号码");
					break;
				}
				
				// City id and name are fixed values here, whatever address was picked.
				address.cityid = 1;
				address.city = "北京市";
				address.addrdes = addrdes;
				address.name = name;
				address.mdn = phone;

				savaEditAddress();

				break;
			}
			default:
				break;
		}
    }

    private void savaEditAddress(){
        ApiClient.saveAddr(address, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
            	// Success closes the form; failure shows the server's message and keeps the
            	// entered data.
            	finish();
            }

            @Override
            public void onFail(int ret, String msg) {
                ToastUtil.showShort(context, msg);
            }
        });
    }

    //Eventbus
    public void onEvent(ToAddressEvent toAddressEvent) {
        // Only the field and the address object change here; the text box is updated by initData
        // on the next resume.
        searchAddr = toAddressEvent.getAddress();
        
        address.addrmap = searchAddr;
        address.district = toAddressEvent.getmDistrict();
        address.lat = toAddressEvent.getmLatitude();
        address.lng = toAddressEvent.getmLongitude();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
