package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
	
	public static int[] getPixels(Image image, int offset, int scanLength, int x, int y, int w, int h){
		int[] data = new int[w*h];
		image.getRGB(data, 0, scanLength, x, y, w, h);
		for(int i=0; i<data.length;i++){
			// Opaque pure white and opaque pure black both become fully transparent, so either
			// color can serve as the background key in source images.
			if(data[i] == 0xffffffff || data[i] == 0xff000000){
				data[i] = 0x00000000;
			}
		}
		return data;
	}
	
	/**
	 * 绘制源区域
	 * @param g 
	 * @param src 
	 * @param x_src 
	 * @param y_src 
	 * @param width 
	 * @param height 
	 * @param transform 
	 * @param x_dest
	 * @param y_dest
	 * @param anchor 
	 */
	public static void drawRegion( Graphics g, Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}	
}
