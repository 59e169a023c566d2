package app.map.page;

import engine.Actor;

// GridPage 的数据项：mode 选定动画帧，x、y 显示为 “x/y”。
public final class GridState extends Actor {
    /**
     * Frame index passed to setFrame once the sprite has loaded.
     */
    public int mode;
    /**
     * x and y are shown as "x/y"; a change in either makes the cell reload.
     */
    public int x;
    public int y;
}
