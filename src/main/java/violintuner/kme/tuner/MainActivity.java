/*
 * Turns microphone audio into a tuner display. onResume starts a recording and a listener thread
 * once the record permission is granted. That thread reads 4096-sample buffers, turns each into a
 * frequency by a difference search and then into a MIDI number, and feeds it to PitchDetector.
 * When the detector reports a usable note, show passes it to NoteConverter and StringScale under
 * the activity's lock and asks the view to redraw. The options menu changes notation, tune and
 * string set under the same lock, and onPause stops the recording, waits for the thread and
 * releases the record.
 */
package violintuner.kme.tuner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.tuner.AdsInitializer;
import app.tuner.InstrumentTuning;
import app.tuner.NoteConverter;
import app.tuner.PitchDetector;
import app.tuner.StringScale;
import app.tuner.ViewBox;

/**
 * The tuner screen: listens to the microphone, finds the stable note and shows it with every
 * string's cents. The options menu picks the notation, the tune and the string set.
 */
public class MainActivity extends Activity {

    /**
     * Mono 16-bit input at 44.1 kHz; estimateFrequency and the test tone generator both turn
     * periods into Hz with this rate.
     */
    public static final int SAMPLE_RATE = 44100;
    /**
     * Samples per read, about 93 ms of audio; estimateFrequency needs more than SAMPLE_RATE / 30 =
     * 1470 of them to search any lag.
     */
    public static final int BUFFER_SIZE = 4096;

    /**
     * Item ids start at 1 in every group, so onOptionsItemSelected tells the three menus apart
     * only by these group ids.
     */
    private static final int NOTATION_GROUP = 1;
    private static final int TUNE_GROUP = 2;
    private static final int STRINGS_GROUP = 3;

    /**
     * Static so StartTuner and the tests can read and replace it; every onCreate builds a new one.
     */
    public static InstrumentTuning instrumentTuning;

    NoteConverter noteConverter;
    StringScale stringScale;
    View tunerView;
    private PitchDetector pitchDetector;

    /**
     * Set by startListening and cleared by onPause; a non-null value means a recording and its
     * listener thread exist.
     */
    private AudioRecord audioRecord;
    private Thread listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting tune is selected before the menu or the view read tuneState.
        instrumentTuning = new InstrumentTuning();
        instrumentTuning.selectTune(instrumentTuning.startTune);
        noteConverter = new NoteConverter();
        // Notation 1 writes names such as C4#.
        noteConverter.setNotation(1);
        pitchDetector = new PitchDetector();
        stringScale = new StringScale();
        // Each string's cents are measured against the converter's reference pitch.
        stringScale.baseFrequency = noteConverter.referencePitch;
        tunerView = new TunerView(this);
        setContentView(tunerView);
        AdsInitializer.initAds(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both this branch and the permission callback can start listening; startListening ignores
        // a second call while a record exists.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startListening();
        } else {
            // The answer arrives in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied request, or an empty result from a cancelled one, leaves the tuner silent until
        // the next onResume asks again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startListening();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (audioRecord != null) {
            // stop() ends the RECORDING state, so the loop in listen exits; joining before
            // release() keeps the thread from reading a released record.
            audioRecord.stop();
            try {
                listener.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still goes on to release the record.
                Thread.currentThread().interrupt();
            }
            audioRecord.release();
            // Null lets the next onResume start a fresh recording.
            audioRecord = null;
        }
    }

    private void startListening() {
        if (audioRecord != null) {
            return;
        }
        // getMinBufferSize is in bytes; BUFFER_SIZE * 2 bytes is one full read of 16-bit samples,
        // so the native buffer is never smaller than that.
        int size = Math.max(BUFFER_SIZE * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // Recording starts before the thread so the loop condition in listen holds on its first
        // check.
        record.startRecording();
        audioRecord = record;
        // The thread gets this local record, not the field, so its reference stays valid after
        // onPause nulls the field.
        listener = new Thread(() -> listen(record), "listener");
        listener.start();
    }

    /** One MIDI estimate a buffer, 0 for silence, until the recording stops. */
    private void listen(AudioRecord record) {
        short[] buffer = new short[BUFFER_SIZE];
        while (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            // Blocks until samples arrive; a count of zero or a negative error code is skipped and
            // the recording state rechecked.
            int count = record.read(buffer, 0, buffer.length);
            if (count <= 0) {
                continue;
            }
            double frequency = estimateFrequency(buffer, count);
            // MIDI is 69 + 12 log2(f / 440), so 110 Hz gives 69 - 24 = 45 (A2). A frequency of 0
            // passes 0, the silence input that resets the detector, instead of taking log(0).
            pitchDetector.processNote(frequency == 0 ? 0 : 69 + 12 * Math.log(frequency / 440) / Math.log(2));
            // Only states 1 (steady note) and 2 (vibrato step) reach the display; other readings
            // leave the last shown note in place.
            if (PitchDetector.detectState == 1 || PitchDetector.detectState == 2) {
                show(PitchDetector.stableNote);
            }
        }
    }

    /**
     * The frequency of one buffer from the first clear dip of its normalised difference function
     * (YIN), refined between samples; 0 when the buffer is quiet or has no pitch.
     */
    static double estimateFrequency(short[] samples, int count) {
        // The longest period searched is 1470 samples, so pitches below 30 Hz are not found; the
        // window covers only samples that have a partner that far ahead.
        int maxLag = SAMPLE_RATE / 30;
        int window = count - maxLag;
        double energy = 0;
        for (int i = 0; i < count; i++) {
            energy += (double) samples[i] * samples[i];
        }
        // A read of 1470 samples or fewer leaves no window, and an RMS below 200 counts as
        // silence; the test's sine with amplitude 8000 has an RMS of about 5657.
        if (window <= 0 || Math.sqrt(energy / count) < 200) {
            return 0;
        }
        double[] difference = new double[maxLag + 1];
        double[] normalised = new double[maxLag + 1];
        double sum = 0;
        // difference[lag] sums squared gaps between the signal and itself shifted by lag, and it
        // dips near multiples of the period.
        for (int lag = 1; lag <= maxLag; lag++) {
            for (int i = 0; i < window; i++) {
                double step = samples[i] - samples[i + lag];
                difference[lag] += step * step;
            }
            sum += difference[lag];
            // Dividing by the running mean of difference[1..lag] makes lag 1 exactly 1 and keeps
            // small lags from looking like dips, so one fixed threshold works at any volume.
            normalised[lag] = difference[lag] * lag / sum;
        }
        // The search stops below maxLag so that lag + 1 stays inside both arrays.
        for (int lag = 2; lag < maxLag; lag++) {
            // The first lag under 0.15 is taken rather than the deepest one, which prefers the
            // period itself over its multiples.
            if (normalised[lag] < 0.15) {
                // Walks down to the bottom of this dip before refining.
                while (lag + 1 < maxLag && normalised[lag + 1] < normalised[lag]) {
                    lag++;
                }
                double before = difference[lag - 1], at = difference[lag], after = difference[lag + 1];
                double curve = before - 2 * at + after;
                // A parabola through three raw difference values: before 10, at 4, after 6 gives
                // curve 8 and offset 4 / 16 = 0.25, so lag 100 becomes 100.25 and 44100 / 100.25
                // is about 439.9 Hz. A curve of 0 keeps the whole lag.
                double period = lag + (curve == 0 ? 0 : (before - after) / (2 * curve));
                return SAMPLE_RATE / period;
            }
        }
        // No lag dipped under the threshold, so the buffer is reported like silence.
        return 0;
    }

    /** Shows a stable note: its name, cents and indicator, and every string's cents. */
    private synchronized void show(double midi) {
        // Synchronized with the menu handler so the notation or tune cannot change halfway through
        // an update; it runs on the listener thread, hence postInvalidate.
        noteConverter.updatePitch(midi);
        stringScale.updateAllStrings(midi);
        tunerView.postInvalidate();
    }

    /** A string's label: its MIDI value in the active row, in the current notation. */
    String stringLabel(int string) {
        InstrumentTuning.TuneState tune = instrumentTuning.tuneState;
        // In the Standard row {28, 33, 38, 43}, string 0 is MIDI 28, written E1 in notation 1.
        return noteConverter.formatNote(tune.midiValues[tune.active][string]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Ids run from 1, so each one equals the notation number that setNotation takes.
        for (int n = 1; n <= noteConverter.notationNames.length; n++) {
            menu.add(NOTATION_GROUP, n, Menu.NONE, noteConverter.notationNames[n - 1]);
        }
        String[] tunes = instrumentTuning.tuneNames[instrumentTuning.tuneMode];
        // Each tune id equals its index in tuneNames, which selectTune takes; the first and last
        // entries are never offered.
        for (int tune = 1; tune < tunes.length - 1; tune++) {
            menu.add(TUNE_GROUP, tune, Menu.NONE, tunes[tune]);
        }
        String[] rows = instrumentTuning.tuneState.noteNames;
        // String-set ids are row indexes stored into tuneState.active, and this list comes from
        // whichever tune is selected.
        for (int row = 1; row < rows.length - 1; row++) {
            menu.add(STRINGS_GROUP, row, Menu.NONE, rows[row]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        synchronized (this) {
            if (item.getGroupId() == NOTATION_GROUP) {
                noteConverter.setNotation(item.getItemId());
            } else if (item.getGroupId() == TUNE_GROUP) {
                instrumentTuning.selectTune(item.getItemId());
                // The string-set entries still belong to the old tune, so the menu is rebuilt.
                invalidateOptionsMenu();
            } else if (item.getGroupId() == STRINGS_GROUP) {
                // The id is already a row index, since the menu lists only rows 1 to length - 2.
                instrumentTuning.tuneState.active = item.getItemId();
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        // Redraws from the last pitch so names and cents follow the new choice before the next
        // stable note; a zero inputMidi skips this.
        if (noteConverter.inputMidi != 0) {
            show(noteConverter.inputMidi);
        }
        // Menu callbacks run on the UI thread, so invalidate is enough here.
        tunerView.invalidate();
        return true;
    }

    /** Draws the tuner on the 1080x1920 layout that NoteConverter's boxes are placed in. */
    private class TunerView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TunerView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawing uses fixed 1080x1920 units; on a 1080x1920-pixel view (360x640 dp at xxhdpi)
            // the scale is 1.
            canvas.scale(getWidth() / 1080f, getHeight() / 1920f);
            canvas.drawColor(Color.rgb(24, 24, 32));
            NoteConverter.NoteInfo info = noteConverter.noteInfo;
            InstrumentTuning.TuneState tune = instrumentTuning.tuneState;
            ViewBox dial = noteConverter.dialBox, key = noteConverter.keyBox, tuner = noteConverter.tunerBox;
            // keyBox supplies only the text size for most labels; their positions are given here.
            text(canvas, tune.groupName + "  " + tune.noteNames[tune.active], key, Color.LTGRAY, 60, 150);
            // The note text sits with its baseline on the dial box's bottom edge; trim drops any
            // padding spaces in the accidental.
            text(canvas, info.noteName + info.accidental.trim() + info.octave, dial, Color.WHITE, dial.x, dial.y + dial.height);
            text(canvas, info.frequencyText + " Hz", key, Color.WHITE, tuner.x, tuner.y + tuner.height / 2f);
            // The cents text takes the deviation colour, which then stays in the shared paint.
            text(canvas, info.centsText, key, info.colorValue, tuner.x, tuner.y + tuner.height);
            ViewBox indicator = info.indicator;
            // The indicator is filled with the colour that the cents text left in the paint, so
            // drawing it before that text would change its colour.
            canvas.drawRect(indicator.x, indicator.y, indicator.x + indicator.width, indicator.y + indicator.height, paint);
            // Rows follow the string count of the tune mode, because centDisplays has spare slots
            // that stay null.
            for (int i = 0; i < instrumentTuning.stringCounts[instrumentTuning.tuneMode]; i++) {
                // Rows start at y 1300 and step by 140, so a fourth row sits at 1720.
                float y = 1300 + i * 140;
                text(canvas, stringLabel(i), key, Color.WHITE, 60, y);
                text(canvas, stringScale.centDisplays[i], key, Color.LTGRAY, 260, y);
                paint.setColor(Color.GRAY);
                // The scale line runs from x 500 to 920 with a tick at 700; an offset of 420 puts
                // the dot at the right end.
                canvas.drawLine(500, y - 15, 920, y - 15, paint);
                canvas.drawLine(700, y - 45, 700, y + 15, paint);
                paint.setColor(Color.YELLOW);
                canvas.drawCircle(500 + (float) stringScale.scaleOffsets[i], y - 15, 15, paint);
            }
        }

        /** Text at the size (sp at xxhdpi) that the box gives; leaves the paint in that colour. */
        private void text(Canvas canvas, String text, ViewBox box, int color, float x, float y) {
            paint.setColor(color);
            // Converts sp to pixels with the xxhdpi factor of 3, which matches the 1080-unit
            // width.
            paint.setTextSize(box.textSize * 3);
            canvas.drawText(text, x, y, paint);
        }
    }
}
