/*
 * Checks the note names in each of the five notations and the noteInfo fields that updatePitch
 * fills: name, accidental, octave, frequency, cents text, colour and indicator position. JUnit
 * builds a fresh converter for each test, and the notation is set before every call because both
 * formatNote and updatePitch depend on it.
 */
package app.tuner;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteConverterTest {

    private final NoteConverter converter = new NoteConverter();

    private String name(int notation, double midi) {
        converter.setNotation(notation);
        return converter.formatNote(midi);
    }

    @Test
    public void namesFollowTheNotation() {
        // 61.9 still names C#4 (MIDI 61), so formatNote does not round up to 62.
        assertEquals("C4#", name(1, 61.9));
        // Here MIDI 61 is octave 1 with a lower-case name, and the accidental follows the octave.
        assertEquals("c1#", name(2, 61));
        // At MIDI 40 the octave shows no digit, and the trailing space fills the empty accidental
        // slot.
        assertEquals("E ", name(2, 40));
        assertEquals("Do4#", name(3, 61));
        // Notation 4 writes MIDI 71 as H4 instead of B4.
        assertEquals("H4 ", name(4, 71));
        // Notation 5 prints the MIDI number itself.
        assertEquals("61", name(5, 61));

        converter.setNotation(2);
        // updatePitch splits the name into separate fields, with no padding left in them.
        converter.updatePitch(40);
        assertEquals("E", converter.noteInfo.noteName);
        assertEquals("", converter.noteInfo.octave);
        converter.updatePitch(96);
        assertEquals("4", converter.noteInfo.octave);
        // In notation 5 the whole number goes into noteName and the accidental is empty.
        converter.setNotation(5);
        converter.updatePitch(61);
        assertEquals("61", converter.noteInfo.noteName);
        assertEquals("", converter.noteInfo.accidental);
    }

    @Test
    public void centsSignColourAndIndicatorFollowTheDeviation() {
        converter.setNotation(1);
        // An exact A4 gives 0 cents in green, with the indicator at its in-tune place (340, 1035).
        converter.updatePitch(69);
        assertEquals("A", converter.noteInfo.noteName);
        assertEquals("4", converter.noteInfo.octave);
        assertEquals("440.00", converter.noteInfo.frequencyText);
        assertEquals("0", converter.noteInfo.centsText);
        assertEquals(Color.GREEN, converter.noteInfo.colorValue);
        assertEquals(340f, converter.noteInfo.indicator.x, 0);
        assertEquals(1035f, converter.noteInfo.indicator.y, 0);

        // 0.255 semitone sharp shows +25 cents, turns red and moves the indicator 100 units to the
        // right.
        converter.updatePitch(69.255);
        assertEquals("+25 sharp", converter.noteInfo.centsText);
        assertEquals(Color.RED, converter.noteInfo.colorValue);
        assertEquals(440f, converter.noteInfo.indicator.x, 0);

        converter.updatePitch(68.745);
        // 68.745 still names A (MIDI 69), the nearest note, while the cents read flat and the
        // indicator moves 100 units to the left.
        assertEquals("A", converter.noteInfo.noteName);
        assertEquals("-26 flat", converter.noteInfo.centsText);
        assertEquals(Color.RED, converter.noteInfo.colorValue);
        assertEquals(240f, converter.noteInfo.indicator.x, 0);
    }
}
