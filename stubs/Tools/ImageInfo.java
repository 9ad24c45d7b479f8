package Tools;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

/**
 * Stand-in for the maker's native .len/TIFF library (its C-style API), which can't be had here.
 * It reads and writes .len files in the layout below, and answers getinfo for TIFF (any image
 * ImageIO reads). All words are big-endian, so LenHead.readHeadder reads them unswapped.
 *
 * Header, 256 bytes: 0 int nlines (raster lines along x), 4 float advance (mm per line),
 * 8 float xsize (mm), 12 float ysize (mm), 16 int type (1: one bit per dot, uncompressed),
 * 20 int ydots (dots per line, along y), 52 float yres (dots per mm), 56 int 0x12345678,
 * 60 int infooff, 64 int ninfo; every other byte is 0.
 * Raster from byte 256: nlines lines, line n covering x from n*advance; each line is
 * (ydots+7)/8 bytes, dot 0 (y=0, the bottom) in the highest bit of its first byte; a set bit is ink.
 * Tags from infooff (right after the raster): ninfo records, each the name (as
 * DataOutput.writeUTF: 2-byte length, then UTF-8), an int size and size bytes of data.
 *
 * OpenFile loads the whole .len (a TIFF has no tags here, so it fails on one); tag changes are
 * written back by CloseFile, and only for mode 1 (read/write). Tag names match without regard to
 * case. Whatever writes .len rasters goes through readLen/writeLen.
 */
public class ImageInfo {
	static final int MAGIC = 0x12345678;

	int nlines, ydots, type;
	double hres, vres, width, height;
	Vector<Len> open = new Vector<Len>();

	static class Len {
		String file;
		boolean rw, dirty;
		byte[] head = new byte[256];
		byte[] raster;
		Vector<String> names = new Vector<String>();
		Vector<byte[]> data = new Vector<byte[]>();
	}

	static Len load(String file) {
		try {
			byte[] b = Files.readAllBytes(Paths.get(file));
			ByteBuffer bb = ByteBuffer.wrap(b);
			if (b.length < 256 || bb.getInt(56) != MAGIC) return null;
			Len l = new Len();
			l.file = file;
			l.head = Arrays.copyOf(b, 256);
			int off = bb.getInt(60);
			l.raster = Arrays.copyOfRange(b, 256, off);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, off, b.length-off));
			for (int n = bb.getInt(64); n > 0; n--) {
				l.names.addElement(in.readUTF());
				byte[] d = new byte[in.readInt()];
				in.readFully(d);
				l.data.addElement(d);
			}
			return l;
		} catch (Exception e) {
			return null;
		}
	}

	static int save(Len l) {
		ByteBuffer.wrap(l.head).putInt(60, 256+l.raster.length).putInt(64, l.names.size());
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(l.file)))) {
			out.write(l.head);
			out.write(l.raster);
			for (int n = 0; n < l.names.size(); n++) {
				out.writeUTF(l.names.elementAt(n));
				out.writeInt(l.data.elementAt(n).length);
				out.write(l.data.elementAt(n));
			}
			return 0;
		} catch (IOException e) {
			System.out.println("ImageInfo: "+e);
			return -1;
		}
	}

	/**
	 * The raster of a .len as an image nlines wide and ydots high, row 0 at the top (y = ysize),
	 * ink black. null when the file is no .len.
	 */
	public static BufferedImage readLen(String file) {
		Len l = load(file);
		if (l == null) return null;
		ByteBuffer bb = ByteBuffer.wrap(l.head);
		int w = bb.getInt(0), h = bb.getInt(20), bpl = (h+7)/8;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
		WritableRaster r = img.getRaster();
		for (int x = 0; x < w; x++)
			for (int d = 0; d < h; d++)
				r.setSample(x, h-1-d, 0, (l.raster[x*bpl+d/8]>>(7-d%8)&1)^1);
		return img;
	}

	/**
	 * Writes img as a new .len without tags: a pixel is ink when it is opaque and dark (green
	 * below 128); row 0 is the top. advance is mm per line (image column), yres dots per mm.
	 * Returns 0, or -1 when the file can't be written.
	 */
	public static int writeLen(String file, BufferedImage img, double advance, double yres) {
		int w = img.getWidth(), h = img.getHeight(), bpl = (h+7)/8;
		Len l = new Len();
		l.file = file;
		l.raster = new byte[w*bpl];
		for (int x = 0; x < w; x++)
			for (int d = 0; d < h; d++) {
				int p = img.getRGB(x, h-1-d);
				if ((p>>>24) >= 128 && (p>>8&0xff) < 128) l.raster[x*bpl+d/8] |= 0x80>>(d%8);
			}
		ByteBuffer.wrap(l.head).putInt(0, w).putFloat(4, (float)advance).putFloat(8, (float)(w*advance))
			.putFloat(12, (float)(h/yres)).putInt(16, 1).putInt(20, h).putFloat(52, (float)yres).putInt(56, MAGIC);
		return save(l);
	}

	/**
	 * Reads the header values of a .len, or of a TIFF through ImageIO (lines = pixel columns,
	 * resolution from its metadata, 72 dpi when it has none; type 1 for one bit per pixel, else 3).
	 * Returns 0, or -1 when the file is neither.
	 */
	public int getinfo(String file) {
		Len l = load(file);
		if (l != null) {
			ByteBuffer bb = ByteBuffer.wrap(l.head);
			nlines = bb.getInt(0);
			hres = bb.getFloat(4);
			width = bb.getFloat(8);
			height = bb.getFloat(12);
			type = bb.getInt(16);
			ydots = bb.getInt(20);
			vres = bb.getFloat(52);
			return 0;
		}
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(file))) {
			Iterator<ImageReader> it = ImageIO.getImageReaders(in);
			if (!it.hasNext()) return -1;
			ImageReader r = it.next();
			r.setInput(in);
			nlines = r.getWidth(0);
			ydots = r.getHeight(0);
			type = r.getImageTypes(0).next().getColorModel().getPixelSize() == 1 ? 1 : 3;
			IIOMetadataNode root = (IIOMetadataNode)r.getImageMetadata(0).getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
			hres = pixelSize(root, "HorizontalPixelSize");
			vres = 1.0/pixelSize(root, "VerticalPixelSize");
			width = nlines*hres;
			height = ydots/vres;
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	private double pixelSize(IIOMetadataNode root, String name) {
		NodeList nl = root.getElementsByTagName(name);
		if (nl.getLength() == 0) return 25.4/72;
		return Double.parseDouble(((IIOMetadataNode)nl.item(0)).getAttribute("value"));
	}

	public int getNLines() {
		return nlines;
	}

	public int getYDots() {
		return ydots;
	}

	public int getType() {
		return type;
	}

	/** mm per line */
	public double getHRes() {
		return hres;
	}

	/** dots per mm */
	public double getVRes() {
		return vres;
	}

	public double getImageWidth() {
		return width;
	}

	public double getImageHeight() {
		return height;
	}

	/**
	 * Opens a .len, mode 0 read, 1 read/write. Returns the handle, or -1.
	 */
	public int OpenFile(String file, int mode) {
		Len l = load(file);
		if (l == null) return -1;
		l.rw = mode == 1;
		open.addElement(l);
		return open.size()-1;
	}

	/**
	 * Writes changed tags back. Returns 0, or -1 when writing fails.
	 */
	public int CloseFile(int fd) {
		Len l = open.elementAt(fd);
		open.setElementAt(null, fd);
		return l.dirty ? save(l) : 0;
	}

	private int find(Len l, String name) {
		for (int n = 0; n < l.names.size(); n++)
			if (l.names.elementAt(n).equalsIgnoreCase(name)) return n;
		return -1;
	}

	public int GetTagCount(int fd) {
		return open.elementAt(fd).names.size();
	}

	/**
	 * "size:name" of tag n, "!..." when there is none.
	 */
	public String GetLentagInfo(int fd, int n) {
		Len l = open.elementAt(fd);
		if (n < 0 || n >= l.names.size()) return "!no tag "+n;
		return l.data.elementAt(n).length+":"+l.names.elementAt(n);
	}

	/**
	 * Copies up to size bytes of the tag into b. Returns the count, or -1 for no such tag.
	 */
	public int GetLentag(int fd, String name, byte[] b, int size) {
		Len l = open.elementAt(fd);
		int i = find(l, name);
		if (i < 0) return -1;
		byte[] d = l.data.elementAt(i);
		int c = Math.min(size, d.length);
		System.arraycopy(d, 0, b, 0, c);
		return c;
	}

	/**
	 * Stores the first size bytes of b as tag name, replacing a tag of that name. Returns size, or
	 * -1 on a file opened for reading.
	 */
	public int SetLentag(int fd, String name, byte[] b, int size) {
		Len l = open.elementAt(fd);
		if (!l.rw) return -1;
		byte[] d = Arrays.copyOf(b, size);
		int i = find(l, name);
		if (i < 0) {
			l.names.addElement(name);
			l.data.addElement(d);
		}else {
			l.names.setElementAt(name, i);
			l.data.setElementAt(d, i);
		}
		l.dirty = true;
		return size;
	}

	/**
	 * Returns 0, or -1 for no such tag or a file opened for reading.
	 */
	public int DeleteLentag(int fd, String name) {
		Len l = open.elementAt(fd);
		int i = find(l, name);
		if (!l.rw || i < 0) return -1;
		l.names.removeElementAt(i);
		l.data.removeElementAt(i);
		l.dirty = true;
		return 0;
	}

	/**
	 * MD5 of the raster; copies up to n of its 16 bytes into b and returns their count.
	 */
	public int GetHash(int fd, byte[] b, int n) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(open.elementAt(fd).raster);
			int c = Math.min(n, d.length);
			System.arraycopy(d, 0, b, 0, c);
			return c;
		} catch (Exception e) {
			return 0;
		}
	}
}
