/*
 * A list row that slides sideways to uncover a delete area behind its content. The owner feeds
 * touches to onRequireTouchEvent, which drags the row and then snaps it open or shut through a
 * Scroller that computeScroll advances. A static field remembers the last row that moved, so
 * moving one row shuts the one chosen before. setContentView must get an IClickSlideView: a tap on
 * a shut row is forwarded to it, and the delete area confirms before calling quitGoal on it as a
 * GoalListItem.
 */
package com.velmenia.utracker.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.velmenia.utracker.R;
import com.velmenia.utracker.ui.item.GoalListItem;
import com.velmenia.utracker.vo.IClickSlideView;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

public class ChatItemSlideView extends LinearLayout implements IData {
    private static final String TAG = "SlideView";
    /**
     * A move scrolls the row only when its horizontal distance is at least twice the vertical one.
     */
    private static final int TAN = 2;

    /**
     * Width of the uncovered area in dp, converted to pixels in initView. It is the furthest the
     * row can scroll; at density 2 it becomes 394 px.
     */
    private int mHolderWidth = 197;
    private Scroller mScroller;
    /**
     * Shared by every instance, so only one row counts as chosen at a time.
     */
    private static ChatItemSlideView chooseSlideView;
    private LinearLayout mViewContent;
    private int mLastX = 0;
    private int mLastY = 0;
    private Context mContext;

    private RelativeLayout slideDelete;
    private IClickSlideView itemView;

    public ChatItemSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public void setData(IVo vo) {

    }

    @Override
    public void setCallHandler(Handler h) {

    }

    private void initView() {
        mContext = getContext();
        mScroller = new Scroller(mContext);
        setOrientation(HORIZONTAL);
        View.inflate(mContext, R.layout.chat_item_slide_view, this);
        mViewContent = (LinearLayout) findViewById(R.id.view_content);
        mHolderWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mHolderWidth, getResources().getDisplayMetrics()));
    }

    /**
     * Wires the delete area only if setContentView has stored an item view. The confirm button
     * casts that view to GoalListItem.
     */
    public void setOnListener() {
        if (itemView != null) {
            slideDelete = (RelativeLayout) findViewById(R.id.r_slide_dele);
            slideDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext).setTitle("是否删除").setPositiveButton("是",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((GoalListItem) itemView).quitGoal();
                                }
                            })
                            .setNegativeButton("否", null).show();
                }
            });
        }
    }

    public void setContentView(View view) {
        itemView = (IClickSlideView) view;
        mViewContent.addView(view);
        setOnListener();
    }

    public void shrink() {
        int left = getScrollX();

        if (left != 0) {
            smoothScrollTo(0, 0);
        }
    }

    private void setScrollTo(int scrollX) {
        scrollTo(scrollX, 0);
    }

    /**
     * Raw screen position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private int x1 = 0;
    private int y1 = 0;

    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                x1 = (int) event.getRawX();
                y1 = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                // Deltas are taken from the previous event's coordinates, which are stored at the
                // end of every call.
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                // 确定滚动是水平滚动
                if (Math.abs(deltaX) >= Math.abs(deltaY) * TAN) {
                    int newScrollX = scrollX - deltaX;
                    if (deltaX != 0) {
                        // Keeps the scroll within 0 to mHolderWidth. With 394 px and scrollX 380,
                        // a leftward drag of 30 gives 410, which is held at 394.
                        if (newScrollX < 0) {
                            newScrollX = 0;
                        } else if (newScrollX > mHolderWidth) {
                            newScrollX = mHolderWidth;
                        }
                        setScrollTo(newScrollX);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 5 px of the press on both axes is a tap. It reaches the item
                // view only if the row is not left open.
                if (Math.abs(((int) event.getRawX()) - x1) < 5 &&
                        Math.abs(((int) event.getRawY()) - y1) < 5) {
                    if (!isSlide) {
                        if (itemView != null) {
                            itemView.onClickSlideViewHandler();// 让其附加事件响应
                        }
                    }
                    break;
                }
                int newScrollX = 0;
                // A drag snaps open only past three quarters of the width. With 394 px the
                // threshold is 295.5, so a release at 300 opens and one at 290 shuts.
                if (scrollX - mHolderWidth * 0.75 > 0) {
                    newScrollX = mHolderWidth;
                }
                smoothScrollTo(newScrollX, 0);
                break;
            default:
                break;
        }

        mLastX = x;
        mLastY = y;
    }

    /**
     * Shrinks the previously chosen row when it is another instance, then marks this row as
     * chosen.
     */
    private void listBack() {
        if (chooseSlideView != null && chooseSlideView != this) {
            chooseSlideView.shrink();
        }
        chooseSlideView = this;
    }

    private boolean isSlide = false;

    private void smoothScrollTo(int destX, int destY) {
        listBack();

        int scrollX = getScrollX();
        int delta = destX - scrollX;
        // Animation time is three milliseconds per pixel travelled, so shutting from 394 px takes
        // 1182 ms.
        int duration = Math.abs(delta);
        // Offsets of 15 px or less are not animated. isSlide follows where the row comes to rest,
        // open or shut.
        isSlide = destX != 0;
        if (Math.abs(scrollX) > 15) {
            mScroller.startScroll(scrollX, 0, delta, 0, duration * 3);
        }
        invalidate();
    }

    /**
     * Runs during drawing. Each step scrolls to the Scroller's current position and posts another
     * redraw until the animation ends.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

}
