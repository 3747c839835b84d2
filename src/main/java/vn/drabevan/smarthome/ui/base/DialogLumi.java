/*
 * Builds the app's styled dialogs: a two-button confirm dialog, a one-button notice and a
 * non-cancelable progress dialog, plus helpers that close the progress dialog. Each builder wraps
 * the context in the AlertDialogCustom theme, sets the title or message and shows the dialog. Only
 * then does it restyle the message view and buttons with the fonts, sizes and colors from
 * LumiHome, because those views are reached through the shown dialog. The progress dialog is
 * returned so the caller can later pass it to a cancelProgressDialogLumi overload.
 */
package vn.drabevan.smarthome.ui.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import vn.drabevan.smarthome.LumiHome;
import vn.drabevan.smarthome.plus.R;
import vn.drabevan.smarthome.ulti.ChangeFont;

public class DialogLumi {
    /*
     * AlertDialog both True/False
     */
    public static void showAlertDialogBoth(Context mContext, final DialogInterfaceLumi dialogInterface, String title, String message) {
        // The title is a separate TextView in the bold font, centered and green, set as a custom
        // title instead of a plain title string.
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
        ChangeFont changeFont = new ChangeFont(mContext);
        TextView tvTitle = new TextView(mContext);
        tvTitle = changeFont.changeFontTextView(tvTitle, title, LumiHome.fontBold, LumiHome.sizeTittle, Gravity.CENTER, mContext.getResources().getColor(R.color.green));
        dialog.setCustomTitle(tvTitle);
        dialog.setMessage(message);
        // The positive slot carries the Cancel label and callback, and the negative slot carries
        // OK; the styling below refers to the buttons by these slot constants.
        dialog.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the caller's callback runs.
                dialog.cancel();
                dialogInterface.OnClickCancel();
            }
        });
        dialog.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialogInterface.OnClickOk();
            }
        });
        AlertDialog alertErrorDialog = dialog.create();
        // getButton returns the buttons only once the dialog has been shown, so all restyling
        // below follows show().
        alertErrorDialog.show();
        alertErrorDialog.getWindow().getAttributes();
        // The message is set again on the platform message view so ChangeFont can apply the
        // regular font, content size and color.
        TextView tvMessage = (TextView) alertErrorDialog.findViewById(android.R.id.message);
        changeFont.changeFontTextView(tvMessage, message, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY, mContext.getResources().getColor(R.color.greenActionbar));
        // set Typeface of Button
        Button btn1 = alertErrorDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btn1.setTypeface(Typeface.createFromAsset(mContext.getAssets(), LumiHome.font));
        btn1.setTextColor(mContext.getResources().getColor(R.color.greenActionbar));
        btn1.setTextSize(LumiHome.sizeButton);
        Button btn2 = alertErrorDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn2.setTypeface(Typeface.createFromAsset(mContext.getAssets(), LumiHome.font));
        btn2.setTextColor(mContext.getResources().getColor(R.color.greenActionbar));
        btn2.setTextSize(LumiHome.sizeButton);
    }

    /*
     * AlertDialog True
     */
    public static void showAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder ErrorDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        ChangeFont changeFont = new ChangeFont(context);
        TextView tvTitle = new TextView(context);
        tvTitle = changeFont.changeFontTextView(tvTitle, title, LumiHome.fontBold, LumiHome.sizeTittle, Gravity.CENTER, context.getResources().getColor(R.color.green));
        ErrorDialog.setCustomTitle(tvTitle);
        ErrorDialog.setMessage(message);
        // Only one button, in the negative slot, labelled with the return string; tapping it just
        // closes the dialog.
        ErrorDialog.setNegativeButton(R.string.glb_txt_return, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertErrorDialog = ErrorDialog.create();
        alertErrorDialog.show();
        alertErrorDialog.getWindow().getAttributes();
        TextView tvMessage = (TextView) alertErrorDialog.findViewById(android.R.id.message);
        changeFont.changeFontTextView(tvMessage, message, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY, context.getResources().getColor(R.color.greenActionbar));
        // set Typeface of Button
        Button btn1 = alertErrorDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Unlike the two-button dialog, this button uses the bold font.
        btn1.setTypeface(Typeface.createFromAsset(context.getAssets(), LumiHome.fontBold));
        btn1.setTextColor(context.getResources().getColor(R.color.greenActionbar));
        btn1.setTextSize(LumiHome.sizeButton);
    }

    // progress
    public static ProgressDialog showProgressDialogLumi(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        dialog.setMessage(message);
        // The back key and outside touches do not close it; the caller closes it with
        // cancelProgressDialogLumi.
        dialog.setCancelable(false);
        dialog.show();
        ChangeFont changeFont = new ChangeFont(context);
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        changeFont.changeFontTextView(textView, message, LumiHome.font, LumiHome.sizeContent, Gravity.NO_GRAVITY, context.getResources().getColor(R.color.greenActionbar));
        return dialog;
    }

    // stop progress
    public static void cancelProgressDialogLumi(ProgressDialog dialog) {
        // A null dialog or one already closed is left alone, so calling this twice is harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes a progress dialog that still waits for a result broadcast, and gives up the receiver
     * registered on the context to wait for it. A dialog already closed means the result came.
     */
    public static void cancelProgressDialogLumi(Context context, ProgressDialog dialog, BroadcastReceiver receiver) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Unregistering is tied to the dismiss, so when the dialog is already closed the
            // receiver is left untouched here.
            context.unregisterReceiver(receiver);
        }
    }
}
