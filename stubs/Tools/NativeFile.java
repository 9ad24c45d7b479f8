package Tools;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the maker's native .len library's raster reader, which can't be had here. It reads
 * .len files in the layout ImageInfo describes.
 */
public class NativeFile {

	/**
	 * Renders the region x,y,w,h (mm) of a .len into pw x ph ARGB pixels in buf, row 0 at the top
	 * (y+h): ink 0xff000000, paper 0xffffffff; outside the image is paper. channel: only 0, the one
	 * bit per dot raster, exists here. Returns 0, or -1 when the file is no .len.
	 */
	public int cfile(String file, double x, double y, double w, double h, int pw, int ph, int channel, int[] buf) {
		ImageInfo ii = new ImageInfo();
		BufferedImage im = ImageInfo.readLen(file);
		if (im == null || ii.getinfo(file) < 0) return -1;
		int iw = im.getWidth(), ih = im.getHeight();
		for (int j = 0; j < ph; j++)
			for (int i = 0; i < pw; i++) {
				int lx = (int)Math.floor((x+(i+0.5)*w/pw)/ii.getHRes());
				int dy = (int)Math.floor((y+h-(j+0.5)*h/ph)*ii.getVRes());
				boolean ink = lx >= 0 && lx < iw && dy >= 0 && dy < ih && (im.getRGB(lx, ih-1-dy)&0xffffff) == 0;
				buf[j*pw+i] = ink ? 0xff000000 : 0xffffffff;
			}
		return 0;
	}
}
