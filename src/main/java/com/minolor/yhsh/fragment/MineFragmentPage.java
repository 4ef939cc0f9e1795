/*
 * The "mine" tab: shows the current user, or a not-logged-in header, and routes each entry's
 * click. initData reads MyApplication.curUser each time and runs on creation, on resume and when
 * the tab is shown again, so the header follows logins and logouts made elsewhere. processClick
 * picks the target screen; settings and about open at once, the others only when a user is logged
 * in, else the login screen opens.
 */
package com.minolor.yhsh.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.AboutActivity;
import com.minolor.yhsh.activity.MemberShipActivity;
import com.minolor.yhsh.activity.MyAddressActivity;
import com.minolor.yhsh.activity.MyCouponsActivity;
import com.minolor.yhsh.activity.MyOrderActivity;
import com.minolor.yhsh.activity.SettingActivity;
import com.minolor.yhsh.activity.SuggestionActivity;
import com.minolor.yhsh.activity.WebActivity;
import com.minolor.yhsh.activity.ZOrderActivity;
import com.minolor.yhsh.base.BaseFragment;
import com.minolor.yhsh.bean.UserInfo;
import com.xn.util.AppUtil;

/**
 * 我的: the user's header and the way to the user's screens; those that need a login lead to
 * the login screen when logged out.
 */
public class MineFragmentPage extends BaseFragment {

    /**
     * Every view here gets this fragment as click listener; all must exist in fragment_mine.
     */
    private static final int[] ENTRIES = { R.id.tv_login, R.id.tv_myorder, R.id.tv_mycoupon, R.id.tv_myaddress,
            R.id.tv_membership, R.id.tv_zorder, R.id.tv_buyer, R.id.tv_setting, R.id.tv_suggestion, R.id.tv_about };

    private View view;

    @Override
    protected View initView() {
        view = View.inflate(context, R.layout.fragment_mine, null);
        for (int id : ENTRIES) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    protected void initData() {
        UserInfo user = MyApplication.curUser;
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView info = (TextView) view.findViewById(R.id.tv_userinfo);
        TextView zorder = (TextView) view.findViewById(R.id.tv_zorder);
        TextView buyer = (TextView) view.findViewById(R.id.tv_buyer);
        view.findViewById(R.id.tv_login).setVisibility(user == null ? View.VISIBLE : View.GONE);
        // A user without a name is shown by mdn instead.
        name.setText(user == null ? "未登录" : (user.name != null ? user.name : user.mdn));
        info.setText(user == null ? "" : user.mdn + "  等级" + user.level + "  积分" + user.point + "  余额¥" + AppUtil.formatPrice(user.money));
        // The zorder and buyer entries appear only for a logged-in user and when the matching flag
        // on MyApplication is set; their text is the name in the user's record.
        zorder.setVisibility(user != null && MyApplication.hasZorder ? View.VISIBLE : View.GONE);
        if (user != null && user.zorder != null) {
            zorder.setText(user.zorder.name);
        }
        buyer.setVisibility(user != null && MyApplication.isBuyer ? View.VISIBLE : View.GONE);
        if (user != null && user.buyer != null) {
            buyer.setText(user.buyer.name);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Tabs switched by hiding and showing fragments get no onResume, so the header is refreshed
     * here when the tab comes back.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override
    protected void processClick(View v) {
        // screen stays null for tv_login and any id not listed, which sends the user to the login
        // screen.
        Class<?> screen = null;
        // Made up front so the buyer case can add its extras; setClass fills in the target at the
        // end.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_myorder:
                screen = MyOrderActivity.class;
                break;
            case R.id.tv_mycoupon:
                screen = MyCouponsActivity.class;
                break;
            case R.id.tv_myaddress:
                screen = MyAddressActivity.class;
                break;
            case R.id.tv_membership:
                screen = MemberShipActivity.class;
                break;
            case R.id.tv_zorder:
                screen = ZOrderActivity.class;
                break;
            case R.id.tv_buyer:
                screen = WebActivity.class;
                // The buyer page opens as a plain web page titled with the buyer's name.
                intent.putExtra("isGoods", false);
                intent.putExtra("name", MyApplication.curUser.buyer.name);
                intent.putExtra("url", MyApplication.curUser.buyer.url);
                break;
            case R.id.tv_setting:
                startActivity(new Intent(context, SettingActivity.class));
                return;
            case R.id.tv_suggestion:
                screen = SuggestionActivity.class;
                break;
            case R.id.tv_about:
                startActivity(new Intent(context, AboutActivity.class).putExtra("url", ApiClient.api("http://api.shop.example/about.html")));
                return;
        }
        // Logged out, every entry except settings and about leads to login instead.
        if (screen == null || !myApp.isLogined()) {
            startActivityToLogin(context);
        } else {
            startActivity(intent.setClass(context, screen));
        }
    }
}
