/*
 * Holds a content view with a delete area beside it and reveals that area by scrolling itself
 * sideways. The owning list forwards touches to onRequireTouchEvent. Moves drag the offset between
 * 0 and mHolderWidth. A release either snaps the row open or shut through a Scroller or, if the
 * finger barely moved, passes a tap to the content's onClickSlideViewHandler. A static field
 * remembers the last row that snapped, so snapping another row shrinks it. The delete area asks
 * for confirmation, then calls quitChat or quitGoal on the content.
 */
package com.velmenia.utracker.ui.list;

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

public class SlideView extends LinearLayout implements IData {
	private static final String TAG = "SlideView";
	/**
	 * 存储，可能会被 context垃圾回收
	 */
	private static SlideView chooseSlideView;
	/**
	 * 检测上下滑动与左右滑动
	 */
	private static final int TAN = 2;

	/**
	 * 滑动，    计算大小
	 */
	private Scroller mScroller;
	private RelativeLayout slideDele;
	/**
	 * item的点击互动
	 */
	private IClickSlideView itemView;
	/**
	 * Given in dp until initView converts it to pixels; from then on it is the full open offset.
	 */
	private int mHolderWidth = 65;
	/**
	 * Position of the previous event in view coordinates, so each move delta is measured from the
	 * last event.
	 */
	private int mLastX = 0;
	private int mLastY = 0;
	private LinearLayout mViewContent;
	private Context mContext;
	/**
	 * True while the row rests open; a tap on an open row is not passed to the content.
	 */
	private boolean isSlide = false;
	/**
	 * Raw screen position of ACTION_DOWN, compared with the release to tell a tap from a drag.
	 */
	private int x1 = 0;
	private int y1 = 0;

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Both IData methods are no-ops here.
	 */
	@Override
	public void setCallHandler(Handler mhandler) {
	}

	@Override
	public void setData(IVo mvo) {
	}

	private void initView() {
		mContext = getContext();
		mScroller = new Scroller(mContext);
		setOrientation(HORIZONTAL);

		View.inflate(mContext, R.layout.slide_target_list_view, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);

		// At a display density of 2.0, 65 dp becomes 130 px.
		mHolderWidth = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mHolderWidth, getResources()
						.getDisplayMetrics()));
	}

	/**
	 * Binds the delete area only when a content view exists; the negative button has a null
	 * listener, so it only dismisses.
	 */
	public void setOnListener() {
		if (itemView != null) {
			slideDele = (RelativeLayout) findViewById(R.id.r_slide_dele);
			slideDele.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialog=new AlertDialog.Builder(
							mContext).setTitle("是否删除").
							setPositiveButton("是", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The cast is chosen by the content's class.
									if (itemView instanceof ChatListItemView) {
										((ChatListItemView) itemView).quitChat();
									}else{
										((GoalListItem) itemView).quitGoal();
									}
									
								}
							})
							.setNegativeButton("否",null);
					dialog.show();
					
				}
			});

		}
	}
	/**
	 * 设置条目内容视图，并绑定删除按钮
	 * @param view
	 */
	public void setContentView(View view) {
		// Throws ClassCastException unless the view implements IClickSlideView.
		itemView = (IClickSlideView) view;
		mViewContent.addView(view);
		setOnListener();
	}

	/**
	 * 收起条目, 隐藏删除视图
	 */
	public void shrink() {
		// A row that is already shut skips the snap and does not become the remembered row.
		if (getScrollX() != 0) {
			this.smoothScrollTo(0, 0);
		}
	}

	/**
	 * 直接滚动到指定横向位置
	 * @param x
	 */
	private void setScrollTo(int x) {
		this.scrollTo(x, 0);
	}

	/**
	 * 正对onTouchEvent
	 * 
	 * @param event
	 */
	public void onRequireTouchEvent(MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();

		switch (event.getAction()) {
		/**
		 * 默认回调了滚动
		 * 当再次触碰的时候，抛弃滚动的
		 */
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap so computeScroll stops moving the row, and the new gesture
			// starts from the offset last drawn.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			
			x1 = (int)event.getRawX();
			y1 = (int)event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		     //缩小30%0.75就会翻动，否则就会回。
			int x2 = (int) event.getRawX();   
			int y2 = (int) event.getRawY();
			
			// Movement under 5 px on both axes counts as a tap.
			if ((Math.abs(x2 - x1) < 5) && (Math.abs(y2 - y1) < 5)) {
				if (!isSlide) {
					if (itemView != null){
						itemView.onClickSlideViewHandler();
					}
				}
				
			} else {
				int newScrollX = 0;
				// Snaps open only past 75% of the width: with 130 px, offset 98 opens since 98 -
				// 97.5 > 0, and 97 shuts.
				if (scrollX - mHolderWidth * 0.75 > 0) {
					newScrollX = mHolderWidth;
				}
				// save who should scroll
				smoothScrollTo(newScrollX, 0);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A move counts only when |deltaX| is at least twice |deltaY|; dx 10 with dy 6 gives
			// 10 < 12 and is ignored.
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// 以纵向滑动为主时不处理
			if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				break;
			}
			// Dragging right makes deltaX positive and lowers the offset; the clamp keeps it
			// within 0 to mHolderWidth.
			int newScrollX = scrollX - deltaX;
			if (deltaX != 0) {
				if (newScrollX < 0) {
					newScrollX = 0;
				} else if (newScrollX > mHolderWidth) {
					newScrollX = mHolderWidth;
				}
				this.scrollTo(newScrollX, 0);
			}
			break;
		}
		// Updated after every action, including DOWN, so the first move is measured from the
		// touch-down point.
		mLastX = x;
		mLastY = y;
		
	}

	private void listBack() {
		// Shrinks the previously remembered row before this one takes its place, so one row at a
		// time stays open.
		if (chooseSlideView != null && chooseSlideView != this) {
			// 还原scroller位置
			chooseSlideView.shrink();
		}
		chooseSlideView = this;
	}

	/**
	 * 平滑滚动到目标位置
	 * 
	 * @param destX
	 *            the destination
	 * @param destY
	 */
	private void smoothScrollTo(int destX, int destY) {
		listBack();
		/**
		 * 屏幕移动
		 */
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// An animation runs only when the current offset exceeds 15 px. isSlide follows where the
		// row comes to rest, open or shut. Duration is 3 ms per pixel, so 130 px takes 390 ms.
		isSlide = destX != 0;
		if (Math.abs(scrollX) > 15) {
			mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		}
		// Requests a draw so computeScroll starts reading offsets from the Scroller.
		invalidate();
	}

	/**
	 * 获取当前mScroller滚动的距离
	 */
	@Override
	public void computeScroll() {
		// Runs during drawing; while the Scroller is active it applies its current offset and asks
		// for another frame, repeating until computeScrollOffset returns false.
		if (mScroller.computeScrollOffset()) {
			// 代表滚动没有完成
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
