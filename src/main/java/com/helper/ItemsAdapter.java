/*
 * One adapter serves three kinds of thumbnail, and every method branches on type. getView builds a
 * new square ImageView for each row and finds drawables by name pattern at bind time. Any type
 * other than 0 or 1 is treated as stickers.
 */
package com.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorrobex.R;

/**
 * Thumbnails for the editor's panel. Type 0: backgrounds, row 0 is R.drawable.bg and row n the
 * drawable "bg" + n. Type 1: a swatch for each colour of R.array.colors. Type 2: stickers, row n is
 * the drawable "pin" + (n + 1). The counts of types 0 and 2 come from R.string.number_of_background
 * and R.string.number_of_pins.
 */
public class ItemsAdapter extends BaseAdapter {

    private final Context context;
    private final int type;

    public ItemsAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        // Counts are re-read from resources on every call. The two string counts must parse as
        // integers, or parseInt throws NumberFormatException.
        Resources res = context.getResources();
        if (type == 0)
            return Integer.parseInt(res.getString(R.string.number_of_background));
        if (type == 1)
            return res.getStringArray(R.array.colors).length;
        return Integer.parseInt(res.getString(R.string.number_of_pins));
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Resources res = context.getResources();
        // convertView is not reused, so each call allocates a new view.
        ImageView thumb = new ImageView(context);
        // A 72 dp square: on a density-2 screen that is 144 px, with 12 px of padding on each
        // side.
        int size = (int) (72 * res.getDisplayMetrics().density);
        int padding = size / 12;
        thumb.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        thumb.setPadding(padding, padding, padding, padding);
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (type == 1) {
            // Each entry must be a colour string that Color.parseColor accepts, such as "#RRGGBB",
            // or the call throws IllegalArgumentException.
            thumb.setBackgroundColor(Color.parseColor(res.getStringArray(R.array.colors)[position]));
        } else {
            // Background row 3 maps to "bg3" and sticker row 0 maps to "pin1". getIdentifier
            // returns 0 when no drawable has that name.
            String name = type == 0 ? (position == 0 ? "bg" : "bg" + position) : "pin" + (position + 1);
            thumb.setImageResource(res.getIdentifier(name, "drawable", context.getPackageName()));
        }
        return thumb;
    }
}
