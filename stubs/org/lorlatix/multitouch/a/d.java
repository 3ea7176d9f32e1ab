// Stand-in for the multitouch library (org.lorlatix.multitouch.a, under the library's shrunk names
// as its user calls them), which no registry serves here: the position and scale of a dragged
// object, as the detector (a) and the canvas (b) pass it. Its one user reads and writes none of it,
// so it holds nothing.
package org.lorlatix.multitouch.a;

public class d {
}
