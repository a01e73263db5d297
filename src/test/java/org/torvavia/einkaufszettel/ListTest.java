package org.torvavia.einkaufszettel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
	private TextView row(einkaufszettel a, int iPos) {
		ListView list = (ListView) a.findViewById(R.id.listArtikel);
		return (TextView) list.getAdapter().getView(iPos, null, list).findViewById(R.id.txtName);
	}

	@Test
	public void opensRememberedListOpenItemsFirst() {
		ActivityController<einkaufszettel> c = Robolectric.buildActivity(einkaufszettel.class);
		mysqlite db = new mysqlite(c.get());
		db.createEinkaufszettel("Markt");
		db.addEinkaufszettelPos("Markt", "Milch", 2);
		db.addEinkaufszettelPos("Markt", "Brot", 1);
		db.setEinkaufszettelPosStatus(db.getEinkaufszettelPos("Markt", false).get(0).getID(), 1);
		db.setLastSelectedEinkaufszettel("Markt");

		einkaufszettel a = c.setup().get();
		assertEquals("1x Brot", row(a, 0).getText().toString());
		assertEquals("2x Milch", row(a, 1).getText().toString());
		assertEquals(0, row(a, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertTrue((row(a, 1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
	}
}
