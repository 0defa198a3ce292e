package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    /** Background color for CardView. */
    public static final int cardBackgroundColor = 0x7f040074;

    /** Corner radius for CardView. */
    public static final int cardCornerRadius = 0x7f040075;

    /** Elevation property for CardView. */
    public static final int cardElevation = 0x7f040076;

    /** MaxElevation property for CardView. */
    public static final int cardMaxElevation = 0x7f040078;

    /** Whether CardView prevents its content from overlapping the rounded corners. */
    public static final int cardPreventCornerOverlap = 0x7f040079;

    /** Whether CardView uses compat padding. */
    public static final int cardUseCompatPadding = 0x7f04007a;

    /** Default style for a CardView. */
    public static final int cardViewStyle = 0x7f04007b;

    /** Inner spacing between the content and container edges. */
    public static final int contentPadding = 0x7f0400c7;

    /** Inner spacing between the content and bottom edge. */
    public static final int contentPaddingBottom = 0x7f0400c8;

    /** Inner spacing between the content and left edge. */
    public static final int contentPaddingLeft = 0x7f0400c9;

    /** Inner spacing between the content and right edge. */
    public static final int contentPaddingRight = 0x7f0400ca;

    /** Inner spacing between the content and top edge. */
    public static final int contentPaddingTop = 0x7f0400cb;

    private attr() {}
  }

  public static final class color {
    /** Dark background color for cards. */
    public static final int cardview_dark_background = 0x7f06003b;

    /** Light background color for cards. */
    public static final int cardview_light_background = 0x7f06003c;

    /** End color on the shadow. */
    public static final int cardview_shadow_end_color = 0x7f06003d;

    /** Start color on the shadow. */
    public static final int cardview_shadow_start_color = 0x7f06003e;

    private color() {}
  }

  public static final class dimen {
    /** Default elevation for the CardView. */
    public static final int cardview_default_elevation = 0x7f070057;

    /** Default radius for the CardView. */
    public static final int cardview_default_radius = 0x7f070058;

    /** Amount of padding applied to the shadow. */
    public static final int cardview_compat_inset_shadow = 0x7f070056;

    private dimen() {}
  }

  public static final class style {
    /** Base style for cards. */
    public static final int Base_CardView = 0x7f11000d;

    /** Default style for CardView. */
    public static final int CardView = 0x7f1100e1;

    /** Dark theme for default CardView style. */
    public static final int CardView_Dark = 0x7f1100e2;

    /** Light theme for default CardView style. */
    public static final int CardView_Light = 0x7f1100e3;

    private style() {}
  }

  public static final class styleable {
    /** Attributes that can be used with a CardView. */
    public static final int[] CardView = {
      0x0101013f,
      0x01010140,
      0x7f040074,
      0x7f040075,
      0x7f040076,
      0x7f040078,
      0x7f040079,
      0x7f04007a,
      0x7f0400c7,
      0x7f0400c8,
      0x7f0400c9,
      0x7f0400ca,
      0x7f0400cb
    };

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_android_minWidth = 0x00000000;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_android_minHeight = 0x00000001;

    /**
     * <p>This symbol is the offset where the
     * {@link androidx.cardview.R.attr#cardBackgroundColor}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_cardBackgroundColor = 0x00000002;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_cardCornerRadius = 0x00000003;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_cardElevation = 0x00000004;

    /**
     * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_cardMaxElevation = 0x00000005;

    /**
     * <p>This symbol is the offset where the
     * {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_cardPreventCornerOverlap = 0x00000006;

    /**
     * <p>This symbol is the offset where the
     * {@link androidx.cardview.R.attr#cardUseCompatPadding}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_cardUseCompatPadding = 0x00000007;

    /**
     * <p>This symbol is the offset where the
     * {@link androidx.cardview.R.attr#contentPadding}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_contentPadding = 0x00000008;

    /**
     * <p>This symbol is the offset where the
     * {@link androidx.cardview.R.attr#contentPaddingBottom}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_contentPaddingBottom = 0x00000009;

    /**
     * <p>This symbol is the offset where the
     * {@link androidx.cardview.R.attr#contentPaddingLeft}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_contentPaddingLeft = 0x0000000a;

    /**
     * <p>This symbol is the offset where the
     * {@link androidx.cardview.R.attr#contentPaddingRight}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_contentPaddingRight = 0x0000000b;

    /**
     * <p>This symbol is the offset where the
     * {@link androidx.cardview.R.attr#contentPaddingTop}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_contentPaddingTop = 0x0000000c;

    private styleable() {}
  }
}
