package com.torrivo.mycar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that ignores touch scrolling until setScrollingEnabled(true) is called; it starts
 * disabled.
 */
class ScrollV extends ScrollView {

	private boolean mScrollable = false;
	
	public ScrollV(Context context) {
		super(context);
	}
	
	public ScrollV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ScrollV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}
	public boolean isScrollable() {
		return mScrollable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	        // if we can scroll pass the event to the superclass
	        if (mScrollable) return super.onTouchEvent(ev);
	        // only continue to handle the touch event if scrolling enabled
	        return mScrollable; // mScrollable is always false at this point
	    // Later events of a gesture arrive only if ACTION_DOWN was accepted, so a gesture begun
	    // while disabled never scrolls.
	    default:
	        return super.onTouchEvent(ev);
	    }
	}

	/**
	 * While disabled, never intercepting leaves every touch with the child views.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    // Don't do anything with intercepted touch events if
	    // we are not scrolling
	    if (!mScrollable) return false;
	    else return super.onInterceptTouchEvent(ev);
	}
}
