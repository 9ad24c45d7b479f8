/*
 * Loads the tag entries of a LEN header, either from a file or from a channel tag list, and keeps
 * the recognised ones as TagObjects with a type code. getTagAt and getTagByType turn each entry
 * into a result object. Most types return their parsed payload as it is, while stagger, CAD and
 * free tags are turned into VirtualPlotDevice drawings. These conversions use the header's image
 * size, its transformation and its BSL transformation, so one of the init methods must succeed
 * first; it fills lh and the tag list.
 */
package Service;

import Gui.EnvironmentObject;
import Gui.FreeHandTools;
import Gui.Par;
import Gui.Plugins.AcmToVD;
import Gui.Plugins.RLine;
import Gui.Plugins.VCMark;
import Gui.Plugins.VDrillHole;
import Gui.Plugins.VLine;
import Gui.Plugins.VirtualPlotDevice;

import Tools.BSLTransformationObject;
import Tools.CADTagObject;
import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.FreeTagObject;
import Tools.GStaggerCutObject;
import Tools.LenHead;
import Tools.LenHead.LenTag;
import Tools.StaggerCutObject;
import Tools.TransformationObject;

import com.eskographics.bitmapview.client.ChannelTagData;
import com.eskographics.bitmapview.client.ChannelTagListInterface;

import java.util.Vector;

public class TagInfo {
	//type
	public static final int XMP = 0;
	public static final int SCREENINFO = 1;
	public static final int PLATOSTAGGER = 2;
	public static final int GRAPHOLASSTAGGER = 3;
	public static final int CADDATA = 4;
	public static final int PATCHINFO = 5;
	public static final int TRANSFORMATION = 6;
	public static final int BSLCHG = 7;
	public static final int FREETAG = 8;
	public static final int BSLPREVIEW = 9;
	public static final int BSLPREINFO = 10;
	
	/**
	 * Environment passed to every converter and tool-conversion call.
	 */
	EnvironmentObject evo;
	Vector<TagObject> to = null;
	public LenHead lh = null;
	public TagInfo(EnvironmentObject evo) {
		this.evo = evo;
	}
	public TagInfo() {
		this.evo = new EnvironmentObject(null);
	}
	/**
	 * d is joined directly in front of file, so it must end with a separator. Returns true when a
	 * tag list was built, even an empty one.
	 */
	public boolean init(String d, String file) {
		to = null;
		lh = openLenFile(d, file);
		if (lh != null) {
			to = GetTagObjects(lh);
		}
		if (to != null)
			return true;
		else
			return false;
	}
	/**
	 * Builds a LenHead in memory: it takes the sizes and advances from the channel list and copies
	 * each tag's size bytes starting at its offset.
	 */
	public boolean init(ChannelTagListInterface ctli) {
		to = null;
		lh = new LenHead();
		lh.xsize= ctli.getHorizontalSize();
		lh.ysize= ctli.getVerticalSize();
		lh.advance= ctli.getHorizontalAdvance();
		lh.yres= ctli.getVerticalAdvance();
		lh.stco=null;
		lh.Tags=new Vector();
		for (int n=0;n<ctli.getTags().size();n++) {
			ChannelTagData tg =(ChannelTagData) ctli.getTags().elementAt(n);
			int size=tg.size;
			String name=tg.tagName;
			byte[] b = new byte[size];
			for (int i=0;i<size;i++) {
				b[i]=tg.data[tg.offset+i];
			}
			LenTag lt = lh.getLenTag();
			lt.name=name;
			lt.size=size;
			lt.info=b;
			lh.Tags.addElement(lt);
		}
		// GetTagObjects decides from lh's parsed fields (pto, stco, fto and others), not from the
		// raw bytes just copied, so this conversion has to run first.
		lh.convertTagBytesArrays();
		to = GetTagObjects(lh);
		if (to != null) {
			for (int n=0;n<to.size();n++) {
				TagObject t = to.elementAt(n);
				System.out.println("Found Tag name="+t.tag.name);
			}
		}
		if (to != null)
			return true;
		else
			return false;
	}
	/**
	 * 0 when no header is loaded or it carries no free tag.
	 */
	public int getFreeTagMode() {
		int res=0;
		if (lh!=null && lh.fto!=null) {
			res=lh.fto.mode;
		}
		return res;
	}

	public int getTagSize() {
		int res=0;
		if (to!=null) {
			res= to.size();
		}
		return res;
	}
	/**
	 * Indexes run from 0 to getTagSize()-1; anything outside that range gives null.
	 */
	public Object getTagAt(int n) {
		if (n>=0 && n<=getTagSize()-1) {
			TagObject t= to.elementAt(n);
			return getInfo(t);
		}	
		 return null;
	}

	/**
	 * The results keep the order the tags had in the header.
	 */
	public Vector<Object> getTagByType(int type) {
		Vector<Object> result = new Vector<Object>();
		Vector<TagObject> t = getObject(type);
		for (int n=0;n<t.size();n++) {
			result.addElement(getInfo(t.elementAt(n)));
		}
		 return result;
	}
	/**
	 * An unknown type code gives null.
	 */
	private Object getInfo(TagObject t) {
		Object res = null;
		if (t != null) {
			switch (t.type) {
			case XMP:
				res = t.o;
				break;
			case SCREENINFO:
				res = t.o;
				break;
			case PLATOSTAGGER:
				res = writeStagData(t);
				break;
			// Stagger Cut per gstagger cutlines.
			case GRAPHOLASSTAGGER: {
				GStaggerCutObject g = (GStaggerCutObject)t.o;
				Par p = new Par();
				p.Pdefault();
				p = evo.readGrapholasStaggeredCutInfo(g, p,lh.getXsize());
				Vector cut = null; 
				if (lh.gstco.cutLines!=null){
					cut = writeCutLines(lh,lh.gstco.cutLines);
				}
				res = transformAcmFile(p.acmObject, lh.bsltrans, cut);
				break;
			}
			// CAD data section 
			case CADDATA: {
				CADTagObject cto = (CADTagObject) t.o;
				VirtualPlotDevice cplo = writeCadData(lh, cto);
				res = transformAcmFile(cplo, lh.bsltrans, null);
				((VirtualPlotDevice)res).setColorCode(cto.tagname);
				break;
			}
			case PATCHINFO:
				res = t.o;
				break;
			case TRANSFORMATION:
				res = t.o;
				break;
			case BSLCHG:
				res = t.o;
				break;
			case FREETAG: {
				FreeTagObject fto = (FreeTagObject) t.o;
				VirtualPlotDevice plo = writeFreeData(lh, fto);
				res = transformAcmFile(plo, lh.bsltrans, null);
				((VirtualPlotDevice)res).setFlavor(fto.mode);
				break;
			}
			case BSLPREVIEW:
				res = t.o;
				break;
			case BSLPREINFO:
				res = t.o;
				break;
			}
		}
		return res;
	}
	/**
	 * Converts the CAD tag's data with the tag itself as the transformation. getInfo applies the
	 * header's BSL transformation afterwards.
	 */
	public VirtualPlotDevice writeCadData(LenHead lh,
		CADTagObject cto) {
	AcmToVD atv = new AcmToVD(evo);
	atv.init();
	DPoint iSize = new DPoint(lh.getXsize(), lh.getYsize());
	VirtualPlotDevice cadObject = atv.convert(cto.acm);
	TransformationObject tr = (TransformationObject) cto;
	cadObject.convertToolToGrapholas(evo, iSize, tr, lh.bsltrans);
	return cadObject;
}


/**
 * Unlike the private overload, this gives null when tool conversion throws, and it does not pass
 * the result through transformAcmFile.
 */
public VirtualPlotDevice writeStagData(LenHead lh) {
		AcmToVD atv = new AcmToVD(evo);
		atv.init();
		VirtualPlotDevice acmObject = atv.convert(lh.stco.acm);
			DPoint iSize = new DPoint(lh.getXsize(), lh.getYsize());
			try {
			acmObject.convertToolToGrapholas(evo, iSize, lh.trans, lh.bsltrans);
			} catch (Exception ex) {
				ex.printStackTrace();
				acmObject = null;
			}
		return acmObject;
	}
	/**
	 * The vector starts with the image bounding box, followed by one register-mark line per cut
	 * line from the mark1 box corner to the mark2 box corner. transformAcmFile appends all of it,
	 * box included, to the tool list.
	 */
	public Vector writeCutLines(LenHead lh,
			Vector cutLines) {
		AcmToVD atv = new AcmToVD(evo);
		atv.init();
		VirtualPlotDevice plo = new VirtualPlotDevice();
		plo.init(null);
		DBox bb = new DBox(0,0, lh.getXsize(), lh.getYsize());
		Vector tooldata = new Vector();
		tooldata.addElement(bb);
		plo.setBoundingBox(bb);
		for (int n=0;n<cutLines.size();n++) {
			RLine tmp = (RLine)cutLines.elementAt(n);
			VCMark v = tmp.mark1;
			VCMark v2 = tmp.mark2;
			DPoint s = new DPoint(v.box.x ,v.box.y );
			DPoint e = new DPoint(v2.box.x ,v2.box.y );
			tooldata.addElement(new VLine(s, e,EnvironmentObject.REGISTERMARK));
		}
		plo.setToolOffset( new DPoint(0,0));
		plo.setToolScale( new DPoint(1,1));
		tooldata.setElementAt(bb, 0);
		plo.writeValueVector(tooldata);
		plo.setBoundingBox(bb);
		return tooldata;
	}
	/**
	 * Drawing content depends on fto.mode: 1 gives drill holes, 2 gives lines between mark
	 * centres, 3 gives two register lines per mark present and 4 copies stored lines. Any other
	 * mode yields only the bounding box. Everything is written with zero offset and unit scale.
	 */
	public VirtualPlotDevice writeFreeData(LenHead lh, FreeTagObject fto) {
		AcmToVD atv = new AcmToVD(evo);
		atv.init();
		VirtualPlotDevice plo = new VirtualPlotDevice();
		plo.init(null);
		DBox bb = new DBox(0,0, lh.getXsize(), lh.getYsize());
		Vector tooldata = new Vector();
		tooldata.addElement(bb);
		plo.setBoundingBox(bb);
		if (fto.mode == 1) {
			for (int n = 0; n < fto.holes.size(); n++) {
				DBox tmp = (DBox) fto.holes.elementAt(n);
				tooldata.addElement(new VDrillHole(tmp,evo.DRILLTOOL));
			}
		} else if (fto.mode == 2) {
			FreeHandTools fht = new FreeHandTools(evo);
			for (int n = 0; n < fto.lines.size(); n++) {
				RLine tmp = (RLine) fto.lines.elementAt(n);
				VCMark v = tmp.mark1;
				// Lines without a second mark have no end point and are skipped.
				if (tmp.mark2 != null) {
					VCMark v2 = tmp.mark2;
					DPoint s = tmp.getCenter(v);
					DPoint e = tmp.getCenter(v2);
					// With a clip, both end points are moved into result-image coordinates.
					if (fto.clip != null) {
						DPoint npos = fht.translateOrigCoordsToResImageCoords(s, fto);
						DPoint epos = fht.translateOrigCoordsToResImageCoords(e, fto);
						tooldata.addElement(new VLine(npos, epos,EnvironmentObject.REGISTERMARK));
					} else {
						tooldata.addElement(new VLine(s, e,EnvironmentObject.REGISTERMARK));
					}
				}
			}
		} else if (fto.mode == 4) {
			for (int n = 0; n < fto.vline.size(); n++) {
				VLine tmp= (VLine) fto.vline.elementAt(n);
				tooldata.addElement(new VLine(tmp.start, tmp.end,EnvironmentObject.REGISTERMARK));
			}
		} else if (fto.mode == 3) {
			FreeHandTools fht = new FreeHandTools(evo);
			for (int n = 0; n < fto.lines.size(); n++) {
				RLine tmp = (RLine) fto.lines.elementAt(n);
				if (tmp.mark1 != null) {
					VCMark v = tmp.mark1;
					// The final argument tells getRegMark which of the four marks it is; each call
					// adds two lines.
					VLine[] res = fht.getRegMark(fto,tmp.vert, fht, v, 1);
					tooldata.addElement(res[0]);
					tooldata.addElement(res[1]);
				}
				if (tmp.mark2 != null) {
					VCMark v = tmp.mark2;
					VLine[] res = fht.getRegMark(fto,tmp.vert, fht, v, 2);
					tooldata.addElement(res[0]);
					tooldata.addElement(res[1]);
				}
				if (tmp.mark3 != null) {
					VCMark v = tmp.mark3;
					VLine[] res = fht.getRegMark(fto,tmp.vert, fht, v, 3);
					tooldata.addElement(res[0]);
					tooldata.addElement(res[1]);
				}
				if (tmp.mark4 != null) {
					VCMark v = tmp.mark4;
					VLine[] res = fht.getRegMark(fto,tmp.vert, fht, v, 4);
					tooldata.addElement(res[0]);
					tooldata.addElement(res[1]);
				}
			}
		}
		plo.setToolOffset( new DPoint(0,0));
		plo.setToolScale( new DPoint(1,1));
		// Keeps the bounding box as entry 0 ahead of all tool items.
		tooldata.setElementAt(bb, 0);
		plo.writeValueVector(tooldata);
		plo.setBoundingBox(bb);
		return plo;
	}
	/**
	 * The stagger payload is converted with both the header transformation and the BSL
	 * transformation, then copied through transformAcmFile.
	 */
	private VirtualPlotDevice writeStagData(TagObject t) {
		AcmToVD atv = new AcmToVD(evo);
		atv.init();
		StaggerCutObject stco = (StaggerCutObject) t.o;
		VirtualPlotDevice acmObject = atv.convert(stco.acm);
		DPoint iSize = new DPoint(lh.getXsize(), lh.getYsize());
		acmObject.convertToolToGrapholas(evo, iSize, lh.trans, lh.bsltrans);
		return transformAcmFile(acmObject, lh.bsltrans,null);
	}
	/**
	 * Gives null for null input. Otherwise it copies the tools into a new device and applies the
	 * BSL transformation only when it has entries. The cut items are then added to the vector
	 * getTool returns.
	 */
	private VirtualPlotDevice transformAcmFile(VirtualPlotDevice acmObject,	BSLTransformationObject bsltrans, Vector cut) {
		VirtualPlotDevice vplo =null;
		if (acmObject!=null){
			vplo = new VirtualPlotDevice();
			vplo.init(null);
			vplo.addTool(acmObject.getTool(), true);
			if (bsltrans != null && bsltrans.t.size() > 0) {
				vplo.doBslTransformation(evo, bsltrans);
			}
			Vector tool = vplo.getTool();
			if (cut!=null){
					tool.addAll(cut);
			}
		}		
		return vplo;
	}


	/**
	 * Names match without case. Each recognised tag is kept only when its parsed payload exists
	 * and is not empty, and unrecognised names are skipped.
	 */
	private Vector<TagObject> GetTagObjects(LenHead lh) {
		Vector<TagObject> to = new Vector<TagObject>();
		Vector tags = lh.Tags;
		int ccnt = 0;
		for (int n = 0; n < tags.size(); n++) {
			LenTag lt = (LenTag) lh.Tags.elementAt(n);
			String lcase = lt.name.toLowerCase();
			System.out.println("TagInfo lt="+lt.name);
			if (lcase.equalsIgnoreCase("_BSL_PATCHINFO")) {
				if (lh.pto != null) {
					if (lh.pto.marks.size() > 0) {
						to.addElement(new TagObject(lt,PATCHINFO,0,lh.pto));
					}
				}
			} else if (lcase.equalsIgnoreCase("_BSL_CHIST")) {
				if (lh.bsltrans != null) {
					if (lh.bsltrans.t.size() > 0) {
						to.addElement(new TagObject(lt,BSLCHG,0,lh.bsltrans));
					}
				}
			} else if (lcase.equalsIgnoreCase("_BSL_PREVIEW")) {
				if (lh.preview != null) {
					if (lh.preview.image != null) {
						to.addElement(new TagObject(lt,BSLPREVIEW,0,lh.preview));
					}
				}
			} else if (lcase.equalsIgnoreCase("_BSL_PREINFO")) {
				if (lh.preInfo != null) {
					if (lh.preInfo.imgs.length > 0) {
						to.addElement(new TagObject(lt,BSLPREINFO,0,lh.preInfo));
					}
				}
			} else if (lcase.equalsIgnoreCase("_BSL_RIPINFO0")) {
				if (lh.lcinfo != null) {
					if (lh.lcinfo.size() > 0) {
						to.addElement(new TagObject(lt,SCREENINFO,0,lh.lcinfo));
					}
				}
			} else if (lcase.equalsIgnoreCase("_BSL_GSTAGGER")) {
				if (lh.gstco != null) {
					// Stagger data needs more than two entries to be kept.
					if (lh.gstco.stagLines.size() > 2) {
						to.addElement(new TagObject(lt,GRAPHOLASSTAGGER,0,lh.gstco));
						}
				}
			} else if (lcase.equalsIgnoreCase("_BSL_STAGGEREDCUT")) {
				if (lh.stco != null) {
					if (lh.stco.acm.size() > 2) {
						to.addElement(new TagObject(lt,PLATOSTAGGER,0,lh.stco));
					}
				}
			}	else if (lcase.equalsIgnoreCase("_BSL_STAGGER")) {
				if (lh.stco != null) {
					if (lh.stco.acm.size() > 2) {
						to.addElement(new TagObject(lt,PLATOSTAGGER,0,lh.stco));
					}
				}
			} else if (lcase.startsWith("_BSL_CAD_".toLowerCase())) {
				AcmToVD atv = new AcmToVD(evo);
				atv.init();
				CADTagObject cto = (CADTagObject) lh.cadChannels
						.elementAt(ccnt);
				VirtualPlotDevice cadObject = atv.convert(cto.acm);
				if (cadObject.getTool().size() > 0) {
					to.addElement(new TagObject(lt,TagInfo.CADDATA,ccnt,cto));
				}
				ccnt++;
			} else if (lcase.equalsIgnoreCase("_BSL_TRANSFORMATION")) {
				if (lh.trans != null) {
					to.addElement(new TagObject(lt,TagInfo.TRANSFORMATION,0,lh.trans));
				}
			} else if (lcase.equalsIgnoreCase("_BSL_XMP")) {
				if (lh.ripScale != null) {
					to.addElement(new TagObject(lt,TagInfo.XMP,0,lh.ripScale));
				}

			} else if (lcase.equalsIgnoreCase("_BSL_FREEINFO")) {
				if (lh.fto != null) {
					to.addElement(new TagObject(lt,TagInfo.FREETAG,0,lh.fto));
				}
			}
			
		}
		return to;
	}
	/**
	 * Only names ending in .len or .LEN are opened; on a read error the message is printed and
	 * null is returned.
	 */
	public LenHead openLenFile(String d,String file) {
		LenHead lh = null; 
		if (file.endsWith(".len") || file.endsWith(".LEN")) {
			lh = new LenHead(d, file,null);
			if (lh.getError()) {
				printText("Error reading LenHeadder on file :" + d + file);
				lh = null;
			}
		} else {
			printText("Not a .len file :" + d + file);
		}
		return lh;
	}
	public void printText(String in) {
		System.out.println(in);
	}
	/**
	 * index holds the CAD channel number for CAD tags and 0 for all others; o is the parsed
	 * payload.
	 */
	class TagObject {
		LenTag tag;
		int type;
		int index;
		Object o;

		public TagObject(LenTag tag, int type,int index, Object o) {
			this.tag = tag;
			this.type = type;
			this.index = index;
			this.o = o;
		}
	}
	/**
	 * Uses a built-in path when no argument is given, and prints the free-tag drawing when the
	 * file has one.
	 */
	public static void main(String args[]){
		String mod=null;
	 try{
		if (args.length==0) args= new String[]{"d:\\files\\work\\101807_cdi_dame_c.len"};
		if (args[0]!=null){
			mod=args[0];
		}
		if (mod!=null){
			TagInfo ti = new TagInfo();
			String dir=Converter.getPath(mod);
			String file=Converter.getFileName(mod);
			if (!ti.init(dir,file)){
				System.out.println("Error on file:"+ dir+ file);
			} else {
				if (ti.lh.fto!=null) {
					VirtualPlotDevice o = ti.writeFreeData(ti.lh, ti.lh.fto);
					System.out.println("o=box "+o.getBoundingBox()+" "+o.getTool());
				}
			}
		} else {
			System.out.println("Usage TagInfo path+file");
		}
	   } catch(ArrayIndexOutOfBoundsException e){
	
	   }
	}
	/**
	 * Linear scan that keeps the header order; it relies on to having been built by init.
	 */
	private Vector<TagObject> getObject(int type) {
		Vector<TagObject> result= new Vector<TagObject>();
		for (int n=0;n<to.size();n++){
			TagObject t = to.elementAt(n);
			if (t.type==type){
				result.addElement(t);
			}
		}
		return result;
	}
}
