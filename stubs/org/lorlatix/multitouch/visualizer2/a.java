// Stand-in for a part of the multitouch library that the first commit lacks (under the library's
// shrunk name, as MultiTouchVisualizerView calls it): what MultiTouchVisualizerView reports when the
// finger lifts, the center and the circle width as fractions of its canvas.
package org.lorlatix.multitouch.visualizer2;

public interface a {

    void a(float relativeX, float relativeY, float relativeWidth);
}
