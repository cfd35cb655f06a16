// Stand-in for MagicIndicator's NavigatorHelper (the library is not available here). It keeps
// how far each page is "entered" (1 = fully shown, 0 = gone) from the pager's scroll events and
// reports every change: onEnter with the entered fraction, onLeave with the left fraction
// (1 - entered), and onSelected/onDeselected when the selected page changes. Skim-over is always
// on: pages passed over during a jump between two far pages get enter/leave calls too.
package net.lucode.hackware.magicindicator;

public class NavigatorHelper {
    private static final int SCROLL_STATE_IDLE = 0;

    public interface OnNavigatorScrollListener {
        void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

        void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

        void onSelected(int index, int totalCount);

        void onDeselected(int index, int totalCount);
    }

    private OnNavigatorScrollListener listener;
    private int totalCount;
    private int currentIndex;
    private int previousIndex;
    private int scrollState = SCROLL_STATE_IDLE;
    private float lastScrollSum;
    private float[] entered = new float[0];
    private boolean[] selected = new boolean[0];

    public void setNavigatorScrollListener(OnNavigatorScrollListener listener) {
        this.listener = listener;
    }

    public void setSkimOver(boolean skimOver) {
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = Math.max(0, totalCount);
        entered = new float[this.totalCount];
        selected = new boolean[this.totalCount];
        if (currentIndex >= this.totalCount) {
            currentIndex = Math.max(0, this.totalCount - 1);
        }
        previousIndex = currentIndex;
        lastScrollSum = currentIndex;
        if (this.totalCount > 0) {
            entered[currentIndex] = 1f;
            selected[currentIndex] = true;
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (totalCount == 0) {
            return;
        }
        float sum = position + positionOffset;
        boolean leftToRight = sum >= lastScrollSum;
        lastScrollSum = sum;
        for (int i = 0; i < totalCount; i++) {
            float target = 0f;
            if (i == position) {
                target = 1f - positionOffset;
            } else if (i == position + 1) {
                target = positionOffset;
            }
            moveTo(i, target, leftToRight);
        }
    }

    public void onPageSelected(int position) {
        if (position < 0 || position >= totalCount) {
            return;
        }
        previousIndex = currentIndex;
        currentIndex = position;
        for (int i = 0; i < totalCount; i++) {
            boolean nowSelected = i == position;
            if (nowSelected != selected[i]) {
                selected[i] = nowSelected;
                if (listener != null) {
                    if (nowSelected) {
                        listener.onSelected(i, totalCount);
                    } else {
                        listener.onDeselected(i, totalCount);
                    }
                }
            }
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            settle();
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == SCROLL_STATE_IDLE) {
            settle();
        }
    }

    // When scrolling stops, the selected page is fully entered and every other page fully left.
    private void settle() {
        boolean leftToRight = currentIndex >= previousIndex;
        lastScrollSum = currentIndex;
        for (int i = 0; i < totalCount; i++) {
            moveTo(i, i == currentIndex ? 1f : 0f, leftToRight);
        }
    }

    private void moveTo(int index, float target, boolean leftToRight) {
        float now = entered[index];
        if (target == now) {
            return;
        }
        entered[index] = target;
        if (listener == null) {
            return;
        }
        if (target > now) {
            listener.onEnter(index, totalCount, target, leftToRight);
        } else {
            listener.onLeave(index, totalCount, 1f - target, leftToRight);
        }
    }
}
