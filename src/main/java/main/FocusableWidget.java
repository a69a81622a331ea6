/*
 * A widget base that adds a focus flag.
 */
package main;

// 可获得焦点的控件
abstract class FocusableWidget extends Widget {
    boolean focused;

    public FocusableWidget(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
