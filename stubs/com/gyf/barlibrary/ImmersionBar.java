// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary, not served by any registry here; the served
// 3.x is another package): collects status / navigation bar settings for an activity and applies
// them to its window on init(). Methods are the ones the app calls (utils/StatusBarHelper.kt).
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class ImmersionBar {
    private static final Map<String, Params> TAGS = new HashMap<>();

    private final Activity activity;
    private Params params = new Params();
    private ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher;

    /** Bar settings; the defaults are a transparent status bar over the content. */
    private static final class Params implements Cloneable {
        int statusBarColor = Color.TRANSPARENT;
        int navigationBarColor = Color.BLACK;
        float statusBarAlpha = 0f;
        float navigationBarAlpha = 0f;
        boolean darkFont = false;
        boolean fullScreen = false;
        BarHide barHide = BarHide.FLAG_SHOW_BAR;
        boolean fitsSystemWindows = false;
        boolean keyboardEnable = false;
        int keyboardMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        OnKeyboardListener keyboardListener;

        @Override
        protected Params clone() {
            try {
                return (Params) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    /**
     * Makes a new instance with default settings on every call in this stub, whereas ImmersionBar
     * 2.x keeps one instance per activity until destroy() is called, so settings from an earlier
     * with() chain carry over there but not here.
     */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar transparentStatusBar() {
        params.statusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar transparentNavigationBar() {
        params.navigationBarColor = Color.TRANSPARENT;
        return this;
    }

    /** Both bars. */
    public ImmersionBar transparentBar() {
        params.statusBarColor = Color.TRANSPARENT;
        params.navigationBarColor = Color.TRANSPARENT;
        return this;
    }

    /** A colour resource. */
    public ImmersionBar statusBarColor(int statusBarColorRes) {
        params.statusBarColor = color(statusBarColorRes);
        return this;
    }

    /** A colour resource. */
    public ImmersionBar navigationBarColor(int navigationBarColorRes) {
        params.navigationBarColor = color(navigationBarColorRes);
        return this;
    }

    /** Both bars; a colour resource. */
    public ImmersionBar barColor(int barColorRes) {
        params.statusBarColor = color(barColorRes);
        params.navigationBarColor = params.statusBarColor;
        return this;
    }

    /** How much black is laid over the status bar colour (0..1). */
    public ImmersionBar statusBarAlpha(float statusBarAlpha) {
        params.statusBarAlpha = statusBarAlpha;
        return this;
    }

    public ImmersionBar navigationBarAlpha(float navigationBarAlpha) {
        params.navigationBarAlpha = navigationBarAlpha;
        return this;
    }

    /** Both bars. */
    public ImmersionBar barAlpha(float barAlpha) {
        params.statusBarAlpha = barAlpha;
        params.navigationBarAlpha = barAlpha;
        return this;
    }

    /** Dark status bar icons (Android 6+). */
    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        params.darkFont = darkFont;
        return this;
    }

    /** Only meaningful on Flyme; nothing to do here. */
    public ImmersionBar flymeOSStatusBarFontColor(int flymeFontColorRes) {
        return this;
    }

    /** Content also goes under the navigation bar. */
    public ImmersionBar fullScreen(boolean fullScreen) {
        params.fullScreen = fullScreen;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        params.barHide = barHide;
        return this;
    }

    /** The content keeps clear of the bars. */
    public ImmersionBar fitsSystemWindows(boolean fitsSystemWindows) {
        params.fitsSystemWindows = fitsSystemWindows;
        return this;
    }

    /** The window's own action bar is kept as it is. */
    public ImmersionBar supportActionBar(boolean supportActionBar) {
        return this;
    }

    /** No extra views are added here, so nothing to remove. */
    public ImmersionBar removeSupportAllView() {
        return this;
    }

    /** Remembers the settings so far under tag. */
    public ImmersionBar addTag(String tag) {
        TAGS.put(tag, params.clone());
        return this;
    }

    /** Goes back to the settings remembered under tag (if any). */
    public ImmersionBar getTag(String tag) {
        Params saved = TAGS.get(tag);
        if (saved != null) {
            params = saved.clone();
        }
        return this;
    }

    /** Back to the default settings. */
    public ImmersionBar reset() {
        params = new Params();
        return this;
    }

    /** The window resizes for the soft keyboard. */
    public ImmersionBar keyboardEnable(boolean keyboardEnable) {
        params.keyboardEnable = keyboardEnable;
        return this;
    }

    public ImmersionBar setOnKeyboardListener(OnKeyboardListener onKeyboardListener) {
        params.keyboardListener = onKeyboardListener;
        return this;
    }

    /** A WindowManager.LayoutParams.SOFT_INPUT_* value. */
    public ImmersionBar keyboardMode(int keyboardMode) {
        params.keyboardMode = keyboardMode;
        return this;
    }

    /** Applies the settings to the activity's window. */
    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(blend(params.statusBarColor, params.statusBarAlpha));
        window.setNavigationBarColor(blend(params.navigationBarColor, params.navigationBarAlpha));

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (params.fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (params.barHide == BarHide.FLAG_HIDE_BAR) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (params.darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);

        ViewGroup content = window.getDecorView().findViewById(android.R.id.content);
        View root = content == null ? null : content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(params.fitsSystemWindows);
            root.requestApplyInsets();
        }

        if (params.keyboardEnable) {
            window.setSoftInputMode(params.keyboardMode);
            watchKeyboard(window);
        }
    }

    private void watchKeyboard(Window window) {
        final View decor = window.getDecorView();
        final OnKeyboardListener listener = params.keyboardListener;
        if (listener == null) {
            return;
        }
        if (keyboardWatcher != null) {
            decor.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        }
        keyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                int hidden = decor.getRootView().getHeight() - visible.bottom;
                // anything larger than a navigation bar is taken for the keyboard
                boolean popup = hidden > decor.getRootView().getHeight() / 5;
                if (popup != shown) {
                    shown = popup;
                    listener.onKeyboardChange(popup, popup ? hidden : 0);
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(activity, colorRes);
    }

    /** The colour with alpha (0..1) of black laid over it. */
    private static int blend(int color, float alpha) {
        if (alpha <= 0f) {
            return color;
        }
        float keep = 1f - Math.min(alpha, 1f);
        return Color.argb(Math.max(Color.alpha(color), (int) (255 * alpha)),
                (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }
}
