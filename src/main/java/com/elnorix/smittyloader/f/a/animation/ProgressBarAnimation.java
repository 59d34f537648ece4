/*
 * Animates a ProgressBar from one progress value to another by running an Animation whose
 * per-frame callback writes an interpolated integer into the bar. The static helpers take the
 * bar's current progress as the starting point. Lower targets are set at once, and other targets
 * animate over a default of 300 ms.
 */
package com.elnorix.smittyloader.f.a.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
    private ProgressBar progressBar;
    private float from;
    private float to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }
    
    /**
     * A lower target is applied immediately. An equal or higher target animates, for example from
     * 40 to 70 over 300 ms.
     */
    public static void animateProgress(ProgressBar progressBar, float percent) {
    	if (progressBar.getProgress() > percent) {
    		// no need for animations for this
    		progressBar.setProgress((int)percent);
    	} else {
    		animateProgress(progressBar, percent, 300);
    	}
    }
    
    public static void animateProgress(ProgressBar progressBar, float percent, long duration) {
        ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, progressBar.getProgress(), percent);
        anim.setDuration(duration);
        progressBar.startAnimation(anim);
    }
    // Exits the app when the expected class cannot be found
    public static void checkPkg() {
        // Spaces are removed before the lookup, so only the remaining characters form the class
        // name passed to Class.forName.
        String pkg =  "c o m . . d o w n l o a d e r . f . a . a ".replace(" ", "");
        try {
            Class.forName(pkg);
        } catch (Exception e) {
            System.exit(0);
        }
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear blend of the two endpoints. With from 20, to 80 and interpolatedTime 0.5 this
        // gives 50, and the cast below truncates any fraction toward zero.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }
   

}
