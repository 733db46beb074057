/*
 * Holds fixed tuning tables for three instrument modes and copies one selected tune into a
 * TuneState. midiTable is indexed [mode][tune][row][string]. In every mode the first and last tune
 * are single all-zero padding rows, and inside each real tune the first and last rows are zero
 * padding too. selectTune reads the current tuneMode and fills tuneState with that tune's names
 * and MIDI rows. Field initializers run in order, so stringCounts and modeSizes are set before any
 * call.
 */
package app.tuner;

import android.util.Log;

public class InstrumentTuning
{


    public int tuneMode = 0;
    public int tuneOffset = 0;


    public int index;

    public String[][] stringNumbers = {{"4", "3", "2", "1"},
            {"0", "0", "0", "0", "0", "0"},
            {"0", "0", "0", "0", "0", "0"}};

    public static double[][][][] midiTable =
            {{
                     {{0,0,0,0}},
                     {{0,0,0,0},{28,33,38,43},{27,32,37,42},{29,34,39,44},{0,0,0,0}},
                     {{0,0,0,0},{29,34,39,44},{30,35,40,45},{31,36,41,46},{32,37,42,47},{33,38,43,48},{34,39,44,49},{35,40,45,50},{36,41,46,51},{37,42,47,52},{38,43,48,53},{39,44,49,54},{40,45,50,55},{0,0,0,0}},
                     {{0,0,0,0}},
             },
                    {
                            {{0,0,0,0,0,0}},
                            {{0,0,0,0,0,0},{40,45,52,57,60,64},{0,0,0,0,0,0}},
                            {{0,0,0,0,0,0}},
                    },
                    {
                            {{0,0,0,0,0,0}},
                            {{0,0,0,0,0,0},{40,45,52,57,60,64},{0,0,0,0,0,0}},
                            {{0,0,0,0,0,0}},
                    }};



    /**
     * Strings per mode, taken from the width of each mode's first padding row: 4, 6 and 6.
     */
    public int[] stringCounts = new int[]{midiTable[0][0][0].length,
            midiTable[1][0][0].length,
            midiTable[2][0][0].length};







    /**
     * The offsets below derive from headerTop: headerBottom is 452, stringTop 440 and stringBottom
     * 442.
     */
    public int headerTop = 428;
    public int headerBottom = headerTop + 24;
    public int stringTop = headerTop + 12;
    public int stringBottom = headerTop + 14;
    public int stringSpacing = 2;

    public int defaultMode = 3;
    public float displayMin = 60.0f;
    public float displayMax = 620.0f;
    public int canvasWidth = 600;
    public int panelHeight = 170;
    public int textSize = 16;
    public int minTune = 1;
    public int startTune = 1;
    public int startString = 1;
    public int startFret = 1;
    public TuneState tuneState;

    public String[][] tuneNames = { {" ", "Standard", "Higher Tuning"," "},
            {" ","FAKE"," "},
            {" ","FAKE"," "}};
    /**
     * Per mode and tune there is one label per midiTable row. Each tune's list needs as many
     * entries as its table rows, because selectTune indexes both with the same row.
     */
    public String[][][] noteNames = {
            { {" "},
                    {" ", "std-E1 A1 D2 G2", "Flat", "Sharp", " "},
                    {" ", "F1 A1# D2# G2#", "F1# B1 E2 A2", "G1 C2 F2 A2#", "G1# C2# F2# B2", "A1 D2 G2 C3", "A1# D2# G2# C3#", "B1 E2 A2 D3", "C2 F2 A2# D3#", "C2# F2# B2 E3", "D2 G2 C3 F3", "D2# G2# C3# F3#", "E2 A2 D3 G3", " "},
                    {" "}},

            { {" "},
                    {" ", "FAKE", " "},
                    {" "}},

            { {" "},
                    {" ", "FAKE", " "},
                    {" "}}};


    public InstrumentTuning()
    {
        tuneState = new TuneState();
    }




    /**
     * Snapshot of the tune chosen by selectTune. midiValues[row][string] mirrors that tune's
     * midiTable rows, and active is the row that StringScale reads as the target.
     */
    public class TuneState
    {
        public int tuneIndex;
        public int active;
        public String[] noteNames ;
        public double[][] midiValues;
        public String groupName;
    }



    public void selectTune(int tune){

        // modeSizes counts the padding tunes too. An index at or past it is reset to tune 1;
        // negatives are not checked.
        if (tune >= modeSizes[tuneMode]) {
            Log.d("Instrument","getTuneModel : tuneIndex > totalTuneModes");
            tune = 1 ;
        }

        startTune = tune;

        tuneState.tuneIndex = tune;
        // Row 1 is the first real row after the zero padding row; for mode 0, tune 1 it is
        // {28,33,38,43}.
        tuneState.active = 1;
        tuneState.groupName = tuneNames[tuneMode][tune];



        // Fresh arrays are made on each call, sized by the tune's row count and the mode's string
        // count, e.g. 14 rows by 4 strings for mode 0, tune 2.
        tuneState.noteNames = new String[midiTable[tuneMode][tune].length];
        tuneState.midiValues = new double[midiTable[tuneMode][tune].length][stringCounts[tuneMode]];


        Log.d("Instrument","groupNames : " + tuneNames[tuneMode][tune]);

        for(int row = 0 ;  row < midiTable[tuneMode][tune].length ;  row++)
        {
            tuneState.noteNames[row] = noteNames[tuneMode][tune][row] ;
            for (int col = 0 ; col < stringCounts[tuneMode] ; col ++)
            {
                tuneState.midiValues[row][col] = midiTable[tuneMode][tune][row][col];
                Log.d("Instrument", "midi : " + midiTable[tuneMode][tune][row][col]);
            }
        }
    }

    /**
     * Tunes per mode including padding (4, 3 and 3), used by selectTune's bound check.
     */
    public int[] modeSizes =  new int[]{midiTable[0].length , midiTable[1].length,  midiTable[2].length};

}
