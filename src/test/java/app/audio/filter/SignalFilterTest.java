/*
 * Checks addEcho on a one-sample click: the output is cut to 8 samples, and the click returns
 * every 2 samples at half its last strength.
 */
package app.audio.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignalFilterTest {

    @Test
    public void echoRepeatsTheSignalAfterItsDelayAndFadesEachTime() {
        float[] click = new float[10];
        click[0] = 1f;
        // 2 ms at 1000 Hz is a delay of 2 samples
        float[] out = new SignalFilter().addEcho(click, 8, 1000f, 0.5f, 2f);
        assertEquals(8, out.length);
        assertEquals(1f, out[0], 0f);
        assertEquals(0f, out[1], 0f);
        assertEquals(0.5f, out[2], 0f);
        assertEquals(0.25f, out[4], 0f);
        assertEquals(0.125f, out[6], 0f);
        // Odd positions get no echo.
        assertEquals(0f, out[7], 0f);
    }
}
