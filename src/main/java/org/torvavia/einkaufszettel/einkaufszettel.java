/*
 * Runs the shopping-list screen. A spinner picks a list by name, and that name, kept in
 * sEinkaufszettel and saved as the last selection, keys every item read, insert, toggle and delete
 * sent to the mysqlite helper. After each change the rows are reloaded from the database by
 * showArtikel, not patched in place. Dialogs built in code collect item edits and list names, and
 * their OK callbacks write first and then redraw.
 */
package org.torvavia.einkaufszettel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The list screen: shows the items of the shopping list chosen in the spinner; items and lists
 * are added, changed and deleted here.
 */
public class einkaufszettel extends Activity {
	private mysqlite db = null;
	/**
	 * The shown list's name, or "" when no list exists. selectEinkaufszettel must set it before
	 * showArtikel runs.
	 */
	private String sEinkaufszettel = "";
	/**
	 * Handed to the adapter once in onCreate. showArtikel refills this same instance rather than
	 * assigning a new one.
	 */
	private ArrayList<mysqlite.myArtikel> listArtikel = new ArrayList<mysqlite.myArtikel>();
	private artikeladapter adapter = null;
	private Spinner spinner = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.einkaufszettel);
		db = new mysqlite(this);

		adapter = new artikeladapter(this, R.layout.listview_row, listArtikel);
		ListView list = findViewById(R.id.listArtikel);
		list.setAdapter(adapter);
		// long press on a row and the row's edit icon open the context menu
		registerForContextMenu(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// toggle done/open
				mysqlite.myArtikel a = adapter.getArtikelAtPos(position);
				// A done item is written as 0 and an open one as 1. The reload matters because
				// done rows sink below open ones.
				db.setEinkaufszettelPosStatus(a.getID(), a.isErledigt() ? 0 : 1);
				showArtikel();
			}
		});

		findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addArtikel();
			}
		});

		spinner = findViewById(R.id.spinnerEinkaufszettel);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectEinkaufszettel((String) parent.getItemAtPosition(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// This has to run after the adapter and spinner exist, because it selects a list and fills
		// the rows at once.
		showEinkaufszettel(db.getLastSelectedEinkaufszettel());

		// A start shows at most one dialog. The pro note only appears once the ad question was
		// answered on an earlier start.
		if (db.getShowConsentBanner())
			showConsentBanner();
		else if (db.getShowProPopup())
			showProPopup();
	}

	/**
	 * Asks whether ads may be personalised. There is no ad SDK: only the answer is kept.
	 */
	private void showConsentBanner() {
		// One listener serves both buttons and tells them apart by which. Either answer clears the
		// flag; leaving the dialog without a button keeps it.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				db.setShowAdPerso(which == DialogInterface.BUTTON_POSITIVE);
				db.setShowConsentBanner(false);
			}
		};
		new AlertDialog.Builder(this).setMessage(R.string.consent)
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();
	}

	private void showProPopup() {
		// OK only closes the note. Only the hide button clears the flag, so the note returns on
		// later starts until then.
		new AlertDialog.Builder(this).setMessage(R.string.pro)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.pro_hide, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						db.setShowProPopup(false);
					}
				}).show();
	}

	/**
	 * Shows the named list, or the first list when no list has that name.
	 */
	private void showEinkaufszettel(String sName) {
		// A null result, as when every list was deleted, becomes an empty array so the lookup and
		// spinner still work.
		String[] s = db.getEinkaufszettel();
		if (s == null)
			s = new String[0];
		// An unknown or empty name gives -1, which is clamped to the first entry. With lists
		// [Markt, Standard] and name "", iPos is 0 and Markt is shown.
		int iPos = Math.max(Arrays.asList(s).indexOf(sName), 0);
		spinner.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, s));
		if (s.length > 0)
			spinner.setSelection(iPos);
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

	private void addArtikel() {
		EditText edtName = findViewById(R.id.edtName);
		EditText edtMenge = findViewById(R.id.edtMenge);
		String sName = edtName.getText().toString().trim();
		// A name that trims to empty adds nothing and leaves both fields as typed.
		if (!sName.equals("")) {
			db.addEinkaufszettelPos(sEinkaufszettel, sName, getMenge(edtMenge));
			edtName.setText("");
			edtMenge.setText("");
			showArtikel();
		}
	}

	/**
	 * An empty or non-numeric quantity counts as 1.
	 */
	private int getMenge(EditText edtMenge) {
		// With trim, " 3 " parses as 3. Text that fails to parse, such as "" or 3000000000 (beyond
		// int range), throws and yields 1.
		try {
			return Integer.parseInt(edtMenge.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private void editArtikel(final mysqlite.myArtikel a) {
		final myEditText edtName = new myEditText(this);
		edtName.setText(a.getName());
		final myEditText edtMenge = new myEditText(this);
		edtMenge.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtMenge.setText(String.valueOf(a.getMenge()));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(edtName);
		layout.addView(edtMenge);

		new AlertDialog.Builder(this).setTitle(R.string.edit).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						db.editEinkaufszettelPos(a.getID(), edtName.getText().toString(),
								getMenge(edtMenge));
						showArtikel();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Asks for a list name: that of a new list, or the new name of the shown list.
	 */
	private void askName(int iTitle, String sName, final boolean bRename) {
		final myEditText edtName = new myEditText(this);
		edtName.setText(sName);
		new AlertDialog.Builder(this).setTitle(iTitle).setView(edtName)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String s = edtName.getText().toString();
						boolean bRes;
						// For a rename, the && skips renameEinkaufszettel when the name is taken,
						// so nothing is written. A new list relies on createEinkaufszettel's own
						// result.
						if (bRename)
							bRes = db.getCountEinkaufszettelByName(s) == 0
									&& db.renameEinkaufszettel(sEinkaufszettel, s);
						else
							bRes = db.createEinkaufszettel(s);

						// On success the list is looked up by the filtered form of the typed name.
						// Any failure shows the toast and keeps the current list.
						if (bRes)
							showEinkaufszettel(db.filterIrregularChars(s));
						else
							Toast.makeText(einkaufszettel.this, R.string.name_error,
									Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.edit);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only the item list is registered, so position indexes the adapter's rows. Id 0 edits and
		// any other id deletes.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		mysqlite.myArtikel a = adapter.getArtikelAtPos(info.position);
		if (item.getItemId() == 0) {
			editArtikel(a);
		} else {
			db.deleteEinkaufszettelPos(a.getID());
			showArtikel();
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.einkaufszettel, menu);
		menu.findItem(R.id.menuSortByName).setChecked(db.getSortByName());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Clear, untick and sort fall through to the shared reload. New, rename and delete return
		// early because their redraw comes later from a dialog callback or showEinkaufszettel.
		switch (item.getItemId()) {
		case R.id.menuClear:
			db.clearEinkaufszettel(db.getEinkaufszettelIdByName(sEinkaufszettel));
			break;
		case R.id.menuEntstreichen:
			db.entstreichenEinkaufszettel(db.getEinkaufszettelIdByName(sEinkaufszettel));
			break;
		case R.id.menuSortByName:
			db.setSortByName(!db.getSortByName());
			item.setChecked(db.getSortByName());
			break;
		case R.id.menuNew:
			askName(R.string.new_list, "", false);
			return true;
		case R.id.menuRename:
			askName(R.string.rename, sEinkaufszettel, true);
			return true;
		case R.id.menuDelete:
			db.deleteEinkaufszettel(sEinkaufszettel);
			showEinkaufszettel("");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		showArtikel();
		return true;
	}

	@Override
	public void onDestroy() {
		db.close();
		super.onDestroy();
	}
}
