/*
 * Checks that selectTune fills tuneState with a tune's name and rows, and measures each string of
 * the Standard row in cents through StringScale.
 */
package app.tuner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import violintuner.kme.tuner.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TuningTest {

    private final InstrumentTuning tuning = new InstrumentTuning();

    @Test
    public void selectTuneCopiesItsRowsAndFallsBackToTheFirstTune() {
        tuning.selectTune(2);
        assertEquals("Higher Tuning", tuning.tuneState.groupName);
        assertEquals(1, tuning.tuneState.active);
        assertEquals(14, tuning.tuneState.noteNames.length);
        assertEquals("A1 D2 G2 C3", tuning.tuneState.noteNames[5]);
        assertArrayEquals(new double[]{33, 38, 43, 48}, tuning.tuneState.midiValues[5], 0);

        // Index 4 is not a tune, so selectTune falls back to tune 1, Standard.
        tuning.selectTune(4);
        assertEquals(1, tuning.tuneState.tuneIndex);
        assertEquals("Standard", tuning.tuneState.groupName);
        assertArrayEquals(new double[]{28, 33, 38, 43}, tuning.tuneState.midiValues[1], 0);
    }

    @Test
    public void stringScaleMeasuresInsideTheWindowAndClampsOutside() {
        tuning.selectTune(1);
        // Puts this tuning into the static field that MainActivity shares before StringScale is
        // built.
        MainActivity.instrumentTuning = tuning;
        StringScale scale = new StringScale();
        scale.baseFrequency = 440;
        // Against {28, 33, 38, 43}, 38.505 is 10.505 semitones above 28 (+1050) and 4.495 below 43
        // (-450).
        scale.updateAllStrings(38.505);
        assertArrayEquals(new String[]{"+1050", "+550", "+50", "-450", null, null}, scale.centDisplays);
        // Both large sharp readings stop at 420, and the two unused slots stay 0.
        assertArrayEquals(new double[]{420, 420, 301, -20, 0, 0}, scale.scaleOffsets, 1e-6);
    }
}
