/*
 * A draggable floating panel that inflates its own layout and holds a VideoPannel4 child. Touch
 * handling moves it with the finger, clamped inside the parent's bounds. On release it animates to
 * the side the finger was on, stopping dragMargin pixels from that edge. The parent size is cached
 * in fields on each ACTION_DOWN and by placeAfterLayout, and moves are ignored until a size is
 * known. placeAfterLayout expects the view to have a parent by the time its posted runnable runs.
 */
package com.ralreno.oncon.app.conf;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

public class ConfDragFloatWindow extends LinearLayout {

    /**
     * These are screen-absolute (raw) coordinates, so the delta between events is not affected by
     * the view moving under the finger.
     */
    private int lastTouchX;//上次触摸的位置
    private int lastTouchY;//上次触摸的位置

    private ViewGroup parentView;
    private int parentHeight;
    private int parentWidth;

    // 点击和拖动的区分
    private boolean dragging;

    public VideoPannel4 videoPannel;

    //显示视频吸附边空的距离
    public static int dragMargin = MyApplication.getInstance().getResources()
            .getDimensionPixelSize(R.dimen.app_conf_dragfloatwindow_hMargin);

    public ConfDragFloatWindow(Context context) {
        super(context);
        init();
    }

    public ConfDragFloatWindow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConfDragFloatWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this. Inflating with this view as root is what lets findViewById
     * find the videoPannel4 child.
     */
    private void init() {
        //inflate the layout
        LayoutInflater.from(getContext()).inflate(R.layout.app_sip_dragfloatwindow, this);

        videoPannel = findViewById(R.id.videoPannel4);
    }

    //在边缘就不判定为拖动
    private boolean isAtEdge() {
        // True only when this gesture has not dragged and the view's left edge is at 0 or its
        // right edge is at the parent's right. In that case ACTION_UP skips the snap and
        // onTouchEvent defers to super.
        return !dragging
                && (getX() == 0 || getX() == parentWidth - getWidth());
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        // ACTION_MASK strips the pointer-index bits, so multi-touch variants map to their base
        // action.
        switch(event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                dragging = false;
                // Asks ancestors not to intercept this gesture, so a scrolling parent cannot take
                // the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                //将当前位置设置为上一次触摸的位置
                lastTouchX = rawX;
                lastTouchY = rawY;
                // The parent size is re-read at the start of every gesture, so a resized parent is
                // picked up before clamping.
                if(getParent() != null){
                    parentView = (ViewGroup)getParent();
                    parentHeight = parentView.getHeight();
                    parentWidth = parentView.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A parent size of zero means it has not been measured yet. Clamping against it
                // would pin the view, so the move is ignored.
                if(parentHeight<=0.2 || parentWidth<=0.2){
                    dragging = false;
                    break;
                }
                int dx = rawX - lastTouchX;
                int dy = rawY - lastTouchY;
                // The distance is only tested for zero. For example, dx 3 and dy 4 give 5, which
                // counts as a drag; any nonzero movement sets dragging.
                int distance  = (int)(Math.sqrt(dx * dx + dy * dy));
                if (distance==0) {
                    break;
                }
                dragging = true;
                float x = getX() + dx;
                float y = getY() + dy;

                //检测是否到达边缘 左上右下
                x = x < 0 ? 0 :  x > parentWidth - getWidth() ? parentWidth - getWidth() : x;
                // Vertical clamp, mirroring the horizontal one above. For example, parentHeight
                // 1000, height 200 and y 900 give y 800.
                if((y<0)){
                    y = 0;
                }else if((y +getHeight())>parentHeight){
                    y = parentHeight - getHeight();
                }

                setX(x);
                setY(y);
                //记录当前的位置
                lastTouchX = rawX;
                lastTouchY = rawY;

                Log.c("aa","isDrag="+dragging+"getX="+getX()+";getY="+getY()+";parentWidth="+parentWidth);
                break;

            // The pressed state is cleared and the view snaps only after a drag, or when it is not
            // resting on an edge. This is the last case, so it needs no break.
            case MotionEvent.ACTION_UP:
                if (!isAtEdge()) {
                    setPressed(false);
                    animateToEdge(rawX);
                }
        }

        // Returning true consumes the event. Only an undragged touch on an edge reaches super, so
        // normal click handling still applies there.
        return !isAtEdge() || super.onTouchEvent(event);
    }

    private void animateToEdge(int x){
        // The side is chosen by raw finger x against half the parent width. For example,
        // parentWidth 1080 and release at 600 gives the right side. The right branch moves by an
        // offset that ends at x = parentWidth - width - dragMargin; the left branch animates x to
        // dragMargin. Both take 500 ms and decelerate.
        if(x >= parentWidth/2){
            ViewPropertyAnimator animator = animate().setInterpolator(new DecelerateInterpolator())
                    .setDuration(500).xBy(parentWidth - getWidth() - getX() - dragMargin);
            animator.start();
        }else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), dragMargin);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * 等待父布局加载完成以后，获取父布局尺寸并放置拖动布局
     *
     * @param position 1或2，决定纵向放置位置
     */
    public void placeAfterLayout(final int position) {
        // post defers the work to a later turn of the main thread's queue, after the parent has
        // been laid out, so its width and height are usable here.
        post(new Runnable() {
            @Override
            public void run() {
                parentView = (ViewGroup) getParent();
                parentHeight = parentView.getHeight();
                parentWidth = parentView.getWidth();

                // 首次将拖动布局放置到最右侧
                setX(parentWidth - getWidth() - dragMargin);

                // Position values other than 1 or 2 leave Y unchanged; X is always set to the
                // right-hand resting spot.
                if (position == 2) {
                    setY(getResources().getDimensionPixelSize(R.dimen.dp60));
                } else if(position == 1) {
                    setY(getResources().getDimensionPixelSize(R.dimen.dp100));
                }
            }
        });
    }
}
