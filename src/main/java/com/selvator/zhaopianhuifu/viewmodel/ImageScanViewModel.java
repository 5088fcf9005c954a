/*
 * A scan walks external storage recursively on a ThreadUtil pool thread. For each file it reads
 * the first 12 bytes to find the format and decodes only the bounds to get width and height. It
 * then appends an ImageInfo to the UnqliteArray and posts the array and a CHANGE event. A
 * generation counter, changed under the array's lock, identifies the current scan: loadImageInfos
 * and stopLoad raise it, and a scan whose number no longer matches stops adding and skips
 * END_SCAN. Selection lives in the items' select flags. ImageInfoFactory hands out one static
 * instance until onDestroy clears it.
 */
package com.selvator.zhaopianhuifu.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.Formatter;

import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.entity.ImageScan;
import com.selvator.zhaopianhuifu.util.ImageSuffix;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans the external storage for image files, told by their first bytes, into one array, and
 * keeps which of them are selected. The photo screen and its preview share one instance.
 */
public class ImageScanViewModel extends AndroidViewModel {

    /**
     * The scan setting, in SharedPreferences "img_recover_config": skip images under 10 KB.
     */
    public static final String KEY_SKIP_SMALL = "skip_small";

    /**
     * Appends and generation changes both lock on this array.
     */
    private final UnqliteArray imageInfos = new UnqliteArray("imageinfos");
    /**
     * Holds that same array object; posting it again makes observers refresh.
     */
    private final MutableLiveData<UnqliteArray> imageInfoData = new MutableLiveData<>();
    private final MutableLiveData<ImageScan> imageScanData = new MutableLiveData<>();
    /**
     * volatile lets the scan thread's loop see a new value without locking. Increments are done
     * under the lock because ++ is not atomic.
     */
    private volatile int generation;

    public ImageScanViewModel(Application application) {
        super(application);
        imageInfoData.setValue(imageInfos);
    }

    public MutableLiveData<UnqliteArray> getImageInfoData() {
        return imageInfoData;
    }

    public MutableLiveData<ImageScan> getImageScanData() {
        return imageScanData;
    }

    /**
     * Starts a scan: START_SCAN now, CHANGE as images are found, END_SCAN at the end.
     */
    public void loadImageInfos() {
        int scan;
        // Taking a new number makes any earlier scan stop at its next check. For example, with
        // scan 3 running, this sets generation to 4, and scan 3 sees 3 ≠ 4, stops and posts no
        // END_SCAN. The array is not cleared, so new results are appended to old ones unless
        // clearData ran first.
        synchronized (imageInfos) {
            scan = ++generation;
        }
        // setValue, so this method is called on the main thread.
        imageScanData.setValue(new ImageScan(ImageScan.ImageScanState.START_SCAN, -1));
        // The setting is read once per scan, so a change takes effect on the next scan.
        boolean skipSmall = getApplication().getSharedPreferences("img_recover_config", Context.MODE_PRIVATE)
                .getBoolean(KEY_SKIP_SMALL, false);
        ThreadUtil.runOnMulti(() -> {
            scan(Environment.getExternalStorageDirectory(), scan, skipSmall);
            synchronized (imageInfos) {
                // Only the current scan reports its end, so END_SCAN always belongs to the newest
                // scan.
                if (scan == generation) {
                    imageScanData.postValue(new ImageScan(ImageScan.ImageScanState.END_SCAN, -1));
                }
            }
        });
    }

    /**
     * Adds the images under dir, until this scan is stopped.
     */
    private void scan(File dir, int scan, boolean skipSmall) {
        File[] files = dir.listFiles();
        // An unreadable directory lists as null and is skipped. The generation is checked before
        // each entry.
        for (int i = 0; files != null && i < files.length && scan == generation; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                scan(file, scan, skipSmall);
                continue;
            }
            ImageSuffix suffix = suffixOf(file);
            // 10 * 1024 = 10240 bytes. For example, an 8000-byte JPG is skipped when skipSmall is
            // set.
            if (suffix == ImageSuffix.UNKNOWN || (skipSmall && file.length() < 10 * 1024)) {
                continue;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the size is read. If decoding fails, outWidth and outHeight are -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            synchronized (imageInfos) {
                // Checked again under the lock, so once stopLoad returns, the stopped scan adds
                // nothing more.
                if (scan != generation) {
                    return;
                }
                // Head 0 and tail at the file length: the whole file is the image.
                ImageInfo info = new ImageInfo().setImgPath(file.getAbsolutePath()).setHeadIndex(0)
                        .setTailIndex(file.length()).setImgSize(file.length())
                        .setImgSizeStr(Formatter.formatFileSize(getApplication(), file.length()))
                        .setImgWidth(options.outWidth).setImgHeight(options.outHeight).setImageSuffix(suffix);
                // Each item's position equals its index in the array.
                info.setPosition(imageInfos.size());
                imageInfos.add(info);
            }
            // postValue merges posts that arrive before the main thread runs, so observers can see
            // one CHANGE for several images.
            imageInfoData.postValue(imageInfos);
            imageScanData.postValue(new ImageScan(ImageScan.ImageScanState.CHANGE, -1));
        }
    }

    private static ImageSuffix suffixOf(File file) {
        // 12 bytes cover the furthest signature check, the WEBP mark at offsets 8 to 11. A read of
        // fewer bytes, or an IOException, gives UNKNOWN.
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == head.length ? ImageSuffix.fromHeader(head) : ImageSuffix.UNKNOWN;
        } catch (IOException e) {
            return ImageSuffix.UNKNOWN;
        }
    }

    /**
     * The running scan stops at its next check and posts no END_SCAN.
     */
    public void stopLoad() {
        synchronized (imageInfos) {
            generation++;
        }
    }

    /**
     * Does not change the generation, so a running scan keeps appending after this.
     */
    public void clearData() {
        imageInfos.clear();
    }

    public void allSelect() {
        setAllSelected(true);
    }

    public void allUnselect() {
        setAllSelected(false);
    }

    /**
     * Posts no event; screens that show the selection refresh themselves.
     */
    private void setAllSelected(boolean select) {
        for (int i = 0; i < imageInfos.size(); i++) {
            imageInfos.<ImageInfo>get(i).setSelect(select);
        }
    }

    /**
     * setValue, so this runs on the main thread. CLICK carries the position so observers can
     * update that one item.
     */
    public void selectImageInfo(boolean select, int position) {
        imageInfos.<ImageInfo>get(position).setSelect(select);
        imageScanData.setValue(new ImageScan(ImageScan.ImageScanState.CLICK, position));
    }

    /**
     * Makes a full pass over the array on every call.
     */
    public int getSelectCount() {
        return selectIndexArray().size();
    }

    /**
     * Returns the indexes in ascending order; the list is empty when nothing is selected.
     */
    public List<Integer> selectIndexArray() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < imageInfos.size(); i++) {
            if (imageInfos.<ImageInfo>get(i).isSelect()) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /**
     * The photo screen is gone: stops the scan, and the next photo screen gets a new instance.
     */
    public void onDestroy() {
        // Stops the scan first so its thread quits at its next check.
        stopLoad();
        synchronized (ImageInfoFactory.class) {
            // Only its own entry is cleared, so a newer shared instance is kept.
            if (ImageInfoFactory.shared == this) {
                ImageInfoFactory.shared = null;
            }
        }
    }

    /**
     * Hands the photo screen and its preview the same instance.
     */
    public static class ImageInfoFactory implements ViewModelProvider.Factory {

        /**
         * Static, so it outlives any one activity; onDestroy is the only place that clears it.
         */
        private static ImageScanViewModel shared;
        private final Application application;

        public ImageInfoFactory(Application application) {
            this.application = application;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Uses the same lock as onDestroy. Every requested modelClass gets this one instance.
            synchronized (ImageInfoFactory.class) {
                if (shared == null) {
                    shared = new ImageScanViewModel(application);
                }
                return (T) shared;
            }
        }
    }
}
