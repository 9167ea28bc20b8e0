/*
 * Launches the app's first screen through AppTest's launch, then reports the screen three ways:
 * its visible texts, its options-menu titles and a PNG snapshot.
 */
package net.welvera.archerystatsfree;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the manifest's launcher with the
 * real MyApplication, prints the texts on its screen and its menu, and saves it as
 * target/screen.png.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        // Starts from the decor view so that the text walk and the snapshot cover the whole
        // window, not only the content layout.
        View root = activity.getWindow().getDecorView().getRootView();
        print(root);
        // The PopupMenu serves only as a source of an empty Menu for the activity to fill.
        Menu menu = new PopupMenu(activity, root).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            System.out.println("Menu item: " + menu.getItem(i).getTitle());
        // The bitmap takes the root's laid-out size, and ARGB_8888 keeps alpha for the PNG.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView as its class name and text; a
     * view that isn't VISIBLE is skipped along with all its children.
     */
    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
