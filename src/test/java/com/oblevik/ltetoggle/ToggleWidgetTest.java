/*
 * Checks that an update broadcast sets up the ToggleWidget's two buttons. The first button opens
 * MainActivity and the second opens data-roaming settings. The widget id is bound to the provider
 * first, so the broadcast updates a real instance.
 */
package com.oblevik.ltetoggle;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToggleWidgetTest {
    @Test
    public void updateMakesButtonsOpenAppAndRoamingSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = 7;
        // Without this binding, getViewFor would have no layout for the id.
        widgets.bindAppWidgetId(widgetId, new ComponentName(app, ToggleWidget.class));
        // setPackage limits the broadcast to this app's receivers. The id array names which widget
        // the provider should update.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        // Idling delivers the broadcast, so the provider has applied its views before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View widget = widgets.getViewFor(widgetId);

        widget.findViewById(R.id.imageButton1).performClick();
        // Each click fires the button's pending intent, which the shadow records as a started
        // activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), started.getComponent());
        widget.findViewById(R.id.imageButton2).performClick();
        assertEquals("android.settings.DATA_ROAMING_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }
}
