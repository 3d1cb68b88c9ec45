/*
 * A circular progress view that draws a background ring, an optional filled centre, a percent
 * label and a progress arc, all styled from RoundProgressBar attributes read once in the
 * constructor. setProgress clamps to max, returns displayState to STATE_RESET and posts a redraw,
 * so the arc and percent follow progress. setTextIsDisplayable sets displayState directly. In
 * style 0, the IDLE and ACTIVE states replace the arc with a full ring in a fixed colour. Because
 * of postInvalidate, setProgress can be called off the UI thread.
 */
package com.mivolor.etoolc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.mivolor.etoolc.R;

public class RoundProgressBar extends View {

    private Paint paint = new Paint();

    private int circleColor, circleProgressColor, textColor;

    private int centerFillColor;

    private float textSize, roundWidth;

    private int max, progress;

    private boolean textDisplayable;

    /**
     * 0:空心圆
     * <p>
     * 1:实心圆
     */
    private int style;

    public static int STATE_IDLE = 0;
    public static int STATE_ACTIVE = STATE_IDLE + 1;
    public static int STATE_RESET = -1;
    /**
     * It starts at STATE_RESET, so a new view draws the percent and a progress arc until
     * setTextIsDisplayable moves it to IDLE or ACTIVE.
     */
    private int displayState = STATE_RESET;


    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int startAngle;

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        circleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_circleColor, Color.RED);//圆的颜色
        circleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_circleProgressColor, Color.GREEN);//圆圈进度的颜色
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);// 文本的颜色
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);//文本的大小
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);//设置最大进度,默认100
        textDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);//是否显示文本,默认显示
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);//设置样式,默认空心圆
        startAngle = mTypedArray.getInt(R.styleable.RoundProgressBar_startangle, -90);//设置开始角度，默认为-90度即0度在Y轴正半轴方向。
        centerFillColor = mTypedArray.getColor(R.styleable.RoundProgressBar_centerFillColor, Color.TRANSPARENT);//设置中心填充圆颜色，默认为透明。
        mTypedArray.recycle();//回收
    }

    @Override
    protected void onDraw(Canvas canvas) {//重写父类的OnDraw方法

        super.onDraw(canvas);

        // Centre and radius come from the width alone. For example, width 200 with roundWidth 10
        // gives centre 100 and radius 95, so the stroke spans 90 to 100 and its outer edge touches
        // the view's edge.
        int centre = getWidth() / 2; //圆点的横竖坐标
        int radius = (int) (centre - roundWidth / 2); //画圆的圆的半径 radius
        paint.setColor(circleColor); //设置画笔颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth);  //画笔的粗细
        paint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); //画出第一个圆, 进度条背景

        // Only the value 0 skips the fill, which is Color.TRANSPARENT and the attribute default.
        // The fill uses the ring's radius, so it covers the inner half of the ring's stroke.
        if (centerFillColor != 0){
            paint.setAntiAlias(true);
            paint.setColor(centerFillColor);
            paint.setStyle(Paint.Style.FILL);//设置填充
            canvas.drawCircle(centre, centre, radius, paint);//画中心填充圆
        }
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT); //设置字体
        // For example, progress 1 with max 3 gives 33.3, cast to 33. When max and progress are
        // both 0, 0f/0f is NaN and the cast yields 0.
        int percent = (int) (((float) progress / (float) max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
        // The width is measured on the percent string, so x centres that label. The baseline drops
        // by half the text size to sit the text near the centre line.
        float textWidth = paint.measureText(percent + "%");
        if (textDisplayable && style == 0) {
            if (displayState == STATE_ACTIVE) {
                canvas.drawText("", centre - textWidth / 2, centre + textSize / 2, paint);
            } else if (displayState == STATE_IDLE) {
                canvas.drawText("", centre - textWidth / 2, centre + textSize / 2, paint);
            } else {
                canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint);
            }
        }
        paint.setStrokeWidth(roundWidth); //设置圆弧的宽度
        paint.setColor(circleProgressColor);  //设置进度的颜色
        // The oval has the same bounds as the background circle, so the progress arc lies exactly
        // on the first ring.
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限

        // In style 0, IDLE and ACTIVE draw a full 360 degree ring in fixed colors. Otherwise the
        // arc is progress times 360 over max in int math, e.g. 25 of 100 gives 90 degrees and 1 of
        // 3 gives 120, and a max of 0 gives 0 degrees. Style 1 draws a wedge through the center and
        // skips zero progress.
        int sweep = max == 0 ? 0 : progress * 360 / max;
        switch (style) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                if (displayState == STATE_IDLE){
                    paint.setColor(Color.parseColor("#323a63"));
                    canvas.drawArc(oval, startAngle, 360, false, paint);  //画整圆
                }else if (displayState == STATE_ACTIVE){
                    paint.setColor(Color.parseColor("#007AFF"));
                    canvas.drawArc(oval, startAngle, 360, false, paint);  //画整圆
                }else {
                    canvas.drawArc(oval, startAngle, sweep, false, paint);  //根据进度画圆弧
                }
                break;
            case 1:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0){
                    canvas.drawArc(oval, startAngle, sweep, true, paint);
                }
                break;
        }

    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Zero passes this check. With a zero max, onDraw draws an empty progress arc.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        // This neither clamps the current progress nor redraws. A progress above a lowered max
        // stays until the next setProgress.
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Negative values have already thrown above. Values over max are clamped here, so 150 with
        // max 100 stores 100.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // Any progress update leaves IDLE or ACTIVE, so the arc and percent return.
            displayState = STATE_RESET;
            postInvalidate();
        }

    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * This setter and the other colour, size and width setters only store the value. Nothing is
     * redrawn until the next invalidate, such as the one setProgress posts.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getCircleProgressColor() {
        return circleProgressColor;
    }

    public void setCircleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * The int is stored as displayState. STATE_IDLE or STATE_ACTIVE turns style 0 into a full
     * fixed-colour ring with an empty label, and any other value draws the same as STATE_RESET.
     */
    public void setTextIsDisplayable(int isTextDisplayable) {
        this.displayState = isTextDisplayable;
        postInvalidate();
    }
}
