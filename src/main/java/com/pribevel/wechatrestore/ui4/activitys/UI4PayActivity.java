/*
 * Purchase screen for the product type passed in EXTRA_PRODUCT_TYPE: it shows that product's
 * title, and on the pay button records the membership through CacheUtil only when PayService
 * reports the product as paid.
 */
package com.pribevel.wechatrestore.ui4.activitys;

import android.widget.TextView;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.http.PayService;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;

/**
 * The purchase screen: buys the membership of one product through the payment service.
 */
public class UI4PayActivity extends BaseActivity {

    public static final String EXTRA_PRODUCT_TYPE = "EXTRA_PRODUCT_TYPE";

    private ProductTypeEnum productType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_pay;
    }

    @Override
    protected void initView() {
        super.initView();
        // The caller must put a ProductTypeEnum here; if the extra is missing, the value is null
        // and setting the product title throws NullPointerException.
        productType = (ProductTypeEnum) getIntent().getSerializableExtra(EXTRA_PRODUCT_TYPE);
        setToolbarTitle("购买会员").setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        ((TextView) findViewById(R.id.tv_product)).setText("开通" + productType.getTitle() + "会员");
        findViewById(R.id.btn_pay).setOnClickListener(v -> onPayClick());
    }

    private void onPayClick() {
        // On success the membership is stored and the screen closes; otherwise the user stays here
        // and can tap again.
        if (PayService.isPaid(productType)) {
            CacheUtil.setMember(productType);
            showToast("支付成功");
            finish();
        } else {
            showToast("支付未完成，请重试");
        }
    }
}
