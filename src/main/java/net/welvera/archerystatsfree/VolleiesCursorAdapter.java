/*
 * Binds each Volleies cursor row to a volley_item view. The view shows the row number, the three
 * arrow scores with an x suffix where that arrow's X flag is set, the volley total and the average
 * per arrow. Each value is coloured through MyApplication.color.
 */
package net.welvera.archerystatsfree;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class VolleiesCursorAdapter extends CursorAdapter {
	/**
	 * Holds the last row number bound; newView resets it, but bindView recomputes it from the
	 * cursor position on every call.
	 */
	int i = 0;

	public VolleiesCursorAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(final Context context, Cursor cursor, ViewGroup parent) {
		this.i = 0;
		return LayoutInflater.from(context).inflate(R.layout.volley_item, null);
	}

	@Override
	public void bindView(final View view, Context context, Cursor c) {
		int p1 = c.getInt(c.getColumnIndex("V1_p"));
		int p2 = c.getInt(c.getColumnIndex("V2_p"));
		int p3 = c.getInt(c.getColumnIndex("V3_p"));
		boolean x1 = c.getInt(c.getColumnIndex("X1")) > 0;
		boolean x2 = c.getInt(c.getColumnIndex("X2")) > 0;
		boolean x3 = c.getInt(c.getColumnIndex("X3")) > 0;

		int pt = p1 + p2 + p3;
		// Rounds to one decimal: pt = 25 gives 8.333..., times 10 rounds to 83, and divided by 10
		// gives 8.3.
		float avg = (float) Math.round((double) pt / 3 * 10) / 10;

		// Row numbers are one-based, taken from the cursor position.
		i = c.getPosition() + 1;

		((TextView) view.findViewById(R.id.n)).setText(i + "");

		((TextView) view.findViewById(R.id.v1)).setText(p1 + "");
		if (x1) { ((TextView) view.findViewById(R.id.v1)).append("x"); }
		MyApplication.color((TextView) view.findViewById(R.id.v1), p1);
		
		((TextView) view.findViewById(R.id.v2)).setText(p2 + "");
		if (x2) { ((TextView) view.findViewById(R.id.v2)).append("x"); }
		MyApplication.color((TextView) view.findViewById(R.id.v2),p2);

		((TextView) view.findViewById(R.id.v3)).setText(p3 + "");
		if (x3) { ((TextView) view.findViewById(R.id.v3)).append("x"); }
		MyApplication.color((TextView) view.findViewById(R.id.v3),p3);

		((TextView) view.findViewById(R.id.avg)).setText(avg + "");
		// The colour uses the truncated average, so 8.3 is coloured as 8.
		MyApplication.color((TextView) view.findViewById(R.id.avg),(int)avg);

		((TextView) view.findViewById(R.id.vt)).setText(pt + "");
		// The total is coloured by pt / 3 with integer division, so 25 gives 8.
		MyApplication.color((TextView) view.findViewById(R.id.vt),pt/3);

	}
}
