/*
 * A single Robolectric test that launches the app to its main screen and prints the toolbar title
 * and each grid label to standard output. It asserts nothing.
 */
package com.elverix.nihongo;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elverix.nihongo.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts the app as a device would, and this prints what its main screen
 * shows. Run it alone with: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        MainActivity main = AppHost.launch();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        System.out.println(toolbar.getTitle());
        // layOut binds every row first; without it the grid may have no children to read.
        RecyclerView grid = AppHost.layOut(main.findViewById(R.id.myRecycleView));
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.grid_text);
            // Children without a grid_text view are skipped.
            if (label != null)
                System.out.println("  " + label.getText());
        }
    }
}
