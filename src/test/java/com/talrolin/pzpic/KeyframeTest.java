/*
 * Checks Keyframe's geometry: placing by centre and height, refitting to a new ratio around the
 * same centre, and hit testing with inclusive edges.
 */
package com.talrolin.pzpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyframeTest {

    @Test
    public void setCenterAndHeightAndRefitCenteredKeepTheCentre() {
        Keyframe kf = new Keyframe();
        // A height of 900 gives a width of 1200 at the default ratio; centred on (1000, 800), x is
        // 400 and y is 350.
        kf.setCenterAndHeight(1000, 800, 900);
        assertEquals(1200, kf.getWidth());
        assertEquals(400, kf.getX());
        assertEquals(350, kf.getY());

        kf.setAspectRatio(9f / 16);
        // The height and centre are kept, so a 9/16 ratio widens the frame to 1600 and x moves to
        // 1000 - 800 = 200.
        kf.refitCentered();
        assertEquals(900, kf.getHeight());
        assertEquals(1600, kf.getWidth());
        assertEquals(200, kf.getX());
        assertEquals(350, kf.getY());
    }

    @Test
    public void containsPointCountsTheEdges() {
        Keyframe kf = new Keyframe(10, 20, 100, 75);
        // Both the left and top edges and the far corner (110, 95) count as inside.
        assertTrue(kf.containsPoint(10, 20));
        assertTrue(kf.containsPoint(110, 95));
        assertFalse(kf.containsPoint(111, 50));
        assertFalse(kf.containsPoint(50, 19));
    }
}
