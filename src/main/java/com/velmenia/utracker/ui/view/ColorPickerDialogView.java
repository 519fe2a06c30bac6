/*
 * A dialog showing a grid of preset colors from UConfig.colors and reporting the one tapped.
 * onCreate builds the inner ColorPickerView, whose GridView is filled by MyGridImageAdapter. A tap
 * passes the color at that position to the listener, then dismisses the dialog. Both inner classes
 * use the dialog's inflater and listener fields.
 */
package com.velmenia.utracker.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.utils.ULog;

/**
 * Dialog showing a grid of preset colors to pick from.
 */
public class ColorPickerDialogView extends Dialog {
    private final boolean debug = true;
    private final String TAG = "ColorPicker";
    Context context;

    private LayoutInflater mInflater;

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private OnColorChangedListener mListener;
    private int mInitialColor;
    private String title;

    /**
     * Stores the listener, starting color and title. The view itself is built later in onCreate.
     */
    public ColorPickerDialogView(Context context, int initialColor, String title, OnColorChangedListener l) {
        super(context, R.style.MyDialog);

        mInflater = LayoutInflater.from(context);
        this.context = context;
        mListener = l;
        mInitialColor = initialColor;
        this.title = title;
    }

    public ColorPickerDialogView(Context context, String title, OnColorChangedListener l) {
        // Defaults the starting color to opaque black in ARGB.
        this(context, 0xFF000000, title, l);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int h = (int) (UConfig.screenHeight * 0.5f);
        int w = (int) (UConfig.screenWidth * 0.7f);
        setTitle(title);
        ColorPickerView myView = new ColorPickerView(context, h, w);
        setContentView(myView);
    }


    public String getTitle() {
        return title;
    }

    /**
     * Its String parameter makes Java choose it over Dialog.setTitle(CharSequence) for String
     * arguments, including the call in onCreate. It only stores the field.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public int getmInitialColor() {
        return mInitialColor;
    }

    public void setmInitialColor(int mInitialColor) {
        this.mInitialColor = mInitialColor;
    }

    public OnColorChangedListener getmListener() {
        return mListener;
    }

    public void setmListener(OnColorChangedListener mListener) {
        this.mListener = mListener;
    }

    private class ColorPickerView extends LinearLayout {


        private Context mContext;

        public ColorPickerView(Context context, int mHeight, int mWidth) {
            super(context);
            this.mContext = context;

            LayoutInflater.from(mContext).inflate(R.layout.view_colorpick_grid, this);
            init();
        }

        private void init() {
            GridView gvImages = (GridView) findViewById(R.id.gv_color);
            gvImages.setAdapter(new MyGridImageAdapter());
            gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (debug) ULog.log("item " + position + " clicked!");
                    // The grid position indexes UConfig.colors directly, matching the adapter's
                    // count, so each cell maps to one color.
                    onTypeChosen(UConfig.colors[position]);
                }
            });

        }

        /**
         * The listener is optional, and the dialog closes either way.
         */
        private void onTypeChosen(int color) {
            if (mListener != null) {
                mListener.colorChanged(color);
            }
            dismiss();
        }
    }

    private class MyGridImageAdapter extends BaseAdapter {
        public int getCount() {
            return UConfig.colors.length;
        }

        public Object getItem(int position) {
            // Returns the boxed position, not the color.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell when given one and inflates a new one only otherwise. It then
         * paints the image background with the color at that position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            if (item == null) {
                item = mInflater.inflate(R.layout.view_colorpick_item, null);
            }
            ImageView img = (ImageView) item.findViewById(R.id.iv_image);
            img.setBackgroundColor(UConfig.colors[position]);
            return item;
        }
    }
}
