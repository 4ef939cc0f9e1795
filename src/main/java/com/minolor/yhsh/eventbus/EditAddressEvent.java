/*
 * Event object that carries one address record to whatever handles an address edit.
 */
package com.minolor.yhsh.eventbus;

import com.minolor.yhsh.bean.AddrList;

public class EditAddressEvent {
    private AddrList.AddrInfo mAddrInfo;

    public EditAddressEvent(AddrList.AddrInfo address){
        this.mAddrInfo = address;
    }

    public AddrList.AddrInfo getAddress() {
        return mAddrInfo;
    }

}
