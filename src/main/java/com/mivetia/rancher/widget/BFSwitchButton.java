/*
 * A SwitchButton whose programmatic setChecked does not notify the checked-change listener, while
 * toggle does. It keeps the last non-null listener in checkedChangeListener. A silent change
 * detaches the listener before setting state, and a non-silent change reattaches the stored one
 * first. After a silent call the listener therefore stays detached until the next toggle or
 * non-silent call.
 */
package com.mivetia.rancher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;

public class BFSwitchButton extends SwitchButton {
    //添加setChecked API,并提供了一个boolean是否触发回调
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
/**
 * Only stores the listener. It is attached at the next non-silent change.
 */
public void setListener(CompoundButton.OnCheckedChangeListener listener){
    this.checkedChangeListener=listener;
}
    public BFSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BFSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BFSwitchButton(Context context) {
        super(context);
    }
    @Override
    public void setChecked(boolean checked) {
        // Programmatic changes are always silent. Use setCheckedSilently(checked, false) when the
        // listener should fire.
        setCheckedSilently(checked, true);
    }

    /**
     * silent 是否不触发回调
     */
    public void setCheckedSilently(boolean checked, boolean silent) {
        //首先设置是否把这个回调置为空,silent如果为true 那么当前监听这个按钮状态的回调没有效果
        if (silent) {
            // Passing null goes through the override below, which detaches the listener but keeps
            // the stored one.
            setOnCheckedChangeListener(null);
        } else {
            setOnCheckedChangeListener(checkedChangeListener);
        }
        //然后设置状态
        super.setChecked(checked);
    }
    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // A non-null listener is both kept in checkedChangeListener and attached, so later
        // non-silent calls attach it again; null only detaches it.
        if (listener != null) {

            //我们把这个回调存进一个变量
            this.checkedChangeListener = listener;
        }
        super.setOnCheckedChangeListener(listener);


    }
    @Override
    public void toggle() {
        // Toggling is non-silent, so the stored listener is reattached and notified.
        setCheckedSilently(!isChecked(), false);
    }
}
