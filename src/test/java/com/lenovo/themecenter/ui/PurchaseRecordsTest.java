/*
 * Marks 103 paid under a freshly registered session and starts PurchaseRecordsActivity. It then
 * polls the main looper until one of the three outcome views shows and requires that outcome to be
 * the list, holding one record.
 */
package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.StoreStandIn;
import com.lenovo.themecenter.ui.model.Purchase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Purchase records of the session's paid orders, from the store stand-in on port 80. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordsTest {

    @Rule
    public final StoreStandIn store = new StoreStandIn();

    @Test
    public void listsThePaidOrdersOfTheSession() throws Exception {
        store.server().markPaid(store.registerSession(), 103);

        Activity activity = Robolectric.buildActivity(PurchaseRecordsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        // The wait ends on any outcome, so an empty or error result is reported by the next
        // assertion instead of as a timeout.
        assertTrue("no reply from the store", MainLooper.idleUntil(
                () -> list.getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.purchase_record_empty).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.net_error_pannel).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's items are Purchase objects, and getResName gives the name of the record's
        // resource.
        assertEquals("Gold Rush", ((Purchase) list.getAdapter().getItem(0)).getResName());
    }
}
