/*
 * Holds app-wide static state shared across activities: the open MyDB database, the theme flag,
 * the last reported coordinates and the helpers that use them. The static location listener writes
 * latitude, longitude and accuracy. export reads Volleies rows from db, writes them as
 * tab-separated text with fSaveText and offers the file through a share chooser. color and
 * getTemplate style views from darkStyle.
 */
package net.welvera.archerystatsfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;


/**
 * A crash is announced with a toast showing crash_toast_text, and the report holds only the listed
 * fields, among them the stack trace and logcat.
 */
@ReportsCrashes(
        formKey = "",
        mailTo = "developer@mail.example",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text,
        customReportContent = {
                ReportField.PACKAGE_NAME,
                ReportField.APP_VERSION_CODE,
                ReportField.ANDROID_VERSION,
                ReportField.PHONE_MODEL,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE,
                ReportField.LOGCAT
        })


public class MyApplication extends Application {
    // shared globals
    static public boolean darkStyle=false;
    static public String currentLocation="";
    // Written by locationListener on each fix; they stay 0 until the first fix arrives.
    static public double latitude=0, longitude=0, accuracy=0;


    // Shared database handle used by export and by DropBoxBackup, which closes and reopens it
    // around file copies.
    static public MyDB db;

    static public LocationManager locationManager;


    // Only onLocationChanged does any work; status and provider changes are ignored.
    public static LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Called when a new location is found.
            // sync with myapplication
            latitude=location.getLatitude();
            longitude=location.getLongitude();
            accuracy=location.getAccuracy();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };


    // A session number of 0 exports every session.
    static public void export(Context context, File file){
        export(context, file, 0);
    }

    // The text starts with the session number or all, then a line of column names, then one line
    // per row, each value followed by a tab. For example, nSession 3 fetches the rows where
    // IDSession = 3 and starts the text with 3. The share chooser opens only if the file was
    // written, and the result of that write is returned.
    static public boolean export(Context context, File file, int nSession){
        String s="";
        Cursor c;
        if(nSession>0){
            s+=nSession+"\n";
            c=db.volleies.fetch("IDSession = "+nSession);
        } else {
            s += "all\n";
            c=db.volleies.fetch();
        }
        c.moveToFirst();
        for(int i=0; i<c.getColumnCount(); i++){
            s+=c.getColumnName(i)+"\t";
        }
        s+="\n";

        while(!c.isAfterLast()){

            for(int i=0; i<c.getColumnCount(); i++){
                s+=c.getString(i)+"\t";
            }
            s+="\n";
            c.moveToNext();
        }
        c.close();

        boolean b=fSaveText(file, s);

        if(b){
            Uri uri=Uri.fromFile(file);
            Intent sharingIntent=new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.export));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.export));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.setType("text/tab-separated-values");
            context.startActivity(Intent.createChooser(sharingIntent, "Send mail"));
        }
        return b;
    }


    // Any existing file is deleted first, then the text is written; the result is true only when
    // the write completes, and an IOException is printed and turned into false.
    static public boolean fSaveText(File file, String text){
        if(file.exists())
            file.delete();
        boolean b=false;
        try (FileWriter fw = new FileWriter(file)) {
            fw.write(text);
            fw.close();
            b=true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }


    @Override
    public void onCreate() {
        // Crash reporting is set up before the superclass onCreate so that it is in place for the
        // rest of startup.
        ACRA.init(this);
        super.onCreate();
    }

    public static final String PREFS_NAME = "MyPrefsFile";


    // 5 and 6 are blue, 7 and 8 red, 9 and 10 yellow, and any other value takes the plain text
    // color of the current style. Values above 2 are bold, so 3 is bold in the plain color while 2
    // is normal.
    static void color(TextView tv, int points){
        switch(points){
            case 5: case 6: tv.setTextColor(Color.BLUE); break;
            case 7:case 8: tv.setTextColor(Color.RED); break;
            case 9: case 10: tv.setTextColor(Color.rgb(200, 200, 0)); break; // yellow
            default:
                if(darkStyle)
                    tv.setTextColor(Color.WHITE);
                else
                    tv.setTextColor(Color.BLACK);
        }
        if(points>2)
            tv.setTypeface(null, Typeface.BOLD);
        else
            tv.setTypeface(null, Typeface.NORMAL);
    }

    // Treats the build as the free edition when the upper-cased app name contains FREE. In that
    // case it shows the given message with an upgrade button that opens a market link and a no
    // button that only closes the dialog. It returns the flag at once, without waiting for the
    // dialog.
    static public boolean isDemo(final Activity act, int resIdMessage){
        final Context c=act.getApplicationContext();

        boolean b=c.getString(R.string.app_name).toUpperCase().contains("FREE");

        if(b) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setMessage(c.getString(resIdMessage));
            builder.setTitle("");
            builder.setPositiveButton("UPGRADE",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.archerystats")));
                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        return b;
    }

    // Theme for activities, chosen from darkStyle.
    static public int getTemplate(){
        return MyApplication.darkStyle?R.style.AppThemeDark:R.style.AppTheme;
    }
}
