/*
 * Filters a stream of MIDI estimates into a stable note, keeping all state in static fields shared
 * by every instance. Each processNote call sets detectState. It is 1 when a fundamental confirmed
 * by repeated unison or octave frames is published in stableNote. It is 2 when a small upward step
 * repeated twice is published directly, and 0 otherwise. Passing 0 clears the state, and the next
 * valid note only seeds lastStableNote.
 */
package app.tuner;

import android.util.Log;

public class PitchDetector {

    private static final String TAG = "Pitch";

    public static double lastStableNote              = 0.0;
    public static double stableNote                  = 0.0;
    public static double previousStableNote          = 0.0;
    public static int stableCount                = 0;

    public static double fundamental                  = 0.0;
    /**
     * Consecutive unison or octave frames needed to confirm a fundamental: 5 after a reset or note
     * change, 10 once one is confirmed.
     */
    public static int sameMidiCount                = 5;

    public static int detectState                    = 0 ;
    public static double lastNote             = 0.0;
    public static double midiDifference       = 0.0;
    public static double harmonicsDifference  = 0.0;
    public static double lowestNote           = 0.0;
    public static double highestNote          = 0.0;
    public static double diffLastAndNow       = 0.0;
    public static int vibratoCount            = 0;
    public static int octaveCount             = 0;
    public static int unisonCount             = 0;




	public static int analysisCount = 0;

    public void processNote(double note)
    {


		// Accepts 0 or values from 25 to 96 inclusive; anything else only clears detectState.
		if (note == 0 || !(note < 25 || note > 96))
		{

			Log.d(TAG, "last_enter_note : " + lastNote);
			lastNote = note;
			Log.d(TAG, "note : " + note);


			if (note == 0) {
				lastStableNote = 0.0 ;
				fundamental = 0.0 ;
				stableCount = 0;
				unisonCount = 0;
				octaveCount = 0;
				analysisCount = 0 ;
				lowestNote = 0.0 ;
				highestNote = 0.0 ;
				vibratoCount = 0;
				sameMidiCount = 5;
				detectState = 0;
				return;
			}
			else {
				if(lastStableNote==0.0){
					lastStableNote = note;
					sameMidiCount = 5;
					detectState = 0;
					return;
				}
			}



			// Differences under half a semitone count as the same note. Otherwise the rounded
			// notes are compared, so 60.4 against 61.0 gives 1.
			if(Math.abs (note - lastStableNote) < 0.5 ){
				midiDifference = 0;
			}else{
				midiDifference = Math.abs(Math.round(note) - Math.round(lastStableNote) );
			}



			// Compared with the confirmed fundamental only once one exists; before that every
			// frame passes this test.
			if ( fundamental != 0) {
				harmonicsDifference = Math.round(Math.abs(note - fundamental));
			} else {
				harmonicsDifference = 0;
			}


			// same note or octave as before: count towards a stable fundamental
			if ( (midiDifference == 0.0 || midiDifference == 12.0 ) && (harmonicsDifference==0.0 || harmonicsDifference==12.0) ) {

				Log.d(TAG, "-進入同音or高8度共鳴的連續區間-");
				if ( lowestNote == 0.0) {
					if (note >= lastStableNote) {
						lowestNote = lastStableNote;
					} else {
						lowestNote = note;
					}
				}
				else {
					if (note <= lowestNote){
						lowestNote = note;
					}
				}

				if ( highestNote == 0.0) {
					if (note <= lastStableNote) {
						highestNote = lastStableNote;
					}
					else {
						highestNote = note;
					}
				}

				else {
					if (note >= highestNote){
						highestNote = note;
					}
				}

				// A unison resets the octave streak and vice versa, so confirmation needs an
				// unbroken run of one kind.
				if(midiDifference==0.0){
					unisonCount++;
					octaveCount=0;
				}
				else if(midiDifference==12.0){
					octaveCount++;
					unisonCount=0;
				}

				// Confirmation resets the streak counters and raises the required run to 10.
				if(octaveCount==sameMidiCount || unisonCount==sameMidiCount) {
					fundamental = note;
					lastStableNote = note;
					Log.d(TAG,"穩定的值 sameMidiCount = "+sameMidiCount);

					Log.d(TAG,"更改 fundamental =  " + fundamental);
					octaveCount = 0;
					unisonCount = 0;
					analysisCount = 0 ;
					lowestNote = 0.0 ;
					highestNote = 0.0 ;
					sameMidiCount = 10;


				}else{
					lastStableNote = note;
				}





				analysisCount++;



				if((fundamental==0.0)&&(analysisCount==sameMidiCount)){
					if(fundamental==0.0){
						Log.d(TAG, "剛進入穩定期, 每sameMidiCount, 還沒找到 fundamental = " + sameMidiCount);
					}
					analysisCount=0;
				}



				// Trace after a reset with six frames of 60: the first seeds, and the next five
				// raise unisonCount to 5. The sixth sets fundamental to 60 and, with stableCount
				// also at 5, publishes 60 with detectState 1.
				stableCount++;
				if (fundamental != 0 && stableCount >= 5) {
					stableCount = 0;
					Log.d(TAG, "     [進入值] =>  " + fundamental);
					stableNote = fundamental;
					detectState = 1;
				} else {
					detectState = 0;
				}
			} else {

				Log.d(TAG, "-進入音頻變換-");
				Log.d(TAG, "last_note :  " + lastStableNote);
				Log.d(TAG, "note : " + note);

				// Only upward steps of 1 to 2 semitones count toward vibrato; any other change
				// restarts the count.
				diffLastAndNow = note - lastStableNote ;
				if(diffLastAndNow >= 1 && diffLastAndNow <= 2)
				{
					vibratoCount++;
					Log.d(TAG, "vib_count++ : " + vibratoCount);
				}
				else
				{
					vibratoCount = 0;
				}

				// A jump of more than an octave clears lastStableNote, so the next note reseeds
				// instead of being compared.
				if(Math.abs(Math.round(note) - Math.round(lastStableNote))>12){
					Log.d(TAG,"-跳超過8度以上:放棄-");
					vibratoCount = 0;
					lastStableNote = 0.0;
					detectState = 0;
				}
				else if (vibratoCount >= 2 && vibratoCount < 3) {
					Log.d(TAG, "-遭遇顫音:連續輸出-");
					Log.d(TAG, "last_note :  " + lastStableNote);
					Log.d(TAG, "note : " + note);

					Log.d(TAG, "     [進入值] =>  " + note);
					// Reached on the second consecutive vibrato step; the note is published
					// without changing lastStableNote.
					previousStableNote = lastStableNote;
					stableNote = note;
					detectState = 2;



				} else {
					fundamental = 0.0;
					stableCount = 0;
					unisonCount = 0;
					octaveCount = 0;
					analysisCount = 0 ;
					lowestNote = 0.0 ;
					highestNote = 0.0 ;
					sameMidiCount = 5;

					// After one vibrato step lastStableNote is kept, so the next frame is again
					// measured from the old note.
					if(vibratoCount >=1 && vibratoCount < 2 )
					{
						Log.d(TAG, "-有可能是顫音-");
					}
					else
					{
						lastStableNote = note;
					}

					Log.d(TAG,"-離開音頻變換-");
					Log.d(TAG,"last_note :  "+ lastStableNote);
					detectState = 0;
				}


			}
		} else {
			Log.d(TAG,"超出範圍 : " + note);
			detectState = 0;
		}
	}


}
