/*
 * Replaces Robolectric's microphone with a sine at the volatile tone, which the test thread sets
 * and the listener thread reads. start builds the activity, pick clicks menu items, and play holds
 * a tone and then runs the main looper so redraws happen. The qualifiers make a 1080x1920-pixel
 * screen, the layout TunerView draws in, and native graphics mode lets run save real pixels.
 */
package violintuner.kme.tuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Starts the tuner under Robolectric, the host here, and plays tones into its microphone:
 * mvn -q test -Dtest=StartTuner -Dhz=41.2,0,110 [-Dpick="menu title,..."]
 * Each tone (Hz, 0 = silence) sounds for about a second; then what the screen shows is printed
 * and the screen is saved as target/tuner-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTuner {

    /** The tone in the microphone now, in Hz; 0 is silence. */
    static volatile double tone;

    /** Plays {@link #tone} into the microphone as a sine, from silence, and starts the app. */
    static ActivityController<MainActivity> start(boolean microphoneGranted) {
        // tone is static, so each start begins from silence whatever an earlier test left.
        tone = 0;
        if (microphoneGranted) {
            // A grant before setup lets onResume record at once, without a request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        // Set before setup so the record that onResume builds reads from this source.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads so the sine keeps its phase from one buffer to the next.
            long sample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++) {
                    // Amplitude 8000 is well above the silence gate; tone 0 writes zeros, which
                    // the tuner treats as silence.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * tone * sample / MainActivity.SAMPLE_RATE));
                }
                try {
                    // The pause paces the listener loop, so a second of play gives at most about
                    // 200 reads instead of a busy spin.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Every requested sample is reported as read.
                return size;
            }
        });
        // setup runs create, start and resume, so listening begins here when permitted.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Clicks the options menu item with this title, as the window does. */
    static void pick(MainActivity activity, String title) {
        // Runs pending main-thread work, such as a menu rebuild after a tune change, before the
        // menu is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                // Activity routes FEATURE_OPTIONS_PANEL selections to onOptionsItemSelected.
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        // An unknown title fails the run instead of being skipped.
        throw new IllegalArgumentException("no menu item " + title);
    }

    /** Plays the tone for about a second and lets the screen catch up. */
    static void play(double hz) throws InterruptedException {
        tone = hz;
        // A second gives the detector far more than the six steady readings it needs to confirm a
        // note.
        Thread.sleep(1000);
        // Runs the redraw that postInvalidate queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The comma separated values of a -D property, none when it is not given. */
    static String[] list(String property) {
        String values = System.getProperty(property, "");
        // Splitting an empty string would give one empty value, which parseDouble would reject.
        return values.isEmpty() ? new String[0] : values.split(",");
    }

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = start(true);
        MainActivity activity = controller.get();
        // Picks come before any tone, so the first tone already uses the chosen notation and tune.
        for (String title : list("pick")) {
            pick(activity, title.trim());
        }
        String[] tones = list("hz");
        for (int n = 0; n < tones.length; n++) {
            play(Double.parseDouble(tones[n].trim()));
            var info = activity.noteConverter.noteInfo;
            var tune = MainActivity.instrumentTuning.tuneState;
            StringBuilder strings = new StringBuilder();
            // Uses the same string count as the view, so the spare null slots are not printed.
            for (int i = 0; i < MainActivity.instrumentTuning.stringCounts[MainActivity.instrumentTuning.tuneMode]; i++) {
                strings.append("  ").append(activity.stringLabel(i).trim())
                        .append(' ').append(activity.stringScale.centDisplays[i]);
            }
            System.out.println(tones[n].trim() + " Hz in: " + info.noteName + info.accidental.trim() + info.octave
                    + "  " + info.frequencyText + " Hz  " + info.centsText
                    + "  | " + tune.groupName + " / " + tune.noteNames[tune.active] + ":" + strings);
            // The bitmap matches the laid-out view, so it holds the same frame the screen shows.
            Bitmap bitmap = Bitmap.createBitmap(activity.tunerView.getWidth(), activity.tunerView.getHeight(), Bitmap.Config.ARGB_8888);
            activity.tunerView.draw(new Canvas(bitmap));
            // Relies on target existing, as it does once Maven has compiled the tests.
            try (FileOutputStream out = new FileOutputStream("target/tuner-" + (n + 1) + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Pausing stops the recording and joins the listener thread.
        controller.pause().stop().destroy();
    }
}
