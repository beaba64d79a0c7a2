package co.in.telvotia.app.olx.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;

/**
 * A small untitled dialog with a spinner and a message, shown while a request runs.
 */
public class ProgressHUD extends Dialog {

    private ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable) {
        ProgressHUD dialog = new ProgressHUD(context);
        // The title feature must be dropped before the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_hud);

        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(indeterminate);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.message);
        txtMessage.setText(message);

        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
