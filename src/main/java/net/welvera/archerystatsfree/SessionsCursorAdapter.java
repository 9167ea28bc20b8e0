/*
 * Binds session summary rows to list items. `newView` picks the light or dark layout from
 * `MyApplication.darkStyle`. `bindView` fills in the date, the points out of the maximum, the
 * description, the average per arrow, the X count, and an icon chosen by that average.
 */
package net.welvera.archerystatsfree;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public class SessionsCursorAdapter extends CursorAdapter {

	public SessionsCursorAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    int session_item = R.layout.sessions_item;
	    if (MyApplication.darkStyle) session_item = R.layout.sessions_item_dark;
		// Inflated without a parent, so the layout's root parameters are not applied by the
		// parent.
		return LayoutInflater.from(context).inflate(session_item, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final String date;
		final String descr;
		final String pts;
		final int x;
		final float avg;

		// Extract values
		date = cursor.getString(cursor.getColumnIndex("Date"));
		descr = cursor.getString(cursor.getColumnIndex("Description"));
		// The maximum is 30 per volley of three arrows. For example, tot=250 with n=10 shows
		// "250/300".
		pts = cursor.getString(cursor.getColumnIndex("tot")) + "/" + (cursor.getInt(cursor.getColumnIndex("n")) * 30);
		x = cursor.getInt(cursor.getColumnIndex("x"));
		// Average per arrow, rounded to one decimal. For example, 250/(10*3)=8.333, times 10 is
		// 83.33, which rounds to 83, giving 8.3.
		avg = Math.round((cursor.getInt(cursor.getColumnIndex("tot"))*1.0f)/(cursor.getInt(cursor.getColumnIndex("n"))*3f)*10f) / 10f;
		Date d = Utilities.DbStringToDate(date);
		String date2 = Utilities.dateToString(d, "dd/MM/yyyy");
		
		((TextView) view.findViewById(R.id.tv_date)).setText(date2);
		((TextView) view.findViewById(R.id.tv_pts)).setText(pts);
		((TextView) view.findViewById(R.id.tv_text)).setText(descr);
		((TextView) view.findViewById(R.id.avg)).setText("" + avg);
		((TextView) view.findViewById(R.id.avg)).setTextColor(Color.BLACK);
		((TextView) view.findViewById(R.id.nx)).setText("X: " + x);

		// Same bands as the PDF colours. The black icon switches the average text to white. The
		// black colour set above resets it for recycled views.
		int res;
		if (avg >= 9) {
			res = R.drawable.icon_yellow;
		} else if (avg >= 7) {
			res = R.drawable.icon_red;
		} else if (avg >= 5) {
			res = R.drawable.icon_blue;
		} else if (avg >= 3) {
			res = R.drawable.icon_black;
			((TextView) view.findViewById(R.id.avg)).setTextColor(Color.WHITE);
		} else if (avg >= 1) {
			res = R.drawable.icon_white;
		} else {
			res = R.drawable.icon_transparent;
		}
		((ImageView) view.findViewById(R.id.icon)).setImageResource(res);

	}
}
