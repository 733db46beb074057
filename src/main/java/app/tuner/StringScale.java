/*
 * Computes, for each string of the current tuning, a cents deviation label and a horizontal scale
 * offset from one detected MIDI value. It reads the shared InstrumentTuning from MainActivity when
 * constructed, so selectTune must have filled tuneState before updateStringOffset runs.
 * updateAllStrings calls updateStringOffset once per string of the current mode, and each call
 * writes its own slot of scaleOffsets and centDisplays.
 */
package app.tuner;

import android.util.Log;

import java.util.Locale;

import violintuner.kme.tuner.MainActivity;

public class StringScale {

    public InstrumentTuning instrument = MainActivity.instrumentTuning;



    /**
     * Only halfWindow, tolerance, pixelsPerSemitone and baseFrequency feed the calculations here;
     * the other numeric fields are not read by this class.
     */
    public double markerSize  = 10 ;

    public double scaleWidth = 200 ;

    public double scaleLeft = 62.5 ;
    public double scaleRight = 125 ;
    public double markerOffset = 20 ;
    public double markerPadding = 20 ;
    public double pixelsPerSemitone = 200 ;
    public double indicatorHeight = 100 ;
    public double indicatorWidth = 100 ;
    public double indicatorTop = 45 ;

    public double[] stringScaleX = new double[]{201 , 201 , 160.5 } ;
    public double stringScaleY = 162 ;
    public double tickCount = 8;
    public double referenceDisplay = 432 ;

    public double dotSize = 10 ;
    public double[] stringDotX = new double[]{103 , 103 , 53};
    public double dotPadding = 10 ;
    public double dotRadius = 4 ;
    public double dotStroke = 8 ;


    public double[] stringBaseX = new double[]{203 , 203 , 163};
    public double panelWidth = 180 ;
    public double panelTop = 80 ;
    public double panelBottom = 80 ;
    public double labelSize = 15 ;
    public double labelOffset = 50 ;
    public double labelPadding = 16 ;

    public double[] stringLabelX = new double[]{143 , 143 , 103};
    public double bridgeY = 590 ;
    public double bridgeWidth = 100 ;
    public double bridgeHeight = 40 ;
    public double bridgeOffset = 12 ;

    public double tolerance = 0.1 ;
    public double halfWindow = 1;
    public String[][] filledArrows = new String[][]
                                                      {{"▶", "▶", "◀", "◀"},
                                                       {"▶", "▶", "◀", "◀", "◀"},
                                                       {"▶", "▶", "◀", "◀", "◀"}};

    public String[][] hollowArrows = new String[][]
                                                      {{"▷","▷","◁","◁"}, {"▷","▷","◁","◁","◁"}, {"▷","▷","◁","◁","◁"}};
    public double[] scaleOffsets ;


    public String[] centDisplays ;



    public StringScale(){

        // Sized for six strings, the most any mode has; slots past the current mode's count stay
        // 0.0 and null.
        this.scaleOffsets = new double[ 6 ];
        this.centDisplays = new String[ 6 ];


        for ( int j = 0 ;  j < instrument.stringCounts[instrument.tuneMode]  ; j++)
        {
            scaleOffsets[j]= 0;
            centDisplays[j]=" ";
        }
    }

    public void updateStringOffset(double midi ,  int stringNum) {

        Log.d("Scale","checkString stringNum : " + stringNum );

        InstrumentTuning.TuneState currentTuneState = instrument.tuneState ;
        // The target pitch is the active row of the selected tune, e.g. 43 for string 3 of mode 0,
        // tune 1.
        double activeMidi = currentTuneState.midiValues[currentTuneState.active][stringNum] ;
        double cutoffLow = activeMidi - halfWindow ;
        double cutoffHigh = activeMidi + halfWindow ;
        // For a nonzero baseFrequency it cancels out, leaving floor(100 · (midi − activeMidi));
        // midi 42.75 against 43 gives about −25 cents, stored as "-25".
        double centsDiff = Math.floor(1200 * Math.log((baseFrequency * Math.pow(2, (midi - 69) / 12)) / (baseFrequency * Math.pow(2, (activeMidi - 69) / 12))) / Math.log(2));
        centDisplays[stringNum] = String.format(Locale.US,"%1$.0f", Math.abs(centsDiff));



        if (centsDiff > 0) {
            centDisplays[stringNum] = "+" + centDisplays[stringNum];
        } else if (centsDiff < 0) {
            centDisplays[stringNum] = "-" + centDisplays[stringNum];
        }


        // Inside the ±1 semitone window the offset runs linearly from 0 at cutoffLow, through 200
        // at the target, to 400 at cutoffHigh.
        if(midi >= cutoffLow && midi <=cutoffHigh){
            Log.d("Scale","checkString : 進入刻度尺範圍 ");
            if (midi >= (activeMidi - tolerance) && midi < (activeMidi + tolerance)) {
                scaleOffsets[stringNum] = (midi - cutoffLow) * pixelsPerSemitone;
            } else {
                scaleOffsets[stringNum] = (midi - cutoffLow) * pixelsPerSemitone;
            }
        }else if(midi < cutoffLow){
            // Below the window the offset is clamped to −0.1 · 200 = −20, just past the low edge.
            scaleOffsets[stringNum] = (0-tolerance)*pixelsPerSemitone;

        }else if(midi > cutoffHigh){
            // Above the window the offset is clamped to (2 + 0.1) · 200 = 420.
            scaleOffsets[stringNum] = (cutoffHigh-cutoffLow+tolerance)*pixelsPerSemitone;
        }else{
            scaleOffsets[stringNum] = 0;
            Log.d("Scale","checkString :  ERROR scaleMoveLength =   "+scaleOffsets[stringNum]);
        }

        Log.d("Scale","checkString :  刻度尺移動距離 -  "+scaleOffsets[stringNum]);
    }



    /**
     * Every string of the current mode gets the same input pitch, so each is judged against its
     * own target.
     */
    public void updateAllStrings(double midi){
        Log.d("Scale","pitchToScale midi : "+midi);

        for(int i=0; i<instrument.stringCounts[instrument.tuneMode];i++){

            updateStringOffset(midi,i);

        }
    }

    public double baseFrequency ;

}
