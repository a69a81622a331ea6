/*
 * Draws a number of up to ten decimal digits, cutting each digit out of one image strip with a
 * per-digit width table. setValue stores the digits most-significant first. paint skips leading
 * zeros unless fixedDigits asks for a set count, and drawDigit clips to one digit's slot in the
 * strip. An image and widths must be set before paint, which reads both.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class DigitDisplay extends Widget {
    private byte[] digits = new byte[10];
    /**
     * When above 0, paint shows exactly this many trailing digits, keeping their leading zeros.
     * The constructor sets -1, which means no fixed count.
     */
    int fixedDigits;
    byte[] widths;
    private Image digitImage;
    private static byte[] defaultWidths = new byte[]{13, 13, 13, 13, 13, 13, 13, 13, 13, 13};
    static final byte[] smallWidths = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5};

    static {
        // Width table that is built but never used.
        byte[] reservedWidths = new byte[]{7, 7, 7, 7};
    }

    public DigitDisplay(int x, int y, int width, int height) {
        super(x, y, width, height);
        fixedDigits = -1;
        digits = new byte[10];
        kind = 10;
    }

    public final void clearImage() {
        super.clearImage();
        digitImage = null;
        widths = null;
    }

    /**
     * Keeps the ten lowest digits and then reverses them: 305 becomes 0000000305, with the 3 at
     * index 7. Any higher digits are dropped.
     */
    public void setValue(long n) {
        long remaining = n;
        for (int i = 0; i < 10; i++) {
            digits[i] = (byte) (remaining % 10L);
            remaining /= 10L;
        }
        for (int i = 0; i < digits.length / 2; i++) {
            byte tmp = digits[i];
            digits[i] = digits[digits.length - 1 - i];
            digits[digits.length - 1 - i] = tmp;
        }
    }

    public final void setImages(Image image, byte[] widths) {
        digitImage = image;
        this.widths = widths;
    }

    public void setImage(Image image) {
        digitImage = image;
        widths = defaultWidths;
    }

    /**
     * Counts from the first nonzero digit: 305 gives 10 - 7 = 3, and 0 gives 1.
     */
    public final int getLength() {
        for (int i = 0; i < 10; i++) {
            if (digits[i] > 0) {
                return 10 - i;
            }
        }
        return 1;
    }

    public void paint(Graphics g) {
        g.setClip(x, y, width, height);
        paintBackground(g);
        int drawX = x;
        int startDigit = digits.length - 1;
        // With fixedDigits 5, drawing starts at index 5. Otherwise it starts at the first nonzero
        // digit, or at index 9 when the value is 0, so a single zero still shows.
        if (fixedDigits > 0) {
            startDigit = digits.length - fixedDigits;
        } else {
            for (int i = 0; i < digits.length; i++) {
                if (digits[i] > 0) {
                    startDigit = i;
                    break;
                }
            }
        }
        for (int i = startDigit; i < digits.length; i++) {
            drawDigit(g, drawX, y, digits[i]);
            drawX += widths[digits[i]];
        }
    }

    public void drawDigit(Graphics g, int x, int y, byte digit) {
        if (digit < 0 || digit > 9) {
            return;
        }
        // Digits sit side by side in one strip; skip the widths of the smaller ones.
        int offset = 0;
        // With all widths 13, digit 3 lies at offset 39, so the strip is drawn 39 px to the left
        // under a 13 px clip.
        for (int i = 0; i < digit; i++) {
            offset += widths[i];
        }
        g.setClip(x, y, widths[digit], digitImage.getHeight());
        g.drawImage(digitImage, x - offset, y, Graphics.TOP | Graphics.LEFT);
    }
}
