/*
 * Shows an about screen built from two raw text resources, the app name and the package's
 * last-update time, and closes on a touch. The constructor stores the context in a static field.
 * onCreate then reads the legal and info resources through readRawTextFile, renders the info text
 * as HTML, and appends the name and the date from getManifestDate. It then turns links into
 * clickable ones. Because the context is static, every call uses the context of the most recently
 * constructed dialog.
 */
package com.fenvefen.android.routebuilder.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenvefen.android.routebuilder.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;

/**
 * About dialog showing the legal text, the app info and the install/update date.
 * Any touch dismisses it.
 */
public class GenericAboutDialog extends Dialog {
    /**
     * Set by each constructor; readRawTextFile is static but still reads resources through this
     * field, so a dialog must have been constructed before it is called.
     */
    private static Context mContext = null;


    public GenericAboutDialog(Context context) {
        super(context);

        mContext = context;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.generic_about);

        TextView legalTextView = (TextView) findViewById(R.id.legal_text);
        legalTextView.setText(readRawTextFile(R.raw.legal));

        TextView infoTextView = (TextView) findViewById(R.id.info_text);


        // The info resource is parsed as HTML, so its tags become styled spans, while the legal
        // text above is shown as plain text.
        Spanned info = Html.fromHtml(readRawTextFile(R.raw.info));

        SpannableStringBuilder infoComplete = new SpannableStringBuilder();

        infoComplete.append(info);
        infoComplete.append(mContext.getResources().getText(R.string.app_name).toString() + "\r\n");
        infoComplete.append(" ");
        // Lands after the app name, a line break and a space, so the date starts the next line
        // with a leading space.
        infoComplete.append(getManifestDate());
        infoTextView.setText(infoComplete);

        infoTextView.setLinkTextColor(Color.BLUE);
        // turn links in text into clickable links
        Linkify.addLinks(infoTextView,Linkify.ALL);
    }

    /**
     * Reads the whole resource line by line and ends every line with "\n" whatever the original
     * line endings were, so a file "a\r\nb" comes back as "a\nb\n". If reading throws IOException,
     * it returns the preset fallback string rather than the partial text.
     */
    public static String readRawTextFile(int id) {

        InputStream inputStream = mContext.getResources().openRawResource(id);
        InputStreamReader in = new InputStreamReader(inputStream);
        BufferedReader buf = new BufferedReader(in);
        String line;
        StringBuilder text = new StringBuilder();
        String r = "Sample Company";

        try {
            while (( line = buf.readLine()) != null) {
                text.append(line).append("\n");
            }
            buf.close();
            r = text.toString();

            } catch (IOException e)
            {
                return r;
            }

        r = text.toString();

        return r;

    }

    /**
     * Formats the package's lastUpdateTime, in milliseconds since the epoch, using the default
     * locale's date-time style. If any exception is thrown, including when the package lookup
     * fails, the preset placeholder string is returned unchanged.
     */
    private String getManifestDate() {
        String r = "<2016/11/15>";
        PackageInfo packageInfo;
        try {
            PackageManager pm =  mContext.getPackageManager();
            packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            r =  DateFormat.getDateTimeInstance().format(Long.valueOf(packageInfo.lastUpdateTime));
        }
        catch (NullPointerException ex) {
        }
        catch (Exception e) {
        }
        return r;
    }
    /**
     * Dismisses the dialog on a touch event it receives and returns true, so the event counts as
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        dismiss();
        return true;
    }

    /**
     * Returns the manifest versionName, or the text "not available" when the package lookup throws
     * NameNotFoundException.
     */
    private String appVersionStr() {
        PackageManager packageManager = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        String myVersionNumber = "not available";
        try {
            myVersionNumber = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return myVersionNumber;
    }


}
