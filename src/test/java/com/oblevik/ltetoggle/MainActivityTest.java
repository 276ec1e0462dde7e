/*
 * Tests that MainActivity shows phone, SIM and network panels from a faked TelephonyManager and
 * keeps them current. Each test starts from the state that startFromLauncher sets on the shadow
 * telephony service before launching the activity. Signal and data-state changes reach the
 * activity through the listener it registers. Menu actions go through the real toolbar. After each
 * change the main looper is idled so that posted callbacks and clicks run before anything is
 * asserted.
 */
package com.oblevik.ltetoggle;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowTelephonyManager telephony;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startFromLauncher() {
        // Every telephony value is set on the shadow before launch, so the activity's first draw
        // already reads them.
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDataState(TelephonyManager.DATA_CONNECTED);
        telephony.setSimOperatorName("SimCo");
        telephony.setSimOperator("43235");
        telephony.setSimCountryIso("ir");
        telephony.setNetworkOperatorName("NetCo");
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        telephony.setNetworkOperator("26201");
        telephony.setIsNetworkRoaming(true);
        telephony.setNetworkCountryIso("de");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This checks that the manifest's launcher entry resolves to MainActivity, so the activity
        // is started the way a home screen would start it.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, which makes it register
        // its telephony listener.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    @Test
    public void signalCallbackShowsAllPanels() {
        // A GSM cell with an RSSI of -93 is expected to appear as "-93dbm". The shadow's other
        // values from startFromLauncher fill the SIM and network panels.
        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-93).build());

        assertEquals("Phone Info:\nSignal: -93dbm\nMobile Data: Conected\n\n", text(R.id.textViewPhone));
        assertEquals("SIM Information:\nOperator Name: SimCo\nOperator Code: 43235\nOperator Country: ir\n\n",
                text(R.id.textViewSim));
        assertEquals("Network Information:\nNetwork Name: NetCo\nNetwork Type: LTE\nNetwork Code: 26201\n"
                + "Is On Roaming: Yes\nNetwork Country: de\n\n", text(R.id.textViewNetwork));
    }

    @Test
    public void unknownGsmSignalLeavesReadingUnchanged() {
        // This reading holds only an LTE cell. The phone panel keeps -111, the same reading the
        // other tests see before any GSM signal arrives.
        signal(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build());

        assertEquals("Phone Info:\nSignal: -111dbm\nMobile Data: Conected\n\n", text(R.id.textViewPhone));
    }

    @Test
    public void destroyedActivityStopsListening() {
        // After destroy, a listener that was still registered would write -93 into the panel. The
        // test expects it to stay empty.
        controller.destroy();
        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-93).build());

        assertEquals("", text(R.id.textViewPhone));
    }

    @Test
    public void refreshShowsNewValuesWithDefaultLabels() {
        // Changing the shadow alone does not redraw anything. Only the refresh action reads these
        // new values.
        telephony.setDataState(TelephonyManager.DATA_DISCONNECTING);
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_EVDO_A);
        telephony.setIsNetworkRoaming(false);
        choose(R.id.action_refresh);

        // DATA_DISCONNECTING falls through to "Unknown", EVDO_A to "Other", and a false roaming
        // flag to "No".
        assertEquals("Phone Info:\nSignal: -111dbm\nMobile Data: Unknown\n\n", text(R.id.textViewPhone));
        assertEquals("Network Information:\nNetwork Name: NetCo\nNetwork Type: Other\nNetwork Code: 26201\n"
                + "Is On Roaming: No\nNetwork Country: de\n\n", text(R.id.textViewNetwork));
    }

    @Test
    public void dataStateCallbackRedrawsPanels() {
        telephony.setDataState(TelephonyManager.DATA_SUSPENDED);
        // getListener returns the listener the activity registered. Calling it directly stands in
        // for the system reporting the state change.
        telephony.getListener().onDataConnectionStateChanged(TelephonyManager.DATA_SUSPENDED);

        assertEquals("Phone Info:\nSignal: -111dbm\nMobile Data: Suspended\n\n", text(R.id.textViewPhone));
    }

    @Test
    public void aboutShowsVersionAndLinksAndSendsMail() {
        AlertDialog dialog = about();
        assertEquals("درباره برنامه", shadowOf(dialog).getTitle());
        TextView about = (TextView) shadowOf(dialog).getView();
        // Only the text before the first blank line is compared, which holds the app name and
        // version.
        assertEquals("Network Toggle \nApplication Version: 1.0", about.getText().toString().split("\n\n")[0]);
        URLSpan[] links = about.getUrls();
        assertEquals(2, links.length);
        assertEquals("http://www.author.example", links[0].getURL());
        assertEquals("mailto:info@author.example?subject=در مورد برنامه تغییر و اطلاعات شبکه", links[1].getURL());

        assertEquals("ارسال پیام", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the queued click handler run, so that it can start the mail activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:info@author.example?subject=در مورد برنامه اطلاعات و تغییر شبکه", mail.getData().toString());

        // The first dialog was left by its positive button, so a fresh one is opened to test the
        // negative button.
        dialog = about();
        assertEquals("بستن", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private void signal(CellSignalStrength cell) {
        // The single cell is wrapped in a SignalStrength. Setting it on the shadow notifies the
        // registered listener once the looper is idled.
        SignalStrength signal = SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(cell)).build();
        telephony.setSignalStrength(signal);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog about() {
        choose(R.id.action_about);
        // This relies on the about action showing a dialog and returns the most recently shown
        // one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Chooses the item from the options menu that the activity put on its action bar. */
    private void choose(int itemId) {
        // The appcompat action_bar id finds the toolbar that holds the activity's options menu.
        // performIdentifierAction routes the item to the activity's selection handler.
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }
}
