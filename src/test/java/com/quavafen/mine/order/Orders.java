/*
 * Helpers shared by the order tests. place runs the pay-record controller's queryOrders for
 * violation record ids, waits until the server maps the first record to an order and returns that
 * order's id. rows flattens each adapter row into one space-joined string of its texts.
 */
package com.quavafen.mine.order;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavafen.mine.order.record.OrderPayRecordController;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.OrderApi;
import testsupport.Stand;

/** What the order tests share: an order placed as ViolateDetailActivity's commit places it, and the rows a list shows. */
public final class Orders {

	private Orders() {
	}

	/** Places the order for these violation records (the commit's call) and answers its id. */
	public static long place(long... recordIds) {
		// At least one id is needed: the wait below reads recordIds[0] and throws on an empty
		// array.
		ArrayList<Long> ids = new ArrayList<>();
		for (long id : recordIds) {
			ids.add(id);
		}
		OrderApi api = Stand.server().module(OrderApi.class);
		OrderPayRecordController.getInstance(RuntimeEnvironment.getApplication()).queryOrders(ids, OrderApi.SERVICE_TYPE_VIOLATION);
		// An order id of 0 means the server has not yet linked the record to an order.
		Stand.until("the order", () -> api.orderIdOfRecord(recordIds[0]) != 0);
		return api.orderIdOfRecord(recordIds[0]);
	}

	/** The texts of each row of a list, as its adapter draws them. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives an empty list. Each row is drawn with no view to reuse, and rows
		// drawn as null are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null) {
				out.add(String.join(" ", Stand.texts(row)));
			}
		}
		return out;
	}
}
