/*
 * Shows a welcome screen with a checkbox that stores a "don't show welcome" flag in the default
 * shared preferences, and a begin button that closes it. onCreate restores the checkbox from the
 * pref_dont_show_welcome key and sends the clicks of both views to onClick. onClick writes the new
 * checkbox state back or dismisses the dialog. The context is kept in a static field that each
 * constructor overwrites.
 */
package com.fenvefen.android.routebuilder.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.fenvefen.android.routebuilder.R;

/**
 * Welcome dialog with a "don't show again" checkbox stored in the default shared preferences.
 */
public class WelcomeDialog extends Dialog implements
        android.view.View.OnClickListener {
    private static Context mContext = null;
    
    public WelcomeDialog(Context context) {
        super(context);
        mContext = context;
        // Only this constructor sets a title, and onCreate then requests FEATURE_NO_TITLE for the
        // window.
        setTitle(R.string.welcome_title);

    }

    public WelcomeDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public WelcomeDialog(Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because the window rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);


        CheckBox chkBxDontShowWelcome = (CheckBox) findViewById(R.id.checkbox_dont);
        chkBxDontShowWelcome.setOnClickListener(this);

        if (chkBxDontShowWelcome != null) {

            // A missing key reads as false, so the box starts unchecked until the user has ticked
            // it once.
            if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_dont_show_welcome", false)) {
                chkBxDontShowWelcome.setChecked(true);
            } else {
                chkBxDontShowWelcome.setChecked(false);
            }
        }

        Button beginButton = (Button) findViewById(R.id.button_begin_leak_survey);
        beginButton.setOnClickListener(this);
    }
    public void onButtonLeakActivityClicked(View view) {
        dismiss();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox_dont:
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                    edit.putBoolean("pref_dont_show_welcome", true);
                    edit.commit();
                } else {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                    edit.putBoolean("pref_dont_show_welcome", false);
                    edit.commit();
                }
                break;
            case R.id.button_begin_leak_survey:
                dismiss();
                break;
        }
    }
}
