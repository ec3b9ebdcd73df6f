/*
 * A FrameLayout that stores one key handler and one touch handler in public fields and overrides
 * no dispatch method. The two handler interfaces declare no methods and serve only as the types of
 * those fields.
 */
package com.pa.originaltv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The playback screen's root, which keeps the handlers for its key and touch events.
 */
public class ScreenLayout extends FrameLayout {
    public DispatchKeyEventHandler dispatchKeyEventHandler;
    public DispatchTouchEventHandler dispatchTouchEventHandler;

    public ScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatchKeyEventHandler(DispatchKeyEventHandler handler) {
        this.dispatchKeyEventHandler = handler;
    }

    public void setDispatchTouchEventHandler(DispatchTouchEventHandler handler) {
        this.dispatchTouchEventHandler = handler;
    }

    public interface DispatchKeyEventHandler {
    }

    public interface DispatchTouchEventHandler {
    }
}
