/*
 * Copies byte ranges of selected photos into the recovered-image folder on a background disk
 * thread, then reports the outcome in two ways: a toast posted to the main looper and a PayEntry
 * posted to payEntryLiveData. A separate method asks PayService about image recovery and records a
 * paid answer through CacheUtil. The nested factory lets a ViewModelProvider build the model with
 * the Application.
 */
package com.selvator.zhaopianhuifu.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.PayService;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.entity.PayEntry;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.UUID;

/**
 * Recovers the selected photos and keeps the image recovery membership up to date.
 */
public class PayViewModel extends AndroidViewModel {

    /**
     * Receives one PayEntry per recoverPay call, carrying whether every copy in that batch
     * succeeded; observers read it through getPayEntryLiveData.
     */
    private final MutableLiveData<PayEntry> payEntryLiveData = new MutableLiveData<>();

    public PayViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<PayEntry> getPayEntryLiveData() {
        return payEntryLiveData;
    }

    /**
     * Copies bytes headIndex..tailIndex of each selected photo into the recovered photos' folder.
     */
    public void recoverPay(Context context, UnqliteArray imageInfos, List<Integer> indexes) {
        // The copies run on the disk executor, so recoverPay returns at once and the result
        // arrives only through the toast and the LiveData.
        ImageRecoverApplication.getInstance().appExecutors().diskIO().execute(() -> {
            boolean success = true;
            // With an empty index list no copy runs, success stays true, and the success toast and
            // PayEntry(true) are still sent.
            for (int index : indexes) {
                ImageInfo info = imageInfos.get(index);
                // The name is a random UUID with its dashes removed (32 hex digits) plus the
                // lower-cased name of the image's suffix enum, so repeated recoveries of one photo
                // never collide.
                String name = UUID.randomUUID().toString().replace("-", "") + "." + info.getImageSuffix().name().toLowerCase();
                // The non-short-circuit &= still runs every copy after a failure; one false makes
                // the batch false.
                success &= copy(info, new File(PathUtil.getRecoveredImageDir(), name));
            }
            // The lambda below needs an effectively final value, and success is reassigned in the
            // loop.
            boolean recovered = success;
            // Toast has to be created on a looper thread, so it is posted to the main looper
            // rather than shown from the executor thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, recovered ? "恢复成功" : "恢复失败", Toast.LENGTH_SHORT).show());
            // postValue is used because this runs off the main thread.
            payEntryLiveData.postValue(new PayEntry(recovered));
        });
    }

    /**
     * Returns false only when an IOException occurs; the error is printed, not rethrown.
     */
    private static boolean copy(ImageInfo info, File target) {
        try (RandomAccessFile in = new RandomAccessFile(info.getImgPath(), "r"); OutputStream out = new FileOutputStream(target)) {
            // Example: headIndex 100 and tailIndex 20100 give left = 20000, read as 8192, 8192 and
            // 3616 bytes; the byte at tailIndex itself is not copied. When tailIndex is not above
            // headIndex the target is created empty and true is returned.
            in.seek(info.getHeadIndex());
            byte[] buffer = new byte[8192];
            long left = info.getTailIndex() - info.getHeadIndex();
            int n;
            // The cast to int is safe because the minimum is never above 8192, and a read result
            // of -1 at end of file ends the loop.
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, n);
                left -= n;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks the payment service whether image recovery was paid, and stores a paid answer.
     */
    public void checkPayAndRecovery(Activity activity) {
        // A false answer leaves any stored membership as it is; only a paid answer writes to the
        // cache.
        if (PayService.isPaid(ProductTypeEnum.TYPE_IMAGE_RECOVER)) {
            CacheUtil.setMember(ProductTypeEnum.TYPE_IMAGE_RECOVER);
        }
    }

    /**
     * Lets ViewModelProviders pass the Application into the model's constructor.
     */
    public static class PayViewModelFactory implements ViewModelProvider.Factory {

        private final Application application;

        public PayViewModelFactory(Application application) {
            this.application = application;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored, so this factory serves only requests for PayViewModel.
            return (T) new PayViewModel(application);
        }
    }
}
