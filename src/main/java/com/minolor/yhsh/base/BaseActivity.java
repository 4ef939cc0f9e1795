/*
 * Serves as the base for screens: each subclass's layout is placed inside a shared frame that adds
 * a navigation bar, a loading overlay and a tip panel with a retry button. onCreate removes the
 * window title, registers the activity with AppManager, fills context and myApplication, then
 * calls the initView and initData hooks in that order. setContentView(int) builds the frame and
 * caches its views, so every navbar, overlay and tip method needs it to have run first. Clicks are
 * routed to overridable hooks: back by default finishes, the tip button calls reload. The activity
 * also slides between screens and shares one Toast and one ProgressDialog.
 */
package com.minolor.yhsh.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.LoginTestActivity;
import com.minolor.yhsh.utils.AppManager;

public class BaseActivity extends FragmentActivity
{
    /**
     * Set to this activity in onCreate, before initView runs.
     */
    protected Context context;
    /**
     * This and the other view fields stay null until setContentView(int) has run; only that
     * overload fills them.
     */
    ViewGroup contentLoaddingView;
    ViewGroup contentTipView;
    public ImageButton btnTitleLeft;
    public ImageButton btnTitleRight;
    public TextView txtTitleRight;
    TextView txtTitleLeft;
    TextView txtTitle;
    TextView txtTipTitle;
    Button btnTipAction;
    ViewGroup navbarView;
    ViewGroup navbarLeft;
    ViewGroup navbarRight;
    ViewGroup rootView;
    View childView;
    ViewGroup contentView;
    /**
     * Created on first use by showTextToast and then reused.
     */
    protected Toast mToast;
    /**
     * Created on first use by showProgressDialog; onDestroy dismisses it if it is showing.
     */
    protected ProgressDialog mProgressDialog;
    protected InputMethodManager inputMethodManager;
    public MyApplication myApplication;

    /**
     * Runs inside super.onCreate. A subclass that calls setContentView after super.onCreate will
     * see null navbar and overlay fields here unless it calls setContentView in this hook first.
     */
    protected void initView()
    {

    }

    /**
     * Runs inside super.onCreate, right after initView.
     */
    protected void initData()
    {

    }

    /**
     * Called by the default onTipBtnClicked, so it runs when the retry button in the tip panel is
     * pressed.
     */
    protected void reload()
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the StatService.onPause call below, so the analytics hooks see each resume
        // and pause of this screen.
        StatService.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers the activity before the init hooks run; onDestroy hands it back to
        // AppManager.finishActivity.
        AppManager.getAppManager().addActivity(this);
        myApplication = MyApplication.getInstance();
        context = this;
        initView();
        initData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissing before the window goes away keeps a showing dialog from outliving the
        // activity.
        dismissProgressDialog();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void startActivity(Intent intent)
    {
        // Every startActivity(Intent) from a subclass gets the right-to-left slide below, because
        // calls reach this override.
        super.startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.to_left_out);
    }

    /**
     * The context argument is used only to build the Intent; the activity started is always
     * LoginTestActivity.
     */
    public void startActivityToLogin(Context context) {
        Intent intent = new Intent(context, LoginTestActivity.class);
        // This goes through the override above, which already sets the side slide; the next line
        // calls overridePendingTransition again with bottom animations.
        startActivity(intent);
        overridePendingTransition(R.anim.from_bottom_in, R.anim.to_bottom_out);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Plays the slide in the reverse direction of startActivity, so going back moves left to
        // right.
        overridePendingTransition(R.anim.from_left_in, R.anim.to_right_out);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Inflating with a null parent means layout_* attributes on the root of each inflated
        // layout are not applied; the child is then added to the container with default layout
        // parameters.
        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_base, null);
        contentView = (FrameLayout) rootView.findViewById(R.id.container);
        childView = getLayoutInflater().inflate(layoutResID, null);
        contentView.addView(childView);
        // Cached here, so closeSoftInputMethod depends on setContentView having run.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        navbarView = (ViewGroup) rootView.findViewById(R.id.navbar_title);
        navbarLeft = (ViewGroup) rootView.findViewById(R.id.navbar_left);
        navbarRight = (ViewGroup) rootView.findViewById(R.id.navbar_right);
        txtTitleLeft = (TextView) rootView.findViewById(R.id.tv_navbar_left);
        btnTitleLeft = (ImageButton) rootView.findViewById(R.id.btn_navbar_left);
        txtTitleRight = (TextView) rootView.findViewById(R.id.tv_navbar_right);
        btnTitleRight = (ImageButton) rootView.findViewById(R.id.btn_nav_right);
        txtTitle = (TextView) rootView.findViewById(R.id.tv_navbar_title);
        super.setContentView(rootView);
        // The navbar starts hidden and is shown if either hook is true. For example, hasNavbar
        // false with hasBackBtn true still shows the bar, and only both false keep it hidden.
        navbarView.setVisibility(View.GONE);
        if (hasNavbar())
        {
            navbarView.setVisibility(View.VISIBLE);
        }
        if (hasBackBtn())
        {
            navbarView.setVisibility(View.VISIBLE);
            navbarLeft.setVisibility(View.VISIBLE);
            btnTitleLeft.setVisibility(View.VISIBLE);
        }
        // The text and the image on each side share one handler, so whichever of them is visible
        // triggers the same hook.
        txtTitleLeft.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onLeftBtnClicked(v);
            }
        });
        btnTitleLeft.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onLeftBtnClicked(v);
            }
        });
        txtTitleRight.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onRightBtnClicked(v);
            }
        });
        btnTitleRight.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onRightBtnClicked(v);
            }
        });
        contentLoaddingView = (ViewGroup) rootView.findViewById(R.id.layout_content_progress);
        contentTipView = (ViewGroup) rootView.findViewById(R.id.layout_content_tip);
        txtTipTitle = (TextView) rootView.findViewById(R.id.tv_tip_title);
        btnTipAction = (Button) rootView.findViewById(R.id.btn_tip_action);
        btnTipAction.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onTipBtnClicked(v);
            }
        });
    }

    /**
     * Makes the navbar visible even when hasNavbar returned false.
     */
    protected void setNavTitle(String title)
    {
        navbarView.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(title);
    }

    /**
     * The left text and the left image are exclusive: showing one hides the other. setLeftImage
     * does the reverse.
     */
    protected void setLeftTitle(String title)
    {
        navbarLeft.setVisibility(View.VISIBLE);
        btnTitleLeft.setVisibility(View.GONE);
        txtTitleLeft.setVisibility(View.VISIBLE);
        txtTitleLeft.setText(title);
    }

    protected void setLeftImage(int resid)
    {
        navbarLeft.setVisibility(View.VISIBLE);
        btnTitleLeft.setVisibility(View.VISIBLE);
        txtTitleLeft.setVisibility(View.GONE);
        btnTitleLeft.setImageResource(resid);
    }

    protected void setRightTitle(String title)
    {
        // A null title hides only the right text; navbarRight and btnTitleRight keep their current
        // visibility.
        if (title == null)
        {
            txtTitleRight.setVisibility(View.GONE);
        }
        else
        {
            navbarRight.setVisibility(View.VISIBLE);
            btnTitleRight.setVisibility(View.GONE);
            txtTitleRight.setVisibility(View.VISIBLE);
            txtTitleRight.setText(title);
        }
    }

    protected void setRightImage(int resid)
    {
        navbarRight.setVisibility(View.VISIBLE);
        btnTitleRight.setVisibility(View.VISIBLE);
        txtTitleRight.setVisibility(View.GONE);
        btnTitleRight.setImageResource(resid);
    }

    /**
     * Default back behaviour: finish, which also plays the reverse slide.
     */
    protected void onLeftBtnClicked(View v)
    {
        finish();
    }

    protected void onRightBtnClicked(View v)
    {

    }

    /**
     * Both hooks default to true, so every screen gets a visible bar with a back button unless a
     * subclass overrides them.
     */
    protected boolean hasNavbar()
    {
        return true;
    }

    protected boolean hasBackBtn()
    {
        return true;
    }

    public void showTextToast(String msg)
    {
        if (null == mToast)
        {
            // Built on the application context and then only re-texted, so quick repeated calls
            // update one toast instead of queueing several.
            mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
        else
        {
            mToast.setText(msg);
        }
        mToast.show();
    }

    public void showProgressDialog()
    {
        if (mProgressDialog == null)
        {
            // When this activity is embedded in a parent activity, the dialog is attached to the
            // parent instead.
            Activity parent = getParent();
            if (parent == null)
            {
                mProgressDialog = new ProgressDialog(this);
            }
            else
            {
                mProgressDialog = new ProgressDialog(parent);
            }
            // The message is set once, when the dialog is created; later calls show the same text.
            mProgressDialog.setMessage(getResources().getString(R.string.Progress_Dialog_Content));
        }
        else if (mProgressDialog.isShowing())
        {
            // Returns early if already showing, so repeated calls do not call show again.
            return;
        }

        try
        {
            mProgressDialog.show();
        }
        catch (Exception e)
        {
            // Any exception from show is printed and swallowed, so callers never see a failure
            // here.
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog()
    {
       // Does nothing when the dialog was never created or is hidden, which is why onDestroy can
       // call it unconditionally.
       if (mProgressDialog != null && mProgressDialog.isShowing())
       {
           mProgressDialog.dismiss();
       }
    }

    protected void closeSoftInputMethod()
    {
        try
        {
            if (inputMethodManager.isActive())
            {
                // When no view has focus, getCurrentFocus returns null and the exception is caught
                // below, so the call then does nothing.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void showContainerProgress()
    {
        contentLoaddingView.setVisibility(View.VISIBLE);
    }

    protected void dismissContainerProgress()
    {
        contentLoaddingView.setVisibility(View.GONE);
    }

    protected void showContainerTip(String title, String action)
    {
        // Hides the loading overlay first, so the tip panel and the spinner are never shown
        // together by this call.
        contentLoaddingView.setVisibility(View.GONE);
        contentTipView.setVisibility(View.VISIBLE);
        if (title != null)
        {
            // A non-null value only sets text and does not make the view visible again. After one
            // call with a null title or action, that view stays GONE in later calls.
            txtTipTitle.setText(title);
        }
        else
        {
            txtTipTitle.setVisibility(View.GONE);
        }
        if (action != null)
        {
            btnTipAction.setText(action);
        }
        else
        {
            btnTipAction.setVisibility(View.GONE);
        }

    }

    protected void dismissContainerTip()
    {
        contentTipView.setVisibility(View.GONE);
    }

    /**
     * Default retry just calls reload, which is empty unless a subclass overrides it.
     */
    protected void onTipBtnClicked(View v)
    {
        reload();
    }

    protected void showNetworkError()
    {
        // Shows the tip panel with a fixed message and action label; pressing the button leads to
        // reload through onTipBtnClicked.
        showContainerTip("\u7f51\u7edc\u5f00\u5c0f\u5dee\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5~",
                "   \u91cd\u65b0\u52a0\u8f7d   ");
    }

    boolean loaded;

}
