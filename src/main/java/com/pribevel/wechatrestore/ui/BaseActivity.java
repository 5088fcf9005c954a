/*
 * Shared base for the app's activities: onCreate inflates the subclass's layout and then calls
 * initView. The subclasses shown call super.initView() before anything else, because the toolbar
 * setters use fields that only it binds. It also offers chainable toolbar setters, a single
 * progress dialog, EventBus posting and navigation to the purchase screens.
 */
package com.pribevel.wechatrestore.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of every screen: shows getLayoutId(), then initView() binds the toolbar that each layout
 * includes and makes it the action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Bound in initView from ids that every layout must contain; if an id is missing, its field
     * stays null and that field's setter throws NullPointerException.
     */
    private Toolbar toolbar;
    protected TextView toolbar_title;
    private TextView toolbarTitleRight;
    private ProgressDialog pgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be in place before initView, which looks up its views in it.
        setContentView(getLayoutId());
        initView();
    }

    protected abstract int getLayoutId();

    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbarTitleRight = findViewById(R.id.toolbar_title_right);
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden so that the text set through toolbar_title is the
        // only one shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation icon, set with setToolbarLeftIcon, acts as the back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Returns this so calls chain, e.g. setToolbarTitle(...).setToolbarLeftIcon(...).
     */
    public BaseActivity setToolbarTitle(String title) {
        toolbar_title.setText(title);
        return this;
    }

    public BaseActivity setToolbarLeftIcon(int resId) {
        toolbar.setNavigationIcon(resId);
        return this;
    }

    public BaseActivity setToolbarBackground(int color) {
        toolbar.setBackgroundColor(color);
        return this;
    }

    public BaseActivity setToolbarTitleRight(String title) {
        toolbarTitleRight.setText(title);
        return this;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showPgDialog(String title, String message) {
        // The old dialog is dismissed first because the field holds only the latest one; otherwise
        // an earlier dialog could never be closed.
        dismissPgDialog();
        // The dialog is indeterminate and not cancelable, so only dismissPgDialog closes it.
        pgDialog = ProgressDialog.show(this, title, message, true, false);
    }

    public void dismissPgDialog() {
        if (pgDialog != null) {
            pgDialog.dismiss();
            // Cleared so that a repeated call does nothing.
            pgDialog = null;
        }
    }

    /**
     * Posts to the default EventBus, e.g. the RefreshImageEvent from the image settings screen.
     */
    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void goBuyProductActivity(ProductTypeEnum type, boolean finishThis) {
        NavigateUtil.goBuyProductActivity(this, type);
        // finish() runs after the purchase screen has started, which removes this screen from the
        // back stack.
        if (finishThis) {
            finish();
        }
    }

    public void goUI4PayActivity(ProductTypeEnum type, boolean finishThis) {
        NavigateUtil.goUI4PayActivity(this, type);
        if (finishThis) {
            finish();
        }
    }
}
