/*
 * Keeps UI widgets in insertion order, with no nulls or duplicates. It updates those that are
 * Updatable, paints all of them, and then resets the clip to the full screen.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 界面控件列表，按加入顺序更新和绘制
final class RenderList {
    private Vector widgets = new Vector();

    public void add(Widget widget) {
        // Vector.contains compares with equals, so a widget equal to one already in the list is
        // not added.
        if (widget != null && !widgets.contains(widget)) {
            widgets.addElement(widget);
        }
    }

    public void remove(Widget widget) {
        widgets.removeElement(widget);
    }

    public void clear() {
        widgets.removeAllElements();
    }

    // 遍历副本：控件可能在 update 中把自己移出列表
    public void update(int delta) {
        Widget[] copy = new Widget[widgets.size()];
        widgets.copyInto(copy);
        for (int i = 0; i < copy.length; i++) {
            if (copy[i] instanceof Updatable) {
                ((Updatable) copy[i]).update(delta);
            }
        }
    }

    public void paint(Graphics g) {
        for (int i = 0; i < widgets.size(); i++) {
            ((Widget) widgets.elementAt(i)).paint(g);
        }
        // Widgets set their own clips while painting; restoring the full-screen clip keeps later
        // drawing from being cut off.
        g.setClip(0, 0, GameUi.screenWidth, GameUi.screenHeight);
    }
}
