/*
 * An image view that clips its drawing to a rectangle with separately rounded corners. Radii come
 * from custom XML attributes in pixels, and any corner left at 0 takes the overall radius.
 * onLayout caches the view size. onDraw then builds a clip path from that cached size and the four
 * radii before the image is drawn, and skips clipping when the corners would not fit.
 */
package com.mivetia.rancher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.mivetia.rancher.R;

public class CustomRoundAngleImageView extends AppCompatImageView {
    /**
     * Zero is both the attribute fallback and the marker for a corner that was not set.
     */
    private int defaultRadius = 0;
    public int cornerRadius;
    //左上角角度
    private int topLeftRadius;
    //右上角角度
    private int topRightRadius;
    //右下角角度
    private int bottomRightRadius;
    //左下角角度
    private int bottomLeftRadius;
    float viewWidth;
    float viewHeight;

    public CustomRoundAngleImageView(Context context) {
        // Constructors chain, so initAttrs runs up to three times. Each run reads the same
        // attributes and yields the same radii.
        this(context, null);
        initAttrs(context, null);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttrs(context, attrs);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Below API 18, clipPath is not supported on hardware-accelerated canvases, so a software
        // layer is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }

        //查詢我们自定义的属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Custom_Round_Image_View);
        // Because 0 also means unset, a corner set explicitly to 0 still takes the overall radius.
        // For example, overall 16 with top-left 0 gives a top-left radius of 16.
        cornerRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_overall_radius, defaultRadius);
        topLeftRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_left_top_radius, defaultRadius);
        topRightRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_right_top_radius, defaultRadius);
        bottomRightRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_right_bottom_radius, defaultRadius);
        bottomLeftRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_left_bottom_radius, defaultRadius);

        //如果四个角的值没有设置.那么将整体的值赋值给四个角的值
        if (defaultRadius == topLeftRadius) {
            topLeftRadius = cornerRadius;
        }
        if (defaultRadius == topRightRadius) {
            topRightRadius = cornerRadius;
        }
        if (defaultRadius == bottomRightRadius) {
            bottomRightRadius = cornerRadius;
        }
        if (defaultRadius == bottomLeftRadius) {
            bottomLeftRadius = cornerRadius;
        }
        ta.recycle();
    }

    /**
     * Caches the size for onDraw. Before the first layout both values are 0, so the height test in
     * onDraw fails and nothing is clipped.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //获取到控件的宽度和高度
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * Example: radii TL 10, BL 20, TR 5, BR 15 give horMax 20+15=35 and verMax 10+20=30. A 100x30
     * view fails the strict height test (30 is not over 30) and draws unclipped, while a 100x31
     * view is clipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //获取左右两边角度的最大值
        int horMax = Math.max(topLeftRadius, bottomLeftRadius) + Math.max(topRightRadius, bottomRightRadius);
        //获取上下两边角度的最大值
        int verMax = Math.max(topLeftRadius, topRightRadius) + Math.max(bottomLeftRadius, bottomRightRadius);

        //只有宽度不小于左右两边角度最大值,高度大于上下两边角度最大值才可以进行圆角处理,否则会发生错乱现象
        if (viewWidth >= horMax && viewHeight > verMax) {
            // Each corner is a quadratic curve using the corner point as control, so it
            // approximates rather than exactly matches a circular arc.
            Path clipPath = new Path();

            //左上角圆弧绘制
            clipPath.moveTo(topLeftRadius, 0);

            //左上角顶部到右上角顶部的横线距离需要减去角度值
            clipPath.lineTo(viewWidth - topRightRadius, 0);

            //右上角圆弧绘制
            clipPath.quadTo(viewWidth, 0, viewWidth, topRightRadius);


            //右上角底部到右下角顶部的竖线距离需要减去角度值
            clipPath.lineTo(viewWidth, viewHeight - bottomRightRadius);

            //右下角圆弧绘制
            clipPath.quadTo(viewWidth, viewHeight, viewWidth - bottomRightRadius, viewHeight);

            //左下角底部到左下角的横线距离需要减去角度值
            clipPath.lineTo(bottomLeftRadius, viewHeight);

            //左下角圆弧绘制
            clipPath.quadTo(0, viewHeight, 0, viewHeight - bottomLeftRadius);

            //左下角顶部到左上角底部的竖线距离需要减去角度值
            clipPath.lineTo(0, topLeftRadius);
            // Closes the top-left corner back to the starting point so the path forms a closed
            // outline.
            clipPath.quadTo(0, 0, topLeftRadius, 0);

            canvas.clipPath(clipPath);
            // Adds bitmap filtering and anti-aliasing flags to later drawing on this canvas, and
            // clears none.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        }
        // Runs in both cases, so the image is drawn clipped or unclipped.
        super.onDraw(canvas);
    }


}
