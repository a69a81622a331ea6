/*
 * Plays a list of images as a frame-by-frame animation inside the widget's rectangle. setFrames
 * installs the frames and restarts from frame 0. Each update call may advance the current frame by
 * a fixed per-call time step. paint draws the background colour, then the static image, then the
 * current frame on top. When a non-looping animation passes its end, the index stays at the frame
 * count and paint keeps showing the last frame.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* 逐帧动画 */
final class AnimatedImage extends Widget implements Updatable {
	/** 当前帧 */
	private int frameIndex;
	/** 帧延时 */
	private int frameDelay;
	/** 已经播放时间 */
	private int elapsed;
	/** 是否循环播放 */
	private boolean looping;
	/** 是否在播放 */
	private boolean playing;
	/** 播放的图片 */
	private Image[] frames;
	private byte[][] frameData;
	private byte[][] frameIndexes;
	public final void clearImage() {
		super.clearImage();
		frameData = null;
		frameIndexes = null;
		if (frames != null) {
			for (int i = 0; i < frames.length; i++) {
				frames[i] = null;
			}
			frames = null;
		}
	}
	public AnimatedImage(int x, int y, int width, int height) {
		super(x, y, width, height);
		kind = 67;
		playing = true;
	}

	public final void setFrames(Image[] frames, int frameDelay, boolean looping) {
		this.frames = frames;
		frameIndex = 0;
		this.frameDelay = frameDelay;
		this.looping = looping;
		frameIndex = 0;
		elapsed = 0;
	}

	public final void paint(Graphics g) {
		g.setClip(x, y, width, height);
		// 背景
		if (bgColor >= 0) {
			g.setColor(bgColor);
			g.fillRect(x, y, width, height);
		}
		if (image != null) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
		// 动画
		if (frames != null && frames.length > 0) {
			// Frames may be drawn up to 125 pixels past the widget's right and bottom edges, so
			// the clip is widened for them.
			g.setClip(x, y, width + 125, height + 125);
            // An index equal to frames.length means a non-looping run has finished, so the last
            // frame stays on screen.
            if (frameIndex >= frames.length && frames[frames.length - 1] != null) {
            	g.drawImage(frames[frames.length - 1], x, y, Graphics.TOP | Graphics.LEFT);
            } else if (frameIndex < frames.length && frames[frameIndex] != null) {
            	g.drawImage(frames[frameIndex], x, y, Graphics.TOP | Graphics.LEFT);
            }
		}
	}
	public final void update(int delta) {
		if (!playing) {
			return;
		}
		if (frames != null && frames.length > 0) {
			// The test is strictly greater than. For example, with frameDelay 100 and a step of 25
			// per call, elapsed reaches 125 on the sixth call, and only then does the frame
			// advance, leaving 25 carried over.
			if (elapsed > frameDelay && frameIndex < frames.length) {
				elapsed -= frameDelay;
				if (frameIndex < frames.length) {
					frameIndex++;
				}
				// Without looping, frameIndex stays at frames.length, and the check below then
				// stops elapsed from growing.
				if (frameIndex >= frames.length && looping) {
					frameIndex = 0;
				}
			}
			if (frameIndex < frames.length) {
				// The step is a fixed 1000 / Game.frameMillis per call, whatever the delta
				// argument is.
				elapsed += 1000 / Game.frameMillis;
			}
		}
	}
}
