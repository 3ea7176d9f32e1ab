// Stand-in for the multitouch library (org.lorlatix.multitouch.a, under the library's shrunk names
// as its user calls them), which no registry serves here: the gesture detector that drags the
// canvas's (b) object with one or two fingers, telling the canvas of every touch.
package org.lorlatix.multitouch.a;

import android.view.MotionEvent;

public class a {
    private final b canvas;
    private final c touchPoint = new c();
    private final d position = new d();
    private Object dragged;

    public a(b canvas) {
        this.canvas = canvas;
    }

    /** Takes a touch event; true while an object is dragged. */
    public boolean a(MotionEvent event) {
        touchPoint.set(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragged = canvas.a(touchPoint);
            if (dragged != null) {
                canvas.a(dragged, touchPoint);
                canvas.a(dragged, position);
            }
            return dragged != null;
        }
        if (dragged == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragged = null;
            canvas.a(null, touchPoint);
        } else {
            canvas.a(dragged, position, touchPoint);
        }
        return true;
    }
}
