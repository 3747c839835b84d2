/*
 * Plays the gate on or off frame animation as an ImageView's background, choosing the drawable by
 * the flag.
 */
package vn.drabevan.smarthome.ulti;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import vn.drabevan.smarthome.plus.R;

public class AnimationUlti {
    public static void animateGate(ImageView imgView, boolean isOn){
        if (isOn) imgView.setBackgroundResource(R.drawable.animation_gates_on);
        else  imgView.setBackgroundResource(R.drawable.animation_gates_off);
        AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getBackground();
        // Stopping first makes start replay from the first frame even when it's already running.
        frameAnimation.stop();
        frameAnimation.start();
    }
}
