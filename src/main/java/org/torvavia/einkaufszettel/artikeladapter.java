/*
 * Binds mysqlite.myArtikel items to rows of the listview_row layout, reusing recycled row views.
 * Each row shows quantity and name and stores the item id as the text view's tag. Done items are
 * struck through, and the edit icon opens a context menu.
 */
package org.torvavia.einkaufszettel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class artikeladapter extends ArrayAdapter<mysqlite.myArtikel> {
	private ArrayList<mysqlite.myArtikel> artikel;

	public artikeladapter(Context context, int textViewResourceId,
			ArrayList<mysqlite.myArtikel> items) {
		super(context, textViewResourceId, items);
		this.artikel = items;
	}
	
	public mysqlite.myArtikel getArtikelAtPos(int iPos)
	{
		// Reads the same list given to the constructor, so positions match what getView draws.
		return this.artikel.get(iPos);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listview_row, null);
		}
		
		mysqlite.myArtikel a = artikel.get(position);
		if(a != null)
		{
			// set artikel display text
			TextView txt = v.findViewById(R.id.txtName);
			if(txt != null)
			{
				// Text is quantity, "x ", then name, e.g. menge 3 and name Milch show "3x Milch";
				// the tag keeps the row's database _id.
				txt.setText(String.valueOf(a.getMenge()) + "x " + a.getName());
				txt.setTag(a.getID());
				// Both branches set the flag explicitly because a recycled view keeps the paint
				// flags of the row it showed before.
				if(a.isErledigt()) {
					// mark text of already chosen item within the list as "striked"-out
					txt.setPaintFlags(txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					txt.setTextColor(Color.parseColor("#757575"));
				}
				else {
					txt.setPaintFlags(txt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					txt.setTextColor(Color.parseColor("#555555"));
				}
			}
			
			
			ImageView imageEdit = v.findViewById(R.id.imageEdit);
			if (imageEdit != null) {
				imageEdit.setTag(v.getParent());
				imageEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This v is the clicked icon, not the row, so the context menu request
						// starts from the icon.
						v.showContextMenu();
					}
				});
			}
		}
		return v;
	}
}
