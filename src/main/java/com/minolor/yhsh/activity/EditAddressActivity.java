package com.minolor.yhsh.activity;

import com.minolor.yhsh.bean.AddrList;

/**
 * 编辑收货地址: the new-address form filled from the address given under "AddrInfo", saved
 * with its id so that the server updates it.
 */
public class EditAddressActivity extends NewAddressActivity {

    @Override
    protected void initView() {
        super.initView();
        setNavTitle("编辑收货地址");
        address = (AddrList.AddrInfo) getIntent().getSerializableExtra(AddrList.AddrInfo.class.getSimpleName());
        searchAddr = address.addrmap;
        mAddress.setText(address.addrdes);
        mName.setText(address.name);
    }

    @Override
    protected void initData() {
        super.initData();
        mPhone.setText(address.mdn);
    }
}
