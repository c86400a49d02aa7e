/*
 * Bottom navigation view that restyles its item views once, from its constructor. It reads the
 * menu view as child 0 and re-applies each item's checked state from its menu data. It then gives
 * every item a checked or unchecked text color, and the FontHelper typeface on both label
 * TextViews. It depends on the material library's internal child layout, which is why
 * RestrictedApi is suppressed.
 */
package com.veltarel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.BaselineLayout;
import com.ktrackingandroid.R;

import helpers.FontHelper;

public class FHBottomNavigationView extends BottomNavigationView {
    @SuppressLint("RestrictedApi")
    private void setupNavigation(Context mContext) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(0);
        final int size = menuView.getChildCount();
        final Typeface mediumTypeface = FontHelper.getTypeface(getContext());
        try {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setChecked(item.getItemData().isChecked());
            }

        } catch (Throwable e) {
            // Any Throwable from the checked-state loop is logged, and the color and font loop
            // still runs.
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        }

        for (int i = 0; i < size; i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
            // ColorStateList uses the first state set that matches, so the empty default set must
            // come after state_checked or it would match every item first.
            final int[][] state = new int[][]{
                    new int[]{android.R.attr.state_checked}, // checked
                    new int[]{} // default
            };
            final int[] color = new int[]{
                    mContext.getResources().getColor(R.color.card_bg),
                    mContext.getResources().getColor(R.color.text_color_grey)
            };
            ColorStateList colorStateList = new ColorStateList(state, color);

            itemView.setTextColor(colorStateList);
            // Child 1 of an item view is taken as the label BaselineLayout, whose two children are
            // the small and large labels. Both get the typeface, so the font stays the same when
            // an item is checked.
            BaselineLayout labelGroup = (BaselineLayout) itemView.getChildAt(1);
            ((TextView) labelGroup.getChildAt(0)).setTypeface(mediumTypeface);
            ((TextView) labelGroup.getChildAt(1)).setTypeface(mediumTypeface);
        }
    }

    public FHBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupNavigation(context);
    }
}
