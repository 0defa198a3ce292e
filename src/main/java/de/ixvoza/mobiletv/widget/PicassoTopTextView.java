/*
 * Like PicassoTextView, a TextView acting as a Picasso Target, but the placeholder, the loaded
 * bitmap and the error drawable go to the compound drawable slot named by the side attribute. Each
 * callback switches on that name: "left", "top" and "bottom" select their own slot, and any other
 * value selects the right one.
 */
package de.ixvoza.mobiletv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.ixvoza.mobiletv.R;

public class PicassoTopTextView extends TextView implements Target {

    private Context mContext;
    /**
     * Never null, because both the default and the attribute fallback set it; switching on a null
     * String would throw.
     */
    private String mSide = "left";

    public PicassoTopTextView(Context context) {
        super(context);
        mContext = context;
    }

    public PicassoTopTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public PicassoTopTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Only this constructor reads the side from the attributes; the others keep "left".
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PicassoTopTextView, 0, 0);
        try {
            // A missing or empty value falls back to "left".
            mSide = styledAttributes.getString(R.styleable.PicassoTopTextView_side);

            if (mSide == null || mSide.equals("")) {
                mSide = "left";
            }
        } finally {
            // Recycling in finally returns the TypedArray even when reading the attribute throws.
            styledAttributes.recycle();

        }

    }

    /**
     * Case order does not affect matching, so "bottom" still reaches its own case although it
     * follows default. Matching is exact and case-sensitive, so both "Top" and "right" land in the
     * right slot.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Create a drawable
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
        // Load it into this
        switch (mSide) {
            case "left":
                setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                break;
            case "top":
                setCompoundDrawablesWithIntrinsicBounds(null, bitmapDrawable, null, null);
                break;
            default:
                setCompoundDrawablesWithIntrinsicBounds(null, null, bitmapDrawable, null);
                break;
            case "bottom":
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, bitmapDrawable);
                break;
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // Uses the same mapping as onBitmapLoaded; a null error drawable clears the chosen slot as
        // well as the other three.
        switch (mSide) {
            default:
                setCompoundDrawablesWithIntrinsicBounds(null, null, errorDrawable, null);
                break;
            case "left":
                setCompoundDrawablesWithIntrinsicBounds(errorDrawable, null, null, null);
                break;
            case "top":
                setCompoundDrawablesWithIntrinsicBounds(null, errorDrawable, null, null);
                break;
            case "bottom":
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, errorDrawable);
                break;
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Shows the placeholder in the chosen slot while Picasso loads. Like the other callbacks,
        // it sets all four slots, so any drawable left from an earlier load is cleared.
        switch (mSide) {
            default:
                setCompoundDrawablesWithIntrinsicBounds(null, null, placeHolderDrawable, null);
                break;
            case "left":
                setCompoundDrawablesWithIntrinsicBounds(placeHolderDrawable, null, null, null);
                break;
            case "top":
                setCompoundDrawablesWithIntrinsicBounds(null, placeHolderDrawable, null, null);
                break;
            case "bottom":
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, placeHolderDrawable);
                break;
        }
    }
}
