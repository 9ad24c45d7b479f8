package Tools;

import java.util.Vector;

/**
 * The _BSL_PREINFO tag: key=value lines, one "img=..." line describing each preview image.
 */
public class BSLPreviewInfo {
	/** the values of the img lines, in tag order */
	public String[] imgs = new String[0];

	public void init(LenHead.LenTag lt) {
		Vector<String> v = new Vector<String>();
		String[] lines = new String(lt.info).split("\r?\n");
		for (int n = 0; n < lines.length; n++) {
			int i = lines[n].indexOf('=');
			if (i > 0 && lines[n].substring(0, i).trim().equalsIgnoreCase("img")) v.addElement(lines[n].substring(i+1).trim());
		}
		imgs = v.toArray(imgs);
	}

	public LenHead.LenTag createTag(LenHead.LenTag lt) {
		String res = "";
		for (int n = 0; n < imgs.length; n++) res += "img="+imgs[n]+"\n";
		lt.name = LenHead.BSLPREINFO;
		lt.info = res.getBytes();
		lt.size = lt.info.length;
		return lt;
	}
}
