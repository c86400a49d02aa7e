/*
 * Frame layout that hands every touch event to an optional TouchListener before normal dispatch,
 * so the listener sees events even when a child consumes them; the dispatch result is unchanged.
 */
package com.veltarel.util;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapWrapperLayout extends FrameLayout {
    public interface TouchListener {
        public void onTouch(MotionEvent ev);
    }

    private TouchListener touchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null){
            touchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }
}
