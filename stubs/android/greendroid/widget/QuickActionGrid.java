/*
 * Stand-in for GreenDroid's QuickActionGrid (library not served): the quick actions laid out in a
 * grid. It only builds its popup content; it sets no activity content.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class QuickActionGrid extends QuickActionWidget {

    public QuickActionGrid(Context context) {
        super(context);
        // No adapter is set, so the grid stays empty. GreenDroid fills it with the added quick
        // actions.
        GridView grid = new GridView(context);
        grid.setNumColumns(3);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onQuickActionClicked(position);
            }
        });
        setContentView(grid);
    }
}
