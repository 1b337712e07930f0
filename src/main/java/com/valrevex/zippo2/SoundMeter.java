/*
 * Measures microphone loudness with a MediaRecorder that records into /dev/null, so nothing is
 * kept, and reads its peak amplitude on demand. start builds a recorder only when none exists, and
 * stop releases it and clears the field, so either may be called repeatedly. getAmplitudeEMA
 * smooths successive readings into mEMA, which start resets. When the recorder reports its maximum
 * duration, onInfo discards it and starts a new one a second later.
 */
package com.valrevex.zippo2;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

public class SoundMeter implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener  {
    private MediaRecorder mRecorder = null;
    /**
     * Weight of the newest reading in the moving average; the remaining 0.4 is carried over from
     * the previous value.
     */
    private final static double EMA_FILTER = 0.6;
    private double mEMA = 0.0;
    private Context context;

    public void setContext(Context context){
			this.context = context;
		}
 
    public void start() {
        if (mRecorder == null) {
            try {
                mRecorder = new MediaRecorder();
                mRecorder.setOnInfoListener(this);
                mRecorder.setOnErrorListener(this);
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);                
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                mRecorder.setOutputFile("/dev/null"); 
                mRecorder.prepare();
                mRecorder.start();
                // Reset only after a successful start, so smoothing does not carry over from an
                // earlier session.
                mEMA = 0.0;
            }
						catch (IOException e) {
                e.printStackTrace();
                // lets go of the recorder that failed, so a later start tries anew
                stop();
            }
						catch (Exception ex) {
                ex.printStackTrace();
                stop();
            }				
        }
    }
 
    /**
     * Does nothing when no recorder exists, so a second call is harmless.
     */
    public void stop() {
        if (mRecorder != null) {
        	try{
	            mRecorder.stop();
        		}
						catch (Exception e) {
                e.printStackTrace();
            }	
	        // released even when stop throws, as it does right after start
	        mRecorder.release();
	        mRecorder = null;
        }
    }
 
    /**
     * getMaxAmplitude gives the peak since the previous call, so each poll covers only the
     * interval since the last one; with no recorder the result is 0.
     */
    public double getAmplitude() {
        if (mRecorder != null)
            return  (mRecorder.getMaxAmplitude()/2700.0);
        else
            return 0;
    }

		public double getAmplitudeEMA() {
			double amp = getAmplitude();
			// Example: steady readings of 1.0 starting from 0.0 give 0.6, then 0.84, then 0.936.
			mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
			return mEMA;
		}	    
	
		@Override
		public void onError(MediaRecorder mediaRecorder, int what, int extra) {
			Log.e("ls", "Error received in media recorder: " + what + ", " + extra);
			
		}
	
		@Override
		public void onInfo(MediaRecorder recorder, int what, int extra) {		
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
				Log.d("LIGHTER", "duration reached");
				
				mRecorder.stop();
				mRecorder.reset();
				mRecorder.release();
				// Cleared so the delayed start builds a fresh recorder instead of returning early.
				mRecorder = null;
							
		    // restart recording after a short pause
		    Handler handler = new Handler();
		    // A no-argument Handler is bound to the current thread's looper, so start runs on that
		    // thread after 1000 ms.
		    handler.postDelayed(new Runnable() {
				    public void run() {
				        start();
				    }
		    }, 1000);			
			}
		}	
}
