// Stand-in for the multitouch library (org.lorlatix.multitouch.a, under the library's shrunk names
// as its user calls them), which no registry serves here: the canvas whose objects the gesture
// detector (a) drags, which hears of each touch.
package org.lorlatix.multitouch.a;

public interface b {

    /** The object under a first touch, or null when there is none to drag. */
    Object a(c touchPoint);

    /** The touch took hold of draggableObject, or let go of its object when that is null. */
    void a(Object draggableObject, c touchPoint);

    /** The touch points of the dragged object moved; true when the canvas took the move. */
    boolean a(Object draggableObject, d result, c touchPoint);

    /** Asked when a drag starts, for where draggableObject is. */
    void a(Object draggableObject, d position);
}
