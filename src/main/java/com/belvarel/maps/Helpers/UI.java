/*
 * Shows a one-button alert dialog on an activity and can finish that activity when the user taps
 * OK. Failures while building or showing the dialog are reported to Sentry rather than thrown.
 */
package com.belvarel.maps.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import io.sentry.core.Sentry;

public class UI {
    /**
     * Convenience form that leaves the activity open after the dialog is dismissed.
     */
    public static void showMessage(final Activity activity, String title, String message) {
        showMessage(activity, title, message, false);
    }

    public static void showMessage(final Activity activity, String title, String message, final boolean finish_on_dismiss) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Skips dismissing and finishing when the activity is already closing.
                            if (!activity.isFinishing()) {
                                dialog.dismiss();
                                if (finish_on_dismiss) {
                                    activity.finish();
                                }
                            }
                        }
                    });
            alertDialog.show();
        } catch (Exception ex) {
            // The exception is swallowed after reporting, so callers get no signal that the dialog
            // failed.
            Sentry.captureException(ex);
        }
    }
}
