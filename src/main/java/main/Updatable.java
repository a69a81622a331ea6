package main;

// 每帧更新的控件，delta 为毫秒
interface Updatable {
    void update(int delta);
}
