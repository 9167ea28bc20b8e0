/*
 * Shows one archery session: a target face the user taps to place a volley of three arrows, the
 * saved volleys drawn on that face, a list of them, and totals. onCreate reads the session fields
 * from the launching Intent and picks a face; onWindowFocusChanged then sizes everything from the
 * measured view and installs the touch listener. Each touch calls drawPoint, which redraws the
 * face and scores the point. Points are scored in face units (0 to 10000 across the face), and
 * ratio converts view pixels to those units. On the third arrow a dialog saves the volley as a
 * database row, and loadVolleies reloads the cursor, list and totals. The drawn face is also
 * written to a PNG for sharing, and the session can be exported as a PDF.
 */
package net.welvera.archerystatsfree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ShareActionProvider;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Drawing and scoring depend on ratio, radius and mBitmap, which exist only after the first run of
 * onWindowFocusChanged. Until then drawPoint does nothing.
 */
public class SessionsDetailActivity extends FragmentActivity {
    /**
     * Cursor over this session's saved volleys. loadVolleies replaces it. drawPastVoleies walks
     * it, and drawPoint uses its row count for the maximum score.
     */
    Cursor c;
    /**
     * Session details taken from the launching Intent. Each saved volley row gets a copy of them,
     * and editInfo rewrites them in memory and in every row of the session.
     */
    String date;
    String description;
    String place;
    String type;
    String bow;
    String field;
    String range;
    Canvas mCanvas;
    /**
     * mBitmap_base is the clean face, scaled to the view in onWindowFocusChanged. mBitmap is
     * rebuilt from it on every drawPoint, so marks never pile up.
     */
    Bitmap mBitmap;
    Bitmap mBitmap_base;
    /**
     * The clean face drawn on white, with half a preview's width and height of margin on each
     * side, so that a preview crop centred near the face edge still fits inside the bitmap.
     */
    Bitmap bPreview_base;
    ImageView target, preview;

    /**
     * Shared by all drawing code. Each user sets its own color and text size first, because the
     * previous user leaves them changed.
     */
    Paint mPaint = new Paint();
    Rect mRect = new Rect();
    /**
     * Dot radius in pixels, set to the face side / 85. For a 1000 px face it is about 11.8 px.
     */
    float radius, radius_base = 10;
    /**
     * Pixels by which the hover dot and the pending arrows are drawn above the finger. The scored
     * point is shifted by the same amount.
     */
    float offset = 150;

    /**
     * Centre of the single-spot faces in face units, the middle of the 10000 by 10000 square.
     */
    PointF pointC = new PointF(5000, 5000);
    /**
     * Centres of the three spots on the face used when bow matches bows[1]. A point is scored
     * against the first spot that gives it a score.
     */
    PointF[] pointC_lv = {new PointF(2550, 6990), new PointF(5050, 2650), new PointF(7500, 7000)};

    /**
     * onWindowFocusChanged runs its setup only while this is false. onCreate resets it, and
     * editInfo calls that method again to rebuild for a new face.
     */
    boolean init = false;
    /**
     * Face units per view pixel, 10000 / face side. A 1000 px face gives 10, so a tap at pixel 250
     * lies at unit 2500.
     */
    double ratio;
    /**
     * One Intent object used for sharing. createShareIntent hands it to the action bar, and
     * imgToShareIntent fills in its stream.
     */
    Intent mShareIntent = new Intent();
    int session = 0;

    // colors
    int color_hover = Color.rgb(128, 128, 128);
    /**
     * Color of the pending arrows and the preview dot. past_volley colors the arrows already
     * saved.
     */
    int current_volley = Color.rgb(128, 255, 128);
    int past_volley = Color.rgb(128, 255, 255);

    // user input
    int xNumber = 0;
    /**
     * One slot per arrow of the pending volley. A null slot in points means that arrow is not
     * placed yet, and its points_val is 0; points_val and points_X share the same index.
     */
    PointF[] points = new PointF[3];
    /**
     * Score of each pending arrow, and points_X tells whether that arrow was an X. Both take the
     * value of last_point_val and last_point_x when the arrow is placed.
     */
    Integer[] points_val = {0, 0, 0};
    boolean[] points_X = {false, false, false};
    /**
     * Score and X flag from the latest drawPoint call. An arrow placed on release copies these, so
     * it gets the score of the event before the release.
     */
    int last_point_val = 0;
    boolean last_point_x = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the views are
        // inflated with it.
        setTheme(MyApplication.getTemplate());
        super.onCreate(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;
        // Every orientation other than portrait uses the landscape layout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            setContentView(R.layout.activity_sessions_detail);
        else
            setContentView(R.layout.activity_sessions_detail_landscape);
        setActionBar();
        init = false;
        // When the activity is recreated, the fragment manager restores the fragment from the
        // saved state. Adding it again here would create a second one.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putInt("item_id",
                    getIntent().getIntExtra("item_id", 0));
            SessionsDetailFragment fragment = new SessionsDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sessions_detail_container, fragment).commit();
        }

        // get information about session
        session = getIntent().getIntExtra("item_id", 0);
        // item_id defaults to 0 when the Intent lacks it. That 0 is then used as the session id in
        // every query and insert.
        date = getIntent().getStringExtra("date");
        description = getIntent().getStringExtra("description");
        place = getIntent().getStringExtra("place");
        type = getIntent().getStringExtra("type");
        bow = getIntent().getStringExtra("bow");
        field = getIntent().getStringExtra("field");
        range = getIntent().getStringExtra("range");

        // date holds the stored yyyy-MM-dd form. The title shows it as dd/MM/yyyy.
        Date d = Utilities.DbStringToDate(date);
        setTitle(Utilities.dateToString(d, "dd/MM/yyyy") + " - "
                + description);

        // The same two string checks (ranges[9], then bows[1]) choose the scoring rules in
        // drawPoint and the face again in editInfo. Keep the three places in step.
        if (range.equals(getResources().getStringArray(R.array.ranges)[9]))
            mBitmap_base = BitmapFactory.decodeResource(getResources(), R.drawable.target_hf);
        else if (bow.equals(getResources().getStringArray(R.array.bows)[1]))
            mBitmap_base = BitmapFactory.decodeResource(getResources(), R.drawable.target_lv);
        else
            mBitmap_base = BitmapFactory.decodeResource(getResources(), R.drawable.target);
        // Views have no size yet at this point. That is why scaling the face is left to
        // onWindowFocusChanged.
        target = (ImageView) findViewById(R.id.imageView1);

        target.setImageBitmap(mBitmap_base);
        preview = (ImageView) findViewById(R.id.preview);

        // The long-press menu on the volley list comes from onCreateContextMenu and
        // onContextItemSelected.
        ListView lv = (ListView) findViewById(R.id.listView1);
        registerForContextMenu(lv);
    }

    @Override
    protected void onDestroy() {
        // c is not managed by the activity, so it is closed here.
        if (c != null)
            c.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action bar items handled in onOptionsItemSelected are abShare, mnu_info and mnu_pdf.
        getMenuInflater().inflate(R.layout.details_actions, menu);
        setShareButton(menu); // Return true to display menu
        return true;
    }

    // Call to update the share intent
    private Intent createShareIntent() {
        // The returned object is the field itself, so the stream that imgToShareIntent adds later
        // is set on this same Intent.
        mShareIntent.setType("image/*");
        return mShareIntent;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The first focus change comes after layout, so the target view has its measured size
        // here.
        if (!init) {
            target = (ImageView) findViewById(R.id.imageView1);
            float width;
            int orientation = getResources().getConfiguration().orientation;
            // The face is square. Portrait takes its side from the view width and landscape from
            // the height.
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                width = target.getWidth();
            else width = target.getHeight();
            preview.getLayoutParams().width = (int) (width / 2.5);
            preview.getLayoutParams().height = (int) (width / 2.5);
            // Example: a 1000 px side gives a ratio of 10 and a preview of 400 by 400 px.
            ratio = 10000f / width;

            ContentValues cv = new ContentValues();
            cv.put("Ratio", ratio);
            // Saved rows whose Ratio is 0.0 take the current ratio. drawPastVoleies scales each
            // row's offset by its stored Ratio.
            MyApplication.db.mDb.update("Volleies", cv, "Ratio = ? ", new String[]{"0.0"});

            radius = width / 85;
            // The face resource is stretched to the side in pixels. mBitmap starts as a mutable
            // copy so it can be drawn on.
            mBitmap_base = Bitmap.createScaledBitmap(mBitmap_base, (int) width, (int) width, true);
            mBitmap = mBitmap_base.copy(Bitmap.Config.ARGB_8888, true);

            // Example: a 1000 px face and a 400 px preview give a 1400 by 1400 bitmap with the
            // face placed at (200, 200).
            bPreview_base = Bitmap.createBitmap(mBitmap.getWidth() + preview.getLayoutParams().width, mBitmap.getHeight() + preview.getLayoutParams().height, mBitmap.getConfig());
            Canvas canvas = new Canvas(bPreview_base);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(mBitmap, preview.getLayoutParams().width / 2, preview.getLayoutParams().height / 2, new Paint());
            target.setImageBitmap(mBitmap);

            target.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("SimpleDateFormat")
                public boolean onTouch(View v, MotionEvent event) {
                    // The checked radio button chooses which of the three arrow slots the next
                    // release fills. Placing an arrow moves the check on to the next slot.
                    final RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
                    float mCurX = event.getX();
                    float mCurY = event.getY();

                    // The magnifier shows only while the finger moves. ACTION_DOWN draws the hover
                    // dot without it.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        preview.setVisibility(ImageView.VISIBLE);

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The preview is hidden before drawPoint runs at the end, so no preview is
                        // drawn on release. The coordinates are stored in face units and without
                        // the offset; refresh and the scoring apply the offset again.
                        preview.setVisibility(ImageView.INVISIBLE);
                        float X = (float) (ratio * mCurX);
                        float Y = (float) (ratio * mCurY);
                        switch (rg.getCheckedRadioButtonId()) {
                            case R.id.radio0:
                                points[0] = new PointF(X, Y);
                                points_val[0] = last_point_val;
                                points_X[0] = last_point_x;
                                rg.check(R.id.radio1);
                                break;
                            case R.id.radio1:
                                points[1] = new PointF(X, Y);
                                points_val[1] = last_point_val;
                                points_X[1] = last_point_x;
                                rg.check(R.id.radio2);
                                break;
                            // The third slot completes the volley. Unlike the first two, it does
                            // not move the check on, so a further tap replaces it.
                            case R.id.radio2:
                                points[2] = new PointF(X, Y);
                                points_val[2] = last_point_val;
                                points_X[2] = last_point_x;
                                // With fewer than 10 saved volleys the dialog always opens and
                                // isDemo is not called. From the tenth on, it opens only when
                                // isDemo returns false.
                                if (MyApplication.db.getVolleisCount(session) < 10 ||
                                        !MyApplication.isDemo(SessionsDetailActivity.this, R.string.free_limit_reached)) {
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // A slot can still be null if the user checked a
                                                    // later radio button directly. In that case Yes
                                                    // saves nothing.
                                                    if (points[0] != null && points[1] != null && points[2] != null) {
                                                        rg.check(R.id.radio0);

                                                        // Each row repeats the session details next to the
                                                        // three arrows. That is why editInfo updates every
                                                        // row with the session's IDSession.
                                                        ContentValues cv = new ContentValues();
                                                        cv.put("IDSession", session);
                                                        cv.put("Date", date);
                                                        cv.put("Description", description);
                                                        cv.put("Location", place);
                                                        cv.put("Type", type);
                                                        cv.put("Bow", bow);
                                                        cv.put("Field", field);
                                                        cv.put("Range", range);

                                                        cv.put("V1_x", points[0].x);
                                                        cv.put("V1_y", points[0].y);
                                                        cv.put("V1_p", points_val[0]);
                                                        cv.put("X1", points_X[0]);
                                                        cv.put("V2_x", points[1].x);
                                                        cv.put("V2_y", points[1].y);
                                                        cv.put("V2_p", points_val[1]);
                                                        cv.put("X2", points_X[1]);
                                                        cv.put("V3_x", points[2].x);
                                                        cv.put("V3_y", points[2].y);
                                                        cv.put("V3_p", points_val[2]);
                                                        cv.put("X3", points_X[2]);
                                                        // The ratio at save time is stored with the row so
                                                        // drawPastVoleies can rescale its offset if the face
                                                        // size changes.
                                                        cv.put("Ratio", ratio);

                                                        MyApplication.db.volleies.insert(cv);
                                                        // Reloading here refreshes c before the redraw
                                                        // below, so the new volley is drawn as a past
                                                        // volley.
                                                        loadVolleies();

                                                        last_point_val = 0;
                                                        for (int i = 0; i < points.length; i++) {
                                                            points[i] = null;
                                                            points_val[i] = 0;
                                                            points_X[i] = false;
                                                        }
                                                        // A point at (-100, -100) falls outside the face, so
                                                        // no hover dot is visible and it scores 0. The
                                                        // redraw then shows only the saved volleys and the
                                                        // session total.
                                                        drawPoint(-100, -100);
                                                        imgToShareIntent();
                                                    }
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:

                                                    break;
                                            }
                                        }
                                    };

                                    AlertDialog.Builder builder = new AlertDialog.Builder(SessionsDetailActivity.this);
                                    // The question shows the volley total. For example, arrows of
                                    // 9, 8 and 10 show (27).
                                    builder.setMessage(getString(R.string.wantsavevolley) + " (" + (points_val[0] + points_val[1] + points_val[2]) + ")").setPositiveButton(getString(R.string.yes), dialogClickListener)
                                            .setNegativeButton(getString(R.string.no), dialogClickListener).show();
                                }
                                break;
                        }
                        // The share image is rewritten after every release, so it includes the
                        // newest pending arrow.
                        imgToShareIntent();
                    } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
                        // When the second finger goes down 5 px or more from the first, only a
                        // short "zoom" toast appears; the face is not scaled.
                        float oldDist = spacing(event);
                        if (oldDist > 5f) {
                            Toast.makeText(getApplicationContext(), "zoom", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // This runs after the switch on every event. So an arrow placed on release
                    // takes the score of the previous event's position, and the dot is then drawn
                    // at the release point.
                    drawPoint(mCurX, mCurY);

                    return true;
                }
            });


            // First draw: the saved volleys and the totals appear before any touch.
            drawPoint(0, 0);
            imgToShareIntent();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Up navigation goes to SessionsListActivity.
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure. For
            // more details, see the Navigation pattern on Android Design:
            //
            // http://developer.android.com/design/patterns/navigation.html#up-vs-back
            //
            NavUtils.navigateUpTo(this, new Intent(this, SessionsListActivity.class));
        } else if (item.getItemId() == R.id.mnu_info) {
            editInfo();
        } else if (item.getItemId() == R.id.abShare && Utilities.getApiLevel() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Below Ice Cream Sandwich there is no ShareActionProvider, so the share item sends
            // the freshly written image here. On newer versions the provider handles the item and
            // this branch is skipped.
            imgToShareIntent();
            mShareIntent.setAction(Intent.ACTION_SEND);
            startActivity(mShareIntent);
        } else if (item.getItemId() == R.id.mnu_pdf) { // PDF
            // The PDF is always sent through a chooser, not opened for viewing.
            generateScore(Intent.ACTION_SEND);
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    private void drawPoint(float x, float y) {
        // mBitmap is null until onWindowFocusChanged has run, so calls before that, such as a
        // touch, draw nothing.
        if (mBitmap != null) {
            mBitmap = mBitmap_base.copy(Bitmap.Config.ARGB_8888, true);

            if (preview.getVisibility() == ImageView.VISIBLE) {
                // The crop is half the preview size. Its corner is shifted by a quarter of that
                // size back and half of it forward to match the padding. Example with a 400 px
                // preview: the crop is 200 px wide and starts at x + 100, so its centre x + 200 is
                // the touch point in padded coordinates. Vertically it centres on the point that
                // is shifted up by offset.
                int x_preview = (int) x - (preview.getLayoutParams().width / 4);
                int y_preview = (int) (y - (preview.getLayoutParams().height / 4) - offset);

                int w_preview = preview.getLayoutParams().width / 2;
                int h_preview = preview.getLayoutParams().height / 2;

                x_preview += preview.getLayoutParams().width / 2;
                y_preview += preview.getLayoutParams().height / 2;

                x_preview = Math.max(0, x_preview);
                y_preview = Math.max(0, y_preview);
                w_preview = Math.max(1, w_preview);
                h_preview = Math.max(1, h_preview);
                Bitmap bPreview = bPreview_base;
                try {
                    bPreview = Bitmap.createBitmap(bPreview, x_preview, y_preview, w_preview, h_preview);
                } catch (Exception e) {
                    // A crop past the padded edge falls back to a copy, so the mark below never
                    // lands on bPreview_base itself.
                    bPreview = bPreview_base.copy(Bitmap.Config.ARGB_8888, true);
                }
                Canvas cPreview = new Canvas(bPreview);
                mPaint.setColor(current_volley);
                // The crop is square, so its width gives both coordinates of the centre.
                cPreview.drawCircle(cPreview.getWidth() / 2, cPreview.getWidth() / 2, radius / 2, mPaint);
                preview.setImageBitmap(bPreview);
            }

            mCanvas = new Canvas(mBitmap);
            // Saved volleys are drawn first, so the hover dot and the pending arrows appear on top
            // of them.
            drawPastVoleies();

            mPaint.setColor(color_hover);
            // The hover dot and the score both use the point offset pixels above the finger. The
            // conversion to face units comes after the shift.
            y -= offset;
            mCanvas.drawCircle(x, y, radius, mPaint);

            x *= ratio;
            y *= ratio;

            // computer volley points
            int increase = 505, points = 0;
            last_point_x = false;

            // field
            if (!range.equals(getResources().getStringArray(R.array.ranges)[9])) {
                // Round
                if (!bow.equals(getResources().getStringArray(R.array.bows)[1])) {


                    // X only within 200 units of the centre.
                    double dist = Math.sqrt(Math.pow(pointC.x - x, 2) + Math.pow(pointC.y - y, 2));
                    if (dist <= 200)
                        last_point_x = true;
                    // The score is the first value whose ring contains dist, with ring k (k = 11 -
                    // points) reaching out to 505 * k. Example: dist 1200 fails 505 for 10 and
                    // 1010 for 9, and passes 1515, so it scores 8. A dist of 5050 or more leaves
                    // points at 0.
                    for (points = 10; points > 0; points--) {
                        if (dist < increase * (10 - points + 1))
                            break;
                    }

                } else {
                    // Each spot scores 10 down to 6 in 500-unit rings. If none fits, the inner
                    // loop stops at 5, which the next check turns into 0. The first spot with a
                    // score wins, and X is never set for this face.
                    for (int i = 0; i < pointC_lv.length; i++) {
                        double dist = Math.sqrt(Math.pow(pointC_lv[i].x - x, 2) + Math.pow(pointC_lv[i].y - y, 2));
                        for (points = 10; points > 5; points--) {
                            increase = 500;
                            if (dist < increase * (10 - points + 1))
                                break;
                        }
                        if (points < 6)
                            points = 0;
                        if (points > 0)
                            break;
                    }
                }
            }
            // Halffield
            else {
                // The half-field face has a 6 within 450 units of the centre. Beyond that come
                // 950-unit rings scoring 5 down to 1.
                increase = 950;
                double dist = Math.sqrt(Math.pow(pointC.x - x, 2) + Math.pow(pointC.y - y, 2));
                if (dist <= 450)
                    points = 6;
                else {
                    // Example: dist 2000 misses 950 for 5 and 1900 for 4, and is within 2850, so
                    // it scores 3. At 4750 and beyond it scores 0.
                    for (points = 5; points > 0; points--) {
                        if (dist < increase * (5 - points + 1))
                            break;
                    }
                }
            }

            // Kept for the next release in onTouch.
            last_point_val = points;

            // print values during tap
            if (MyApplication.darkStyle)
                mPaint.setColor(Color.WHITE);
            else
                mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(60);
            String s = points + "";
            if (last_point_x) s += "X";
            // The hover score is drawn at the top right, only when it is above 0, with an X suffix
            // for an X.
            if (points > 0)
                mCanvas.drawText(s, mCanvas.getWidth() - 100, 60, mPaint);
            // Sum of the pending arrows in the top left. Empty slots hold 0.
            int tot = 0;
            for (int i = 0; i < points_val.length; i++)
                if (points_val[i] != null)
                    tot += points_val[i];
            if (tot > 0)
                mCanvas.drawText(tot + "", 10, 60, mPaint);
            else {
                // With nothing pending, the corner shows the session total over the maximum: three
                // arrows of 10 per saved volley. For example, 8 volleys give a maximum of 240. c
                // is set at this point because drawPastVoleies loads it when it is missing.
                mPaint.setTextSize(40);
                Cursor cc = MyApplication.db.getTotsBySession(session);
                cc.moveToFirst();
                mCanvas.drawText(cc.getInt(0) + "/" + (c.getCount() * 30), 0, 60, mPaint);
                cc.close();
            }

            // refresh draws the pending arrows over all of the above and shows the bitmap.
            refresh();
        }
    }

    /**
     * Draws each placed arrow of the pending volley, numbered 1 to 3, converting its face units
     * back to pixels and lifting it by offset. It needs mCanvas from drawPoint.
     */
    private void refresh() {
        mPaint.setTextSize(20);
        for (int i = 0; i < points.length; i++) {
            if (points[i] != null) {
                mPaint.setColor(current_volley);
                mCanvas.drawCircle((float) (points[i].x / ratio), (float) (points[i].y / ratio - offset), radius, mPaint);
                mPaint.setColor(Color.BLACK);
                mCanvas.drawText(i + 1 + "", (float) (points[i].x / ratio - radius * 0.75), (float) (points[i].y / ratio - offset + radius * 0.75), mPaint);
            }
        }
        target.setImageBitmap(mBitmap);
    }

    /**
     * Opens the database when MyApplication.db is null. It then replaces c with this session's
     * volleys, rebinds the list and updates the average and total views.
     */
    void loadVolleies() {
        if (MyApplication.db == null) {
            MyApplication.db = new MyDB(getApplicationContext());
            MyApplication.db.open();
        }
        // The old cursor is closed before being replaced, because onDestroy closes only the
        // current one.
        if (c != null && !c.isClosed())
            c.close();
        c = MyApplication.db.volleies.fetch("IDSession = " + session);
        final ListView lv = (ListView) findViewById(R.id.listView1);
        startManagingCursor(c);
        lv.setAdapter(new VolleiesCursorAdapter(this, c));
        stopManagingCursor(c);
        // Column 0 is the session total and column 1 the number of volleys.
        Cursor ct = MyApplication.db.getTotsBySession(session);
        ct.moveToFirst();
        int tt = ct.getInt(0);
        int n = ct.getInt(1);
        float avg = 0;
        // Average per arrow: total / 3 / number of volleys. It stays 0 with no volleys, so nothing
        // is divided by zero.
        if (n > 0)
            avg = tt / 3f / n;
        // Rounds to one decimal. Example: 250 over 9 volleys is about 9.259, which rounds to 93
        // tenths, so 9.3.
        avg = Math.round(avg * 10) / 10f;
        ct.moveToFirst();
        ((TextView) findViewById(R.id.ttavg)).setText(avg + "");
        MyApplication.color((TextView) findViewById(R.id.ttavg), (int) avg);
        ((TextView) findViewById(R.id.ttvt)).setText(tt + "");
        MyApplication.color((TextView) findViewById(R.id.ttvt), (int) avg);
        ct.close();

        // The list is scrolled to its last row, the newest volley, in a posted task that runs
        // after the adapter change has been handled.
        lv.post(new Runnable() {
            public void run() {
                lv.setSelection(lv.getCount() - 1);
            }
        });
    }

    /**
     * Draws the three arrows of every saved row as a dot on a black ring one pixel wider. It does
     * nothing before drawPoint has made mCanvas.
     */
    void drawPastVoleies() {
        if (mCanvas != null) {
            if (c == null || c.isClosed())
                loadVolleies();
            mPaint.setColor(past_volley);
            Paint mPaint_black = new Paint();
            mPaint_black.setColor(Color.BLACK);
            c.moveToFirst();

            float x, y, of;
            for (int i = 0; i < c.getCount(); i++) {
                // The row's offset in the current pixels: offset * row Ratio / ratio. A row saved
                // at ratio 10 and drawn at ratio 5 is lifted by 300 px instead of 150.
                of = (float) (offset * c.getDouble(c.getColumnIndex("Ratio")) / ratio);
                // Coordinates are read back as whole face units.
                x = c.getInt(c.getColumnIndex("V1_x"));
                y = c.getInt(c.getColumnIndex("V1_y"));
                mCanvas.drawCircle((float) (x / ratio), (float) (y / ratio) - of, radius + 1, mPaint_black);
                mCanvas.drawCircle((float) (x / ratio), (float) (y / ratio) - of, radius, mPaint);

                x = c.getInt(c.getColumnIndex("V2_x"));
                y = c.getInt(c.getColumnIndex("V2_y"));
                mCanvas.drawCircle((float) (x / ratio), (float) (y / ratio) - of, radius + 1, mPaint_black);
                mCanvas.drawCircle((float) (x / ratio), (float) (y / ratio) - of, radius, mPaint);

                x = c.getInt(c.getColumnIndex("V3_x"));
                y = c.getInt(c.getColumnIndex("V3_y"));
                mCanvas.drawCircle((float) (x / ratio), (float) (y / ratio) - of, radius + 1, mPaint_black);
                mCanvas.drawCircle((float) (x / ratio), (float) (y / ratio) - of, radius, mPaint);

                c.moveToNext();
            }
        }
    }

    /**
     * Draws mBitmap over white, so transparent pixels come out white, and writes it as a PNG under
     * the app's external files path. It then sets that file as the stream of mShareIntent.
     */
    void imgToShareIntent() {
        String packageName = getPackageName();
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Android/data/" + packageName
                + "/files/";
        if (!(new File(path)).exists())
            (new File(path)).mkdirs();
        // Each call overwrites the same file, so a share always sends the latest drawing.
        String fileName = "tmp.png";
        File f = new File(path, fileName);
        try {
            if (!f.exists())
                f.createNewFile();
            OutputStream fOut = new FileOutputStream(f);
            Bitmap newBitmap = Bitmap.createBitmap(mBitmap.getWidth(),
                    mBitmap.getHeight(), mBitmap.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(mBitmap, 0, 0, null);
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();

            mShareIntent.setAction(Intent.ACTION_SEND);
            mShareIntent.setType("image/*");
            // The stream is set only when the write succeeded. On any failure the exception's
            // message is shown in a toast instead.
            mShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        } catch (FileNotFoundException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog prefilled with the session details. OK saves them to the fields and to every
     * row of the session, then rebuilds the face.
     */
    void editInfo() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.session_info);
        dialog.setTitle(getString(R.string.editsession));
        ((EditText) dialog.findViewById(R.id.description)).setText(description);
        ((EditText) dialog.findViewById(R.id.place)).setText(place);
        DatePicker dp = (DatePicker) dialog.findViewById(R.id.date);
        // date is split on '-' into year, month and day. The month is lowered by one because
        // DatePicker counts months from 0, so a stored "03" becomes 2.
        int y = Integer.valueOf(date.split("-")[0]);
        int m = Integer.valueOf(date.split("-")[1]) - 1;
        int d = Integer.valueOf(date.split("-")[2]);
        dp.init(y, m, d, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        });
        Spinner sp = (Spinner) dialog.findViewById(R.id.type);
        // Each spinner selects the entry equal to the current value. If several entries match, the
        // last one is kept; if none matches, the spinner keeps its default entry.
        for (int i = 0; i < sp.getCount(); i++) {
            String s = sp.getItemAtPosition(i).toString();
            if (s.equals(type))
                sp.setSelection(i);
        }
        Spinner sp1 = (Spinner) dialog.findViewById(R.id.bow);
        for (int i = 0; i < sp1.getCount(); i++) {
            String s = sp1.getItemAtPosition(i).toString();
            if (s.equals(bow))
                sp1.setSelection(i);
        }
        Spinner sp2 = (Spinner) dialog.findViewById(R.id.range);
        for (int i = 0; i < sp2.getCount(); i++) {
            String s = sp2.getItemAtPosition(i).toString();
            if (s.equals(range))
                sp2.setSelection(i);
        }
        Spinner sp3 = (Spinner) dialog.findViewById(R.id.field);
        for (int i = 0; i < sp3.getCount(); i++) {
            String s = sp3.getItemAtPosition(i).toString();
            if (s.equals(field))
                sp3.setSelection(i);
        }

        Button ok = (Button) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            public void onClick(View v) {
                description = ((EditText) dialog.findViewById(R.id.description)).getText().toString();
                place = ((EditText) dialog.findViewById(R.id.place)).getText().toString();
                DatePicker dp = (DatePicker) dialog.findViewById(R.id.date);
                // The deprecated Date constructor counts years from 1900, hence the subtraction.
                // The date is then stored back in yyyy-MM-dd form.
                Date d = new Date(dp.getYear() - 1900, dp.getMonth(), dp.getDayOfMonth());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                date = sdf.format(d);
                type = ((Spinner) dialog.findViewById(R.id.type)).getSelectedItem().toString();
                bow = ((Spinner) dialog.findViewById(R.id.bow)).getSelectedItem().toString();
                field = ((Spinner) dialog.findViewById(R.id.field)).getSelectedItem().toString();
                range = ((Spinner) dialog.findViewById(R.id.range)).getSelectedItem().toString();
                // The face follows the new range and bow by the same checks as in onCreate, and
                // is measured and drawn again.
                if (range.equals(getResources().getStringArray(R.array.ranges)[9]))
                    mBitmap_base = BitmapFactory.decodeResource(getResources(), R.drawable.target_hf);
                else if (bow.equals(getResources().getStringArray(R.array.bows)[1]))
                    mBitmap_base = BitmapFactory.decodeResource(getResources(), R.drawable.target_lv);
                else
                    mBitmap_base = BitmapFactory.decodeResource(getResources(), R.drawable.target);
                // Rerunning the focus setup scales the new face, recomputes ratio and radius,
                // rebuilds the preview bitmap, reattaches the touch listener and redraws.
                onWindowFocusChanged(hasWindowFocus());

                ContentValues cv = new ContentValues();
                cv.put("Description", description);
                cv.put("Location", place);
                cv.put("Date", date);
                cv.put("Type", type);
                cv.put("Range", range);
                cv.put("Field", field);
                cv.put("Bow", bow);
                // The details are stored in every saved row of the session, so all of them are
                // updated.
                MyApplication.db.mDb.update("Volleies", cv, "IDSession = " + session, null);

                d = Utilities.DbStringToDate(date);
                setTitle(Utilities.dateToString(d, "dd/MM/yyyy") + " - " + description);
                dialog.dismiss();
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void setActionBar() {
        // The Up arrow is shown only from Ice Cream Sandwich on, the same level as the share
        // provider.
        if (Utilities.getApiLevel() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Connects the action bar share item to mShareIntent. The listener returns false, so nothing
     * beyond the default handling happens when a target is picked.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void setShareButton(Menu menu) {
        if (Utilities.getApiLevel() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ShareActionProvider mShareActionProvider =
                    (ShareActionProvider) menu.findItem(R.id.abShare).getActionProvider();
            mShareActionProvider.setShareIntent(createShareIntent());
            mShareActionProvider.setOnShareTargetSelectedListener(
                    new ShareActionProvider.OnShareTargetSelectedListener() {
                        @Override
                        public boolean onShareTargetSelected(ShareActionProvider source,
                                                             Intent intent) {
                            return false;
                        }
                    });
        }
    }

    /**
     * Distance in pixels between the first two pointers. The event must carry at least two of
     * them.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Deletes any earlier PDF for this session, has Receipt.generate write a new one from the
     * session, an empty profile string and the current face bitmap, and then starts a chooser.
     */
    private void generateScore(String action) {
        File f = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/score_s" + session + "_.pdf");
        if (f.exists())
            f.delete();

        String profilo = "";
        Receipt.generate(f.toString(), session, profilo, mBitmap);
        Intent intent = new Intent();
        intent.setAction(action);
        // ACTION_VIEW opens the file with a PDF viewer. Any other action sends it as an
        // attachment.
        if (action == Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.fromFile(f), "application/pdf");
        else {
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Score");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        }
        startActivity(Intent.createChooser(intent, "Invio Rapporto di Intervento..."));
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The only entry, with id 0. onContextItemSelected checks for that id.
        menu.add(0, 0, 0, getString(R.string.remove));

    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The list row's id, passed to volleies.delete once the user confirms.
        final long index = info.id;
        if (item.getItemId() == 0) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The requery refreshes the list.
                            MyApplication.db.volleies.delete(index);
                            if (!c.isClosed())
                                c.requery();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.wantdeletevolley)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.no), dialogClickListener).show();
        }

        return super.onContextItemSelected(item);
    }

}
