package vn.drabevan.smarthome.ulti;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The note of function:
 *
 * + change font of TextView with the parameter: text of title, name of font (have exist in folder "assets"), size.
 */
public class ChangeFont {

    Context context;

    /**
     * Keeps the Context only to reach its assets for loading the typeface.
     */
    public ChangeFont(Context context1){
        context = context1;
    }

    /**
     * Same as the String variant, but the title is a string resource id.
     */
    public TextView changeFontTextView(TextView tv, int tittle, String nameOfFont, int textSize, int PosOfGravity, int textCorlor){
        // The title is a string resource id; an unknown id throws Resources.NotFoundException.
        tv.setText(tittle);
        // A new Typeface is built on every call; nameOfFont is a path under assets, and a missing
        // file throws.
        tv.setTypeface(Typeface.createFromAsset(context.getAssets(),nameOfFont));
        // setTextSize(float) treats the value as scaled pixels (sp).
        tv.setTextSize(textSize);
        tv.setGravity(PosOfGravity);
        tv.setTextColor(textCorlor);
        return tv;
    }

    public TextView changeFontTextView(TextView tv, String tittle, String nameOfFont, int textSize, int posOfGravity, int textCorlor) {
        tv.setText(tittle);
        tv.setTypeface(Typeface.createFromAsset(context.getAssets(),nameOfFont));
        tv.setTextSize(textSize);
        tv.setGravity(posOfGravity);
        tv.setTextColor(textCorlor);
        return tv;
        
    }
}
