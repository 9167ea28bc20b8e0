/*
 * Shows a line chart of average points per arrow from the Volleies table. The data can be filtered
 * by type, bow, field, range and an optional date span, and grouped by session, day, month or
 * year. onCreate builds the graph with six empty series, then wires every spinner and both date
 * pickers to refresh, which is the only place data is loaded. refresh rebuilds the WHERE and GROUP
 * BY clauses from the current widget values, runs one aggregate query, refills the series and
 * re-attaches the graph when rows exist. The picker listeners write the date fields and the shared
 * dialog field, and refresh reads them back.
 */
package net.welvera.archerystatsfree;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.LineGraphView;

import java.util.ArrayList;
import java.util.Date;

public class StatsAChartEngine extends Activity {
	Dialog dialog;
	GraphViewSeries data;
	GraphViewSeries dataY;
	GraphViewSeries dataR;
	GraphViewSeries dataB;
	GraphViewSeries dataBl;
	GraphViewSeries dataW;
	MyLineGraphView graphView;
	EditText dte_since;
	EditText dte_to;
	TextView total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is set before super.onCreate and setContentView so the inflated views pick it
		// up.
		setTheme(MyApplication.getTemplate());
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats);

		total = (TextView) findViewById(R.id.total);

		graphView = new MyLineGraphView(this, "Points");

		// The averages line is drawn 3 wide, and the five reference series below are drawn 5 wide;
		// all of them start empty and are refilled by refresh.
		GraphViewSeriesStyle style = new GraphViewSeriesStyle(Color.rgb(71, 117, 181), 3);
		data = new GraphViewSeries("", style, new GraphViewData[] {});
		
		GraphViewSeriesStyle styleY = new GraphViewSeriesStyle(Color.rgb(200, 200, 0), 5);
		dataY = new GraphViewSeries("", styleY, new GraphViewData[] {});
		GraphViewSeriesStyle styleR = new GraphViewSeriesStyle(Color.RED, 5);
		dataR = new GraphViewSeries("", styleR, new GraphViewData[] {});
		GraphViewSeriesStyle styleB = new GraphViewSeriesStyle(Color.BLUE, 5);
		dataB = new GraphViewSeries("", styleB, new GraphViewData[] {});
		GraphViewSeriesStyle styleBl = new GraphViewSeriesStyle(Color.BLACK, 5);
		dataBl = new GraphViewSeries("", styleBl, new GraphViewData[] {});
		GraphViewSeriesStyle styleW = new GraphViewSeriesStyle(Color.LTGRAY, 5);
		dataW = new GraphViewSeries("", styleW, new GraphViewData[] {});

		// The five reference series are added first, so the averages series is the last of the
		// six.
		graphView.addSeries(dataY);
		graphView.addSeries(dataR);
		graphView.addSeries(dataB);
		graphView.addSeries(dataBl);
		graphView.addSeries(dataW);
		graphView.addSeries(data);

		Spinner type = (Spinner) findViewById(R.id.type);
		Spinner bow = (Spinner) findViewById(R.id.bow);
		Spinner field = (Spinner) findViewById(R.id.field);
		Spinner range = (Spinner) findViewById(R.id.range);
		Spinner grpby = (Spinner) findViewById(R.id.grpby);

		dte_since = (EditText) findViewById(R.id.since);
		dte_to = (EditText) findViewById(R.id.to);

		// Opens a date picker on today's date when the field is pressed; returning false lets the
		// EditText go on with its own touch handling.
		dte_since.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Date d = new Date();
					// Date.getYear counts from 1900 and getMonth is zero-based, which matches the
					// month argument DatePickerDialog expects. The dialog is kept in a field so
					// the date listener can hide it.
					dialog = new DatePickerDialog(v.getContext(), new PickDateSince(), d.getYear() + 1900, d.getMonth(), d.getDate());
					dialog.show();
				}
				return false;
			}
		});

		dte_to.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Date d = new Date();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dialog = new DatePickerDialog(v.getContext(), new PickDateTo(), d.getYear() + 1900, d.getMonth(), d.getDate());
					dialog.show();
				}
				return false;
			}
		});

		// Any change of grouping or filter rebuilds the chart, and onNothingSelected does the
		// same.
		grpby.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				refresh();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				refresh();
			}
		});

		type.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				refresh();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				refresh();
			}
		});

		bow.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				refresh();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				refresh();
			}
		});
		field.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				refresh();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				refresh();
			}
		});

		range.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				refresh();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				refresh();
			}
		});

	}

	/**
	 * Reloads the chart from the database using the current spinner and date values, running the
	 * query on the calling thread each time a filter changes.
	 */
	private void refresh() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.main);
		ArrayList<GraphViewData> avgs = new ArrayList<GraphViewData>();
		ArrayList<GraphViewData> yellow = new ArrayList<GraphViewData>();
		ArrayList<GraphViewData> red = new ArrayList<GraphViewData>();
		ArrayList<GraphViewData> blue = new ArrayList<GraphViewData>();
		ArrayList<GraphViewData> black = new ArrayList<GraphViewData>();
		ArrayList<GraphViewData> white = new ArrayList<GraphViewData>();

		// WHERE 1 is always true, so each filter can be appended as an AND clause, including when
		// none is set.
		String where = " WHERE 1 ";

		Spinner sptype = (Spinner) findViewById(R.id.type);
		Spinner spbow = (Spinner) findViewById(R.id.bow);
		Spinner spfield = (Spinner) findViewById(R.id.field);
		Spinner sprange = (Spinner) findViewById(R.id.range);
		Spinner spgrpby = (Spinner) findViewById(R.id.grpby);

		EditText edtdte1 = (EditText) findViewById(R.id.since);
		EditText edtdte2 = (EditText) findViewById(R.id.to);

		String type = (String) sptype.getSelectedItem();
		String bow = (String) spbow.getSelectedItem();
		String field = (String) spfield.getSelectedItem();
		String range = (String) sprange.getSelectedItem();
		String grpby = (String) spgrpby.getSelectedItem();

		String dte1 = edtdte1.getText().toString();
		String dte2 = edtdte2.getText().toString();

		// An empty selection means no filter on that column. Single quotes are doubled, which is
		// how SQL embeds them inside a string literal.
		if (!type.equals("")) {
			where += " AND type = '" + type.replace("'", "''") + "' ";
		}
		if (!bow.equals("")) {
			where += " AND bow = '" + bow.replace("'", "''") + "' ";
		}
		if (!field.equals("")) {
			where += " AND field = '" + field.replace("'", "''") + "' ";
		}
		if (!range.equals("")) {
			where += " AND range = '" + range.replace("'", "''") + "' ";
		}
		// The picker writes dd/MM/yyyy; stringToDate swaps slashes for dashes and parses
		// dd-MM-yyyy, then dateToDbString emits yyyy-MM-dd so the bounds compare as text against
		// the Date column. Both bounds are inclusive.
		if (!dte1.equals("")) {
			where += " AND date >= '" + Utilities.dateToDbString(Utilities.stringToDate(dte1, "dd-MM-yyyy")) + "' ";
		}
		if (!dte2.equals("")) {
			where += " AND date <= '" + Utilities.dateToDbString(Utilities.stringToDate(dte2, "dd-MM-yyyy")) + "' ";
		}

		// The selected label is matched by its position in the grpby array: 0 is session, 1 is
		// day, 2 is the first seven characters of a yyyy-MM-dd date (year and month) and 3 is the
		// first four (year). Anything else falls back to session.
		if (grpby.equals(getResources().getStringArray(R.array.grpby)[0])) {
			grpby = "IDSession";
		}
		else if (grpby.equals(getResources().getStringArray(R.array.grpby)[1])) {
			grpby = "Date";
		}
		else if (grpby.equals(getResources().getStringArray(R.array.grpby)[2])) {
			grpby = "SUBSTR(Date,1,7)";
		}
		else if (grpby.equals(getResources().getStringArray(R.array.grpby)[3])) {
			grpby = "SUBSTR(Date,1,4)";
		}
		else {
			grpby = "IDSession";
		}

		// Each group yields the points of all three arrows summed over its volleys and its volley
		// count. Groups are ordered by the same grouping expression.
		String sql = "SELECT " + " Date, " + " SUM(V1_p + V2_p + V3_p) AS pt ," + "COUNT(*) AS n " + " FROM Volleies " + where
				+ " GROUP BY " + grpby + " " + " ORDER BY " + grpby + " ";
		
		// Opens the database if the application-level handle is not set yet, before the query goes
		// through MyDB.mDb.
		if (MyApplication.db == null)
		{
			MyApplication.db = new MyDB(this.getApplicationContext());
			MyApplication.db.open();
		}

		Cursor c = MyDB.mDb.rawQuery(sql, null);

		c.moveToFirst();

		double narrows = 0;
		// One empty label per point, so the x axis shows no text.
		String[] horlabels = new String[c.getCount()];

		// Each volley counts as three arrows. Example: a group of 2 volleys totalling 48 points
		// gives n = 2, which is 6 arrows, and an average of 48 / 6 = 8.0 plotted at x = i.
		for (int i = 0; i < c.getCount(); i++) {
			double avg = c.getDouble(1);
			double n = c.getDouble(2);
			narrows += n * 3;
			avg = avg / (n * 3);
			avgs.add(new GraphViewData(i, avg));
			
			// Constant lines at 9, 7, 5, 3 and 1, spanning the same x range as the averages.
			yellow.add(new GraphViewData(i, 9));
			red.add(new GraphViewData(i, 7));
			blue.add(new GraphViewData(i, 5));
			black.add(new GraphViewData(i, 3));
			white.add(new GraphViewData(i, 1));
			
			horlabels[i] = "";

			c.moveToNext();
		}
		c.close();

		// With no rows the series keep their previous data, but the graph is not added back below,
		// so nothing is shown.
		if (c.getCount() != 0) {
			GraphViewData[] gvd = new GraphViewData[avgs.size()];
			GraphViewData[] gvdY = new GraphViewData[yellow.size()];
			GraphViewData[] gvdR = new GraphViewData[red.size()];
			GraphViewData[] gvdB = new GraphViewData[blue.size()];
			GraphViewData[] gvdBl = new GraphViewData[black.size()];
			GraphViewData[] gvdW = new GraphViewData[white.size()];
			
			// Each list is copied into an array of exactly its size and handed to its series
			// through resetData, replacing the points from the previous refresh.
			yellow.toArray(gvdY);
			yellow.clear();
			dataY.resetData(gvdY);
			red.toArray(gvdR);
			red.clear();
			dataR.resetData(gvdR);
			blue.toArray(gvdB);
			blue.clear();
			dataB.resetData(gvdB);
			black.toArray(gvdBl);
			black.clear();
			dataBl.resetData(gvdBl);
			white.toArray(gvdW);
			white.clear();
			dataW.resetData(gvdW);
			
			avgs.toArray(gvd);
			avgs.clear();
			data.resetData(gvd);
		}

		// The y axis is fixed to 0..10 with eleven labels, so the scale does not shift with the
		// data.
		graphView.setVerticalLabels(new String[] {"10","9","8","7","6","5","4","3","2","1","0"});
		graphView.setHorizontalLabels(horlabels);
		graphView.setManualYAxis(true);
		graphView.setManualYAxisBounds(10, 0);

		GraphViewStyle gvs = graphView.getGraphViewStyle();
		int color = Color.BLACK;
		// The axis label colour follows the app-wide dark style flag.
		if (MyApplication.darkStyle) {
			color = Color.WHITE;
		}
		gvs.setVerticalLabelsColor(color);
		gvs.setHorizontalLabelsColor(color);

		graphView.setGraphViewStyle(gvs);

		// A view can have only one parent, so the graph is detached before it is conditionally
		// added back; this also hides it when the query returned nothing.
		layout.removeView(graphView);

		if (c.getCount() != 0)
		{
			layout.addView(graphView);
		}

		// Total arrows over all groups, that is three per matched volley row.
		total.setText(getString(R.string.narrows) + (int) narrows);
	}

	/**
	 * Writes the chosen date as dd/MM/yyyy, adding 1 because the month is zero-based (day 5 of
	 * month index 2 becomes 05/03 followed by the year), then hides the shared dialog and reloads.
	 */
	private class PickDateSince implements android.app.DatePickerDialog.OnDateSetListener {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			view.updateDate(year, monthOfYear, dayOfMonth);

			dte_since.setText(Utilities.pad(dayOfMonth) + "/" + Utilities.pad(monthOfYear + 1) + "/" + year);
			dialog.hide();
			refresh();
		}
	}

	/**
	 * Same as PickDateSince, but fills the upper-bound field.
	 */
	private class PickDateTo implements android.app.DatePickerDialog.OnDateSetListener {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			view.updateDate(year, monthOfYear, dayOfMonth);

			dte_to.setText(Utilities.pad(dayOfMonth) + "/" + Utilities.pad(monthOfYear + 1) + "/" + year);
			dialog.hide();
			refresh();
		}
	}

	/**
	 * Subclass of LineGraphView that only forwards the constructor.
	 */
	class MyLineGraphView extends LineGraphView {
		public MyLineGraphView(Context context, String title) {
			super(context, title);
		}
	}
}
