/*
 * Shows phone, SIM and network details read from TelephonyManager in three text views, and
 * rebuilds them with reload. reload runs on the refresh menu item and on each signal-strength or
 * data-connection change reported by an inner listener, which is registered in onCreate and
 * removed in onDestroy. The listener writes the shared signalNumber field before calling reload,
 * which reads it. The about menu item builds a dialog with the app version, linked web and mail
 * addresses, and a button that opens a mail composer.
 */
package com.oblevik.ltetoggle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends ActionBarActivity {
    /**
     * Shown until the first known GSM signal reading replaces it. It is stored in dBm.
     */
    private int signalNumber = -111;

    /**
     * Kept in a field so onDestroy can pass the same instance to listen with LISTEN_NONE; a new
     * instance there would not unregister the one added in onCreate.
     */
    private MyPhoneStateListener phoneStateListener;

    /**
     * Rebuilds all three text blocks from scratch on each call. Every value except the signal is
     * read fresh from TelephonyManager, while the signal comes from signalNumber as the listener
     * last set it. Views are looked up on each call, so this needs the content view that onCreate
     * sets.
     */
    private void reload() {

        TextView textViewPhone = (TextView) findViewById(R.id.textViewPhone);
        TextView textViewSim = (TextView) findViewById(R.id.textViewSim);
        TextView textViewNetwork = (TextView) findViewById(R.id.textViewNetwork);

        StringBuilder strPhoneInfo = new StringBuilder();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // With no GSM reading yet this prints the initial value, for example "Signal: -111dbm".
        String strSignal = "Signal: " + signalNumber + "dbm\n";
        String strSimData = "Mobile Data: " + getDataState(tm.getDataState()) + "\n\n";

        strPhoneInfo.append("Phone Info:\n");
        strPhoneInfo.append(strSignal);
        strPhoneInfo.append(strSimData);

        textViewPhone.setText(strPhoneInfo.toString());

        StringBuilder strSimInfo = new StringBuilder();

        String OperatorName = "Operator Name: " + tm.getSimOperatorName() + "\n";
        String OperatorCode = "Operator Code: " + tm.getSimOperator() + "\n";
        String OperatorCountry = "Operator Country: " + tm.getSimCountryIso() + "\n\n";

        strSimInfo.append("SIM Information:\n");
        strSimInfo.append(OperatorName);
        strSimInfo.append(OperatorCode);
        strSimInfo.append(OperatorCountry);

        textViewSim.setText(strSimInfo.toString());

        StringBuilder strNetwork = new StringBuilder();
        strNetwork.append("Network Information:\n");

        strNetwork.append("Network Name: " + tm.getNetworkOperatorName() + "\n");
        // getNetworkType turns the integer constant into a label, and types it does not list read
        // as Other.
        strNetwork.append("Network Type: " + getNetworkType(tm.getNetworkType()) + "\n");
        strNetwork.append("Network Code: " + tm.getNetworkOperator() + "\n");
        strNetwork.append("Is On Roaming: " + (tm.isNetworkRoaming() ? "Yes" : "No") + "\n");
        strNetwork.append("Network Country: " + tm.getNetworkCountryIso() + "\n\n");

        textViewNetwork.setText(strNetwork.toString());
    }

    /**
     * Maps a TelephonyManager network type constant to a short label. The empty initial value is
     * never returned, because the default branch covers every unlisted constant, including
     * NETWORK_TYPE_UNKNOWN and the EVDO types.
     */
    private String getNetworkType(int netType) {
        String networkType = "";
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkType = "RTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "3G(CDMA)";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "2G(EDGE)";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "2G(GPRS)";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkType = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = "IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "LTE";
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "UMTS(3G)";
                break;
            default:
                networkType = "Other";
        }
        return networkType;
    }

    /**
     * Maps a data-state constant to display text in the same way, and any value outside the four
     * listed states yields Unknown.
     */
    private String getDataState(int dataState) {
        String strSimData = "";

        switch (dataState) {
            case TelephonyManager.DATA_CONNECTED:
                strSimData = "Conected";
                break;
            case TelephonyManager.DATA_CONNECTING:
                strSimData = "Connecting";
                break;
            case TelephonyManager.DATA_DISCONNECTED:
                strSimData = "Not Connected";
                break;
            case TelephonyManager.DATA_SUSPENDED:
                strSimData = "Suspended";
                break;
            default:
                strSimData = "Unknown";
        }
        return strSimData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registration comes after setContentView so that reload, run from the callbacks, finds
        // the text views.
        phoneStateListener = new MyPhoneStateListener();
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The two flags select exactly the two callbacks that MyPhoneStateListener overrides, and
        // each of those calls reload.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    protected void onDestroy() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Unregisters before the activity is torn down, so no later callback calls reload on a
        // destroyed activity.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Refresh only redraws. The signal is not queried again and keeps the last value the
        // listener stored.
        if (id == R.id.action_refresh) {
            reload();
        } else if (id == R.id.action_about) {
            TextView txtabout = new TextView(this);
            // Stays empty if the package lookup fails, which leaves a blank version line in the
            // dialog.
            String ver = "";

            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                ver = "Application Version: " + pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            txtabout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            final SpannableString strmsg = new SpannableString(
                    "Network Toggle \n" +
                            ver + "\n\n" +
                            "این برنامه کوچک توسط سینا رضایی نوشته و به طور رایگان عرضه شده است.\n" +
                            "http://www.author.example\n\n" +
                            "لطفا ایرادات برنامه و پیشنهادات خود را برای ما ارسال کنید تا در اسرع وقت بررسی شود.\n" +
                            "info@author.example\n\n" +
                            "");

            txtabout.setText(strmsg);

            // The first pass turns web addresses in the text into links.
            Linkify.addLinks(txtabout, Linkify.WEB_URLS);
            Pattern pattern = Pattern.compile("[a-zA-Z]+@author.example");
            // The second pass links text that matches the pattern. Linkify builds each link as the
            // scheme string plus what transformUrl returns, and since that is empty, every match
            // points at the fixed mailto address with its subject, whatever the matched text.
            Linkify.addLinks(txtabout, pattern, "mailto:info@author.example?subject=در مورد برنامه تغییر و اطلاعات شبکه", null,
                    new Linkify.TransformFilter() {
                        @Override
                        public String transformUrl(Matcher match, String url) {
                            return "";
                        }
                    });

            // Without this movement method the link spans would show but would not respond to
            // taps.
            txtabout.setMovementMethod(LinkMovementMethod.getInstance());
            new AlertDialog.Builder(this)
                    .setTitle("درباره برنامه")
                    .setView(txtabout)
                    .setPositiveButton("ارسال پیام", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Hands a mailto URI with a preset subject to ACTION_VIEW so that a
                            // mail app can compose the message.
                            Intent mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:info@author.example?subject=در مورد برنامه اطلاعات و تغییر شبکه"));
                            startActivity(mailIntent);
                        }
                    })
                    .setNegativeButton("بستن", new DialogInterface.OnClickListener() {
                        // Left empty because AlertDialog closes itself after any button click.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //dismiss
                        }
                    })
                    .show();

            // Consumes the about click here, while refresh falls through to the superclass call
            // below.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Declared as an inner, non-static class so that its callbacks can write signalNumber and call
     * reload on the owning activity.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Converts the GSM ASU value (0..31) to dBm as 2*asu - 113, giving -113..-51. For
            // example, asu 10 gives 20 - 113 = -93 dBm. ASU 99 means unknown (as on LTE or CDMA),
            // so the last reading stays.
            int asu = signalStrength.getGsmSignalStrength();
            if (asu != 99) {
                signalNumber = (2 * asu) - 113;
            }
            // Redraws even when asu is 99, so the other fields still refresh while the signal line
            // keeps its previous value.
            reload();
        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            super.onDataConnectionStateChanged(state);
            // Redraws everything, and reload reads the new data state from TelephonyManager itself
            // rather than using state.
            reload();
        }
    }
}
