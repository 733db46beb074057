/*
 * Drives MainActivity under Robolectric through StartTuner: the permission request, the ad
 * initialisation log, and sine tones played into the shadow microphone. The listener thread runs
 * in real time, so each tone is held for about a second before the converter and string scale
 * fields are read. Each test tears the activity down so its thread stops.
 */
package violintuner.kme.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import app.tuner.PitchDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void assertCents(MainActivity activity, int... cents) {
        for (int i = 0; i < cents.length; i++) {
            // parseInt accepts a leading plus sign, and the tolerance of 1 allows for rounding of
            // the measured pitch.
            assertEquals(cents[i], Integer.parseInt(activity.stringScale.centDisplays[i]), 1);
        }
    }

    @Test
    public void asksForTheMicrophoneThenShowsTheNoteAndEveryStringAndInitialisesAds() throws Exception {
        // Starting without the permission makes onResume ask for it instead of recording.
        ActivityController<MainActivity> controller = StartTuner.start(false);
        MainActivity activity = controller.get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // AdsInitializer's result is expected as the first error log under this tag.
        ShadowLog.LogItem ads = ShadowLog.getLogsForTag("FBAudienceNetwork").get(0);
        assertEquals(Log.ERROR, ads.type);
        assertTrue(ads.msg, ads.msg.contains("stand-in"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant is followed by the callback, as the system would deliver it, which starts
        // listening.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // 110 Hz is MIDI 45, A2.
        StartTuner.play(110);
        assertEquals("A", activity.noteConverter.noteInfo.noteName);
        assertEquals("2", activity.noteConverter.noteInfo.octave);
        assertEquals("110.00", activity.noteConverter.noteInfo.frequencyText);
        // 45 minus the Standard row {28, 33, 38, 43} gives 17, 12, 7 and 2 semitones.
        assertCents(activity, 1700, 1200, 700, 200);

        // Silence resets the detector.
        StartTuner.play(0);
        assertEquals(0.0, PitchDetector.lastStableNote, 0);
        // pause stops the recording and joins the listener thread.
        controller.pause().stop().destroy();
    }

    @Test
    public void menuChangesNotationTuneAndStringSet() throws Exception {
        // The permission is granted before setup, so onResume starts listening at once.
        ActivityController<MainActivity> controller = StartTuner.start(true);
        MainActivity activity = controller.get();
        // 55 Hz is MIDI 33, A1: 500, 0, -500 and -1000 cents against the Standard row.
        StartTuner.play(55);
        assertEquals("A", activity.noteConverter.noteInfo.noteName);
        assertEquals("E1", activity.stringLabel(0).trim());
        assertCents(activity, 500, 0, -500, -1000);

        // The new names appear without a new tone because the menu handler shows the last pitch
        // again.
        StartTuner.pick(activity, "DoReMiFaSoLaSi(440Hz=La4)");
        assertEquals("La", activity.noteConverter.noteInfo.noteName);
        assertEquals("Mi1", activity.stringLabel(0).trim());

        // Choosing the tune rebuilds the menu, so the next pick can find the new tune's rows.
        StartTuner.pick(activity, "Higher Tuning");
        StartTuner.pick(activity, "A1 D2 G2 C3");
        assertEquals("Higher Tuning", MainActivity.instrumentTuning.tuneState.groupName);
        assertEquals("La1", activity.stringLabel(0).trim());
        assertEquals("Do3", activity.stringLabel(3).trim());
        // 33 against {33, 38, 43, 48} gives 0, -500, -1000 and -1500 cents.
        assertCents(activity, 0, -500, -1000, -1500);
        controller.pause().stop().destroy();
    }
}
