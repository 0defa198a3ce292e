/*
 * Draws a rounded time label above the SeekBar's thumb while the user touches it, and fades the
 * label in and out. A touch listener set in onFinishInflate sets showLabel on down and move events
 * and clears it on any other action. onDraw reads that flag on each frame, steps the label alpha
 * by 15 and calls invalidate until the fade settles, then drawLabel places the box and the
 * setLabelText string over the thumb. onMeasure adds height for the label, and drawing depends on
 * the paints that onFinishInflate creates.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import de.ixvoza.mobiletv.R;

public class TimeLabelSeekBar extends SeekBar {

  /**
   * Written only by the touch listener: true while a finger is down or moving, false after up,
   * cancel or any other action.
   */
  private boolean showLabel = false;
  /**
   * Stays true through the fade-out after showLabel turns false, so onDraw keeps drawing until the
   * alpha runs out.
   */
  private boolean isLabelVisible = false;
  private int textSize, textColor, labelBackgroundColor, roundedCorner, labelWidth, labelHeight;

  private String labelText;
  private Paint mTextPaint, mLabelPaint;
  private Rect textBounds;
  private RectF labelRect;
  private int labelPadding;

  public TimeLabelSeekBar(Context context) {
    this(context, null);
  }

  public TimeLabelSeekBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TimeLabelSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    labelText = "";

    if (attrs != null) {
      // Without attrs, sizes stay 0 and colors stay 0.
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimeLabelSeekBar);
      labelWidth = a.getDimensionPixelSize(R.styleable.TimeLabelSeekBar_labelWidth, 0);
      labelHeight = a.getDimensionPixelSize(R.styleable.TimeLabelSeekBar_labelHeight, 0);
      roundedCorner = a.getDimensionPixelSize(R.styleable.TimeLabelSeekBar_labelRoundedCorner, 0);
      // When attrs exist but an attribute is missing, the text size falls back to 35 pixels and
      // the colors to white text on a black box.
      textSize = a.getDimensionPixelSize(R.styleable.TimeLabelSeekBar_labelTextSize, 35);
      textColor = a.getColor(R.styleable.TimeLabelSeekBar_labelTextColor, Color.WHITE);
      labelBackgroundColor = a.getColor(R.styleable.TimeLabelSeekBar_labelBackgroundColor, Color.BLACK);

      a.recycle();
    }

    labelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30F, getResources().getDisplayMetrics());
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mTextPaint = getTextPaint();
    mLabelPaint = getLabelPaint();

    labelRect = new RectF();
    textBounds = new Rect();

    setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();

        TimeLabelSeekBar.this.showLabel = (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);

        return false;
      }
    });
  }

  @Override
  protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The extra height is the label plus twice the padding: at density 2, 30dp is 60px, so a 40px
    // label adds 40 + 120 = 160px.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + labelPadding * 2 + labelHeight);
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (showLabel) {
      // The label alpha starts at 200 from getLabelPaint, so the first touch shows the label at
      // once. After a full fade-out it rests at 5 and climbs 20, 35 and so on, reaching 200 after
      // 13 frames.
      int a = mLabelPaint.getAlpha();
      a += 15;
      if (a > 200) a = 200;

      mLabelPaint.setAlpha(a);
      // The text is 55 more opaque than the box, which gives 255 when the box reaches its cap of
      // 200.
      mTextPaint.setAlpha(a + 55);

      drawLabel(canvas);

      // Frames are requested only while the label is still fading in.
      if (a < 200) {
        invalidate();
      }

      isLabelVisible = true;

    } else if (isLabelVisible){

      // Fade-out from 200 goes 185, 170 … 5. The next step gives -10, which ends the fade before
      // the alpha is set, so the paint keeps 5 and nothing more is drawn.
      int a = mLabelPaint.getAlpha();
      a -= 15;
      isLabelVisible =  a > 0;

      if (!isLabelVisible) return;

      mLabelPaint.setAlpha(a);
      mTextPaint.setAlpha(a);

      drawLabel(canvas);

      invalidate();
    }
  }

  private void drawLabel(Canvas canvas) {
    // Example: thumb center 10, label width 100 and left padding 16 give 10 - 50 + 16 = -24, which
    // the clamp raises to 0.
    int posx = (int) getThumb().getBounds().exactCenterX();

    // set left bound of rect so that text is centered at thumb location
    int lx = posx - labelWidth / 2 + getPaddingLeft();

    // constrain to size of seekbar
    lx = setNumberBounds(lx, 0, getWidth() - labelWidth + getPaddingRight());

    // The box is drawn from the top of the view. Its right edge subtracts the left padding again,
    // so the box is labelWidth minus that padding wide.
    int ly = 0;
    int lw = labelWidth;
    int lh = labelHeight;

    // draw label rounded rect
    labelRect.set(lx, ly, lx + lw - getPaddingLeft(), ly + lh);
    canvas.drawRoundRect(labelRect, roundedCorner, roundedCorner, mLabelPaint);

    // draw the text
    mTextPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);

    // The text is centered across the box. The baseline is half the label height plus half the
    // text height, both by integer division: 40 and 21 give 20 + 10 = 30.
    canvas.drawText(labelText, labelRect.left + (labelRect.width() - textBounds.width()) / 2f, labelHeight / 2 + textBounds.height() / 2, mTextPaint);
  }

  private Paint getTextPaint() {
    Paint labelTextPaint = new Paint();
    labelTextPaint.setAntiAlias(true);
    labelTextPaint.setDither(true);
    labelTextPaint.setColor(textColor);
    labelTextPaint.setTextSize(textSize);
    labelTextPaint.setStyle(Paint.Style.STROKE);

    return labelTextPaint;
  }

  private Paint getLabelPaint() {
    Paint labelBackgroundPaint = new Paint();
    labelBackgroundPaint.setAntiAlias(true);
    labelBackgroundPaint.setDither(true);
    labelBackgroundPaint.setColor(labelBackgroundColor);
    // This starting alpha equals the cap of 200 used in onDraw.
    labelBackgroundPaint.setAlpha(200);
    labelBackgroundPaint.setStyle(Paint.Style.FILL);

    return labelBackgroundPaint;
  }

  public void setLabelText(String labelText) {
    // This requests no redraw, so the new text appears on the next draw. Null fails in drawLabel,
    // which calls labelText.length().
    this.labelText = labelText;
  }

  /**
   * Forces a passed value to be between min and max
   */
  private int setNumberBounds(int number, int min, int max) {
    // min is checked first. If max is below min, for example when the label is wider than the
    // view, a number above max still gets max.
    if (number < min) {
      number = min;
    } else if (number > max) {
      number = max;
    }

    return number;
  }
}
