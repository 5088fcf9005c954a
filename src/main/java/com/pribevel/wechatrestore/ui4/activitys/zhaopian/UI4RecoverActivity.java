/*
 * Lists photos found by a scan in a three-column grid and lets the user pick them one at a time or
 * all at once. It then sends the chosen indexes to a recovery step that may require payment.
 * onCreate builds the two view models first, then the views, then attaches the observers, and only
 * then starts the scan, so every scan update finds the views in place. Scan progress and state
 * changes come back through LiveData observers, which toggle the loading panel and refresh the
 * grid. Item taps and long presses arrive through the AdapterDelegate callbacks. Selection state
 * lives in ImageScanViewModel; this activity only reads counts from it and mirrors them in the
 * prompt text.
 */
package com.pribevel.wechatrestore.ui4.activitys.zhaopian;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.entity.ImageScan;
import com.selvator.zhaopianhuifu.entity.PayEntry;
import com.selvator.zhaopianhuifu.itf.AdapterDelegate;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.activity.BaseActivity;
import com.selvator.zhaopianhuifu.ui.activity.RecoverYulanActivity;
import com.selvator.zhaopianhuifu.ui.adapter.ImageRecoverAdapter;
import com.selvator.zhaopianhuifu.ui.adapter.RecyclerViewNoBugGridLayoutManager;
import com.selvator.zhaopianhuifu.viewmodel.ImageScanViewModel;
import com.selvator.zhaopianhuifu.viewmodel.PayViewModel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.file.pengdeha.R;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui3.customize.UI3RotateLoading;
import com.pribevel.wechatrestore.ui3.event.RefreshImageEvent;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the adapter's delegate, so per-item selection and the long-press preview are handled
 * here rather than in the adapter.
 */
public class UI4RecoverActivity extends BaseActivity implements AdapterDelegate {


    /**
     * Request code passed when the settings screen is started for a result.
     */
    public static final int REQUEST_CODE = 1000;
    private UI4RecoverActivity context;
    private RecyclerView recyclerView;
    private ImageRecoverAdapter adapter;
    private ViewModelProvider provider;
    private ViewModelProvider payProvider;
    private PayViewModel payViewModel;
    /**
     * Set while a bulk select or unselect runs on the disk executor; a second request arriving
     * while it is set is dropped, not queued.
     */
    AtomicBoolean selecting = new AtomicBoolean(false);

    private ImageScanViewModel imageScanViewModel;
    private LinearLayout loadingView;
    private TextView tvLoadingTitle;
    private TextView tvLoadingPrompt;
    private TextView tvSelectPrompt;
    private TextView tvPress;
    private TextView tvLoadingCancel;
    private CheckBox cbSelectAll;
    private TextView tvRestore;
    /**
     * Total item count captured when a scan ends and shown as the total in the prompt; it stays 0
     * until the first END_SCAN.
     */
    private int listSize;

    private LinearLayout llBottom;
    private UI3RotateLoading rotateLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_recover;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        EventBus.getDefault().register(this);
        setToolbarTitle("全部照片").setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        toolbar_title.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        // The view models must exist before initView2, because the adapter is built over
        // imageScanViewModel's current data.
        initViewModel();
        initView2();
        // Observers are attached before loadData so the first scan states reach the UI.
        subViewModel();
        loadData();

    }

    private void initView2() {
        recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(context, 3);
        recyclerView.setLayoutManager(manager);
        adapter = new ImageRecoverAdapter(context, imageScanViewModel.getImageInfoData().getValue());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading paused by a fast fling resumes once scrolling comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Fresco.getImagePipeline().resume();
                }
            }
        });
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Only flings faster than 3000 pixels per second, up or down, pause Fresco;
                // returning false lets the RecyclerView perform the fling as usual.
                if (Math.abs(velocityY) > 3000) {
                    Fresco.getImagePipeline().pause();
                }
                return false;
            }
        });

        tvPress = findViewById(R.id.tv_press_prompt);
        tvPress.setText("长按可预览大图");
        tvSelectPrompt = findViewById(R.id.tv_select_prompt);
        tvLoadingPrompt = findViewById(R.id.tv_loading_prompt);
        tvLoadingCancel = findViewById(R.id.tv_loading_cancel);
        tvLoadingTitle = findViewById(R.id.tv_loading_title);
        rotateLoading = findViewById(R.id.rotateloading);
        // The spinner starts here and is hidden only with its parent panel when END_SCAN arrives.
        rotateLoading.start();
        String title = getResources().getString(R.string.tv_loading_title, "照片");
        tvLoadingTitle.setText(title);
        cbSelectAll = findViewById(R.id.cb_select_all);
        loadingView = findViewById(R.id.loadingView);
        llBottom = findViewById(R.id.ll_bottom);

        tvLoadingCancel = findViewById(R.id.tv_loading_cancel);
        tvLoadingCancel.setOnClickListener(v -> showBackPressed());
        // Both branches set the box again from their UI step, so this listener can fire a second
        // time with the same value.
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                allSelect();
            } else {
                allUnselect();
            }
        });
        tvRestore = findViewById(R.id.tv_restore);
        tvRestore.setOnClickListener(v -> onRecoverClick());
    }


    private void initViewModel() {
        ImageScanViewModel.ImageInfoFactory factory = new ImageScanViewModel.ImageInfoFactory(ImageRecoverApplication.getInstance());
        provider = ViewModelProviders.of(this, factory);
        imageScanViewModel = provider.get(ImageScanViewModel.class);
        PayViewModel.PayViewModelFactory payViewModelFactory = new PayViewModel.PayViewModelFactory(ImageRecoverApplication.getInstance());
        payProvider = ViewModelProviders.of(this, payViewModelFactory);
        payViewModel = payProvider.get(PayViewModel.class);
    }

    private void subViewModel() {
        imageScanViewModel.getImageInfoData().observeForever(imageInfoObserver);
        imageScanViewModel.getImageScanData().observeForever(imageScanObserver);
        payViewModel.getPayEntryLiveData().observeForever(payEntryObserver);
    }


    /**
     * Clears every selection in the view model on the disk executor. It then, on the UI thread,
     * resets the prompt to zero selected, relabels and unchecks the box, and redraws the grid.
     */
    private void allUnselect() {
        if (selecting.get()) {
            return;
        }
        selecting.set(true);
        ImageRecoverApplication.getInstance().appExecutors().diskIO().execute(() -> {
            imageScanViewModel.allUnselect();
            runOnUiThread(() -> {
                tvSelectPrompt.setText("共" + listSize + "张 已选0张");
                cbSelectAll.setText("全选");
                cbSelectAll.setChecked(false);
                uiShowSelectPotoCount();
                adapter.notifyDataSetChanged();
            });
            // The flag is cleared once the UI work has been posted, not once it has run.
            selecting.set(false);
        });

    }

    /**
     * Mirror of allUnselect: selects everything off the main thread, then reports listSize as both
     * the total and the selected count, e.g. 42 photos gives 42 of 42.
     */
    private void allSelect() {
        if (selecting.get()) {
            return;
        }
        selecting.set(true);
        ImageRecoverApplication.getInstance().appExecutors().diskIO().execute(() -> {
            imageScanViewModel.allSelect();
            runOnUiThread(() -> {
                cbSelectAll.setText("全不选");
                cbSelectAll.setChecked(true);
                tvSelectPrompt.setText("共" + listSize + "张 已选" + (listSize) + "张");
                uiShowSelectPotoCount();
                adapter.notifyDataSetChanged();
            });
            selecting.set(false);
        });

    }

    private void showRecoveryView() {
        uiShowSelectPotoCount();
    }


    /**
     * Starts the scan in the view model; results come back through imageInfoObserver and
     * imageScanObserver.
     */
    private void loadData() {
        imageScanViewModel.loadImageInfos();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_recover_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 强制显示menu的图标
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Only a menu whose class is named MenuBuilder is touched. Its setOptionalIconsVisible
        // method is not public, so it is reached by reflection. Any failure is printed, and the
        // menu then opens as it otherwise would.
        if (menu != null) {
            if (menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    //调用setOptionalIconsVisible方法
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_recover_dir) {
            NavigateUtil.goUI4RecoveredImageActivity(this);
        } else if (item.getItemId() == R.id.menu_settings) {
            // SINGLE_TOP keeps a second settings screen from stacking on one already on top; the
            // result comes back under REQUEST_CODE.
            Intent intent = new Intent(context, UI4ImageSettingActivit.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQUEST_CODE);
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshImageEvent event) {
        if (event != null) {
            imageScanViewModel.stopLoad();
            loadData();
        }
    }


    /**
     * Shows how many photos the scan has found so far, e.g. an array of 120 entries puts 120 in
     * the loading prompt. The view lookup covers an update that arrives before initView2 has set
     * the field.
     */
    private Observer<UnqliteArray> imageInfoObserver = new Observer<UnqliteArray>() {
        @Override
        public void onChanged(UnqliteArray imageInfos) {
            int count = imageInfos.size();
            if (tvLoadingPrompt == null) {
                tvLoadingPrompt = findViewById(R.id.tv_loading_prompt);
            }
            tvLoadingPrompt.setText("已扫描出" + count + "张");
        }
    };


    /**
     * Maps each scan state to the UI. START_SCAN and SCANNING clear the view model's data, show
     * the loading panel and hide the bottom bar. CHANGE only redraws. END_SCAN records the total
     * and swaps the panels. CHECK and CLICK refresh the selected count.
     */
    private Observer<ImageScan> imageScanObserver = new Observer<ImageScan>() {
        @Override
        public void onChanged(ImageScan imageScan) {
            Log.i("recover", "" + imageScan);
            if (imageScan.getImageScanState() == ImageScan.ImageScanState.START_SCAN) {
                imageScanViewModel.clearData();
                loadingView.setVisibility(View.VISIBLE);
                llBottom.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyChanged();
                }
            } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.SCANNING) {
                imageScanViewModel.clearData();
                loadingView.setVisibility(View.VISIBLE);
                llBottom.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyChanged();
                }
            } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.CHANGE) {
                if (adapter != null) {
                    adapter.notifyChanged();
                }
            } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.END_SCAN) {
                // listSize must be set before showRecoveryView so the prompt shows the final
                // total.
                listSize = adapter.getItemCount();
                showRecoveryView();
                loadingView.setVisibility(View.GONE);
                llBottom.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.notifyChanged();
                }
            } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.CHECK) {
                uiShowSelectPotoCount();
                // The grid is redrawn here only while the activity is not resumed, such as when
                // another screen is in front.
                if (adapter != null && !isResume) {
                    adapter.notifyChanged();
                }

            } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.CLICK) {
                uiShowSelectPotoCount();
                if (adapter != null && !isResume) {
                    // CLICK carries one item's position, so only that cell is rebound.
                    adapter.notifyItemChanged(imageScan.getP());
                }
            }
        }
    };

    /**
     * After a successful payment entry, the whole selection is cleared.
     */
    private Observer<PayEntry> payEntryObserver = new Observer<PayEntry>() {
        @Override
        public void onChanged(PayEntry payEntry) {
            if (payEntry.isSuccess()) {
                allUnselect();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observers were added with observeForever, which is not tied to the lifecycle, so
        // they are removed here. The view model is torn down only when the activity is really
        // finishing.
        clearData();
        if (isFinishing()) {
            imageScanViewModel.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public AppCompatActivity activity() {
        return UI4RecoverActivity.this;
    }

    @Override
    public void showSelectPhotoCount(ImageInfo info, int position) {
        imageScanViewModel.selectImageInfo(info.isSelect(), position);
        uiShowSelectPotoCount();
    }

    @Override
    public void onItemLongClick(ImageInfo info, int p) {
        // Passes only the pressed item's position as an extra, not the item itself.
        Intent intent = new Intent(UI4RecoverActivity.this, RecoverYulanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_IMAGEINFO_POINT", p);
        startActivity(intent);
    }

    private void uiShowSelectPotoCount() {
        // The selected count comes live from the view model, while the total is the listSize
        // captured at END_SCAN.
        int count = imageScanViewModel.getSelectCount();
        tvSelectPrompt.setText("共" + listSize + "张 " + "已选" + count + "张");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // clearData runs here after the default back handling and again in onDestroy; removing a
        // LiveData observer that is already gone has no effect.
        clearData();
    }

    private void clearData() {
        imageScanViewModel.getImageInfoData().removeObserver(imageInfoObserver);
        imageScanViewModel.getImageScanData().removeObserver(imageScanObserver);
        payViewModel.getPayEntryLiveData().removeObserver(payEntryObserver);
        imageScanViewModel.stopLoad();
    }

    /**
     * True between onResume and onPause; the CHECK and CLICK branches read it to decide whether to
     * redraw.
     */
    boolean isResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Each return to this screen asks the pay view model to check payment and recovery state.
        payViewModel.checkPayAndRecovery(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    public void showBackPressed() {
        // Leaving discards the scan, so this asks first; cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("退出确认")
                .setMessage("确定要退出吗？ 再次进来需要重新扫描哦")
                .setCancelable(false)
                .setPositiveButton("确定", (dlg, which) -> {
                    dlg.dismiss();
                    finish();
                })
                .setNegativeButton("取消", (dlg, which) -> {
                    dlg.dismiss();
                })
                .show();
    }

    public void onRecoverClick() {
        // With nothing selected, a toast is shown and nothing else happens.
        if (imageScanViewModel.getSelectCount() == 0) {
            showToast("请选择要恢复的图片。");
        } else {
            // Recovery starts at once during free time or when CacheUtil allows image recovery.
            // Otherwise a user who already used this function goes to the pay screen, and a
            // first-time user may recover one item. Example: 3 items selected, no free time, no
            // allowance and a first use leads to the dialog below, and nothing is recovered.
            if (!CacheUtil.isFreeTime() && !CacheUtil.canRecoverImage()) {
                if (!CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_IMAGE)) {
                    goUI4PayActivity(ProductTypeEnum.TYPE_IMAGE_RECOVER, false);
                } else {
                    // the free first use covers a single selected item only
                    if (imageScanViewModel.getSelectCount() > 1) {
                        new AlertDialog.Builder(this)
                                .setTitle("温馨提示")
                                .setMessage("非会员第一次使用免费，但是仅限于恢复一个视频，如需恢复多个视频，请购买会员")
                                .setCancelable(false)
                                .setNegativeButton("再看看", (dlg, which) -> dlg.dismiss())
                                .setPositiveButton("购买会员", (dlg, which) -> {
                                    dlg.dismiss();
                                    NavigateUtil.goUI4PayActivity(this, ProductTypeEnum.TYPE_IMAGE_RECOVER);
                                })
                                .show();
                    } else {
                        // The first use is recorded before recovery starts, so the next request
                        // without an allowance goes to the pay screen.
                        CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_IMAGE);
                        payViewModel.recoverPay(context, imageScanViewModel.getImageInfoData().getValue(), imageScanViewModel.selectIndexArray());
                    }
                }

            } else {
                payViewModel.recoverPay(context, imageScanViewModel.getImageInfoData().getValue(), imageScanViewModel.selectIndexArray());
            }

        }
    }

}
