/*
 * Prints the activity title, each drawer item in brackets, the alert text if the alert is shown,
 * and then each list row. A row prints as its channel, its current show and its next two shows,
 * each indented one step further. There is no ApiRule here, so nothing overrides the endpoint the
 * run was started with.
 */
package lt.brinoria.android;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lt.brinoria.android.activity.MainActivity;

import static lt.brinoria.android.ApiRule.text;

/**
 * Starts the app in its host, Robolectric, against the API named by -Dapi.endpoint, and prints
 * what the main screen shows once the first load is done. Not a test: the start script runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_recycler_view);
        final View alert = activity.findViewById(R.id.alert_layout);
        // Either outcome ends the first load: rows after an answer, or the alert otherwise.
        // idleUntil fails after ten seconds if neither happens.
        ApiRule.idleUntil(() -> list.getChildCount() > 0 || alert.getVisibility() == View.VISIBLE);

        StringBuilder out = new StringBuilder("\n== ").append(activity.getTitle()).append(" ==\nDrawer:");
        Menu menu = ((android.support.design.widget.NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            out.append(" [").append(menu.getItem(i).getTitle()).append(']');
        }
        out.append('\n');
        if (alert.getVisibility() == View.VISIBLE) {
            out.append(text(alert, R.id.alert_text)).append('\n');
        }
        // getChildCount counts only the rows attached after layout, so only what fits on the
        // screen is printed, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append("\n").append(text(row, R.id.current_item_tv_title))
                    .append("\n  ").append(text(row, R.id.current_item_title))
                    .append("\n    ").append(text(row, R.id.current_item_next_title))
                    .append("\n    ").append(text(row, R.id.current_item_next2_title)).append('\n');
        }
        System.out.println(out);
    }
}
