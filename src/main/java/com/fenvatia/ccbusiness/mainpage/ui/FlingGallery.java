/*
 * Shows one adapter item at a time and rebuilds its single child view on each move. Flings become
 * next or previous moves, and taps become item clicks. Touches reach the gesture detector only
 * through onGalleryTouchEvent, which the owner must call. Every move reports the new position
 * through OnChangedListener, including the first one made by setAdapter, so the listener must not
 * be null.
 */
package com.fenvatia.ccbusiness.mainpage.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 广告轮播：每次显示适配器中的一项，滑动切换上一项或下一项，点击回调当前位置
 */
public class FlingGallery extends FrameLayout {
	private Adapter adapter;
	private int currentPosition = 0;
	private boolean isGalleryCircular = false;
	private OnChangedListener listener;
	private GestureDetector gestureDetector;

	public FlingGallery(Context context, OnChangedListener listener) {
		super(context);
		this.listener = listener;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector go on to report flings and
				// taps.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A leftward fling has negative velocity and shows the next item; any other,
				// including zero, shows the previous one.
				if (velocityX < 0) {
					moveNext();
				} else {
					movePrevious();
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				FlingGallery.this.listener.onItemClick(currentPosition);
				return true;
			}
		});
	}

	public void setPaddingWidth(int paddingWidth) {
		setPadding(paddingWidth, 0, paddingWidth, 0);
	}

	public void setIsGalleryCircular(boolean isGalleryCircular) {
		this.isGalleryCircular = isGalleryCircular;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		moveTo(0);
	}

	public void moveNext() {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// With 3 items, position 2 wraps to 0 only when the gallery is circular; otherwise it
		// stays.
		if (currentPosition + 1 < adapter.getCount()) {
			moveTo(currentPosition + 1);
		} else if (isGalleryCircular) {
			moveTo(0);
		}
	}

	public void movePrevious() {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		if (currentPosition > 0) {
			moveTo(currentPosition - 1);
		} else if (isGalleryCircular) {
			moveTo(adapter.getCount() - 1);
		}
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private void moveTo(int position) {
		currentPosition = position;
		removeAllViews();
		// An empty adapter leaves the frame empty, yet the listener still hears about the
		// position.
		if (adapter != null && position < adapter.getCount()) {
			addView(adapter.getView(position, null, this));
		}
		listener.OnChanged(position);
	}

	public interface OnChangedListener {
		public void onItemClick(int position);

		public void OnChanged(int value);
	}
}
