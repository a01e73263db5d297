/*
 * Drives the list screen under Robolectric and checks both what it shows and what the database
 * holds afterwards. All tests share one controller and one mysqlite opened on the activity before
 * it is created, so data written before start() is what onCreate reads. close() releases both
 * after every test. Helpers push input through real views and menus and then idle the main looper,
 * because rows, dialogs and menu changes appear only after queued work runs.
 */
package org.torvavia.einkaufszettel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the list screen as a user would: typing, clicks, menus and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class EinkaufszettelTest {
	/**
	 * controller.get() yields the activity without running onCreate, so the db field below can
	 * seed data first.
	 */
	private ActivityController<einkaufszettel> controller = Robolectric
			.buildActivity(einkaufszettel.class);
	// the database as the app keeps it, opened before the screen starts
	private mysqlite db = new mysqlite(controller.get());

	@After
	public void close() {
		// The test's connection closes first; destroy then runs the activity's onDestroy, which
		// closes its own.
		db.close();
		controller.pause().stop().destroy();
	}

	private einkaufszettel start() {
		// Both start-up dialogs are turned off so onCreate opens none. The consent and pro tests
		// skip this helper so they can see them.
		db.setShowConsentBanner(false);
		db.setShowProPopup(false);
		einkaufszettel a = controller.setup().get();
		idle();
		return a;
	}

	private void idle() {
		// Runs every task queued on the main looper, such as list layout or showing a dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list(einkaufszettel a) {
		return a.findViewById(R.id.listArtikel);
	}

	private TextView row(einkaufszettel a, int iPos) {
		return list(a).getChildAt(iPos).findViewById(R.id.txtName);
	}

	private List<String> rows(einkaufszettel a) {
		idle();
		List<String> l = new ArrayList<String>();
		// Counts laid-out children rather than adapter entries, so the result is what is on
		// screen.
		for (int i = 0; i < list(a).getChildCount(); i++)
			l.add(row(a, i).getText().toString());
		return l;
	}

	private void add(einkaufszettel a, String sName, String sMenge) {
		((EditText) a.findViewById(R.id.edtName)).setText(sName);
		((EditText) a.findViewById(R.id.edtMenge)).setText(sMenge);
		// Goes through the button so that addArtikel reads the fields just as it does for typed
		// input.
		a.findViewById(R.id.btnAdd).performClick();
	}

	private Menu optionsMenu(einkaufszettel a) {
		// Invalidating rebuilds the menu, so onCreateOptionsMenu sets the sort check mark from the
		// stored flag again.
		a.invalidateOptionsMenu();
		idle();
		return shadowOf(a).getOptionsMenu();
	}

	private void menu(einkaufszettel a, int iID) {
		optionsMenu(a).performIdentifierAction(iID, 0);
		idle();
	}

	private AlertDialog latestDialog() {
		idle();
		// Context menus also show up here as dialogs; the edit test picks its entries from them.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	// the view that a dialog was given: the edit fields or the name field
	private View dialogView(AlertDialog d) {
		// A view given by setView sits inside android.R.id.custom. Its first child is either the
		// name field or the layout holding both edit fields.
		return ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
	}

	private void answerName(String sName) {
		AlertDialog d = latestDialog();
		((EditText) dialogView(d)).setText(sName);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private String shownList(einkaufszettel a) {
		Spinner spinner = a.findViewById(R.id.spinnerEinkaufszettel);
		return (String) spinner.getSelectedItem();
	}

	@Test
	public void opensRememberedListOpenItemsFirst() {
		db.createEinkaufszettel("Markt");
		db.addEinkaufszettelPos("Markt", "Milch", 2);
		db.addEinkaufszettelPos("Markt", "Brot", 1);
		// In unsorted order the first entry is Milch, which the checks below expect to be struck
		// through.
		db.setEinkaufszettelPosStatus(db.getEinkaufszettelPos("Markt", false).get(0).getID(), 1);
		db.setLastSelectedEinkaufszettel("Markt");

		einkaufszettel a = start();
		// Each row reads quantity, x, name, with the open item above the done one.
		assertEquals(Arrays.asList("1x Brot", "2x Milch"), rows(a));
		assertEquals(0, row(a, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertTrue((row(a, 1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
	}

	@Test
	public void addItemEmptyQuantityCountsOneEmptyNameAddsNothing() {
		einkaufszettel a = start();
		add(a, "Milch", "3");
		add(a, "Brot", "");
		// A name of only spaces adds nothing even though a quantity is given.
		add(a, " ", "2");
		assertEquals(Arrays.asList("1x Brot", "3x Milch"), rows(a));
		// A fresh database holds only the default list, so every added item lands there.
		assertEquals(2, db.getEinkaufszettelPos("Standard-Einkaufszettel", true).size());
	}

	@Test
	public void tapTogglesDoneAndSinksRow() {
		einkaufszettel a = start();
		add(a, "Apfel", "1");
		add(a, "Birne", "1");
		// Rows must be laid out first, since performItemClick needs child views.
		rows(a);
		shadowOf(list(a)).performItemClick(0);
		// Apfel, now done, moves below Birne. The click at position 1 therefore hits Apfel again
		// and reopens it.
		assertEquals(Arrays.asList("1x Birne", "1x Apfel"), rows(a));
		assertTrue(db.getEinkaufszettelPos("Standard-Einkaufszettel", true).get(1).isErledigt());
		shadowOf(list(a)).performItemClick(1);
		assertEquals(Arrays.asList("1x Apfel", "1x Birne"), rows(a));
	}

	@Test
	public void editIconEditsAndLongPressDeletes() {
		einkaufszettel a = start();
		add(a, "Milch", "1");
		add(a, "Brot", "1");
		rows(a);

		// Row 1 is Milch, which sorts after Brot. Its edit icon opens the context menu, where
		// entry 0 edits.
		list(a).getChildAt(1).findViewById(R.id.imageEdit).performClick();
		shadowOf(latestDialog()).clickOnItem(0);
		AlertDialog edit = latestDialog();
		LinearLayout fields = (LinearLayout) dialogView(edit);
		EditText edtName = (EditText) fields.getChildAt(0);
		EditText edtMenge = (EditText) fields.getChildAt(1);
		assertEquals("Milch", edtName.getText().toString());
		assertEquals("1", edtMenge.getText().toString());
		edtName.setText("Hafermilch");
		edtMenge.setText("4");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Hafermilch still sorts after Brot.
		assertEquals(Arrays.asList("1x Brot", "4x Hafermilch"), rows(a));

		// A long press on row 0, Brot, opens the same menu, where entry 1 deletes.
		list(a).getChildAt(0).performLongClick();
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals(Arrays.asList("4x Hafermilch"), rows(a));
	}

	@Test
	public void clearKeepsListUntickOpensAll() {
		einkaufszettel a = start();
		add(a, "Milch", "1");
		add(a, "Brot", "1");
		rows(a);
		shadowOf(list(a)).performItemClick(0);
		// Position 0 is clicked twice: the first item sinks once done, and the other open item
		// moves up to 0.
		shadowOf(list(a)).performItemClick(0);
		// open items come first, so both are done
		assertTrue(db.getEinkaufszettelPos("Standard-Einkaufszettel", true).get(0).isErledigt());

		// Untick reopens both items, and they fall back to name order.
		menu(a, R.id.menuEntstreichen);
		assertEquals(Arrays.asList("1x Brot", "1x Milch"), rows(a));
		assertEquals(0, row(a, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertEquals(0, row(a, 1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		menu(a, R.id.menuClear);
		assertEquals(Arrays.asList(), rows(a));
		// Clear removes only the items; the list itself still has a positive id.
		assertTrue(db.getEinkaufszettelIdByName("Standard-Einkaufszettel") > 0);
	}

	@Test
	public void sortByNameTogglesAndIsRemembered() {
		einkaufszettel a = start();
		add(a, "milch", "1");
		add(a, "Brot", "1");
		// Sorting by name is on for a fresh database, so Brot comes before milch even though milch
		// was added first.
		assertTrue(optionsMenu(a).findItem(R.id.menuSortByName).isChecked());
		assertEquals(Arrays.asList("1x Brot", "1x milch"), rows(a));

		menu(a, R.id.menuSortByName);
		// With sorting off, the items show in the order they were added.
		assertEquals(Arrays.asList("1x milch", "1x Brot"), rows(a));
		assertFalse(db.getSortByName());
		assertFalse(optionsMenu(a).findItem(R.id.menuSortByName).isChecked());
	}

	@Test
	public void inputFieldSelectsOnFocusAndHidesKeyboardOnEnter() {
		einkaufszettel a = start();
		EditText edtMenge = a.findViewById(R.id.edtMenge);
		edtMenge.setText("12");
		edtMenge.requestFocus();
		InputMethodManager imm = (InputMethodManager) a
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focusing selects the whole text, 0 to 2 for "12", and brings up the soft keyboard.
		assertEquals(0, edtMenge.getSelectionStart());
		assertEquals(2, edtMenge.getSelectionEnd());
		assertTrue(shadowOf(imm).isSoftInputVisible());

		edtMenge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void newListIsShownExistingNameRefused() {
		einkaufszettel a = start();
		menu(a, R.id.menuNew);
		answerName("Drogerie");
		assertEquals("Drogerie", shownList(a));
		assertEquals("Drogerie", db.getLastSelectedEinkaufszettel());

		menu(a, R.id.menuNew);
		answerName("Drogerie");
		// The same name again is refused with the name toast, and the count stays at two: the
		// default list and Drogerie.
		assertEquals("Der Name ist leer oder schon vergeben.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, db.getEinkaufszettel().length);
	}

	@Test
	public void renameRefusesExistingAndEmptyName() {
		db.createEinkaufszettel("Markt");
		einkaufszettel a = start();
		assertEquals("Markt", shownList(a));

		menu(a, R.id.menuRename);
		// The rename dialog opens with the shown list's name filled in.
		assertEquals("Markt", ((EditText) dialogView(latestDialog())).getText().toString());
		answerName("Standard-Einkaufszettel");
		menu(a, R.id.menuRename);
		answerName("");
		// The taken name and the empty name are each refused with one toast, and Markt still
		// exists.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(db.getEinkaufszettelIdByName("Markt") > 0);

		menu(a, R.id.menuRename);
		answerName("Wochenmarkt");
		assertEquals("Wochenmarkt", shownList(a));
		assertEquals("Wochenmarkt", db.getLastSelectedEinkaufszettel());
		// After a rename the old name resolves to -1.
		assertEquals(-1, db.getEinkaufszettelIdByName("Markt"));
	}

	@Test
	public void deleteShowsFirstRemainingAndWorksWithNoListLeft() {
		db.createEinkaufszettel("Markt");
		db.addEinkaufszettelPos("Standard-Einkaufszettel", "Milch", 1);
		einkaufszettel a = start();
		// Markt is the first entry and is shown at start. Deleting it leaves the default list,
		// which keeps its item.
		menu(a, R.id.menuDelete);
		assertEquals("Standard-Einkaufszettel", shownList(a));
		assertEquals(Arrays.asList("1x Milch"), rows(a));

		menu(a, R.id.menuDelete);
		// With no list left, getEinkaufszettel returns null, no rows are shown, and the default
		// list's items are gone.
		assertEquals(null, db.getEinkaufszettel());
		assertEquals(Arrays.asList(), rows(a));
		assertEquals(0, db.getEinkaufszettelPos("Standard-Einkaufszettel", true).size());
		// Adding works while no list is shown, and a list created afterwards becomes the shown
		// one.
		add(a, "Brot", "1");
		menu(a, R.id.menuNew);
		answerName("Neu");
		assertEquals("Neu", shownList(a));
	}

	@Test
	public void spinnerSwitchesAndRemembersList() {
		db.createEinkaufszettel("Markt");
		db.addEinkaufszettelPos("Standard-Einkaufszettel", "Milch", 1);
		einkaufszettel a = start();
		// Markt, the first entry, starts empty. Selecting position 1 goes through the spinner
		// listener to the default list.
		assertEquals(Arrays.asList(), rows(a));
		((Spinner) a.findViewById(R.id.spinnerEinkaufszettel)).setSelection(1);
		assertEquals(Arrays.asList("1x Milch"), rows(a));
		assertEquals("Standard-Einkaufszettel", db.getLastSelectedEinkaufszettel());
	}

	@Test
	public void consentAnswerIsKeptAndNotAskedAgain() {
		// Calling setup without start() leaves the consent flag as a fresh database has it, so the
		// question appears.
		controller.setup();
		AlertDialog d = latestDialog();
		assertEquals("Dürfen wir dir Werbung zeigen, die zu deinen Interessen passt?",
				shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(db.getShowAdPerso());
		assertFalse(db.getShowConsentBanner());
		// Answering no stores the refusal, and the pro note stays pending for a later start.
		assertTrue(db.getShowProPopup());
	}

	@Test
	public void proPopupCanBeHidden() {
		db.setShowConsentBanner(false);
		// Since the question counts as answered, the pro note is the dialog that shows.
		controller.setup();
		AlertDialog d = latestDialog();
		assertEquals("Es gibt auch eine Pro-Version dieser App.", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(db.getShowProPopup());
	}
}
