/*
 * Builds one page of the main screen in code: a vertical layout with a title and full-width
 * buttons, chosen by the page index that newInstance stores in the arguments. Page 0 gets a
 * photo-scan button and a recovered-photos button. Pages 1 to 3 each get three buttons through
 * addScanEntries: scan WeChat, scan the whole phone, and open the recovered files of that kind.
 * addEntry writes into layout, so it works only after onCreateView has created that layout.
 */
package com.pribevel.wechatrestore.ui4.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui4.activitys.features.UI4DocumentListActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4VideoListActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4VoiceListActivity;
import com.pribevel.wechatrestore.ui4.activitys.zhaopian.UI4RecoverActivity;
import com.pribevel.wechatrestore.utils.NavigateUtil;

/**
 * One page of the main screen (照片, 视频, 语音, 文档): the entries that open its screens.
 */
public class UI4FeatureFragment extends Fragment {

    private static final String ARG_PAGE = "page";
    private static final String[] PAGES = {"照片", "视频", "语音", "文档"};

    /**
     * Null until onCreateView runs; addEntry adds every button to it.
     */
    private LinearLayout layout;

    /**
     * The page index goes into the arguments so the platform can rebuild the fragment with the
     * same page.
     */
    public static UI4FeatureFragment newInstance(int page) {
        UI4FeatureFragment fragment = new UI4FeatureFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int page = getArguments().getInt(ARG_PAGE);
        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp in pixels. For example, a density of 2.0 gives 48 px, used both as the page
        // padding and as the gap under the title.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(getContext());
        // The page picks its kind from PAGES. For example, page 1 gives "视频恢复".
        title.setText(PAGES[page] + "恢复");
        title.setTextSize(22);
        title.setPadding(0, 0, 0, padding);
        layout.addView(title);
        if (page == 0) {
            addEntry("扫描手机照片", v -> startActivity(new Intent(getContext(), UI4RecoverActivity.class)));
            addEntry("已恢复照片", v -> NavigateUtil.goUI4RecoveredImageActivity(getContext()));
        } else if (page == 1) {
            // Pages 1 to 3 differ only in the list screen they scan with and the recovered screen
            // they open.
            addScanEntries(page, UI4VideoListActivity.class, v -> NavigateUtil.goUI4RecoveredVideoActivity(getContext()));
        } else if (page == 2) {
            addScanEntries(page, UI4VoiceListActivity.class, v -> NavigateUtil.goUI4RecoveredVoiceActivity(getContext()));
        } else if (page == 3) {
            addScanEntries(page, UI4DocumentListActivity.class, v -> NavigateUtil.goUI4RecoveredDocumentActivity(getContext()));
        }
        return layout;
    }

    /**
     * Scan WeChat, scan the whole phone, and the recovered files of the page's kind.
     */
    private void addScanEntries(int page, Class<?> screen, View.OnClickListener recovered) {
        // Scanning WeChat opens the kind's list screen with no extra.
        addEntry("扫描微信" + PAGES[page], v -> startActivity(new Intent(getContext(), screen)));
        // Scanning the whole phone opens the same screen with the EXTRA_SCAN_ALL extra. Its key
        // and value come from UI4VideoListActivity for all three kinds.
        addEntry("扫描手机" + PAGES[page], v -> startActivity(new Intent(getContext(), screen)
                .putExtra(UI4VideoListActivity.EXTRA_SCAN_ALL, UI4VideoListActivity.EXTRA_SCAN_ALL)));
        addEntry("已恢复" + PAGES[page], recovered);
    }

    /**
     * Appends a button that fills the layout's width. It needs layout, so it is only called from
     * within onCreateView.
     */
    private void addEntry(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
