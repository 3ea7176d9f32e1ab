package ymst.android.sylalix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResizableRectAdapterTest {

    @Test
    public void cropRectStaysInsideItsContainerWhenMoved() {
        ResizableRectAdapter crop = new ResizableRectAdapter(new Rect(100, 100, 400, 400), new Rect(0, 0, 500, 600));
        crop.move(-250f, 500f);
        assertEquals(new Rect(0, 300, 300, 600), crop.getRect());
    }

    @Test
    public void edgesDoNotShrinkBelowTheMinimumButMayGrowUpToTheContainer() {
        ResizableRectAdapter crop = new ResizableRectAdapter(new Rect(0, 0, 200, 300), new Rect(0, 0, 500, 500));
        assertFalse(crop.moveRight(-10f));
        assertEquals(200, crop.getWidth());
        assertTrue(crop.moveRight(900f));
        assertEquals(500, crop.getRight());
        assertTrue(crop.moveTop(50f));
        assertEquals(50, crop.getTop());
    }

    @Test
    public void edgeTapAreaReachesThirtyPixelsOutside() {
        ResizableRectAdapter crop = new ResizableRectAdapter(new Rect(100, 100, 400, 400), new Rect(0, 0, 500, 500));
        assertTrue(crop.isOnEdge(new PointF(250, 75), ResizableRectAdapter.EdgeType.TOP));
        assertFalse(crop.isOnEdge(new PointF(250, 65), ResizableRectAdapter.EdgeType.TOP));
        assertFalse(crop.isOnEdge(new PointF(250, 75), null));
        assertTrue(crop.contains(new PointF(250, 250)));
    }
}
