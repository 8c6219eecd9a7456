/*
 * Supplies the RemoteViewsFactory for collection widgets. If KEY_INTENT_FACTORY_TYPE_NOTE equals
 * Common.LIST_WIDGET_TYPE, or is absent, the service returns a ListNoteFactory; any other value
 * gives a TimetableFactory. Either factory receives the application context and the same intent.
 */
package com.solladex.notebook.service

import android.content.Intent
import android.widget.RemoteViewsService

import com.solladex.notebook.common.Common
import com.solladex.notebook.widget.ListNoteFactory
import com.solladex.notebook.widget.TimetableFactory

class WidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        val typeFactory: Int =
            intent.getIntExtra("KEY_INTENT_FACTORY_TYPE_NOTE", Common.LIST_WIDGET_TYPE)
        return if (typeFactory == Common.LIST_WIDGET_TYPE) ListNoteFactory(
            getApplicationContext(),
            intent
        ) else TimetableFactory(getApplicationContext(), intent)
    }
}
