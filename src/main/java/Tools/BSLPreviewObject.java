package Tools;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The preview image held by a _BSL_PREVIEW tag, its bytes an image file ImageIO reads (PNG, JPEG).
 */
public class BSLPreviewObject {
	/** null when the bytes are no image */
	public BufferedImage image;

	public void init(byte[] b) {
		try {
			image = ImageIO.read(new ByteArrayInputStream(b));
		} catch (Exception e) {
			System.out.println("BSLPreviewObject: "+e);
			image = null;
		}
	}

	/**
	 * Fills lt with img written in format (an ImageIO format name such as "png").
	 */
	public LenHead.LenTag createTag(LenHead.LenTag lt, BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!ImageIO.write(img, format, out)) throw new IOException("no writer for "+format);
		image = img;
		lt.name = LenHead.BSLPREVIEW;
		lt.info = out.toByteArray();
		lt.size = lt.info.length;
		return lt;
	}
}
