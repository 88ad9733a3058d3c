package com.tencent.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * A menu of item buttons in a grid, shown as a dialog at the bottom of the screen.
 */
public class GridMenu extends Dialog {
    public interface OnItemClickListener {
        boolean onItemClick(GridMenu menu, int actionType);
    }

    private final GridLayout grid;
    private OnItemClickListener listener;

    public GridMenu(Context context) {
        super(context);
        // Must come before setContentView; Android rejects window features that are requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        grid = new GridLayout(context);
        // Items fill each row left to right, so the fifth item starts a second row.
        grid.setColumnCount(4);
        setContentView(grid);
        getWindow().setGravity(Gravity.BOTTOM);
        // Full screen width, and only as tall as the grid's rows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Adds an item; a click on it is handed to the listener with id as the action type. */
    public void add(final int id, String text) {
        Button item = new Button(getContext());
        item.setId(id);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    // The boolean the listener returns is not used, and nothing here dismisses the
                    // dialog.
                    listener.onItemClick(GridMenu.this, id);
                }
            }
        });
        grid.addView(item);
    }

    /** Shows or hides the item with this id, if there is one. */
    public void setVisible(int id, boolean visible) {
        View item = grid.findViewById(id);
        if (item != null) {
            // GONE rather than INVISIBLE, so a hidden item also gives up its size.
            item.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
