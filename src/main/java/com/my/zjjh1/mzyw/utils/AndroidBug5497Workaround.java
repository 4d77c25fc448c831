/*
 * assistActivity attaches a global-layout listener to the first child of the activity's content
 * frame; on each layout pass the window's visible height is measured and, when it has changed,
 * becomes the child's layout height.
 */
package com.my.zjjh1.mzyw.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏时软键盘弹出不会调整布局(Android bug 5497)：把内容的子View高度调整为可见区域的高度，
 * 使键盘不遮挡游戏中的输入框
 */
public class AndroidBug5497Workaround {
    private final View mChildOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // Call this after setContentView: before that the content frame has no child and
        // getChildAt(0) returns null.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.height();
        // Resizing only on a change keeps the requestLayout below from triggering itself again;
        // the field starts at 0, so the first nonzero height always applies.
        if (usableHeightNow != usableHeightPrevious) {
            mChildOfContent.getLayoutParams().height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
