package org.torvavia.einkaufszettel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The list screen: shows the items of one shopping list.
 */
public class einkaufszettel extends Activity {
	private mysqlite db = null;
	private String sEinkaufszettel = "";
	private ArrayList<mysqlite.myArtikel> listArtikel = new ArrayList<mysqlite.myArtikel>();
	private artikeladapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.einkaufszettel);
		db = new mysqlite(this);

		adapter = new artikeladapter(this, R.layout.listview_row, listArtikel);
		ListView list = (ListView) findViewById(R.id.listArtikel);
		list.setAdapter(adapter);

		showEinkaufszettel(db.getLastSelectedEinkaufszettel());
	}

	/**
	 * Shows the named list, or the first list when no list has that name.
	 */
	private void showEinkaufszettel(String sName) {
		String[] s = db.getEinkaufszettel();
		if (s == null)
			s = new String[0];
		int iPos = Math.max(Arrays.asList(s).indexOf(sName), 0);
		selectEinkaufszettel(s.length > 0 ? s[iPos] : "");
	}

	private void selectEinkaufszettel(String sName) {
		sEinkaufszettel = sName;
		db.setLastSelectedEinkaufszettel(sName);
		showArtikel();
	}

	private void showArtikel() {
		listArtikel.clear();
		listArtikel.addAll(db.getEinkaufszettelPos(sEinkaufszettel, db.getSortByName()));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		db.close();
		super.onDestroy();
	}
}
