package gmin.app.weekplan.schoolplan.lt.wdg;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import gmin.app.weekplan.schoolplan.lt.R;

/**
 * Home-screen widget: its list widget_listv shows today's schedule entries, filled by
 * ListWidgetService. The editors' notifyAppWidgetViewDataChanged makes the list reload.
 */
public class ListWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Intent svc = new Intent(context, ListWidgetService.class);
            svc.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // A distinct data Uri per widget, so each widget gets its own factory.
            svc.setData(Uri.parse(svc.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.list_widget);
            views.setRemoteAdapter(R.id.widget_listv, svc);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
        // The day may have changed since the list was last loaded.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listv);
    }
}
