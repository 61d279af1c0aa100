/*
 * Stand-in for SmartRefreshLayout 1.x's ClassicsHeader (not served on Maven Central): a centred
 * line of text that follows the pull-to-refresh state. Own code.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends TextView implements RefreshHeader {
    private static final String[] TEXTS = {"下拉可以刷新", "释放立即刷新", "正在刷新...", "刷新完成", "刷新失败"};

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(TEXTS[STATE_PULL_DOWN]);
    }

    @Override
    public void onStateChanged(int state) {
        setText(TEXTS[state]);
    }
}
