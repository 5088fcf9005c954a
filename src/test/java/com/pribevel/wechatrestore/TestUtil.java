/*
 * Gives the screen tests one toolkit on top of Robolectric: files under the emulated external
 * storage, lookups of texts and list cells, and navigation that clicks through the main screen and
 * then builds whatever activity that click started. Results of the app's background scans and
 * copies reach the UI as main-looper tasks, so tests call waitFor, which drains that looper while
 * polling, before asserting on them.
 */
package com.pribevel.wechatrestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.ui4.activitys.UI4MainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the screen tests: files on the external storage, the main screen's entries, waiting
 * for the background scans and copies.
 */
public class TestUtil {

    /**
     * Parent folders are created first, and an existing file is overwritten.
     */
    public static File file(String path, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    public static File file(String path) throws IOException {
        // The content is the path's own bytes, e.g. "DCIM/x.mp4" yields a 10-byte file, so files
        // with different paths differ in content and size.
        return file(path, path.getBytes());
    }

    /**
     * Runs the main thread's tasks until condition holds, while the background threads work.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The 20-second limit is wall-clock time, not Robolectric's scheduler time.
        long end = System.currentTimeMillis() + 20000;
        // A condition that already holds returns at once, without running queued main-looper
        // tasks.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks posted to the main looper so far; the 10 ms sleep lets the background
            // threads move on between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String text(Activity activity, int id) {
        // The view with this id has to be a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the main screen's tab, then its entry with this text; returns the screen it opens.
     */
    public static <T extends Activity> T openFromMain(int tab, String entry, Class<T> screen) {
        UI4MainActivity main = Robolectric.setupActivity(UI4MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.alphaIndicator)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // findText returns null when no view shows this exact text, and the click then throws.
        findText(main.getWindow().getDecorView(), entry).performClick();
        return next(main, screen);
    }

    /**
     * Starts the screen that activity opened last, which must be of class screen.
     */
    public static <T extends Activity> T next(Activity activity, Class<T> screen) {
        // Each call takes the next queued started intent, so two starts need two calls; with none
        // queued the intent is null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("opened " + intent.getComponent());
        }
        // Robolectric does not launch started activities by itself, so the screen is built from
        // the captured intent and set up here.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static View findText(View view, String text) {
        // Matches the whole text exactly and in depth-first order, returning the first hit;
        // visibility is not checked.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The cell at position of a list, laid out first.
     */
    public static View item(Activity activity, int position) {
        // The list screens use one of these two ids for their RecyclerView.
        RecyclerView list = activity.findViewById(R.id.rvImagelist);
        if (list == null) {
            list = activity.findViewById(R.id.recyclerView);
        }
        // A RecyclerView binds cells only during measure and layout, so it is laid out at 1080 by
        // 1920 first; a position outside the cells that fit yields no view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
