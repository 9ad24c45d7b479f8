/*
 * Reads and edits the header and named metadata tags of an image file, either a .len file or a
 * TIFF. The constructor picks a reader by file extension; each reader fills the size, resolution
 * and type fields from ImageInfo and loads every tag into the Tags vector as a LenTag. The .len
 * reader then decodes known tag names into helper objects, and the TIFF reader only parses the XMP
 * tag. The write methods change the in-memory Tags vector only, and writeAllTags must be called
 * afterwards to store it through ImageInfo. readHeadder reads a fixed 256-byte binary header
 * instead, locally or over FTP, and checks its byte-order magic value.
 */
package Tools;

import Ftp.FtpObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class LenHead {
public final int BSL_BOMAGIC=0x12345678;	/* always the same */
public final int BSL_BOORDER=0x78563412;	/* switched if byte-order changes */
public final double DEFAULTAREA = 100.0;
public final boolean USENATIVEMETHOD=true;
public static final String SCREENINFO="_BSL_RIPINFO0";
public static final String XMPTAG="_BSL_XMP";
public static final String STAGGERTAG="_BSL_STAGGER";
public static final String GSTAGGERTAG="_BSL_GSTAGGER";
public static final String GPATCHINFO="_BSL_PATCHINFO";
public static final String GFREEINFO="_BSL_FREEINFO";
public static final String TRANSFORMATION="_BSL_TRANSFORMATION";
public static final String NEWSTAGGERTAG="_BSL_STAGGEREDCUT";
public static final String CADTAG="_BSL_CAD_";
public static final String BSLCHG="_BSL_CHIST";
public static final String BSLPREVIEW="_BSL_PREVIEW";
public static final String BSLPREINFO="_BSL_PREINFO";
public final boolean TESTMODE = false;

/**
 * True after a failed read; the constructors and readHeadder use true to mean failure.
 */
public boolean error;

public boolean isFtp=false;
public int nlines;// Number of images on the page
public float advance;//Advancement machine between eye marks
public float xsize;//X size of the image defined by the eyemarks
public float ysize;//Y size of the image defined by the eyemarks
public int type;// Image abstraction code, currently used streamed or planar image data
public int ydots;//YDots
public int flags;//unused flags
public float yres;//resolution of the image
public int byteorder;//Tells us if a byteswap 
public int infooff; //Offset to info data segment.
public int ninfo;//Number of info records
public boolean compressed;
/**
 * Last-modified time of the file, set by the constructor as text like "05 Mar 2021 14:07:09".
 */
String date=null;
public boolean pc_byteorder = false;//switches pc byteordering on/off
/**
 * Vector of LineCount entries parsed from the screen-info tag (.len) or the XMP tag (TIFF).
 */
public Vector lcinfo;
public DPoint ripScale = null;
private String hash;
public StaggerCutObject stco;
public TransformationObject trans;
public GStaggerCutObject gstco;
public PatcherTagObject pto;
public FreeTagObject fto;
public BSLTransformationObject bsltrans = null;
public BSLPreviewObject preview = null;
public BSLPreviewInfo preInfo = null;
/**
 * CAD tags as read from the file, still encrypted; cadChannels holds them after decryption.
 */
private Vector<CADTagObject> cadData;
public Vector<CADTagObject> cadChannels;
public String path;
public String file;
/**
 * LenTag objects in the order they were read; the write methods edit this vector in place.
 */
public Vector Tags;
/**
 * Passed to ImageInfo.OpenFile; the four-argument constructor replaces it with rw, and the shorter
 * ones pass 0.
 */
private int mode = 1;
/**
 * Decryption key taken from the transformation tag; it stays null when that tag is absent or all
 * zero bytes.
 */
String key;

public LenHead() {
}

/**
 * A path holding the file name is split into directory and name by the main constructor.
 */
public LenHead(String sPath, Vector tbl) {
	this(sPath, null, tbl, 0);
}

public LenHead(String sPath, String sFile, Vector tbl) {
	this(sPath, sFile, tbl, 0);
}

/**
 * Callers check error afterwards, because a constructor cannot return a status.
 */
public LenHead(String sPath, String sFile, Vector tbl, int rw) {
	// No file named at all is taken as a missing file.
	if (sPath==null && sFile==null) {error = true; return;}
	// With no separate file name, the path is split at its last slash: "img/a/p.len" gives path
	// "img/a" and file "p.len", and "p.len" gives path "" and file "p.len".
	if (sFile==null) {
		// Backslashes on Windows are turned into '/' only to find the split point; replace keeps
		// the length the same, so n is also a valid index into the original sPath.
		String tmp = sPath.replace(File.separatorChar, '/');
		int n = tmp.lastIndexOf("/");
		if (n>=0) {
			tmp = sPath.substring(n+1, sPath.length());
			sPath = sPath.substring(0, n);
		}else{
			tmp = sPath;
			sPath = "";
		}
		sFile = tmp;
	}
	mode =  rw;
	path = sPath;
	File fd = new File(sPath, sFile);
	if (!fd.exists()) {
		System.out.println("LenHead: File does not exist:" + sPath + ", " + sFile);
		error = true;
		return;
	}
	long mil = fd.lastModified();

	Date time = new Date(mil);
	SimpleDateFormat datef = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	date = datef.format(time);
	// Only the .len branch stores its result in error, so a TIFF that fails to read still leaves
	// error false.
	boolean isLen = Converter.isImageType(sFile, ".len");
	if (isLen) {
		//Len-File
		error = readNativeHeadder(sPath, sFile);
	}else {
		//Native tiff
		readNativeTiffHeadder(sPath, sFile);
	}
	
	path = sPath;
	file = sFile;
}

public String getHash() {
	return hash;
}

/**
 * Returns true on failure, false on success, matching the error field.
 */
public boolean readNativeHeadder(String sPath, String sFile) {
	ImageInfo imf = new ImageInfo();
	compressed = false;
	// The separator is added only when missing, so "dir" and "dir/" both give "dir/file".
	if (!sPath.endsWith(File.separator)) sPath = sPath + File.separator;
	String pathfile = sPath + sFile;
	if (imf.getinfo(pathfile)< 0) {
		return true;
	}
	nlines = imf.getNLines();
	ydots = imf.getYDots();

	advance = (float)imf.getHRes();
	yres = (float)imf.getVRes();

	xsize = (float)imf.getImageWidth();
	ysize = (float)imf.getImageHeight();
	
	type = imf.getType();
	// The type code packs a compression marker above its low 4 bits: type 35 gives f=2 and r=3, so
	// the file is compressed with type 3, while type 17 gives f=1, which is not above 1.0, so it
	// is not compressed and type is 1.
	double f = type/16;
	double r = type-((int)f*16);
	
	if (f > 1.0) {
		compressed = true;
	}
	type = (int)r;
	int fd = imf.OpenFile(pathfile, mode);
	stco = null;
	Tags = new Vector();
	if (fd>=0) {
		// The hash is read through the same open handle before the tags are listed.
		readHash(fd, imf);
		int cnt = imf.GetTagCount(fd);
		for (int n = 0; n < cnt; n++) {
			// Each entry comes back as "size:name"; a leading "!" marks an entry that could not be
			// read, and that entry is skipped.
			String s = imf.GetLentagInfo(fd, n);
			if (s.startsWith("!")) {
				System.out.println("GetLentagInfo error !");
				continue;
			}
			int index = s.indexOf(":");
			if (index>=0) {
				LenTag lt = new LenTag();
				lt.name = s.substring(index+1, s.length());
				lt.size = Converter.getInt(s.substring(0, index), 0);
				// Tags with size 0 or an unparsable size are left out of Tags entirely.
				if (lt.size > 0) {
					lt.info = new byte[lt.size];
					imf.GetLentag(fd, lt.name, lt.info, lt.size);
					Tags.addElement(lt);
				}
			}
		}
		imf.CloseFile(fd);
	}
	// Tag decoding runs only after the file is closed, from the bytes already held in Tags.
	return convertTagBytesArrays();
}

/**
 * Goes through the tags once in file order, then handles what needs the key afterwards, because
 * the transformation tag that supplies the key may come after the encrypted tags; it always
 * returns false.
 */
public boolean convertTagBytesArrays() {
	byte[] newstaggerdata = null;
	for (int n = 0; n < Tags.size(); n++) {
		LenTag lt = (LenTag)Tags.elementAt(n);
		String lcase = lt.name.toLowerCase();
		if (lt.name.equalsIgnoreCase(LenHead.SCREENINFO)) {
			lcinfo = getLCfromTag(lt);
		}else if (lt.name.equalsIgnoreCase(LenHead.XMPTAG)) {
			ripScale = getScaleFromXmp(lt);
			System.out.println("this.ripScale=" + ripScale);
		}else if (lt.name.equalsIgnoreCase(LenHead.BSLCHG)) { //"_BSL_CHIST"
			bsltrans = new BSLTransformationObject();
			bsltrans.init(new String(lt.info), xsize, ysize, advance, yres);
		}else if (lt.name.equalsIgnoreCase(LenHead.STAGGERTAG)) {
			stco = new StaggerCutObject(lt, advance, yres);
			if (stco != null) {
				// A stagger tag whose acm holds fewer than 5 entries is dropped; otherwise it also
				// becomes the active transformation.
				if (stco.acm != null && stco.acm.size() < 5) {
					stco = null;
				}else trans = stco;
			}
		}else if (lt.name.equalsIgnoreCase(LenHead.TRANSFORMATION)) {
			// The key comes from the same bytes that are then parsed as the transformation text.
			key = correctKey(lt.info);
			trans = new TransformationObject();
			trans.init(new String(lt.info), advance, yres);
		}else if (lt.name.equalsIgnoreCase(LenHead.NEWSTAGGERTAG)) {
			// Encrypted stagger data is only kept here and decoded after the loop, once a key may
			// be known.
			newstaggerdata = lt.info;
		}else if (lt.name.equalsIgnoreCase(LenHead.GSTAGGERTAG)) {
			gstco = new GStaggerCutObject();
			gstco.readTag(lt);
		}else if (lt.name.equalsIgnoreCase(LenHead.GPATCHINFO)) {
			pto = new PatcherTagObject();
			pto.readTag(lt);
		}else if (lt.name.equalsIgnoreCase(LenHead.BSLPREVIEW)) {
			preview = new BSLPreviewObject();
			preview.init(lt.info);
		}else if (lt.name.equalsIgnoreCase(LenHead.BSLPREINFO)) {
			preInfo = new BSLPreviewInfo();
			preInfo.init(lt);
		}else if (lt.name.equalsIgnoreCase(LenHead.GFREEINFO)) {
			fto = new FreeTagObject();
			fto.readTag(lt);
		}else if (lcase.startsWith(LenHead.CADTAG.toLowerCase())) {
			if (cadData == null) {
				cadData = new Vector<CADTagObject>();
			}
			CADTagObject cto = new CADTagObject(lt);
			cadData.addElement(cto);
		}
	}
	// encrypted stagger data is decoded with the key from the transformation tag
	if (newstaggerdata != null && key != null) {
		Crypt cr = new Crypt(key);
		byte[] dec = cr.decrypt(newstaggerdata);
		// A decoded stagger cut replaces any one built from STAGGERTAG, and here a null acm also
		// drops it.
		stco = new StaggerCutObject(new String(dec), advance, yres);
		if (stco != null) {
			if (stco.acm == null || stco.acm.size() < 5) {
				stco = null;
			}else stco.setTransformation(trans);
		}else stco = null;
	}
	// Without a key the CAD tags stay undecoded and cadChannels stays null.
	if (cadData != null && cadData.size() > 0 && key != null) {
		Crypt cr = new Crypt(key);
		cadChannels = new Vector<CADTagObject>();
		for (int n = 0; n < cadData.size(); n++) {
			CADTagObject cto = cadData.elementAt(n);
			byte[] dec = cr.decrypt(cto.tag.info);
			cto.read(dec);
			cto.setTransformation(trans);
			cto.tagname = cto.tag.name;
			 
			// The raw tag is dropped once decoded; only tagname keeps its name.
			cto.tag = null;
			cadChannels.addElement(cto);
		}
	}
	// Runs after the loop, so the XMP scale is already set no matter where the change-history tag
	// comes in the file.
	if (bsltrans != null && bsltrans.t.size() > 0) {
		ripScale = bsltrans.correctScale(ripScale);
	}
	return false;
}

/**
 * Strips trailing zero padding before the bytes serve as the key, e.g. {'k','1',0,0} gives "k1".
 * Nothing left gives null, no key.
 */
private String correctKey(byte[] b) {
	int n = b.length-1;
	while (n >= 0) {
		if (b[n] == 0) n--;
		else break;
	}
	return n < 0 ? null : new String(b, 0, n+1);
}

public void printBytes(byte[] b) {
	int max = 20;
	for (int n = 0; n < max; n++) {
		System.out.print(b[n] + ", ");
	}
}

/**
 * Replaces the last tag named GSTAGGERTAG (the loop keeps the last match) or appends a new one;
 * only memory changes until writeAllTags.
 */
public boolean writeGStaggeredCutInfo(GStaggerCutObject sto) {
	if (sto==null) return false;
	int existingIndex = -1;
	for (int n = 0; n < Tags.size(); n++) {
		LenTag lt = (LenTag)Tags.elementAt(n);
		if (lt.name.equalsIgnoreCase(LenHead.GSTAGGERTAG)) {
			existingIndex = n;
		}
	}
	LenTag glt = new LenTag();
	if (existingIndex>=0) {
		glt = (LenTag)Tags.elementAt(existingIndex);
		glt = sto.createTag(glt);
		Tags.setElementAt(glt, existingIndex);
	}else {
		glt = sto.createTag(glt);
		Tags.addElement(glt);
	}
	return true;
}

/**
 * Same replace-or-append rule as writeGStaggeredCutInfo, for the encrypted stagger tag; info is
 * handed on to sto.createTag, and a null info writes nothing.
 */
public boolean writeStaggeredCutInfo(byte[] info, StaggerCutObject sto) {
	if (info == null) {
		return false;
	}
	int existingIndex = -1;
	for (int n = 0; n < Tags.size(); n++) {
		LenTag lt = (LenTag)Tags.elementAt(n);
		if (lt.name.equalsIgnoreCase(LenHead.NEWSTAGGERTAG)) {
			existingIndex = n;
		}
	}
	LenTag glt = new LenTag();
	if (existingIndex>=0) {
		glt = (LenTag)Tags.elementAt(existingIndex);
		glt = sto.createTag(glt, info);
		Tags.setElementAt(glt, existingIndex);
	}else {
		glt = sto.createTag(glt, info);
		Tags.addElement(glt);
	}
	return true;
}

/**
 * Returns the bytes of the stored tag so callers can reuse them, for example as the key source, or
 * null when to is null.
 */
public byte[] writeTransformationInfo(TransformationObject to) {
	if (to==null) return null;
	int existingIndex = -1;
	for (int n = 0; n < Tags.size(); n++) {
		LenTag lt = (LenTag)Tags.elementAt(n);
		if (lt.name.equalsIgnoreCase(LenHead.TRANSFORMATION)) {
			existingIndex = n;
		}
	}
	LenTag glt = new LenTag();
	if (existingIndex>=0) {
		glt = (LenTag)Tags.elementAt(existingIndex);
		glt = to.createTag(glt);
		Tags.setElementAt(glt, existingIndex);
	}else {
		glt = to.createTag(glt);
		Tags.addElement(glt);
	}
	return glt.info;
}
/**
 * Unlike the methods above it creates Tags when no file was read, and any exception is printed
 * while true is still returned.
 */
public boolean writePatcherInfo(PatcherTagObject pto) {
	if (pto==null) return false;
	try {
	int existingIndex = -1;
	if(Tags != null) { 
	for (int n = 0; n < Tags.size(); n++) {
		LenTag lt = (LenTag)Tags.elementAt(n);
		if (lt.name.equalsIgnoreCase(LenHead.GPATCHINFO)) {
			existingIndex = n;
		}
	}
	}else {
		Tags = new Vector();
	}
	LenTag glt = new LenTag();
	if (existingIndex>=0) {
		glt = (LenTag)Tags.elementAt(existingIndex);
		glt = pto.createTag(glt);
		Tags.setElementAt(glt, existingIndex);
	}else {
		glt = pto.createTag(glt);
		Tags.addElement(glt);
	}
	}catch(Exception ex) {
		ex.printStackTrace();
	}
	return true;
}

/**
 * Same replace-or-append rule for the preview-info tag; exceptions are printed and true is still
 * returned.
 */
public boolean writePreInfo(BSLPreviewInfo pto) {
	if (pto==null) return false;
	try {
	int existingIndex = -1;
	if(Tags != null) { 
		for (int n = 0; n < Tags.size(); n++) {
			LenTag lt = (LenTag)Tags.elementAt(n);
			if (lt.name.equalsIgnoreCase(LenHead.BSLPREINFO)) {
				existingIndex = n;
			}
		}
	}else {
		Tags = new Vector();
	}
	LenTag glt = new LenTag();
	if (existingIndex>=0) {
		glt = (LenTag)Tags.elementAt(existingIndex);
		glt = pto.createTag(glt);
		Tags.setElementAt(glt, existingIndex);
	}else {
		glt = pto.createTag(glt);
		Tags.addElement(glt);
	}
	}catch(Exception ex) {
		ex.printStackTrace();
	}
	return true;
}

/**
 * bufImage and formatName are passed to the preview object, which builds the tag bytes from them.
 */
public boolean writePreviewObject(BSLPreviewObject pto, BufferedImage bufImage, String formatName) {
	if (pto==null) return false;
	try {
	int existingIndex = -1;
	if(Tags != null) { 
		for (int n = 0; n < Tags.size(); n++) {
			LenTag lt = (LenTag)Tags.elementAt(n);
			if (lt.name.equalsIgnoreCase(LenHead.BSLPREVIEW)) {
				existingIndex = n;
			}
		}
	}else {
		Tags = new Vector();
	}
	LenTag glt = new LenTag();
	if (existingIndex>=0) {
		glt = (LenTag)Tags.elementAt(existingIndex);
		glt = pto.createTag(glt, bufImage, formatName);
		Tags.setElementAt(glt, existingIndex);
	}else {
		glt = pto.createTag(glt, bufImage, formatName);
		Tags.addElement(glt);
	}
	}catch(Exception ex) {
		ex.printStackTrace();
	}
	return true;
}

/**
 * Same replace-or-append rule for the free-info tag.
 */
public boolean writeFreeInfo(FreeTagObject fto) {
	if (fto==null) return false;
	try {
	int existingIndex = -1;
	if(Tags != null) { 
		for (int n = 0; n < Tags.size(); n++) {
			LenTag lt = (LenTag)Tags.elementAt(n);
			if (lt.name.equalsIgnoreCase(LenHead.GFREEINFO)) {
				existingIndex = n;
			}
		}
	}else {
		Tags = new Vector();
	}
	LenTag glt = new LenTag();
	if (existingIndex>=0) {
		glt = (LenTag)Tags.elementAt(existingIndex);
		glt = fto.createTag(glt);
		Tags.setElementAt(glt, existingIndex);
	}else {
		glt = fto.createTag(glt);
		Tags.addElement(glt);
	}
	}catch(Exception ex) {
		ex.printStackTrace();
	}
	return true;
}

/**
 * Looks for the two distance keys anywhere in the XMP text, e.g. hdist "1.02" and vdist "0.98"
 * give the scale (1.02, 0.98).
 */
private DPoint getScaleFromXmp(LenTag lt) {
	String tmp = new String(lt.info);
	DPoint res = null;
	String vd = null;
	String hd = null;
	String t = getValueAtKey(tmp, HDIST);
	if (t!= null) hd = t;
	t = getValueAtKey(tmp, VDIST);
	if (t!= null) vd = t;
	if (vd != null && hd != null) {
		if (vd.endsWith(".")) vd += "0";
		if (hd.endsWith(".")) hd += "0";
		// x comes from the egGr:hdist text and y from egGr:vdist, as in readXMPTag.
		res = new DPoint(Converter.getDouble(hd, 1.0), Converter.getDouble(vd, 1.0));
	}
	// A scale above 2 in either direction is treated as invalid; when a distance is missing, res
	// is null, the access throws, and the catch also leaves null.
	try {
		if (res.x > 2.0 || res.y > 2.0) res = null;
	}catch(Exception ex) {
		res = null;
	}
	return res;
}

private Vector splitIntoLines(String in) {
	Utils ut = new Utils();
	StringReader sr = new StringReader(in);
	return ut.readTextFile(sr, false);
}

final String FREQ = "<egScreen:frequency>";
final String ANGLE = "<egScreen:angle>";
final String DOTSHAPE = "<egScreen:dotshape>";
final String HDIST = "<egGr:hdist>";
final String VDIST = "<egGr:vdist>";

/**
 * Goes line by line: each frequency line starts a new LineCount, and later angle and dot-shape
 * lines fill in that current entry; lines before the first frequency only feed the distances.
 */
private void readXMPTag(LenTag lt) {
	String tmp = new String(lt.info);
	Vector v = splitIntoLines(tmp);
	String hd = null;
	String vd = null;
	LineCount tlc = null;
	Vector<LineCount> lcs = new Vector<LineCount>();
	int count = 1;
	for (int n = 0; n < v.size(); n++) {
		String l = (String)v.elementAt(n);
		String val = getValueAtKey(l, HDIST);
		if (val!= null) hd = val;
		val = getValueAtKey(l, VDIST);
		if (val!= null) vd = val;
		val = getValueAtKey(l, FREQ);
		if (val != null) {
			if (tlc != null) {
				lcs.addElement(tlc);
			}
			tlc = new LineCount();
			tlc.lc = getDouble(val, 0.0);
			tlc.area = DEFAULTAREA;
			// count is never changed in this method, so every XMP entry gets 1.
			tlc.count = count;
		}
		val = getValueAtKey(l, ANGLE);
		if (val!=null && tlc != null) {
			double ang = getDouble(val, 0.0);
			if (ang<0.0) ang = (-1)*ang;
			// The angle is folded into [0, 90): -135 becomes 135 and then 45.
			tlc.angle = ang%90.0;
		}
		val = getValueAtKey(l, DOTSHAPE);
		if (val != null && tlc != null) tlc.dotshape = val;
	}
	if (tlc != null) lcs.addElement(tlc);
	lcinfo = lcs;
	// The same over-2 scale rule as getScaleFromXmp applies, but ripScale is left unchanged when a
	// distance is missing.
	if (vd != null && hd != null) {
		DPoint res = new DPoint(getDouble(hd, 1.0), getDouble(vd, 1.0));
		try {
			if (res.x > 2.0 || res.y > 2.0) res = null;
		}catch(Exception ex) {
			res = null;
		}
		ripScale = res;
	}
}

private double getDouble(String in, double def) {
	// A trailing dot is completed so "1." parses as 1.0.
	if (in.endsWith(".")) in += "0";
	return Converter.getDouble(in, def);
}

/**
 * Returns the text between key and the next "</" after it: "<egGr:hdist>1.02</egGr:hdist>" gives
 * "1.02"; it returns null when either is missing.
 */
private String getValueAtKey(String in, String key) {
	String res = null;
	int s = in.indexOf(key);
	if (s >= 0) {
		int e = in.indexOf("</", s+1);
		if (e>0) {
			res = in.substring(s+key.length(), e);
		}
	}
	return res;
}

public Vector getLCfromTag(LenTag lt) {
	return getLinecounts(new String(lt.info));
}

/**
 * Builds the screen-info text from enabled entries only, e.g. "COUNT=1 LC=150.0 A=45.0 S=C
 * AREA=100.0"; AREA and COV are written only when above 1, and the result is null for an empty
 * list or no enabled entries.
 */
public LenTag getTagFromLinecount(Vector v) {
	if (v.size() < 1) return null;
	LenTag lt = new LenTag();
	lt.name = SCREENINFO;
	int cnt = 0;
	for (int n = 0; n < v.size(); n++) {
		LineCount lc = (LineCount)v.elementAt(n);
		if (lc.ena) cnt++;
	}
	boolean hasInfo = false;
	String info = "COUNT=" + cnt;
	for (int n = 0; n < v.size(); n++) {
		LineCount lc = (LineCount)v.elementAt(n);
		if (!lc.ena) continue;
		info += " LC=" + lc.lc + " A=" + lc.angle;
		if (lc.dotshape.length() > 0) info += " S="+lc.dotshape;
		if (lc.area > 1.0) info += " AREA=" + lc.area;
		if (lc.cov > 1.0) info += " COV=" + lc.cov;
		hasInfo = true;
	}
	if (!hasInfo) lt = null;
	else {
		int orig = info.length();
		if (orig > 0) {
			// size keeps the length of the text alone; the nine padding spaces make info longer
			// than size, and writeAllTags passes size on to the file.
			lt.size = orig;
			info += "         ";
			lt.info = info.getBytes();
		}else lt = null;
	}
	return lt;
}

/**
 * Removes every tag named in Tags from the file and stops at the first failure, leaving the tags
 * already removed gone; Tags itself is not changed.
 */
public boolean deleteAllTags(String pathfile) {
	ImageInfo imf = new ImageInfo();
	int fd = imf.OpenFile(pathfile, mode);
	if (fd >= 0) {
		for (int n = 0; n < Tags.size(); n++) {
			LenHead.LenTag lt = (LenHead.LenTag)Tags.elementAt(n);
			if (imf.DeleteLentag(fd, lt.name)<0) {
				System.out.println("deleteAllTags() error deleting this tag !");
				imf.CloseFile(fd);
				return false;
			}
		}
		imf.CloseFile(fd);
		return true;
	}
	return false;
}

/**
 * Opens, deletes and closes one tag directly in the file; the in-memory Tags are not touched.
 */
public boolean deleteTag(String path, String file, String TagName) {
	if (!path.endsWith(File.separator)) path += File.separator;
	String pathfile = path+file;
	ImageInfo imf = new ImageInfo();
	int fd = imf.OpenFile(pathfile, mode);
	if (fd >= 0) {
		if (imf.DeleteLentag(fd, TagName)<0) {
			System.out.println("Not possible to delete Tag:"+TagName+" from file "+ path+file);
			imf.CloseFile(fd);
			return false;
		}
		imf.CloseFile(fd);
		return true;
	}
	return false;
}

/**
 * Names are deleted in array order; on a failure the earlier ones are already gone.
 */
public boolean deleteTag(String path, String file, String[] TagName) {
	if (!path.endsWith(File.separator)) path += File.separator;
	String pathfile = path+file;
	ImageInfo imf = new ImageInfo();
	int fd = imf.OpenFile(pathfile, mode);
	if (fd >= 0) {
		for (int n = 0; n < TagName.length; n++) {
			if (imf.DeleteLentag(fd, TagName[n])<0) {
				System.out.println("Not possible to delete Tag:"+TagName[n]+" from file "+ path+file);
				imf.CloseFile(fd);
				return false;
			}
		}
		imf.CloseFile(fd);
		return true;
	}
	return false;
}
/**
 * Stores every in-memory tag through SetLentag, passing each tag's own size; it stops and returns
 * false at the first failed write.
 */
public boolean writeAllTags(String path, String file) {
	if (!path.endsWith(File.separator)) path += File.separator;
	String pathfile = path+file;
	ImageInfo imf = new ImageInfo();
	int fd = imf.OpenFile(pathfile, mode);
	if (fd >= 0) {
		int cnt = Tags.size();
		for (int n = 0; n < cnt; n++) {
			LenHead.LenTag lt = (LenHead.LenTag)Tags.elementAt(n);
			if (imf.SetLentag(fd, lt.name, lt.info, lt.size)<0) {
				System.out.println("writeTag: error at index="+n);
				imf.CloseFile(fd);
				return false;
			}
		}
		imf.CloseFile(fd);
		return true;
	}
	return false;
}

/**
 * The match is exact and case-sensitive, unlike the equalsIgnoreCase lookups in the write methods.
 */
public LenHead.LenTag getByName(String name) {
	for (int n = 0; n < Tags.size(); n++) {
		LenHead.LenTag lt = (LenHead.LenTag)Tags.elementAt(n);
		if (lt.name.equals(name)) {
			return lt;
		}
	}
	return null;
}

public int getIndexByName(String name) {
	for (int n = 0; n < Tags.size(); n++) {
		LenHead.LenTag lt = (LenHead.LenTag)Tags.elementAt(n);
		if (lt.name.equals(name)) {
			return n;
		}
	}
	return -1;
}

/**
 * Only replaces an existing tag; the size follows the new bytes in the platform's default charset.
 */
public boolean setByName(String name, String info) {
	int index = getIndexByName(name);
	if (index >= 0) {
		LenTag lt = (LenTag)Tags.elementAt(index);
		lt.info = info.getBytes();
		lt.size = lt.info.length;
		Tags.setElementAt(lt, index);
		return true;
	}
	return false;
}

public boolean setByName(String name, byte[] info) {
	int index = getIndexByName(name);
	if (index >= 0) {
		LenTag lt = (LenTag)Tags.elementAt(index);
		lt.info = info;
		lt.size = lt.info.length;
		Tags.setElementAt(lt, index);
		return true;
	}
	return false;
}

/**
 * Reads tags until GetLentagInfo returns an entry starting with "!", rather than by a count, and
 * then decodes only the XMP tag.
 */
public boolean readNativeTiffHeadder(String sPath, String sFile) {
	ImageInfo imf = new ImageInfo();
	compressed = false;
	if (!sPath.endsWith(File.separator)) sPath = sPath + File.separator;
	if (imf.getinfo(sPath + sFile)< 0) {
		System.out.println("LenHead().readNativeHeadder()"+"Not possible to read tif-headder!");
		return true;
	}
	nlines = imf.getNLines();
	ydots = imf.getYDots();

	advance = (float)imf.getHRes();
	yres = (float)imf.getVRes();

	xsize = (float)imf.getImageWidth();
	ysize = (float)imf.getImageHeight();
	
	type = imf.getType();
	double f = type/16;
	double r = type-((int)f*16);
	if (f > 1.0) {
		compressed = true;
	}
	type = (int)r;
	Tags = new Vector();
	int fd = imf.OpenFile(sPath + sFile, mode);
	if (fd >= 0) {
		readHash(fd, imf);
		int n = 0;
		while(n>=0) {
			String s = imf.GetLentagInfo(fd, n);
			if (s.startsWith("!")) {
				// Setting n to -1 ends the loop; the n++ is skipped by the continue.
				n = -1;
				continue;
			}
			int index = s.indexOf(":");
			if (index>=0) {
				LenTag lt = new LenTag();
				lt.name = s.substring(index+1, s.length());
				lt.size = Converter.getInt(s.substring(0, index), 0);
				if (lt.size > 0) {
					lt.info = new byte[lt.size];
					imf.GetLentag(fd, lt.name, lt.info, lt.size);
					Tags.addElement(lt);
				}
			}
			n++;
		}
		imf.CloseFile(fd);
	}
	for (int n = 0; n < Tags.size(); n++) {
		LenTag lt = (LenTag)Tags.elementAt(n);
		if (lt.name.equalsIgnoreCase(LenHead.XMPTAG)) {
			readXMPTag(lt);
		}
	}
	return false;
}

/**
 * Turns up to 16 hash bytes into unsigned decimals joined by commas, e.g. 0x0A and 0xFF give
 * "10,255"; hash stays null when GetHash returns 0 or less.
 */
private void readHash(int fd, ImageInfo imf) {
	int hs = 16;
	byte[] hb = new byte[hs];
	int val = imf.GetHash(fd, hb, hs);
	if (val > 0) {
		hash = "";
		for (int n = 0; n < val; n++) {
			hash += new Integer(hb[n] & 0xff).toString();
			if (n < val - 1) hash += ",";
		}
	}
}

/**
 * Parses "KEY=value" words separated by spaces: COUNT applies to every later LC, each LC starts a
 * new entry with area DEFAULTAREA, and A, S, COV and AREA fill in the current entry.
 */
private Vector getLinecounts(String tmp) {
	StringReader sr = new StringReader(tmp);
	ReadText rt = new ReadText();
	Vector raw = rt.readTextFile(sr, true);
	int count = 0;
	Vector result = new Vector();
	LineCount lc = null;
	double cov = 1.0;
	double area = DEFAULTAREA*100;
	for (int n = 0; n < raw.size(); n++) {
		String[] res = ReadText.getSeparatedValues(raw.elementAt(n).toString(), ' ');
		for (int q = 0; q < res.length; q++) {
			String[] key = ReadText.getKey(res[q]);
			if (key != null) {
				if (key[0].equalsIgnoreCase("COUNT")) {
					count = Converter.getInt(key[1], 0);
				}else if (key[0].equalsIgnoreCase("LC")) {
					if (lc != null) {
						result.addElement(lc);
					}
					lc = new LineCount();
					lc.lc = Converter.getDouble(key[1], 0.0);
					lc.area = DEFAULTAREA;
					lc.count = count;
				}else if (key[0].equalsIgnoreCase("A")) {
					double ang = Converter.getDouble(key[1], 0.0);
					if (ang<0.0) ang = (-1)*ang;
					lc.angle = ang%90.0;
				}else if (key[0].equalsIgnoreCase("S")) {
					lc.dotshape = key[1];
				}else if (key[0].equalsIgnoreCase("COV")) {
					cov = Converter.getDouble(key[1], 1.0);
					lc.cov = cov;
				}else if (key[0].equalsIgnoreCase("AREA")) {
					area = getAreaInfo(key[1]);
					lc.area = area;
				}
			}
		}
	}
	// The last entry has no following LC to push it into the result, so it is added here.
	if (lc != null) result.addElement(lc);
	return result;
}

 /**
  * Expects at least four comma-separated integers x0,y0,x1,y1: "0,0,10,20" with advance 2 and yres
  * 4 gives 10*2 times 20/4, which is 100; fewer values give DEFAULTAREA.
  */
 private double getAreaInfo(String in) {
		in=in.trim();
		String sep=",";
		Object[] ar=Converter.sepStringByChar(in, sep);
		if (ar.length<4) return DEFAULTAREA;
		int[] ar_inf=new int[ar.length];
		for (int z = 0; z < ar.length; z++) {
			ar_inf[z]=Converter.getInt(ar[z].toString(), 0);
		}
		double xdim=Math.abs(ar_inf[2]-ar_inf[0]);
		xdim=xdim*advance;
		double ydim=Math.abs(ar_inf[3]-ar_inf[1]);
		ydim=ydim/yres;
		return xdim*ydim;
	}

public boolean readHeadder(String sPath, String sFile, Vector tbl) {
	boolean error = false;
	byte[] headder = new byte[256];
	
	if (sPath.startsWith("ftp://")) {
		if (tbl==null) {
			error = true;
			System.out.println("No Nettbl !");
			return error;
		}
		FtpObject ft = new FtpObject(sPath, tbl, 2000, 0);
		if (!ft.loginAndSetDir()) {
			error = true;
			return error;
		}
	    headder = ft.getBytes(sFile, headder.length);
		ft.closeConnect();
	}
	else {
		DataInputStream dis =null;
		isFtp = false;
		sPath = new NetTbl().toLocalPath(sPath);
		
		if (sPath==null) {
			error = true;
			return error;
		}
		File da = new File(sPath, sFile);
		// A missing local file leaves dis null, so the read below fails into the
		// NullPointerException branch and reports an error.
		if (da.exists()) {
			try {
				dis = new DataInputStream(new FileInputStream(da));
			} catch (FileNotFoundException e) {
				System.out.println("LenHead: "+e);
				error = true;
				return error;
			}
		}
		try {
			int n = dis.read(headder);
			// A short read counts as an error, because every field below is at a fixed offset.
			if (n!=headder.length) {
				throw new IOException();
			}
			dis.close();
		} catch (IOException e) {
			System.out.println("LenHead: "+e);
			error = true;
			return error;
		}
		catch (NullPointerException ex) {
			ex.printStackTrace();
			System.out.println("LenHead: "+ex);
			error = true;
			return error;
		}
	}
	int n = 0;
	try {
		// Byte 19 is the low byte of the type int at offset 16 in big-endian order; a value of 1,
		// 2 or 3 there means no swap is needed, and anything else swaps all words and marks PC
		// byte order.
		n = headder[19];
		pc_byteorder = true;
		if (n==1 || n==2 || n == 3) {
			pc_byteorder = false;
		}else {
			headder = swapBytes(headder);
		}
	}catch (ArrayIndexOutOfBoundsException ae) {
		ae.printStackTrace();
		error = true;
		return error;
	}
	
	try {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(headder));
		nlines = dis.readInt();	
		advance = dis.readFloat();	//Advancement machine between eye marks
		xsize = dis.readFloat();		//X size of the image defined by the eyemarks
		ysize = dis.readFloat();		//Y size of the image defined by the eyemarks
		type = dis.readInt();			// Image abstraction code, currently used streamed or planar image data
		ydots = dis.readInt();
		// The unnamed values are read only to keep the position; 17 four-byte fields, 68 bytes,
		// are read in total.
		float tmp = dis.readFloat();
		flags = dis.readInt();		//unused flags
		tmp = dis.readFloat();
		tmp = dis.readFloat();
		int t = dis.readInt();
		t = dis.readInt();
		tmp = dis.readFloat();
		yres = dis.readFloat();	//resolution of the image
	
	  byteorder = dis.readInt();		//Tells us if a byteswap 
	  infooff = dis.readInt(); 		 //Offset to info data segment.
	  ninfo = dis.readInt(); 			//Number of info records
	  
		dis.close();
	} catch (IOException e) {
		System.out.println("LenHead: "+e);
		error = true;
		return error;
	}
	
	// The magic must read back exactly after the optional swap; otherwise the fields above are
	// printed and error is set.
	if (byteorder != BSL_BOMAGIC) {
		System.out.println("wrong byteorder, please convert file first !");
		System.out.println("Read: xsize="+xsize+" ysize="+ysize+" advance="+advance);
		error = true;
	}
	return error;
}


/**
 * Reverses each 4-byte group in place, e.g. 01 02 03 04 becomes 04 03 02 01; the length must be a
 * multiple of 4, as 256 is.
 */
public byte[] swapBytes(byte[] headder) {
	int n = 0;
	for (n = 0; n < headder.length; n+=4) {
		byte tmp = headder[n];
		headder[n] = headder[n+3];
		headder[n+3] = tmp;
		tmp = headder[n+1];
		headder[n+1] = headder[n+2];
		headder[n+2] = tmp;
	}
	return headder;
}

	public boolean getError() {
		return error;
	}

	public double getXsize() {
		
		return xsize;
	}

	public double getYsize() {
		return ysize;
	}

	public double getAdvance() {
		return advance;
	}

	public double getYres() {
		return yres;
	}
	
	public int getFlag() {
		return flags;
	}
	
	public int getType() {
		return type;
	}
	public int getNLines() {
		return nlines;
	}
	public int getYDots() {
		return ydots;
	}
	
	public boolean isPcOrdering() {
		return pc_byteorder;
	}
	
	public String getDate() {
		return date;
	}
	public boolean getCompressed() {
		return compressed;
	}

	public LineCount getNewLineCount() {
		return new LineCount();
	}
	
	private Vector getLcinfo() {
		return lcinfo;
	}
	
	public Vector getLcinfo(double lc_tolerance, double ang_tolerance) {
		return getLcinfo(lc_tolerance, ang_tolerance, 0.0);
	}
	
	/**
	 * Keeps entries with lc of at least 1 and area above area_limit, and drops near duplicates;
	 * the first one found wins.
	 */
	public Vector getLcinfo(double lc_tolerance, double ang_tolerance, double area_limit) {
		Vector result = new Vector();
		if (lcinfo != null) {
			for (int n = 0; n < lcinfo.size(); n++) {
				LineCount lc = (LineCount)lcinfo.elementAt(n);
				if (lc.lc >= 1 && lc.area > area_limit && !isElementOf(result, lc, lc_tolerance, ang_tolerance)) {
					result.addElement(lc);
				}
			}
			return result;
		}else return result;
	}
	
	/**
	 * Two entries match only when both lc and angle differ by less than the tolerances, e.g.
	 * 150/45 and 150.5/45.2 with tolerances 1 and 1 match.
	 */
	private boolean isElementOf(Vector base, LineCount lc, double lc_tolerance, double ang_tolerance) {
		for (int n = 0; n < base.size(); n++) {
			LineCount tmp = (LineCount)base.elementAt(n);
			double diff = Math.abs(tmp.lc - lc.lc);
			if (diff < lc_tolerance) {
				diff =  Math.abs(tmp.angle - lc.angle);
				if (diff < ang_tolerance) return true;
			}
		}
		return false;
	}

	public LenTag getLenTag() {
		return new LenTag();
	}

public class LineCount {
	public double lc;
	public double angle = -1;
	public String dotshape = "C";
	public double area = 0.0;
	public double cov = 0.0;
	public boolean ena = true;
	public int count = 0;
	
	/**
	 * area 1.0 here replaces the 0.0 initializer, so new entries are not above 1 and
	 * getTagFromLinecount leaves out their AREA.
	 */
	public LineCount() {
		angle = -1;
		dotshape = "C";
		area = 1.0;
	}
	
		/**
		 * True when the dot shape contains "hd" in any case, e.g. "HD16".
		 */
		public boolean isHDFlexo() {
		String t = dotshape.toLowerCase();
		if (t.indexOf("hd")>= 0) return true;
		return false;
	}
	
	
	public String toString() {
		return "Linecount="+lc+" angle="+angle+" dotshape="+dotshape;
	}
}
/************ LenTag **********************/

/**
 * Diese Klasse dient zur Verwaltung von Meta-tags.
 * Dabei ist ein Tag nicht auf Inhalt eingeschraenkt.
 * Prinzipiell muss ein Tag einen Namen und einen Inhalt
 * besitzen.
 */
public class LenTag {
	/** bezeichnung des tag */
	public String name;
	/** groesse des tag */
	public int size;
	/** inhalt des tag */
	public byte[] info;
	

	public String toString() {
		return "class LenTag: name="+name + " size="+size+" info=|" + new String(info)+"|";
	}

	/**
	 * Empties the tag; size 0 and an empty array keep size and info.length consistent.
	 */
	public void reset() {
		size = 0;
		info = new byte[0];
	}

}

}
