/*
 * Custom view that draws a row of five star slots for a float rating, using full, half and outline
 * drawables tinted from XML attributes. Attributes are read once in loadAttrs, then init wires
 * touch handling only when the view is editable. onMeasure sizes the view from icon size, spacing
 * and padding, onSizeChanged records the width used to map taps to stars, and onDraw lays icons
 * out left to right. A single tap sets a whole-number rating and notifies the listener through
 * post, while setRating accepts any float and triggers relayout and redraw.
 */
package com.valrotor.bbmap.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.valrotor.bbmap.R;

public class StarRatingBar extends View implements GestureDetector.OnGestureListener {
    private static final String TAG = StarRatingBar.class.getSimpleName();

    /**
     * Defaults are in dp and are multiplied by screen density in loadAttrs, so 16 dp at density 2
     * gives 32 px.
     */
    private static final int DEFAULT_SIZE = 16;
    private static final int DEFAULT_SPACING = 4;
    private static final int MAX_ICON_COUNT = 5;
    private static final int INVALID_POINTER_ID = -1;

    private int mIconSize;
    private int mIconColor;
    private int mSpacing;
    private boolean mEditable;
    /**
     * When false, outline stars for the unfilled slots are neither drawn nor counted in the
     * measured icon width.
     */
    private boolean mShowRemaining = true;
    private int mActivePointerId = INVALID_POINTER_ID;

    /**
     * May be fractional when set from XML or setRating, but is always whole after a tap.
     */
    private float mRating;

    private Drawable mStarDrawable;
    private Drawable mHalfStarDrawable;
    private Drawable mStarOutlineDrawable;
    /**
     * Holds the view's full size from onSizeChanged; its right edge is the width that
     * calculateRatingScore splits into columns.
     */
    private Rect mBounds = new Rect();
    private OnRatingChangedListener mListener;
    /**
     * Created only for editable bars and stays null otherwise.
     */
    private GestureDetectorCompat mDetector;

    public interface OnRatingChangedListener {
        void onRatingChanged(int score);
    }

    public StarRatingBar(Context context) {
        super(context);
        // loadAttrs must run before init, since init reads mEditable from the attributes.
        loadAttrs(context, null);
        init(context);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttrs(context, attrs);
        init(context);
    }

    public StarRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttrs(context, attrs);
        init(context);
    }

    private void loadAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.StarRatingBar, 0, 0);
        try {
            Resources r = getResources();
            DisplayMetrics m = r.getDisplayMetrics();

            // Indices into R.styleable.StarRatingBar
            mIconColor = a.getColor(1,
                    Color.WHITE);
            mIconSize = a.getDimensionPixelSize(
                    2,
                    (int) (DEFAULT_SIZE * m.density));
            mSpacing = a.getDimensionPixelSize(
                    3,
                    (int) (DEFAULT_SPACING * m.density));
            mRating = a.getFloat(4, 0.0f);
            mEditable = a.getBoolean(0, false);
            mShowRemaining = a.getBoolean(5, true);

            mStarDrawable = r.getDrawable(R.drawable.ic_star);
            mHalfStarDrawable = r.getDrawable(R.drawable.ic_star_half);
            mStarOutlineDrawable = r.getDrawable(R.drawable.ic_star_outline);

            // Drawables are tinted only for a non-white color; mutate gives each its own state so
            // the color filter does not alter other users of the same resource.
            if (mIconColor != Color.WHITE) {
                mStarDrawable = mStarDrawable.mutate();
                mHalfStarDrawable = mHalfStarDrawable.mutate();
                mStarOutlineDrawable = mStarOutlineDrawable.mutate();

                mStarDrawable.setColorFilter(mIconColor, PorterDuff.Mode.SRC_ATOP);
                mHalfStarDrawable.setColorFilter(mIconColor, PorterDuff.Mode.SRC_ATOP);
                mStarOutlineDrawable.setColorFilter(mIconColor, PorterDuff.Mode.SRC_ATOP);
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    private void init(Context context) {
        if (mEditable) {
            // Every touch event goes to the detector, which calls back into the OnGestureListener
            // methods of this view.
            mDetector = new GestureDetectorCompat(context, this);
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mDetector.onTouchEvent(event);
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBounds.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Calculate how many stars, half stars and
        // empty stars to draw.
        int fullStars = (int) mRating;
        float decimal = mRating - fullStars;
        int halfStars = 0;

        // Fractions above one half round up to a full star, any other non-zero fraction shows one
        // half star: 3.7 gives four full, 3.5 gives three full and a half, 3.0 gives three full.
        if (decimal > 0.5) {
            fullStars++;
        } else if (decimal != 0) {
            halfStars = 1;
        }

        // Slots left after full and half stars get outlines, so 3.5 leaves one empty star.
        int emptyStars = MAX_ICON_COUNT - fullStars - halfStars;
        int offset = 0;

        // Each icon is a square of mIconSize at the top edge, and each drawn icon advances the
        // offset by size plus spacing.
        for (int i = 0; i < fullStars; i++) {
            mStarDrawable.setBounds(
                    offset, 0, offset + mIconSize, mIconSize);
            mStarDrawable.draw(canvas);
            offset += mIconSize + mSpacing;
        }

        if (halfStars != 0) {
            mHalfStarDrawable.setBounds(
                    offset, 0, offset + mIconSize, mIconSize);
            mHalfStarDrawable.draw(canvas);
            offset += mIconSize + mSpacing;
        }

        if (mShowRemaining) {
            for (int i = 0; i < emptyStars; i++) {
                mStarOutlineDrawable.setBounds(
                        offset, 0, offset + mIconSize, mIconSize);
                mStarOutlineDrawable.draw(canvas);
                offset += mIconSize + mSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width asks for horizontal padding plus the icons' minimum width and height for one icon
        // plus vertical padding; resolveSizeAndState fits each to the parent's spec.
        setMeasuredDimension(
                resolveSizeAndState(
                        getPaddingLeft() +
                                getPaddingRight() +
                                getCustomMinimumWidth(),
                        widthMeasureSpec,
                        1),
                resolveSizeAndState(
                        mIconSize +
                                getPaddingBottom() +
                                getPaddingTop(),
                        heightMeasureSpec,
                        0));
    }

    /**
     * Repeats the rounding rules of onDraw to count outline slots, so both must change together.
     */
    private int calculateRemainingCount() {
        int fullCount = (int) mRating;
        float decimal = mRating - fullCount;
        int halfCount = 0;

        if (decimal > 0.5) {
            fullCount++;
        } else if (decimal != 0) {
            halfCount = 1;
        }

        return MAX_ICON_COUNT - fullCount - halfCount;
    }

    private void calculateRatingScore(final float x, final float y) {
        // Splits the width into five equal columns and maps x to a column number: on a 500 px wide
        // view, a tap at x 230 gives 2.3, truncated to 2, plus one, so rating 3.
        final int rating = (int) (x / (mBounds.right / 5f)) + 1;

        // The listener fires only when the tapped value differs from the current rating, and post
        // delivers it on the view's message queue after this touch handling returns.
        if (rating != mRating && mListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onRatingChanged(rating);
                }
            });
        }

        // Stored as a whole number, so a tap never produces a half star.
        mRating = rating;
    }

    private int getCustomMinimumWidth() {
        int remaining = calculateRemainingCount();
        // With outlines hidden only full and half slots count, so rating 2.5 gives three icons,
        // while spacing is still counted for all four gaps.
        int iconCount = mShowRemaining
                ? MAX_ICON_COUNT : (MAX_ICON_COUNT - remaining);

        // Size 32 px and spacing 8 px with all five shown give 160 + 32 = 192 px.
        return (mIconSize * iconCount)
                + (mSpacing * (MAX_ICON_COUNT - 1));
    }

    public void setRating(float rating) {
        mRating = rating;
        // requestLayout is needed because the measured width depends on the rating when outlines
        // are hidden.
        requestLayout();
        invalidate();
    }

    public float getRating() {
        return mRating;
    }

    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Only a single tap changes the rating; scroll and fling are consumed with no effect.
        calculateRatingScore(e.getX(), e.getY());
        invalidate();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }
}
