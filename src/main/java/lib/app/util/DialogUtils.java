/*
 * Static helpers that build AlertDialog builders with a title and message, show a two-button
 * confirm dialog, or show a short toast; every dialog helper starts from createDialog.
 */
package lib.app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * 对话框与提示工具类
 */
public class DialogUtils {

    /**
     * A builder with the title and message set; the caller adds items or buttons and shows it.
     */
    public static AlertDialog.Builder createDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    /**
     * Only forwards to createDialog, so both give the same builder.
     */
    public static AlertDialog.Builder createAlertDialog(Context context, String title, String message) {
        return createDialog(context, title, message);
    }

    public static void showConfirmDialog(Context context, String title, String message, String positive,
                                         String negative, DialogInterface.OnClickListener onPositive,
                                         DialogInterface.OnClickListener onNegative) {
        // A null listener on either button still lets AlertDialog dismiss the dialog when that
        // button is pressed.
        createDialog(context, title, message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .show();
    }

    public static void showToast(Context context, String message) {
        // The toast is shown at once with the short duration; callers need no further call.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
