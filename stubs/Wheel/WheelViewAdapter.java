// Stand-in for the android-wheel widget the app carries as package Wheel (missing from the tree,
// not served by any registry here): the rows a WheelView shows.
package Wheel;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
