/*
 * A ListView that passes touches through a gesture detector, so horizontal flings move an attached
 * answer controller one question forward or back. The detector sees each touch event first, and
 * only events it does not consume reach the normal ListView handling. Because the detector takes
 * the down event, row press feedback and long-press context menus are rebuilt here by mapping the
 * touch point to a visible child.
 */
package com.pelredor.dsexamination.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelredor.dsexamination.control.answerquestion.AnswerQuestionController;

/**
 * 对ListView控制左右滑动考题的控件
 */
public class CustomListView extends ListView {

	/**
	 * Built during field initialization, before the constructor body runs.
	 */
	private GestureDetector mLvDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {
				// A fling counts only if it travels more than 120 px horizontally and its X
				// velocity exceeds 200 px/s.
				private static final int SWIPE_MIN_DISTANCE = 120;
				private static final int SWIPE_THRESHOLD_VELOCITY = 200;

				@Override
				public boolean onDown(MotionEvent e) {
					// pointToPosition gives -1 when the point is over no row.
					int position = CustomListView.this.pointToPosition(
							(int) e.getX(), (int) e.getY());

					if (position != -1) {
						// getChildAt indexes visible children, so the adapter position is shifted;
						// position 12 with first visible 10 gives child 2.
						View child = CustomListView.this.getChildAt(position
								- CustomListView.this.getFirstVisiblePosition());
						if (child != null)
							child.setPressed(true);
					}
					// Returning true makes the detector consume the down event, so
					// super.onTouchEvent never receives it; that is why the press state is set by
					// hand above.
					return true;
				}

				@Override
				public void onShowPress(MotionEvent e) {

				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {

					return false;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					
					System.out.println("Listview long press");
					int position = CustomListView.this.pointToPosition(
							(int) e.getX(), (int) e.getY());

					if (position != -1) {

						View child = CustomListView.this.getChildAt(position
								- CustomListView.this.getFirstVisiblePosition());
						
						if (child != null)
							CustomListView.this.showContextMenuForChild(child);
					}
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {

					// e1 is the down event and e2 the up event; a finger moving from x=400 to
					// x=250 drops by 150, which is over 120, so it advances to the next question.
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						Log.i("GestureDemo", "ListView left");
						// With no controller the fling is still consumed but nothing moves.
						if (controller != null) {
							controller.setPosition(controller.getPosition() + 1);
						}

						return true;
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						Log.i("GestureDemo", "ListView right");
						if (controller != null) {
							controller.setPosition(controller.getPosition() - 1);
						}

						return true;

					}
					return false;
				}
			});

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Falls back to the ListView's own handling only when the detector reports the event
		// unhandled.
		return mLvDetector.onTouchEvent(ev) ? true
				: super.onTouchEvent(ev);
	}

	/**
	 * Set from outside by the screen that owns the questions; may stay null.
	 */
	private AnswerQuestionController controller;

	public AnswerQuestionController getController() {
		return controller;
	}

	public void setController(AnswerQuestionController controller) {
		this.controller = controller;
	}

}
