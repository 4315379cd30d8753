// Stand-in for the Carousel banner library (org.cchao.carousel, not served by any registry here):
// banner pages in a ViewPager that may loop and switch by themselves. Set up through the chain the
// app calls: with(activity) -> setAdapter -> setCanLoop -> setAutoSwitch -> setDelayTime -> start().
package org.cchao.carousel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.cchao.carousel.listener.OnItemClickListener;

public class CarouselView extends FrameLayout {
    /** Pages offered per real page when looping, so the user can swipe on for a long while. */
    private static final int LOOP_ROUNDS = 2000;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CarouselAdapter adapter;
    private boolean canLoop;
    private boolean autoSwitch;
    private int delayTime = 3000;
    private boolean started;
    private boolean paused;
    private OnItemClickListener onItemClickListener;
    private Lifecycle observedLifecycle;

    private final Runnable switcher = new Runnable() {
        @Override
        public void run() {
            PagerAdapter pages = pager.getAdapter();
            if (pages == null || pages.getCount() <= 1) {
                return;
            }
            int next = pager.getCurrentItem() + 1;
            pager.setCurrentItem(next < pages.getCount() ? next : 0, next < pages.getCount());
            handler.postDelayed(this, delayTime);
        }
    };

    private final LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_PAUSE) {
                paused = true;
                stopSwitching();
            } else if (event == Lifecycle.Event.ON_RESUME) {
                paused = false;
                startSwitching();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                stopSwitching();
                source.getLifecycle().removeObserver(this);
                observedLifecycle = null;
            }
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Starts a set-up; with an activity, switching pauses while it is paused. */
    public Builder with(AppCompatActivity activity) {
        return new Builder(activity);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public final class Builder {
        private final AppCompatActivity activity;

        Builder(AppCompatActivity activity) {
            this.activity = activity;
        }

        /** The pages. */
        public Builder setAdapter(CarouselAdapter adapter) {
            CarouselView.this.adapter = adapter;
            return this;
        }

        /** Whether swiping past the last page comes back to the first. */
        public Builder setCanLoop(boolean canLoop) {
            CarouselView.this.canLoop = canLoop;
            return this;
        }

        /** Whether the pages switch by themselves. */
        public Builder setAutoSwitch(boolean autoSwitch) {
            CarouselView.this.autoSwitch = autoSwitch;
            return this;
        }

        /** Time each page stays before switching, in milliseconds. */
        public Builder setDelayTime(int delayTime) {
            CarouselView.this.delayTime = delayTime;
            return this;
        }

        /** Shows the pages and starts switching. */
        public void start() {
            CarouselView.this.start(activity);
        }
    }

    private void start(AppCompatActivity activity) {
        stopSwitching();
        if (activity != null && observedLifecycle != activity.getLifecycle()) {
            if (observedLifecycle != null) {
                observedLifecycle.removeObserver(lifecycleObserver);
            }
            observedLifecycle = activity.getLifecycle();
            observedLifecycle.addObserver(lifecycleObserver);
        }
        if (adapter == null) {
            return;
        }
        pager.setAdapter(new Pages(adapter));
        int count = adapter.getCount();
        if (isLooping()) {
            pager.setCurrentItem(count * (LOOP_ROUNDS / 2), false);
        }
        started = true;
        startSwitching();
    }

    private boolean isLooping() {
        return canLoop && adapter != null && adapter.getCount() > 1;
    }

    private void startSwitching() {
        handler.removeCallbacks(switcher);
        if (started && autoSwitch && !paused && adapter != null && adapter.getCount() > 1) {
            handler.postDelayed(switcher, delayTime);
        }
    }

    private void stopSwitching() {
        handler.removeCallbacks(switcher);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopSwitching();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startSwitching();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startSwitching();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSwitching();
        super.onDetachedFromWindow();
    }

    private final class Pages extends PagerAdapter {
        private final CarouselAdapter pages;

        Pages(CarouselAdapter pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            int count = pages.getCount();
            return canLoop && count > 1 ? count * LOOP_ROUNDS : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % pages.getCount();
            View view = pages.getView(container, index);
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            view.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, index);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
