/*
 * Applies a font asset, named by the typeface attribute in the layout, to a TextView. A static map
 * keyed by asset path holds every typeface already created, so views that name the same path share
 * one Typeface and the asset is read only on the first request.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import de.ixvoza.mobiletv.R;

import java.util.HashMap;
import java.util.Map;

public class TypefaceTextView extends TextView {

  private static Map<String, Typeface> mTypefaces;

  public TypefaceTextView(Context context) {
    this(context, null);
  }

  public TypefaceTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // The map is created lazily by the first constructed view, even in edit mode, and is never
    // cleared.
    if (mTypefaces == null) {
      mTypefaces = new HashMap<String, Typeface>();
    }

    if (isInEditMode()) {
      return;
    }

    // A missing attribute gives null and leaves the typeface unchanged.
    TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);

    if (styledAttrs != null) {
      String typefaceAssetPath = styledAttrs.getString(R.styleable.TypefaceTextView_typeface);

      if (typefaceAssetPath != null) {
        Typeface typeface = null;

        // A cached entry is reused. Otherwise the font is created from assets and stored for later
        // views.
        if (mTypefaces.containsKey(typefaceAssetPath)) {
          typeface = mTypefaces.get(typefaceAssetPath);

        } else {
          typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
          mTypefaces.put(typefaceAssetPath, typeface);
        }

        setTypeface(typeface);
      }

      styledAttrs.recycle();
    }
  }
}
