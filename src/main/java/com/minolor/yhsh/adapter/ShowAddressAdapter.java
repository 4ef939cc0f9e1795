/*
 * Binds the user's saved addresses to list rows, each with its own edit and delete buttons. Edit
 * opens `EditAddressActivity` and passes the address through a Bundle. Delete refuses the address
 * currently in use, otherwise asks for confirmation and calls the server. After a successful
 * delete the owning `MyAddressActivity` reloads its data, so rows refresh only through that
 * reload.
 */
package com.minolor.yhsh.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.EditAddressActivity;
import com.minolor.yhsh.activity.MyAddressActivity;
import com.minolor.yhsh.base.MyBaseAdapter;
import com.minolor.yhsh.bean.AddrList.AddrInfo;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.StringUtil;
import com.minolor.yhsh.utils.ToastUtil;
import com.minolor.yhsh.widget.CustemDialog;

import java.util.List;

public class ShowAddressAdapter extends MyBaseAdapter<AddrInfo, ListView> {


    /**
     * This is kept as the concrete activity type so the adapter can call `initData()` after a
     * delete and start activities from it.
     */
    private MyAddressActivity mActivity;

    public ShowAddressAdapter(
            MyAddressActivity context, List<AddrInfo> list) {
        super(context, list);
        this.mActivity = context;
    }

    public ShowAddressAdapter(MyAddressActivity context, List<AddrInfo> list,
            ListView view) {
        super(context, list, view);
        this.mActivity = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            // Rows are inflated with the application context, not the activity.
            convertView = View.inflate(MyApplication.getAppContext(), R.layout.showaddrss_layout, null);
            holder = new ViewHolder();
            holder.tv_address_phone = (TextView) convertView.findViewById(R.id.tv_address_phone);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_address_name = (TextView) convertView.findViewById(R.id.tv_address_name);

            holder.divider = convertView.findViewById(R.id.divider);
            holder.rl_edite = (RelativeLayout) convertView.findViewById(R.id.rl_edite);
            holder.rl_del = (RelativeLayout) convertView.findViewById(R.id.rl_del);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AddrInfo item = (AddrInfo) this.getItem(position);

        // The phone number is shown as returned by `StringUtil.fomatPhone`, not as the raw `mdn`
        // value.
        String phone= StringUtil.fomatPhone(item.mdn);
        holder.tv_address_phone.setText(phone);

        // The parts are joined with no separators, in the order city, district, map address, then
        // detail.
        String address = item.city+ item.district + item.addrmap +item.addrdes;
        holder.tv_address.setText(address);
        holder.tv_address_name.setText(item.name);

        holder.divider.setVisibility(View.VISIBLE);
        // Listeners are set again on each bind so a recycled row acts on its current item, not the
        // one it first showed.
        holder.rl_edite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                editAddress(item);
            }
        });
        holder.rl_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteAddress(item.id);
            }
        });

        return convertView;
    }


    static class ViewHolder {
        public TextView tv_address_phone;
        public TextView tv_address;
        public TextView tv_address_name;

        public View divider;
        public RelativeLayout rl_edite;
        public RelativeLayout rl_del;
    }


    protected void deleteAddress(final int id) {
        AddrInfo curAddress = MyApplication.curAddress;
        // Addresses are matched by id. When no current address is set, every address can be
        // deleted after confirmation.
        if (curAddress != null && curAddress.id == id) {
            ToastUtil.showShort(mActivity, "不能删除当前所在地址");
        } else {
            final CustemDialog dialog = new CustemDialog(context);
            dialog.show();
            dialog.setDialogTitle("提示");
            dialog.setDialogMsg("你是否要删除此地址？");
            dialog.setOnDialogLeftAndRightClickListener(new CustemDialog.OnDialogLeftAndRightClickListener() {

                @Override
                public void onRightClick(View view) {
                    // The right button confirms. The dialog closes before the request, and only
                    // success triggers the list reload.
                    dialog.dismiss();
                    ApiClient.delAddr(id, new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            mActivity.initData();
                        }

                        @Override
                        public void onFail(int ret, String msg) {
                            ToastUtil.showShort(context, msg);
                        }
                    });
                }

                @Override
                public void onLeftClick(View view) {
                    dialog.dismiss();

                }
            });
        }
    }

    protected void editAddress(final AddrInfo item) {

        Intent intent = new Intent(mActivity, EditAddressActivity.class);
        Bundle mBundle = new Bundle();
        // The address is stored under the simple class name of `AddrInfo`, so the reader must use
        // that same key.
        mBundle.putSerializable(AddrInfo.class.getSimpleName(), item);
        intent.putExtras(mBundle);
        mActivity.startActivity(intent);

    }
}
