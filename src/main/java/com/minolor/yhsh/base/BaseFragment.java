/*
 * Base of the fragments: onCreateView fills context and myApp and returns the subclass's initView,
 * and onActivityCreated then calls initData, so initData can use both fields and the views. Views
 * that set this fragment as listener send their clicks to processClick.
 */
package com.minolor.yhsh.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.LoginTestActivity;

/**
 * Base of the app's fragments: initView gives the view, initData runs once it exists, and the
 * clicks of the views it listens to go to processClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context context;
    protected MyApplication myApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        myApp = MyApplication.getInstance();
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    protected abstract View initView();

    protected abstract void initData();

    protected abstract void processClick(View v);

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    /**
     * Opens the login screen sliding in from the bottom; the animation is set on the host
     * activity, so the fragment must be attached.
     */
    public void startActivityToLogin(Context context) {
        Intent intent = new Intent(context, LoginTestActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.from_bottom_in, R.anim.to_bottom_out);
    }
}
