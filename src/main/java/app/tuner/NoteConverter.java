/*
 * Turns a MIDI pitch into tuner display data: note name, accidental, octave label, frequency and
 * cents text, a colour and an indicator position, all written into the shared noteInfo object.
 * setNotation should run first to pick the name and octave label arrays, since activeNoteNames
 * starts out holding nulls. formatNote returns one label string, while updatePitch fills noteInfo
 * and places the indicator on one of eleven tick positions.
 */
package app.tuner;

import android.graphics.Color;

import java.util.Locale;

public class NoteConverter
{
	public int notationMode ;
	public NoteInfo noteInfo ;
	public double inputMidi ;
	public double exactMidi ;

	/**
	 * Set to 440 by the constructor; updatePitch finds the nearest note and its frequency relative
	 * to it.
	 */
	public double referencePitch ;

    public String[] notationNames = new String[] {"CDEFGAB(440Hz=A4)",
            "cdefgab(65.4Hz=C/440Hz=a1)",
            "DoReMiFaSoLaSi(440Hz=La4)",
            "CDEFGAH(440Hz=A4)",
            "MIDI C2=36 A4=69"};


    public NoteConverter()
    {
        referencePitch = 440 ;
        // noteInfo and its indicator box are created once here, then overwritten in place by every
        // updatePitch call.
        noteInfo = new NoteInfo(" ",  " " , " " , " " , " " ,0, new ViewBox(0f ,  0f, 0 , 0 , 0));
    }

    public class NoteInfo {

		public NoteInfo( String noteName ,String accidental, String octave, String frequencyText ,String centsText ,int colorValue, ViewBox indicator)
		{
			this.noteName = noteName;
			this.accidental = accidental;
			this.octave = octave;
			this.frequencyText = frequencyText;
			this.centsText = centsText;
			this.colorValue = colorValue;
			this.indicator = indicator;
		}

        public String noteName;
        public String accidental;
		public String octave;
        public String frequencyText;
        public String centsText;
		public int colorValue;
		public ViewBox indicator;
    }



	/**
	 * Twelve entries per pitch class starting at C. Sharps reuse the letter below them and take
	 * their '#' from accidentalLabels at the same index.
	 */
	public String[] englishNoteNames = {"C", "C", "D", "D", "E", "F", "F", "G", "G", "A", "A", "B"} ;
	public String[] lowercaseNoteNames   = {"c", "c", "d", "d", "e", "f", "f", "g", "g", "a", "a", "b"};
	public String[] solfegeNoteNames = {"Do", "Do", "Re", "Re", "Mi", "Fa", "Fa", "So", "So", "La", "La", "Si"};
	public String[] germanNoteNames      = {"C", "C", "D", "D", "E", "F", "F", "G", "G", "A", "A", "H"};

	/**
	 * Indexed by octave = MIDI / 12 − 1, so only octaves 0–7 (MIDI 12 to 107) have a label.
	 */
	public String[] octaveLabels = {"", "1", "2", "3", "4", "5", "6", "7"};
	/**
	 * Used by notation 2: octaves 2 and 3 get no digit and octave 4 gets '1', so MIDI 69 prints as
	 * 'a1' and MIDI 57 as 'a'.
	 */
	public String[] lowercaseOctaveLabels = {"2", "1", "", "", "1", "2", "3", "4"};

    public String[] activeNoteNames = new String[englishNoteNames.length];
    public String[] accidentalLabels = {" ", "#", " ", "#", " ", " ", "#", " ", "#", " ", "#", " "};
    public String[] activeOctaveLabels = new String[octaveLabels.length];

    /**
     * Values other than 1 to 4 keep the current arrays but still set notationMode; 5 makes both
     * formatters print MIDI numbers.
     */
    public void setNotation(int notation)
	{
        if (notation == 1)
		{
			activeNoteNames = englishNoteNames;
			activeOctaveLabels = octaveLabels;
		}
		else if (notation == 2)
		{
			activeNoteNames = lowercaseNoteNames;
			activeOctaveLabels =lowercaseOctaveLabels;
		}
		else if (notation == 3)
		{
			activeNoteNames = solfegeNoteNames;
			activeOctaveLabels = octaveLabels;
		}
		else if (notation == 4)
		{
			activeNoteNames = germanNoteNames;
			activeOctaveLabels = octaveLabels;
		}
		notationMode = notation;
	}


    /**
     * Truncates the MIDI value and splits it into pitch class and octave (note / 12 − 1). It then
     * joins name, octave label and accidental, so 70 in notation 1 gives 'A4#'.
     */
    public String formatNote(double midi) {
        int note = (int) midi;
        int noteIndex = note % 12;
        int octave = note / 12 - 1;
        // Mode 5 prints the integer MIDI number and skips the name and octave arrays.
        if (notationMode == 5) {
            return String.valueOf(note);
        } else {
            if (activeOctaveLabels[octave].equals("")) {
                // In notation 2, octaves 0–2 switch to uppercase English letters while keeping the
                // lowercase octave labels.
                if (notationMode == 2 && octave <= 2) {
                    return englishNoteNames[noteIndex] + accidentalLabels[noteIndex];
                } else {
                    return activeNoteNames[noteIndex] + accidentalLabels[noteIndex];
                }
            } else {
                if (notationMode == 2 && octave <= 2) {
                    return englishNoteNames[noteIndex] + activeOctaveLabels[octave] + accidentalLabels[noteIndex];
                } else {
                    return activeNoteNames[noteIndex] + activeOctaveLabels[octave] + accidentalLabels[noteIndex];
                }
            }
        }
    }







    /**
     * Derives the frequency from the MIDI value at 440 Hz and finds the nearest semitone relative
     * to referencePitch. It then fills the noteInfo text fields and positions the indicator by the
     * deviation in cents.
     */
    public void updatePitch(double midi){
        this.inputMidi = midi;

        double frequency = Math.pow(2, (inputMidi - 69) / 12) * 440;
        noteInfo.frequencyText = String.format(Locale.US,"%1$.2f", frequency);

        // With referencePitch at 440 this inverse conversion gives back the input, so exactMidi
        // equals inputMidi up to rounding.
        double frequencyRatio = frequency / referencePitch ;
        double toBaseTwo = Math.log(frequencyRatio) / Math.log(2);
        exactMidi = 12 * toBaseTwo + 69;
        double nearestMidi = Math.round(exactMidi);
        double nearestFrequency = referencePitch * Math.pow(2, (nearestMidi - 69) / 12);

        int note = (int) nearestMidi;
        int noteIndex = note % 12;
        int octave  = note / 12 - 1;

        if (notationMode == 5) {
            noteInfo.noteName =  String.valueOf(note);
            noteInfo.accidental = "";
            noteInfo.octave = "";

        } else {
            if(notationMode==2 && octave<=2 ){
                noteInfo.noteName =  englishNoteNames[noteIndex];
            }else {
                noteInfo.noteName =  activeNoteNames[noteIndex];
            }

            noteInfo.accidental = accidentalLabels[noteIndex];
            noteInfo.octave = activeOctaveLabels[octave];
        }

        // deviation from the nearest note in cents
        double cents = Math.floor(Math.log( frequency / nearestFrequency ) * 1200 / Math.log(2));
        // Floor rounds down, so −0.4 cents becomes "-1 flat" while +0.4 becomes "0" with no sign
        // or suffix.
        noteInfo.centsText = String.format(Locale.US,"%1$.0f", Math.abs(cents));

        if(cents>0.0)
        {
            noteInfo.centsText = "+" + noteInfo.centsText + " sharp";
        }
        else if(cents<0.0)
        {
            noteInfo.centsText = "-" + noteInfo.centsText + " flat";
        }

        // Tens of cents, truncated toward zero: −23 cents gives 2 and 9 cents gives 0.
        int centsAbs =  Math.abs((int)(cents/10));

        if(centsAbs  == 0 )
        {
            // Within ±9 cents the indicator sits on the centre tick, 90 + 5·50 = 340, in green.
            noteInfo.indicator.x = indicatorLeft + (5.0f*tickSpacing);
            noteInfo.colorValue = Color.GREEN;
        }
        else if(centsAbs >=1 && centsAbs <=5)
        {
            if(cents<0.0) {
                // Flat values step left of centre: −23 cents puts x at 90 + 3·50 = 240.
                noteInfo.indicator.x = indicatorLeft + ( (5-centsAbs) * tickSpacing);
            }
            else
            {
                // Sharp values step right: +37 cents, with centsAbs 3, gives x = 90 + 8·50 = 490.
                noteInfo.indicator.x = indicatorLeft + ( (5+centsAbs ) *tickSpacing );

            }
            noteInfo.colorValue = Color.RED;
        }
        else
        {
            // Six or more tens of cents fall back to the centre tick in white.
            noteInfo.indicator.x = indicatorLeft + (5.0f * tickSpacing);
            noteInfo.colorValue = Color.WHITE ;
        }

        noteInfo.indicator.y = boxY ;
        noteInfo.indicator.width = (int)boxWidth ;
        noteInfo.indicator.height = (int)boxHeight ;
    }




    /**
     * Fixed layout boxes kept as public fields; no method in this class reads them.
     */
    public ViewBox tunerBox = new ViewBox(450f , 825f , 120 , 120 , 0);

    public ViewBox keyBox = new ViewBox(315f, 960f , 120 , 45 , 14);

    public ViewBox ledgerBox = new ViewBox(410f, 960f , 200 , 45 , 14);

    public ViewBox dialBox = new ViewBox(128f , 800f , 160 , 180 , 58);

    public ViewBox leftArrowBox = new ViewBox(285f , 800f , 60 , 80 , 29);

    public ViewBox rightArrowBox = new ViewBox(285f , 880f , 60 , 80 , 29);

    public float bottomY = 790f;
    public float indicatorLeft = 90f;
    public float boxY = 1035f;

    public float boxWidth = 40f;
    public float boxHeight = 25f;
    public float tickSpacing = 50f;
}
