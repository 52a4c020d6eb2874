/*
 * Robolectric shadows used by the tests to make a few framework calls act like a device. The
 * activity shadow creates each dialog once per id and keeps it per activity. The widget manager
 * shadow merges partial updates into the widget's stored views. The context shadow accepts
 * implicit service intents. The Geocoder shadow answers from one static list that tests fill. The
 * shadows share no state with one another, and the static address list is the only state every
 * Geocoder sees.
 */
package com.fenremex.zndl.android.host;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Where Robolectric 4.18.1 differs from Android, these restore Android's behaviour; they are
 * registered once in robolectric.properties. They supply no class of the app.
 */
public class HostShadows {

    /** Activity.showDialog(int, Bundle): onCreateDialog(int, Bundle) once per id, onPrepareDialog each time. */
    @Implements(Activity.class)
    public static class DialogActivity extends ShadowActivity {
        /**
         * Robolectric injects the shadowed activity here, so the reflective calls below reach the
         * app's own overrides of onCreateDialog and onPrepareDialog.
         */
        @RealObject
        private Activity activity;
        /**
         * Dialogs keyed by id for this one activity; nothing here removes an entry, so a later
         * show with the same id reuses the first dialog.
         */
        private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                // Reflection is needed because onCreateDialog is protected; invoking it on the
                // real object dispatches to the subclass override.
                dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                        ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
                // A null dialog is not cached, so the next showDialog with this id calls
                // onCreateDialog again.
                if (dialog == null) {
                    return false;
                }
                dialogs.put(id, dialog);
            }
            // onPrepareDialog runs on every show, cached or new, and always after creation and
            // before show.
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog", ClassParameter.from(int.class, id),
                    ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
            dialog.show();
            return true;
        }
    }

    /**
     * AppWidgetManager.partiallyUpdateAppWidget merges the views into what each widget last got,
     * which the host shows and keeps, as Android's widget service does.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            // This is the base shadow's private map from widget id to its per-widget record, read
            // reflectively.
            Map<Integer, Object> widgets = ReflectionHelpers.getField(this, "widgetInfos");
            for (int id : appWidgetIds) {
                // lastRemoteViews holds the views this widget received most recently.
                RemoteViews last = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
                if (last != null) {
                    // The merge changes the stored object in place, so successive partial updates
                    // build up on it.
                    last.mergeRemoteViews(views);
                }
                // If the widget had no views yet, the partial views stand as the full update. If
                // it first got a title and now gets only an image, the widget is given one set
                // holding both.
                updateAppWidget(id, last != null ? last : views);
            }
        }
    }

    /** Implicit service intents are accepted, as Android does below target 21. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ImplicitServiceContext extends ShadowContextImpl {
        /**
         * The empty body raises nothing, so startService and bindService take implicit intents.
         */
        @Implementation
        @Override
        protected void validateServiceIntent(Intent service) {
        }
    }

    /** Geocoder answers every instance from one address list. */
    @Implements(Geocoder.class)
    public static class SharedGeocoder {
        /**
         * Tests assign or fill this list directly, and every Geocoder instance reads it.
         */
        public static List<Address> addresses = new ArrayList<Address>();

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets code that checks isPresent go on to call
            // getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns a copy of the first min(maxResults, size) addresses, so with three stored
            // and maxResults 1 only the first comes back. The copy keeps callers from changing the
            // shared list.
            return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
        }
    }
}
