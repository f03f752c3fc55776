package com.miratra.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.jaldera.app.R;

/**
 * A ProgressBar drawn as a ring: a full background circle, a foreground arc whose sweep follows
 * progress against max, and an optional title and sub-title centred inside.
 */
public class CircularProgressBar extends ProgressBar {

    @SuppressWarnings("unused")
    private static final String TAG = "CircularProgressBar";

    private static final int STROKE_WIDTH = 20;

    private String mTitle = "";
    private String mSubTitle = "";

    private int mStrokeWidth = STROKE_WIDTH;

    /**
     * Bounds of the progress circle
     */
    private final RectF mCircleBounds = new RectF();

    /**
     * Foreground progress arcs color
     */
    private final Paint mProgressColorPaint = new Paint();

    /**
     * Background progress arcs color
     */
    private final Paint mBackgroundColorPaint = new Paint();

    /**
     * Progress center title text paint
     */
    private final Paint mTitlePaint = new Paint();

    /**
     * Progress center sub-title text paint
     */
    private final Paint mSubtitlePaint = new Paint();

    /**
     * Whether the foreground progress arc is drawn with a shadow
     */
    private boolean mHasShadow = true;

    private int mShadowColor = Color.BLACK;

    public CircularProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void init(AttributeSet attrs, int defStyle) {
        // Software rendering is needed for the shadow layers on the arc and title paints, because
        // older hardware-accelerated pipelines only draw shadows on text.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircularProgressBar, defStyle, 0);

        Resources res = getResources();

        mHasShadow = a.getBoolean(R.styleable.CircularProgressBar_cpb_has_shadow, true);

        String tmp = a.getString(R.styleable.CircularProgressBar_cpb_progress_color);
        if (tmp == null) {
            mProgressColorPaint.setColor(res.getColor(R.color.color_green_circl));
        } else {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so an
            // invalid colour attribute makes inflation fail.
            mProgressColorPaint.setColor(Color.parseColor(tmp));
        }
        tmp = a.getString(R.styleable.CircularProgressBar_cpb_background_color);
        if (tmp == null) {
            // Defaults: the background ring and sub-title fall back to light grey, and the
            // progress arc and title fall back to the app's green colour.
            mBackgroundColorPaint.setColor(Color.parseColor("#FFCCCCCC"));
        } else {
            mBackgroundColorPaint.setColor(Color.parseColor(tmp));
        }

        tmp = a.getString(R.styleable.CircularProgressBar_cpb_title_color);
        if (tmp == null) {
            mTitlePaint.setColor(res.getColor(R.color.color_green_circl));
        } else {
            mTitlePaint.setColor(Color.parseColor(tmp));
        }

        tmp = a.getString(R.styleable.CircularProgressBar_cpb_subtitle_color);
        if (tmp == null) {
            mSubtitlePaint.setColor(Color.parseColor("#FFCCCCCC"));
        } else {
            mSubtitlePaint.setColor(Color.parseColor(tmp));
        }

        // When these attributes are absent, title and sub-title stay empty, so onDraw skips them.
        tmp = a.getString(R.styleable.CircularProgressBar_cpb_title);
        if (tmp != null) {
            mTitle = tmp;
        }

        tmp = a.getString(R.styleable.CircularProgressBar_cpb_subtitle);
        if (tmp != null) {
            mSubTitle = tmp;
        }

        // Stroke width of both arcs
        mStrokeWidth = a.getInt(R.styleable.CircularProgressBar_cpb_stroke_width, STROKE_WIDTH);

        // Recycle only after the last read, because the TypedArray must not be used afterwards.
        a.recycle();

        // Draw the foreground thick progress arc
        mProgressColorPaint.setAntiAlias(true);
        mProgressColorPaint.setStyle(Paint.Style.STROKE);
        // Both arcs share one stroke width, so the foreground arc exactly covers the background
        // ring.
        mProgressColorPaint.setStrokeWidth(mStrokeWidth);
        // Draw the background arc
        mBackgroundColorPaint.setAntiAlias(true);
        mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(mStrokeWidth);

        // Draw the progress center custom title text
        mTitlePaint.setTextSize(getResources().getInteger(R.integer.circular_progress_text_size));
        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTypeface(Typeface.create("Roboto-Thin", Typeface.NORMAL));
        mTitlePaint.setShadowLayer(0.1f, 0.0f, 1.0f, Color.GRAY);
        // Draw the progress center custom subtitle text
        mSubtitlePaint.setTextSize(getResources().getInteger(R.integer.circular_progress_sub_text_size));
        mSubtitlePaint.setStyle(Paint.Style.FILL);
        mSubtitlePaint.setAntiAlias(true);
        mSubtitlePaint.setTypeface(Typeface.create("raleway_light", Typeface.NORMAL));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Draw the background arc
        canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundColorPaint);

        // Draw the progress arc first by percentage
        int progress = getProgress();

        // The sweep is the fraction of a full turn. With max 100 and progress 25 it is 90 degrees.
        // A max of 0 gives no arc instead of dividing by zero.
        float sweepAngle = (getMax() > 0) ? (float) progress / getMax() * 360 : 0;

        if (mHasShadow)
            mProgressColorPaint.setShadowLayer(3.0f, 0.0f, 1.0f, mShadowColor);
        else
            mProgressColorPaint.clearShadowLayer();

        // Start angle 270 is the top of the circle, so the arc grows clockwise from 12 o'clock.
        canvas.drawArc(mCircleBounds, 270, sweepAngle, false, mProgressColorPaint);

        // Draw the center title text
        if (!TextUtils.isEmpty(mTitle)) {
            // Centres the text horizontally by subtracting half its measured width from the view's
            // centre x.
            int xPos = (int) (((getMeasuredWidth() / 2) - (mTitlePaint.measureText(mTitle) / 2)));
            int yPos = (getMeasuredHeight() / 2);

            // Ascent is negative and descent positive, so this is roughly the text height above
            // the baseline. It is used both for vertical centring and as the step down to the
            // sub-title.
            float val = Math.abs(mTitlePaint.descent() + mTitlePaint.ascent());

            // Without a sub-title, moving the baseline down by half the text height centres the
            // title vertically. With a sub-title, the title baseline stays at the middle.
            if (TextUtils.isEmpty(mSubTitle))
                yPos = (int) (yPos + (val / 2.0f));

            canvas.drawText(mTitle, xPos, yPos, mTitlePaint);

            // Draw the sub-title text below the title
            xPos = (int) (getMeasuredWidth() / 2 - mSubtitlePaint.measureText(mSubTitle) / 2.0f);
            // The sub-title baseline sits one title-height below the title baseline.
            canvas.drawText(mSubTitle, xPos, (int) (yPos + val), mSubtitlePaint);
        }
        else if (!TextUtils.isEmpty(mSubTitle)) {
            int xPos = getMeasuredWidth() / 2;
            float val = mTitlePaint.measureText(mTitle);
            // With no title, the sub-title goes where it would sit under a title: one title-height
            // below the centre.
            int yPos = (int) ((getMeasuredHeight() / 2) + Math.abs(mTitlePaint.descent() + mTitlePaint.ascent()));
            // Draw the sub-title text below the title if title text is missing
            xPos = (int) (getMeasuredWidth() / 2 - mSubtitlePaint.measureText(mSubTitle) / 2.0f);
            canvas.drawText(mSubTitle, xPos, yPos, mSubtitlePaint);
        }

        // ProgressBar's own drawing runs after the custom drawing, so it paints on top.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);
        // The view is square: the smaller offered side plus the stroke width on each edge, so the
        // stroke centred on the bounds is not clipped. Offered 300x400 with the default width 20,
        // it measures 340x340 and the circle spans 20 to 320.
        setMeasuredDimension(min + 2 * mStrokeWidth, min + 2 * mStrokeWidth);
        mCircleBounds.set(mStrokeWidth, mStrokeWidth, min + mStrokeWidth, min + mStrokeWidth);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Redraw so the arc follows the new value.
        invalidate();
    }

    public interface ProgressAnimationListener {
        void onAnimationStart();

        void onAnimationFinish();

        void onAnimationProgress(int progress);
    }

    /**
     * Gradually increase the current progress till predefined progress value
     *
     * @param start    The starting point
     * @param end      The ending point
     * @param listener If need to listen for animation state
     */
    public void animateProgressTo(final int start, final int end, final ProgressAnimationListener listener) {
        // A start of 0 is not applied up front; the first animation update that changes the value
        // sets it.
        if (start != 0) {
            setProgress(start);
        }

        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, "animateProgress", (float)start, (float)end);
        // Runs for 1.5 seconds at a constant rate.
        progressAnimator.setDuration(1500);
        progressAnimator.setInterpolator(new LinearInterpolator());

        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets end explicitly so the bar always finishes on the target, whichever
                // intermediate updates were delivered.
                setProgress(end);
                if (listener != null) {
                    listener.onAnimationFinish();
                }
            }

            // On cancel, neither setProgress(end) nor onAnimationFinish is called.
            @Override
            public void onAnimationCancel(Animator animation) {
                // Nothing done here
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Nothing done here
            }
        });

        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated float is truncated, so 41.9 becomes 41.
                int progress = ((Float)valueAnimator.getAnimatedValue()).intValue();

                // Values that truncate to the current progress are skipped, so the listener gets
                // one onAnimationProgress per changed integer.
                if (progress != getProgress()) {
                    Log.d("CircularProgressBar", progress + "");
                    setProgress(progress);
                    if (listener != null) {
                        listener.onAnimationProgress(progress);
                    }
                }
            }
        });
        // Start animation
        progressAnimator.start();
    }

    /**
     * Set the center title
     *
     * @param title The title text
     */
    public synchronized void setTitle(String title) {
        // A null or empty title hides it: null is kept as empty, which onDraw skips.
        mTitle = title == null ? "" : title;
        invalidate();
    }

    /**
     * Set the bottom sub-title
     *
     * @param subTitle The subtitle text
     */
    public synchronized void setSubTitle(String subTitle) {
        mSubTitle = subTitle == null ? "" : subTitle;
        invalidate();
    }

    /**
     * Set the bottom sub-title color
     *
     * @param color Sub-title new color
     */
    public synchronized void setSubTitleColor(int color) {
        mSubtitlePaint.setColor(color);
        invalidate();
    }

    /**
     * Set the center title color
     *
     * @param color Title text new color
     */
    public synchronized void setTitleColor(int color) {
        mTitlePaint.setColor(color);
        invalidate();
    }

    /**
     * Enable / disable shadow for the progress arc
     *
     * @param hasShadow True if need shadow
     */
    public synchronized void setHasShadow(boolean hasShadow) {
        mHasShadow = hasShadow;
        invalidate();
    }

    /**
     * Set shadow color for the progress arc
     *
     * @param color Progress arc shadow color
     */
    public synchronized void setShadow(int color) {
        // Takes effect on the next draw, and only while the shadow is enabled.
        mShadowColor = color;
        invalidate();
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean getHasShadow() {
        return mHasShadow;
    }
}
