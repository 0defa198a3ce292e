/*
 * A TextView that serves as a Picasso Target and shows the image in its left compound drawable:
 * the placeholder while loading, the bitmap once loaded, and the error drawable on failure, each
 * at its intrinsic size. Picasso keeps only a weak reference to a Target, so the view must stay
 * referenced, for example by being in a layout, until loading ends.
 */
package de.ixvoza.mobiletv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoTextView extends TextView implements Target {

    /**
     * Supplies the resources that give the loaded bitmap its display density.
     */
    private Context mContext;

    public PicassoTextView(Context context) {
        super(context);
        mContext = context;
    }

    public PicassoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public PicassoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Create a drawable
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
        // Load it into this
        setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // Sized to its intrinsic bounds like the loaded bitmap. A null drawable clears the left
        // slot.
        setCompoundDrawablesWithIntrinsicBounds(errorDrawable, null, null, null);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        setCompoundDrawablesWithIntrinsicBounds(placeHolderDrawable, null, null, null);
    }
}
