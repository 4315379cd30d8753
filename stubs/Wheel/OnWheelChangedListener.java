// Stand-in for the android-wheel widget the app carries as package Wheel (missing from the tree,
// not served by any registry here): told when the user moves a wheel to another row.
package Wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
