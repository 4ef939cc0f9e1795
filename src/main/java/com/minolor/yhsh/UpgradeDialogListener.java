/*
 * Handles the two buttons of the upgrade dialog shown by SplashActivity. The right button opens
 * the download url and the left one dismisses the dialog and continues startup. Both compare the
 * installed version with mincode and close the app when it is lower, which makes the upgrade
 * mandatory.
 */
package com.minolor.yhsh;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.xn.util.AppUtil;
import com.minolor.yhsh.widget.CustemDialog;

class UpgradeDialogListener implements CustemDialog.OnDialogLeftAndRightClickListener {

    final String url;
    final int mincode;
    final SplashActivity activity;
    final CustemDialog dialog;

    UpgradeDialogListener(SplashActivity activity, String url, int mincode, CustemDialog dialog) {
        this.activity = activity;
        this.url = url;
        this.mincode = mincode;
        this.dialog = dialog;
    }

    @Override
    public void onRightClick(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // Aims at the stock browser first; the check below drops the explicit component if that
        // browser is not installed.
        intent.setClassName("com.android.browser",
                "com.android.browser.BrowserActivity");
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            // no stock browser: the link goes to whichever app views it
            intent.setComponent(null);
        }
        activity.startActivity(intent);
        int vc = AppUtil.getVersion(activity.getApplicationContext());
        // For example, with mincode 400 and installed version 380 the app exits after opening the
        // link. At 400 or above, the dialog stays open and startup does not continue from this
        // button.
        if (vc < mincode) {
            activity.finish();
            System.exit(0);
            dialog.dismiss();
        }
    }

    @Override
    public void onLeftClick(View view) {
        dialog.dismiss();
        int vc = AppUtil.getVersion(activity.getApplicationContext());
        if (vc < mincode) {
            activity.finish();
            System.exit(0);
        }
        // Reached only when the installed version meets mincode, so startup goes on to the guide
        // or the main screen.
        activity.enter();
    }

}
