// Stand-in for SwipeDelMenuLayout's SwipeMenuLayout (the library is not available here): a
// horizontal LinearLayout usable from XML (content first, menu buttons after it, pushed past the
// right edge when the content fills the width). It takes whether swiping is enabled; it does
// not slide on touch.
package com.mcxtzhang.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SwipeMenuLayout extends LinearLayout {
    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setSwipeEnable(boolean swipeEnable) {
    }
}
