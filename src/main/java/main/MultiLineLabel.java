/*
 * Wraps a label's text into several lines and draws them one under another inside the text area.
 * The lines are rebuilt whenever the text or the layout changes. They break at '^' and wherever
 * the next character would make the line wider than maxChars CJK character widths. lineCount is
 * how many lines fit in the text height. With fewer than two lines, or before a line height is
 * set, painting is left to TextLabel.
 */
package main;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class MultiLineLabel extends TextLabel {
	String[] lines;
	byte lineCount;
	private byte maxChars = 0;
	byte lineHeight = 0;
	
	public MultiLineLabel(int x, int y, int width, int height) {
		super(x, y, width, height);
		kind = 6;
	}
	public void clearImage() {
		super.clearImage();
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				lines[i] = null;
			}
			lines = null;
		}
	}
	public final void setText(String text) {
		super.setText(text);
		lines = wrapText(text, '^', maxChars);
		// For example, a text height of 100 with a line height of 20 gives a lineCount of 5. An
		// unset line height falls back to the UI default.
		lineCount = (byte) (textHeight / (lineHeight > 0 ? lineHeight : GameUi.lineHeight));
	}
	 /**
	  * Zero or negative arguments keep the previous values. The current text is then rewrapped
	  * with the result.
	  */
	 public final void setLayout(byte maxChars, byte lineHeight) {
        if (maxChars > 0) {
        	this.maxChars = maxChars;
        }
        if (lineHeight > 0) {
        	this.lineHeight = lineHeight;
        }
        lines = wrapText(text, '^', this.maxChars);
        lineCount = (byte) (textHeight / (this.lineHeight > 0 ? this.lineHeight : GameUi.lineHeight));
    }
	public void paint(Graphics graphics) {
		// Before setLayout gives a positive character count, wrapText returns null and this
		// single-line path is used.
		if (lines == null || lineHeight <= 0 || lines.length < 2) {
			super.paint(graphics);
			return;
		}
		graphics.setClip(x, y, width, height);
		if (bgColor >= 0) {
			graphics.setColor(bgColor);
			graphics.fillRect(x, y, width, height);
		}
		if (image != null) {
			graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		}
		graphics.setClip(textX, textY, textWidth, textHeight);
		graphics.setColor(textColor);
		int textYOffset;
        // Text that overflows is pinned to the top. Any vertical alignment other than TOP is
        // centred. For example, a height of 100 holding 3 lines of 20 starts 20 down.
        if (lineHeight * lines.length > textHeight) {
            textYOffset = 0;
        } else if (verticalAlign == Graphics.TOP) {
            textYOffset = 0;
        } else {
            textYOffset = (textHeight - lineHeight * lines.length) / 2;
        }
        int textXOffset;
        // The offset moves the anchor point to match the anchor passed to drawString.
        switch (align) {
            default:
                textXOffset = 0;
                break;
            case Graphics.LEFT:
                textXOffset = 0;
                break;
            case Graphics.HCENTER:
                textXOffset = textWidth / 2;
                break;
            case Graphics.RIGHT:
                textXOffset = textWidth;
                break;
        }
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
            	if (outlineColor >= 0) {
            		GameUi.drawOutlinedString(graphics, lines[i], textColor,
            				outlineColor, textX + textXOffset, textY + textYOffset + i * lineHeight,
            						align | Graphics.TOP);
            	} else {
            		graphics.drawString(lines[i], textX + textXOffset, textY + textYOffset + i * lineHeight,
            				align | Graphics.TOP);
            	}
            }
        }
	}
	/**
	 * Returns null for null text or a non-positive width. Empty text gives an empty array.
	 */
	private static String[] wrapText(String text, char splitChar, int maxLineChars) {
		int maxWidth = maxLineChars * GameUi.cjkCharWidth;
	    if (text == null || maxWidth <= 0) {
	        return null;
	    }
	    Vector lineList = new Vector();
	    int lastBreak = 0;
	    for (int i = 0; i < text.length(); i++) {
	        String segment = text.substring(lastBreak, i + 1);
	        // The split character ends the line without being kept. For example, "ab^cd" gives
	        // "ab" and "cd", and two '^' in a row give an empty line.
	        if (text.charAt(i) == splitChar) {
	            lineList.addElement(text.substring(lastBreak, i));
	            lastBreak = i + 1;
	        } else if (GameUi.font.stringWidth(segment) > maxWidth) {
	            lineList.addElement(text.substring(lastBreak, i));
	            lastBreak = i;
	        }
	        // The remainder is added at the last character. A trailing '^' has already moved
	        // lastBreak past the end, so no empty final line is added.
	        if (i == text.length() - 1 && lastBreak <= i) {
	            lineList.addElement(text.substring(lastBreak));
	        }
	    }
	    String[] lines = new String[lineList.size()];
	    Enumeration enu = lineList.elements();
	    for (int i = 0; enu.hasMoreElements(); i++) {
	        lines[i] = (String) enu.nextElement();
	    }
	    return lines;
	}
}
