/*
 * Checks how many divider draws the menu's grid decoration makes by laying out a real three-column
 * RecyclerView of fixed 100x40 cells under Robolectric and calling onDraw once. linesDrawn builds
 * the list with a throwaway adapter, replaces the decoration's divider with a counting drawable,
 * measures and lays the list out at 300x600, draws, and returns the count. The test compares that
 * count across several item totals.
 */
package com.ralreno.oncon.app.web;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WebViewRightMenuItemDecorationTest {
    /**
     * Counts draw calls instead of painting, so the test can see how many times the decoration
     * drew its divider.
     */
    static class CountingDrawable extends ColorDrawable {
        int draws;

        @Override
        public void draw(Canvas canvas) {
            draws++;
        }
    }

    int linesDrawn(int items) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new GridLayoutManager(list.getContext(), 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(100, 40));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        WebViewRightMenuItemDecoration decoration = new WebViewRightMenuItemDecoration();
        CountingDrawable divider = new CountingDrawable();
        // The divider is swapped before the decoration is attached, so every draw made in onDraw
        // lands on the counter.
        decoration.divider = divider;
        list.addItemDecoration(decoration);
        // Measure and layout must run before onDraw, or the RecyclerView would have no child views
        // to draw under.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        decoration.onDraw(new Canvas(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888)), list, null);
        return divider.draws;
    }

    @Test
    public void linesUnderEveryRowButTheLast() {
        // Six items in three columns make two rows, and three draws means only the first row's
        // cells get a line. Seven items make three rows: the six cells in the first two rows get a
        // line and the lone last-row cell does not. Two items fill one row, so nothing is drawn.
        assertEquals(3, linesDrawn(6));
        assertEquals(6, linesDrawn(7));
        assertEquals(0, linesDrawn(2));
    }
}
