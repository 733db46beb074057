/*
 * Feeds MIDI readings to PitchDetector and reads its static fields directly. Those fields outlive
 * each detector instance and each test, so the @Before step feeds silence first to start every
 * test from a reset state.
 */
package app.tuner;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PitchDetectorTest {

    private final PitchDetector detector = new PitchDetector();

    private void feed(double... notes) {
        for (double note : notes) {
            detector.processNote(note);
        }
    }

    @Before
    public void silence() {
        // A reading of 0 resets detectState, lastStableNote and fundamental.
        feed(0);
    }

    @Test
    public void steadyNoteIsConfirmedOnlyAfterItsRunAndSilenceResets() {
        // Five readings within 0.2 of 45 are not yet enough.
        feed(45.1, 45, 45.2, 45, 44.9);
        assertEquals(0, PitchDetector.detectState);
        // The sixth confirms the note, and stableNote is that last reading, not an average.
        feed(45.05);
        assertEquals(1, PitchDetector.detectState);
        assertEquals(45.05, PitchDetector.stableNote, 0);
        assertEquals(10, PitchDetector.sameMidiCount);

        feed(0);
        assertEquals(0, PitchDetector.detectState);
        assertEquals(0.0, PitchDetector.lastStableNote, 0);
        assertEquals(0.0, PitchDetector.fundamental, 0);
        // Silence leaves sameMidiCount at 5 rather than zero.
        assertEquals(5, PitchDetector.sameMidiCount);
    }

    @Test
    public void inputOutsideTheRangeOnlyClearsTheState() {
        feed(45, 45, 45, 45, 45, 45);
        assertEquals(1, PitchDetector.detectState);
        // 97 is out of range: it drops the state but keeps lastStableNote.
        feed(97);
        assertEquals(0, PitchDetector.detectState);
        assertEquals(45.0, PitchDetector.lastStableNote, 0);
        // 24.9 is out of range on the low side and keeps fundamental.
        feed(24.9);
        assertEquals(0, PitchDetector.detectState);
        assertEquals(45.0, PitchDetector.fundamental, 0);
    }

    @Test
    public void jumpOverAnOctaveReseeds() {
        // A jump of 15 semitones clears lastStableNote.
        feed(45, 45, 60);
        assertEquals(0, PitchDetector.detectState);
        assertEquals(0.0, PitchDetector.lastStableNote, 0);
        // The next reading at 60 seeds it again.
        feed(60);
        assertEquals(60.0, PitchDetector.lastStableNote, 0);
    }

    @Test
    public void secondRisingStepIsVibratoAndTheThirdResets() {
        // A rise of 1.5 leaves 45 as the last stable note.
        feed(45, 46.5);
        assertEquals(0, PitchDetector.detectState);
        assertEquals(45.0, PitchDetector.lastStableNote, 0);
        // A second rising step is reported as vibrato, with 45 kept as previousStableNote.
        feed(46.6);
        assertEquals(2, PitchDetector.detectState);
        assertEquals(46.6, PitchDetector.stableNote, 0);
        assertEquals(45.0, PitchDetector.previousStableNote, 0);
        // A third rising step resets the state and makes 46.7 the new base.
        feed(46.7);
        assertEquals(0, PitchDetector.detectState);
        assertEquals(46.7, PitchDetector.lastStableNote, 0);
    }
}
