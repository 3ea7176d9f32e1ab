// Stand-in for the multitouch library (org.lorlatix.multitouch.a, under the library's shrunk names
// as its user calls them), which no registry serves here: the touch points of one moment, up to
// two, with their center and, for two points, their spans, distance and angle.
package org.lorlatix.multitouch.a;

import android.view.MotionEvent;

public class c {
    private static final int MAX_POINTS = 2;
    private final float[] xs = new float[MAX_POINTS];
    private final float[] ys = new float[MAX_POINTS];
    private final float[] pressures = new float[MAX_POINTS];
    private int count;
    private boolean down;
    private float centerX;
    private float centerY;
    private float spanX;
    private float spanY;
    private float distance;
    private float angle;

    /** Takes the points of the event; a lifted pointer is left out, and on the last lift none is down. */
    void set(MotionEvent event) {
        int action = event.getActionMasked();
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        count = 0;
        centerX = 0;
        centerY = 0;
        for (int i = 0; i < event.getPointerCount() && count < MAX_POINTS; i++) {
            if (i != lifted) {
                xs[count] = event.getX(i);
                ys[count] = event.getY(i);
                pressures[count] = event.getPressure(i);
                centerX += xs[count];
                centerY += ys[count];
                count++;
            }
        }
        if (count > 0) {
            centerX /= count;
            centerY /= count;
        }
        float dx = count == MAX_POINTS ? xs[1] - xs[0] : 0;
        float dy = count == MAX_POINTS ? ys[1] - ys[0] : 0;
        spanX = Math.abs(dx);
        spanY = Math.abs(dy);
        distance = (float) Math.sqrt(dx * dx + dy * dy);
        angle = (float) Math.atan2(dy, dx);
    }

    /** Copies the points of other. */
    public void a(c other) {
        System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
        System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
        System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTS);
        count = other.count;
        down = other.down;
        centerX = other.centerX;
        centerY = other.centerY;
        spanX = other.spanX;
        spanY = other.spanY;
        distance = other.distance;
        angle = other.angle;
    }

    /** The horizontal distance between two points. */
    public float b() {
        return spanX;
    }

    /** The vertical distance between two points. */
    public float c() {
        return spanY;
    }

    /** The distance between two points. */
    public float e() {
        return distance;
    }

    /** The angle of the line from the first point to the second, in radians. */
    public float f() {
        return angle;
    }

    /** The number of points. */
    public int g() {
        return count;
    }

    public float h() {
        return centerX;
    }

    public float[] i() {
        return xs;
    }

    public float j() {
        return centerY;
    }

    public float[] k() {
        return ys;
    }

    public float[] l() {
        return pressures;
    }

    /** Whether a finger is down. */
    public boolean m() {
        return down;
    }
}
