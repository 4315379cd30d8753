/*
 * A view group that places children left to right and starts a new line when the next child,
 * margins included, would exceed the available width. onMeasure sorts visible children into lines,
 * records each line's height, reports the line count and sizes the group. onLayout then places
 * children from those stored lines, so it depends on the latest measure pass. With expand false,
 * the height stops growing after the first line that adds a non-zero height, though all lines are
 * still laid out. Padding is not taken into account.
 */
package com.mivetia.rancher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowGroupView extends ViewGroup {
    private final String tag = "TAG";
    private int totalLines, itemHeight;
    /**
     * Rebuilt by onMeasure and read by onLayout. Entry i of lines pairs with entry i of
     * lineHeights.
     */
    private final List<List<View>> lines = new ArrayList<>();
    private final List<Integer> lineHeights = new ArrayList<>();
    private boolean expand = true;
    private OnLineCountListener listener;

    public FlowGroupView(Context context) {
        super(context);
    }

    public FlowGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 存储所有的View，按行记录
        lines.clear();
        lineHeights.clear();
        // ViewGroup总的宽和高
        int viewWidth, viewHeight;
        // 存储每一行所有的View
        List<View> lineViews = new ArrayList<>();
        // 记录当前行的宽度，高度
        int lineWidth = 0, lineHeight = 0;

        // ViewGroup的测量模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // ViewGroup最终能识别的宽和高
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
//        wrap_content ,指定宽高，match_parent都是一样回开启一个新建行
//        padding的距离会影响最终的总的长度，不考虑此情况
        // ViewGroup内部存在可见子View的最大宽度
        int maxWidth = 0;
        // ViewGroup内部所有子View的高度累加
        int totalHeight = 0;

        // 子View的个数
        int cCount = getChildCount();
        // Example: available width 300 and children 120, 120 and 100 wide. 120+120=240 fits, but
        // 240+100=340 exceeds 300, so the third child starts line two with lineWidth 100.
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // 测量子View的宽和高
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 得到布局参数LayoutParams
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            // 子View占据的宽度
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            // 子View占据的高度
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // Set for every child, GONE ones included, so it ends as the last child's measured
            // height without margins.
            itemHeight = child.getMeasuredHeight();
            // 如果此View的Visibility为GONE则不加入任何一行
            if (child.getVisibility() == View.GONE) {
                // lineWidth由于此View的Visibility为GONE，不做累加
                // 如果是最后一个View，则需要处理总的宽和高
                if (i == cCount - 1) {
                    // A GONE last child would skip the end-of-list step through continue, so the
                    // open line is folded in here. This addition happens whatever expand is.
                    maxWidth = Math.max(maxWidth, lineWidth);
                    totalHeight += lineHeight;
                }
                continue;
            }
            // 如果当前行宽度+子View宽度大于总的宽度，切换到下一行
            if (lineWidth + childWidth > viewWidth) {
                // ViewGroup总的宽度变二为：前一行的最大宽度和当前行宽度
                maxWidth = Math.max(maxWidth, lineWidth);
                // 记录上一行的所有View与高度
                lines.add(lineViews);
                // The height stored for the finished line is its tallest child's.
                lineHeights.add(lineHeight);
                // 开启记录下一行
                lineWidth = childWidth;
                // 上一行结束，总高度加上上一行的高度
                if (totalHeight == 0 || expand) {
                    totalHeight += lineHeight;
                }
                // If the first visible child is wider than the view, the line closed just above is
                // empty with height 0. A child wider than the view sits alone on its line.
                lineHeight = childHeight;
                // 一个新行开始，重置行View
                lineViews = new ArrayList<>();
                lineViews.add(child);
            } else {
                // 没有换行累加行宽
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
                // 把子View按行加入此行
                lineViews.add(child);
            }
            // 如果到了最后一个View，需要处理宽度和高度
            if (i == cCount - 1) {
                // 最后一个View，更新最大宽度
                maxWidth = Math.max(maxWidth, lineWidth);
                // 未展开时只累加第一行的高度
                if (totalHeight == 0 || expand) {
                    totalHeight += lineHeight;
                }
            }
        }
        // 最后一行没有换行，所有还需要将最后一行的所有View加入保存所有View的容器
        lineHeights.add(lineHeight);
        // Runs even with no children, giving one empty line of height 0, so totalLines is at least
        // 1.
        lines.add(lineViews);
        totalLines = lines.size();
        if (listener != null) {
            // Fires on every measure pass, which can happen several times for one layout.
            listener.onLinesCounted(totalLines);
        }

        // 测量最终的宽度,所有测量模式，处理宽高是一样的，内部child进行对应的显示布局
        viewWidth = widthMode == MeasureSpec.EXACTLY ? viewWidth : maxWidth;
        viewHeight = heightMode == MeasureSpec.EXACTLY ? viewHeight : totalHeight;

        // 保存测量后的最大宽和高
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 总的行数
        int lineCount = lines.size();
        // 所有View的相对ViewGroup左上角的出事x坐标
        int initX = 0, initY = 0;
        // 所有View的相对于ViewGroup左上角的Y轴坐标
        for (int i = 0; i < lineCount; i++) {
            // Lines start at the running sum of earlier line heights, and children are top-aligned
            // in their line. Each child advances x by its margin-inclusive width, matching the
            // widths used to fill lines in onMeasure.
            List<View> onLineViews = lines.get(i);
            // 当前行的行高，由onMeasure中的onLineViews累积
            int lineHeight = lineHeights.get(i);
            // 记录当前行的在ViewGroup中的X轴坐标，每次开始新的一行是左边距
            int left = 0;
            // 当前行的第J个View
            for (int j = 0; j < onLineViews.size(); j++) {
                View child = onLineViews.get(j);
                // 如果View的Visibility为GONE不占用位置，所以不用加入到layout布局语句
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                // 各个view的布局的左上角x,y坐标
                initX = params.leftMargin + left;
                int childTop = params.topMargin + initY;
                // 各个view的布局的右下角x,y坐标
                int childRight = initX + child.getMeasuredWidth();
                int childBottom = childTop + child.getMeasuredHeight();
                // 布局子View
                child.layout(initX, childTop, childRight, childBottom);
                // 更新行左边距
                left += child.getMeasuredWidth() + params.rightMargin + params.leftMargin;
            }
            // 更新行Y轴
            initY += lineHeight;
        }
    }

    /**
     * 与当前ViewGroup对应的布局参数
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives XML children margins. The measure and layout code cast every child's params to
        // MarginLayoutParams, so children added in code need that type too.
        return new MarginLayoutParams(getContext(), attrs);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getTotalLines() {
        return totalLines;
    }

    /**
     * Only onMeasure reads this flag, so the height changes at the next measure pass.
     */
    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setListener(OnLineCountListener listener) {
        this.listener = listener;
    }

    public interface OnLineCountListener {
        void onLinesCounted(int totalLines);
    }
}
