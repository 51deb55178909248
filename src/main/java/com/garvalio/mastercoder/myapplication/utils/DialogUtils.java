/*
 * Fills a caller-supplied OverlayDialog with an inflated layout, wires its buttons and shows it,
 * reporting choices back through the two nested callback interfaces. Each method makes the dialog
 * non-cancelable, so only its buttons close it, and sets the content before calling show. The
 * general and module-name dialogs schedule a pump-in of the confirm button 680 ms after the call.
 * The module dialog saves the typed name through PrefUtils before notifying its delegate.
 */
package com.garvalio.mastercoder.myapplication.utils;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalio.mastercoder.myapplication.R;

public class DialogUtils {


    /**
     * Each language button dismisses the dialog first and then passes its code, "en", "fa" or
     * "ar", to the delegate. The agree button only dismisses and sends no callback.
     */
    public static void showLanguageDialog(Context context, OverlayDialog overlayDialog, OnLanguageSelectionDelegate onLanguageSelectionDelegate) {
        overlayDialog.setCancelable(false);
        View layout = LayoutInflater.from(context).inflate(R.layout.lang_dialog, null, false);
        TextView enbtn = layout.findViewById(R.id.dialog_lang_enn);
        TextView fabtn = layout.findViewById(R.id.dialog_lang_fa);
        TextView arbtn = layout.findViewById(R.id.dialog_lang_ar);
        TextView agree = layout.findViewById(R.id.dialog_general_agree);

        enbtn.setOnClickListener(view -> {
            overlayDialog.dismiss();
            onLanguageSelectionDelegate.onLanguage("en");

        });
        fabtn.setOnClickListener(view -> {
            overlayDialog.dismiss();
            onLanguageSelectionDelegate.onLanguage("fa");

        });
        arbtn.setOnClickListener(view -> {
            overlayDialog.dismiss();
            onLanguageSelectionDelegate.onLanguage("ar");

        });

        agree.setOnClickListener(view -> {
            overlayDialog.dismiss();
        });

        overlayDialog.setContentView(layout);
        overlayDialog.show();
    }


    public static void showGeneralDialog(Context context, OverlayDialog overlayDialog, String msgStr) {
        overlayDialog.setCancelable(false);
        View layout = LayoutInflater.from(context).inflate(R.layout.general_dialog, null, false);
        TextView title = layout.findViewById(R.id.dialog_general_title);
        TextView msg = layout.findViewById(R.id.dialog_general_message);
        TextView agree = layout.findViewById(R.id.dialog_general_agree);

        title.setText("Attention");
        msg.setText(msgStr);

        agree.setOnClickListener(view -> {
            overlayDialog.dismiss();
        });

        // The 680 ms is counted from this call, not from when the dialog appears, and the post
        // runs whether or not the dialog is still open. The 250 ms pump then sets the button
        // VISIBLE.
        new Handler().postDelayed(() -> {
            AnimationHelper.unHideViewPump(agree, 250);

        }, 680);

        overlayDialog.setContentView(layout);
        overlayDialog.show();
    }


    public static void showModuleNameDialog(Context context, ModuleDialogDelegate moduleDialogDelegate, OverlayDialog overlayDialog) {
        overlayDialog.setCancelable(false);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_module_name, null, false);
        TextView title = layout.findViewById(R.id.dialog_general_title);
        EditText msg = layout.findViewById(R.id.dialog_general_message);
        TextView agree = layout.findViewById(R.id.dialog_general_agree);

        agree.setOnClickListener(view -> {
            // The text is stored exactly as typed, even if empty; getModuleName lowercases it when
            // it is read. The name is saved before the delegate is told, so the delegate already
            // reads the new value.
            PrefUtils.setModuleName(context, msg.getText().toString());
            moduleDialogDelegate.moduleNameChagned();

            overlayDialog.dismiss();
        });

        new Handler().postDelayed(() -> {
            AnimationHelper.unHideViewPump(agree, 250);

        }, 680);

        overlayDialog.setContentView(layout);
        overlayDialog.show();
    }


    /**
     * Notified after the module name has been saved.
     */
    public interface ModuleDialogDelegate {
        void moduleNameChagned();
    }

    /**
     * Receives "en", "fa" or "ar".
     */
    public interface OnLanguageSelectionDelegate {
        void onLanguage(String sign);
    }

}
