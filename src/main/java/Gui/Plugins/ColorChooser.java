/*
 * A modal dialog that pairs each image file in a list with a color name and an RGB value, all held
 * in a PPColors object. The constructor first checks the files: each must exist, have a readable
 * header and not be of type 3, and all must share resolution and size. It then builds a top panel
 * of entry, name, RGB and known-color controls and a bottom row of arrows and buttons. The field
 * index picks the current entry. Each edit is written to ppc, and then setValues refreshes every
 * widget from ppc for that index. Quitting saves the user database only if addToDatabase changed
 * it.
 */
package Gui.Plugins;

import Gui.EnvironmentObject;

import Tools.Alarmbox;
import Tools.ColorButton;
import Tools.ColorCodes;
import Tools.Converter;
import Tools.GetColor;
import Tools.GetSystemPath;
import Tools.JBorderPanel;
import Tools.LenHead;
import Tools.NKButton;
import Tools.PPColors;

import View.ColorPicker;

import iwt.event.WindowChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ColorChooser extends JDialog
	implements MouseListener, ActionListener, FocusListener {
	/**
	 * Shown in the name field when ppc has no name for the entry; checkInput refuses it as a new
	 * name for such an entry.
	 */
	final String UNKNOWN = "Unknown";
	/* GUI-Themen */
	Window wi;
	/**
	 * relocate overwrites w and h with the packed size and x and y with the centered position;
	 * checkInput also stores each decoded number in x.
	 */
	int w = 300, h = 200, x, y, fontsize = 12;
	/**
	 * When true, doQuit disposes the dialog; when false, it ends the JVM.
	 */
	boolean child = true;
	/**
	 * Masks from GetSystemPath; mouseReleased ignores a release whose modifiers contain the right
	 * mask.
	 */
	int left_Button, right_Button;
	/**
	 * Size of the solid swatch image shown on colc.
	 */
	final Dimension buttonSize = new Dimension(20, 20);
	String title;
	JBorderPanel pane;
	Dimension screenD;
	JPanel body, top, bottom;
	int bt_style = 6, sw_style = 22;
	JLabel la, la1, la2, la3;
	JButton bt1, bt2;
	ColorButton colc;
	NKButton nbt, nbt1, nbt2;
	JComboBox ch, ch1;
	JTextField tf, tf1, tf2, tf3;
	/* Programmthemen */
	String[] gfo;
	PPColors ppc;
	String sDir;

	public boolean error = true;
	/**
	 * Current entry, kept within 0 to gfo.length - 1 by the arrows and by ch.
	 */
	int index;
	/**
	 * OR-ed with each checkInput result, so it turns true after the first accepted input and stays
	 * true.
	 */
	boolean State;
	/**
	 * databaseChanged makes doQuit save. isChanging stays true through construction so
	 * actionPerformed ignores events fired while the combos are filled.
	 */
	boolean databaseChanged = false, isChanging = true;
	/**
	 * Timestamp of the last handled action; an event with the same timestamp is dropped.
	 */
	long when = 0;
	EnvironmentObject evo;
	JFrame parent;
	public int selCol = 0;
	/**
	 * Arrow images from init: im[0] for previous, im[1] for next.
	 */
	Image[] im;

	/* --------------------------------------------------------------------------------- */
	public ColorChooser(JFrame parent, EnvironmentObject evo, String sDir, String[] g,
		boolean editMode, boolean compare) {
		super(parent, true);
		this.evo = evo;
		this.parent = parent;

		// Must run before getBottomPanel, which reads im.
		init();
		this.title = evo.blang.getText(323);

		Point p = new Point(0, 0);

		GetSystemPath gsp = new GetSystemPath(null);

		// Runs before gfo is set, on the array passed in; on failure doQuit closes the dialog at
		// once.
		error = !checkFiles(sDir, g);
		if (error) doQuit();
		gfo = g;
		this.sDir = sDir;

		left_Button = gsp.getLeftButtonMask();
		right_Button = gsp.getRightButtonMask();

		// Without a parent, x and y keep their default of 0 here; relocate replaces them in any
		// case.
		if (parent != null) {
			try {
				p = parent.getLocationOnScreen();
			} catch (IllegalComponentStateException e) {
				x = 0;
				y = 0;
			}
			x = p.x + 20;
			y = p.y + 30;
			this.child = true;
		}

		// check assigned Names ...........
		String[] col_names = getNames();
		ppc = new PPColors(evo.Home);
		// getNames strips extensions first; when ppc accepts the names and editMode is false, the
		// dialog quits right away.
		if (ppc.checkNames(col_names, compare) && !editMode) {
			doQuit();
		}
		// topPanel fills its widgets for this entry, so index must be set before it runs.
		index = 0;

		super.setTitle(title);
		pane = new JBorderPanel();
		pane.setBackground(evo.glf.bg);
		pane.setForeground(evo.glf.fg);
		pane.setLayout(new BorderLayout());

		top = topPanel();
		pane.add("North", top);

		bottom = getBottomPanel();
		pane.add("South", bottom);

		this.getContentPane().add(pane);
		// The title bar's close control quits like OK, so a changed database is saved.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				ColorChooser.this.windowClosing(e);
			}
		});

		// Needs bt1, bt2, nbt1 and nbt2, which exist only after getBottomPanel; only after this
		// step does clearing isChanging let events through.
		setEnable(true);
		isChanging = false;
		
		// pack must happen after every component is added, which is why this is the last step.
		relocate();
	}

	/**
	 * Loads the back and forward images through Converter; called before the bottom panel is
	 * built.
	 */
	public void init() {
		String[] images = new String[2];
		images[0] = evo.glf.zoom_back;
		images[1] = evo.glf.zoom_ff;
		im = Converter.loadResourceImages(parent, images);
	}

	public void windowClosed(WindowChangeEvent e) {
		doQuit();
	}

	public void windowClosing(WindowEvent e) {
		doQuit();
	} // windowClosing

	public void windowResized(WindowChangeEvent e) {
	}

	// /////////////////////////////////////////////////////////////////////////////
	private JPanel topPanel() {
		JPanel bp = new JPanel();

		bp.setBackground(evo.glf.bg);
		GridBagLayout gridbag = new GridBagLayout();
		bp.setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();

		// Labels get space above and fields space below, so each label sits close to its own
		// field.
		Insets top = new Insets(4, 2, 0, 2), bott = new Insets(0, 2, 4, 2);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.gridheight = 1;
//---------------------------------------------------------------------- 
		c.insets = top;
		int row = 0;

		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		la = new JLabel(evo.blang.getText(176), JLabel.LEFT);
		gridbag.setConstraints(la, c);
		bp.add(la);

		c.gridx = 0;
		c.gridy = row + 1;
		c.insets = bott;
		ch = new JComboBox();
		ch.setBackground(evo.glf.cbg);
		gridbag.setConstraints(ch, c);
		// The listener is added before the items; isChanging keeps the resulting selection events
		// from being handled.
		ch.addActionListener(this);
		int i;
		for (i = 0; i < gfo.length; i++) {
			ch.addItem(gfo[i]);
		}
		ch.setSelectedIndex(index);
		bp.add(ch);
//---------------------------------------------------------------------
		row += 2;

		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		c.insets = top;
		la1 = new JLabel(evo.blang.getText(341), JLabel.LEFT);
		gridbag.setConstraints(la1, c);
		bp.add(la1);

		c.gridx = 0;
		c.gridy = row + 1;
		c.insets = bott;
		String name = ppc.getColorName(index);
		if (name == null) name = UNKNOWN;
		tf = new JTextField(name);
		tf.setBackground(evo.glf.tbg);
		gridbag.setConstraints(tf, c);
		tf.addActionListener(this);
		tf.addFocusListener(this);
		bp.add(tf);
//---------------------------------------------------------------------
		c.gridx = 2;
		c.gridy = row;
		c.gridwidth = 1;
		c.insets = top;
		la2 = new JLabel(evo.blang.getText(342), JLabel.LEFT);
		gridbag.setConstraints(la2, c);
		bp.add(la2);

		c.gridx = 2;
		c.gridy = row + 1;
		c.insets = bott;
		JPanel cp = new JPanel();
		cp.setBackground(evo.glf.bg);
		// Colors are packed as 0xRRGGBB; for 0x3366CC the three fields show 51, 102 and 204.
		int col = ((ppc.getAssignedColor(index) >> 16) & 0xFF);
		JLabel lr = new JLabel("R"), lg = new JLabel("G"), lb = new JLabel("B");
		tf1 = new JTextField(Integer.toString(col), 4);
		col = ((ppc.getAssignedColor(index) >> 8) & 0xFF);
		tf2 = new JTextField(Integer.toString(col), 4);
		col = (ppc.getAssignedColor(index) & 0xFF);
		tf3 = new JTextField(Integer.toString(col), 4);
		tf1.setBackground(evo.glf.tbg);
		tf2.setBackground(evo.glf.tbg);
		tf3.setBackground(evo.glf.tbg);
		gridbag.setConstraints(cp, c);
		tf1.addActionListener(this);
		tf1.addFocusListener(this);
		tf2.addActionListener(this);
		tf2.addFocusListener(this);
		tf3.addActionListener(this);
		tf3.addFocusListener(this);

		cp.add(lr);
		cp.add(tf1);
		cp.add(lg);
		cp.add(tf2);
		cp.add(lb);
		cp.add(tf3);
		bp.add(cp);
//---------------------------------------------------------------------
		row += 2;
		c.gridx = 0;
		c.gridy = row + 1;
		c.insets = top;
		JPanel p = new JPanel();
		FlowLayout fl = new FlowLayout();
		fl.setVgap(0);
		p.setLayout(fl);
		p.setBackground(evo.glf.bg);
		// Sets the alpha byte so the swatch is opaque, since MemoryImageSource reads ARGB pixels
		// by default.
		int colorc = ppc.getAssignedColor(index) | 0xFF000000;
		Image im = getButtonImage(buttonSize.width, buttonSize.height, colorc);
		colc = new ColorButton("", im);
		colc.setBackground(evo.glf.bg);
		colc.addActionListener(this);
		gridbag.setConstraints(p, c);
		p.add(colc);
		bp.add(p);
//----------------------------------------------------------------------
		c.gridx = 2;
		c.gridy = row;
		c.gridwidth = 1;
		c.insets = top;
		la3 = new JLabel(evo.blang.getText(343), JLabel.LEFT);
		gridbag.setConstraints(la3, c);
		bp.add(la3);

		c.gridx = 2;
		c.gridy = row + 1;
		c.insets = bott;
		ch1 = new JComboBox<String>();
		ch1.setBackground(evo.glf.cbg);
		gridbag.setConstraints(ch1, c);
		ch1.addActionListener(this);

		// Items come from three ranges: process codes, then the user's own colors up to step2,
		// then ColorCodes.colors offset by step2. With 4 process codes and step2 = 10, items 4-9
		// are own colors 0-5 and item 10 is colors[0].
		int selLength = ppc.getNumberOfAllKnownColors();
		int step2 = ppc.getStep2Length();
		for (i = 0; i < selLength; i++) {
			if(i<ColorCodes.process.length) {
				ch1.addItem(ColorCodes.process[i]);	
			} else if(i<step2) {
				ch1.addItem(ppc.getOwnColorAt(i-ColorCodes.process.length).toString());
			} else {
				ch1.addItem(ColorCodes.colors[i-step2]);
			}
		}
		bp.add(ch1);
//----------------------------------------------------------------------
		c.gridx = 0;
		// row is 4 here, so the filler label lands at gridy 8, below every other row.
		c.gridy = row * 2;
		JLabel l = new JLabel("");
		gridbag.setConstraints(l, c);
		bp.add(l);
//----------------------------------------------------------------------

		return bp;
	}

	/**
	 * Fills a w*h pixel array with one ARGB value, using a scan width of w; 20 by 20 gives 400
	 * pixels.
	 */
	public Image getButtonImage(int w, int h, int color) {
		int p;
		int size = w * h;
		int[] pix = new int[size];
		for (p = 0; p < size; p++) {
			pix[p] = color;
		}
		return createImage(new MemoryImageSource(w, h, pix, 0, w));
	}

	/**
	 * Order is previous arrow, OK, add-to-database, next arrow. The arrows report through
	 * mouseReleased and the buttons through actionPerformed.
	 */
	public JPanel getBottomPanel() {
		JPanel p = new JPanel();
		p.setBackground(evo.glf.bg);

		nbt1 = new NKButton(this, evo.glf, im[0], bt_style);
		nbt1.NsetBackground(p.getBackground());
		nbt1.addMouseListener(this);
		p.add(nbt1);

		bt1 = new JButton(evo.blang.getText(18));
		bt1.setBackground(evo.glf.btbg);
		bt1.addActionListener(this);
		p.add(bt1);

		bt2 = new JButton(evo.blang.getText(344));
		bt2.setBackground(evo.glf.btbg);
		bt2.addActionListener(this);
		p.add(bt2);

		nbt2 = new NKButton(this, evo.glf, im[1], bt_style);
		nbt2.NsetBackground(p.getBackground());
		nbt2.addMouseListener(this);
		p.add(nbt2);

		return p;
	}

	/**
	 * Removes everything from the last dot on: "a.b.tif" becomes "a.b", and a name without a dot
	 * stays unchanged. Each name is also printed.
	 */
	private String[] getNames() {
		String[] res = new String[gfo.length];
		String name;
		int row;
		for (row = 0; row < gfo.length; row++) {
			name = gfo[row];
			System.out.println("checkNames() this image is not assigned:" + name);
			int i = name.lastIndexOf('.');
			if (i >= 0) {
				name = name.substring(0, i);
			}
			res[row] = name;
		}
		return res;
	}

	/**
	 * Packs first so getSize returns the real size, then centers; a 300 by 200 dialog on a 1920 by
	 * 1080 screen goes to (810, 440).
	 */
	private void relocate() {
		this.pack();
		w = getSize().width;
		h = getSize().height;

		screenD = Toolkit.getDefaultToolkit().getScreenSize();
		int maxXScreen = screenD.width;
		int maxYScreen = screenD.height;

		x = (maxXScreen - w) / 2;
		y = (maxYScreen - h) / 2;

		super.setLocation(x, y);
	}

	/**
	 * Path is sDir plus the name with no separator added, so sDir must end with one. The first
	 * file seeds each reference value; a reference stays unset while it is 0, so a later file
	 * supplies it. An empty list returns true.
	 */
	public boolean checkFiles(String sDir, String gfo[]) {
		double height = 0;
		double width = 0;
		double resy = 0;
		double resx = 0;
		for (int i = 0; i < gfo.length; i++) {
			File f = new File(sDir + gfo[i]);
			if (!f.exists()) {
				System.out.println("No file " + sDir + gfo[i] + " exists, error");
				return false;
			}
			LenHead lh = new LenHead(sDir, gfo[i], evo.drives);
			if (lh.getError()) {
				System.out.println("LenHeadder Error, null Image returned!");
				return false;
			}
			// type 3: grayscale image
			if (lh.getType() == 3) {
				System.out.println("Can only display one grayscale image at a time !");
				return false;
			}
			// Resolutions are doubles and are compared with a 0.00001 tolerance, while line and
			// dot counts must match exactly.
			double diff = Math.abs(resx - lh.getAdvance());
			if (resx == 0) {
				resx = lh.getAdvance();
			} else {
				if (diff > 0.00001) {
					System.out.println("x-res is not equal ! resx=" + resx + " resx_new=" + lh.getAdvance());
					return false;
				}
			}
			diff = Math.abs(resy - lh.getYres());
			if (resy == 0) {
				resy = lh.getYres();
			} else {
				if (diff > 0.00001) {
					System.out.println("y-res is not equal ! resy=" + resy + " resy_new=" + lh.getYres());
					return false;
				}
			}
			if (width == 0) {
				width = lh.getNLines();
			} else {
				if (width != lh.getNLines()) {
					System.out.println("Width is not equal !");
					return false;
				}
			}
			if (height == 0) {
				height = lh.getYDots();
			} else {
				if (height != lh.getYDots()) {
					System.out.println("Height is not equal !");
					return false;
				}
			}
		}
		System.out.println("CheckFiles, Images are OK");
		return true;
	} // checkFiles

	/**
	 * OK needs a color for every entry. Add needs an unidentified entry with a name and a nonzero
	 * color, so pure black counts as unset. The arrows follow the index bounds. & evaluates every
	 * operand.
	 */
	public void setEnable(boolean st) {
		this.setEnabled(st);
		bt1.setEnabled(st & ((ppc.getNumberOfAssignedColors() == gfo.length)));
		bt2.setEnabled(st & (!ppc.isIdentified(index) & (ppc.getColorName(index) != null) &
			(ppc.getAssignedColor(index) != 0)));
		nbt1.setEnable(st & (index > 0));
		nbt2.setEnable(st & (index < (gfo.length - 1)));
	} // setEnable

	/**
	 * Rewrites every widget for the current entry from ppc and then recomputes which buttons are
	 * enabled.
	 */
	private void setValues() {
		String name;
		int color, colorc, col;
		ch.setSelectedIndex(index);
		name = ppc.getColorName(index);
		if (name == null) name = UNKNOWN;
		tf.setText(name);
		color = ppc.getAssignedColor(index);
		col = ((color >> 16) & 0xFF);
		tf1.setText(Integer.toString(col));
		col = ((color >> 8) & 0xFF);
		tf2.setText(Integer.toString(col));
		col = (color & 0xFF);
		tf3.setText(Integer.toString(col));
		colorc = color | 0xFF000000;
		Image im = getButtonImage(buttonSize.width, buttonSize.height, colorc);
		colc.setImage(im);
		// With no name, ch1 keeps whatever it showed before.
		if (ppc.getColorName(index) != null)
			ch1.setSelectedItem(ppc.getColorName(index));
		setEnable(true);
		return;
	}

	public int[] getAssignedColors() {
		return ppc.getAssignedColors();
	}

	/**
	 * Shows a wait cursor and disables the controls while wait is true; false restores both.
	 */
	private void setAndEnable(boolean wait) {
		Cursor cu;
		if (wait)
			cu = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		else
			cu = Cursor.getDefaultCursor();
		this.setCursor(cu);
		setEnable(!wait);
	}

	// add Cur color to database
	public void addToDatabase() {
		String wert;
		int rgb;
		databaseChanged = true;

		ppc.addOwnColor(index);
		ppc.addOwnRgb(index);
		GetColor gc = ppc.getColorObject();
		do {
			String[] txt = new String[2];
			txt[0] = evo.blang.getMessage(233);
			Alarmbox al = new Alarmbox(evo.glf, parent, evo.blang.getText(137), txt,12, 3);
			al.setVisible(true);
			wert = Alarmbox.result;
			if (wert == null) break;
			rgb = gc.findColor(wert);
			if (rgb == 0) {
				ppc.addOwnAbr(wert);
				break;
			} else {
				txt[0] = evo.blang.getMessage(234);
				txt[1] = evo.blang.getMessage(235);
				al = new Alarmbox(evo.glf, parent, evo.blang.getText(137), txt,12, 2);
				al.setVisible(true);
			}
		} while (Alarmbox.OK);

		// Reached on every path out of the loop, so the entry is marked identified even if no
		// abbreviation was given.
		ppc.setIdentified(index, true);
	}

	private void doQuit() {
		// Saves only after addToDatabase; a failed save shows a message but still closes.
		if (databaseChanged && !ppc.saveUserDatabase()) {
			String[] txt = new String[2];
			txt[0] = "Unable to save User color database ! " + ppc.getDatabasename();
			Alarmbox al = new Alarmbox(evo.glf, parent, evo.blang.getText(137), txt, 12, 0);
			al.setVisible(true);
		}
		if (child)
			super.dispose();
		else
			System.exit(0);
	} // doQuit

	// MouseListener--------------------------------------------------------------
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Arrow presses move the index one step and clamp it, so previous at entry 0 stays at 0;
	 * setValues then shows the entry.
	 */
	public void mouseReleased(MouseEvent e) {
		if ((e.getModifiers() & right_Button) > 0) {
			return;
		}
		Object o = e.getSource();
		if (o == nbt1) {
			index--;
			if (index < 0) index = 0;
		} else if (o == nbt2) {
			index++;
			if (index > (gfo.length - 1)) index = gfo.length - 1;
		}
		setValues();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	// ActionListener------------------------------------------------------------------
	// for buttons, text fields and combo boxes
	public void actionPerformed(ActionEvent ev) {
		if (isChanging) return;
		// Drops a repeated event carrying the same timestamp, so one user action is not handled
		// twice.
		if (when == ev.getWhen()) return;
		when = ev.getWhen();
		
		Object o = ev.getSource();
		if (o == bt1) {
			doQuit();
		}
		else if (o == colc) {
			// Opens ColorPicker on the current color. If a color is picked, checkNewAssigned gets
			// the old color before setAssignedColor replaces it, the same order as in checkInput.
			selCol = ppc.getAssignedColor(index);
			ColorPicker cp = new ColorPicker(parent, "ColorPicker", 
				evo.dProp.getFontsize(),
				evo.blang.getText(18), evo.blang.getText(19),
				new Color(selCol));
			cp.setVisible(true);
			if (cp.done) {
				selCol = cp.selColor;
				ppc.checkNewAssigned(ppc.getAssignedColor(index), gfo.length);
				System.out.println("ColorChooser: sv.selCol=0x" +
					Integer.toHexString(selCol));
				ppc.setAssignedColor(index, selCol);
			}
			cp.dispose();
		} 
		else if (o == bt2) {
			addToDatabase();
		} else if (o == tf) {
			checkInput(tf);
		} else if (o == tf1) {
			checkInput(tf1);
		} else if (o == tf2) {
			checkInput(tf2);
		} else if (o == tf3) {
			checkInput(tf3);
		} else if (o == ch) {
			// Only the index changes here; setValues at the end loads the new entry into the
			// fields.
			index = ch.getSelectedIndex();
		} else if (o == ch1) {
			// Looks up the chosen item with '_' and true; when findColor returns 0, the entry
			// keeps its color and name.
			String tmp = ch1.getSelectedItem().toString();
			System.out.println("ActionPerformed() selected Item=" + tmp);
			ppc.checkNewAssigned(ppc.getAssignedColor(index), gfo.length);
			GetColor gc = ppc.getColorObject();
			int rgb = gc.findColor(tmp,'_',true);
			if (rgb != 0) {
				ppc.setAssignedColor(index, rgb);
				ppc.setColorName(index, gc.getResultingName());
			} else
				System.out.println("() ch1: Error on item:" + tmp + " not identified !");
		}
		// Every handled event ends here, so the fields always show what ppc holds.
		setValues();
	} // actionPerformed

	// FocusListener---------------------------------------------------------------
	public void focusGained(FocusEvent e) {
		((JTextField)(e.getSource())).selectAll();
	}

	/**
	 * Leaving a field validates it as Enter does, so a field may be checked twice, once on Enter
	 * and again when focus moves.
	 */
	public void focusLost(FocusEvent e) {
		JTextField t = (JTextField)(e.getSource());
		checkInput(t);
	}

	// checkinput
	private void checkInput(JTextField t) throws NumberFormatException {
		int tmp;
		int disp;
		int color;

		String sTmp = "", wert, sDisp = "";
		tmp = 0;
		disp = 0;
		boolean tst = false;
		int elcode = -1;
		int oldcolor = ppc.getAssignedColor(index);

		if (t == tf) {
			elcode = 1;
		} else if (t == tf1) {
			elcode = 2;
		} else if (t == tf2) {
			elcode = 3;
		} else if (t == tf3) {
			elcode = 4;
		}
		color = ppc.getAssignedColor(index);

		switch (elcode) {
			case 1:
				sTmp = ppc.getColorName(index);
				break; // name
			case 2:
				tmp = ((color >> 16) & 0xFF);
				break;
			case 3:
				tmp = ((color >> 8) & 0xFF);
				break;
			case 4:
				tmp = (color & 0xFF);
				break;
		}

		wert = t.getText();
		try {
			if (elcode >= 2) {
				disp = tmp;
				// Integer.decode takes decimal, 0x or # hex, and octal with a leading 0; text it
				// cannot parse throws NumberFormatException.
				x = Integer.decode(wert);
			} else {
				sDisp = sTmp;
			}

			switch (elcode) {
				case 1:
					ppc.setColorName(index, wert);
					// The name is stored before the empty check. On an empty name, or the placeholder
					// of an entry without one, the catch block puts the previous name back.
					if ((wert == null) || (wert.length() < 1) || (sTmp == null && wert.equals(UNKNOWN)))
						throw new NumberFormatException();
					sDisp = wert;
					GetColor gc = ppc.getColorObject();
					// false is passed here, while the known-color combo passes true; a match marks
					// the entry identified and takes over the found color.
					int rgb = gc.findColor(wert,'_',false);
					if (rgb != 0) {
						ppc.setIdentified(index, true);
						ch1.setSelectedItem(gc.getResultingName());
						ppc.checkNewAssigned(oldcolor, gfo.length);
						ppc.setAssignedColor(index, rgb);
					}
					break;
				case 2:
					// Only the red byte is replaced; typing 255 over 0x3366CC gives 0xFF66CC. The
					// green and blue cases work the same way.
					int r = x;
					if ((x > 255) || (x < 0))
						throw new NumberFormatException();
					disp = x;
					color = ppc.getAssignedColor(index);
					int g = ((color >> 8) & 0xFF);
					int b = (color & 0xFF);
					ppc.setAssignedColor(index, (r << 16) | (g << 8) | b);
					ppc.identifyRGB(ppc.getAssignedColor(index),index);		 					 
					ppc.checkNewAssigned(oldcolor, gfo.length);
					break;
				case 3:
					g = x;
					if ((x > 255) || (x < 0))
						throw new NumberFormatException();
					disp = x;
					color = ppc.getAssignedColor(index);
					r = ((color >> 16) & 0xFF);
					b = (color & 0xFF);
					ppc.setAssignedColor(index, (r << 16) | (g << 8) | b);
					ppc.identifyRGB(ppc.getAssignedColor(index),index);		 
					ppc.checkNewAssigned(oldcolor, gfo.length);
					break;
				case 4:
					b = x;
					if ((x > 255) || (x < 0))
						throw new NumberFormatException();
					disp = x;
					color = ppc.getAssignedColor(index);
					r = ((color >> 16) & 0xFF);
					g = ((color >> 8) & 0xFF);
					ppc.setAssignedColor(index, (r << 16) | (g << 8) | b);
					ppc.identifyRGB(ppc.getAssignedColor(index),index);		 
					ppc.checkNewAssigned(oldcolor, gfo.length);	
			} // switch
			tst = true;
		}
		catch (NumberFormatException e) {
			if (elcode == 1)
				ppc.setColorName(index, sTmp);
			else
				ppc.setAssignedColor(index, oldcolor);
			tst = false;
			disp = tmp;
			sDisp = sTmp;
		}
		// A channel field briefly shows hex, for example 200 as "0xc8", before setValues rewrites
		// it in decimal.
		if (elcode == 1)
			wert = sDisp;
		else
			wert = "0x" + Integer.toHexString(disp);
		t.setText(wert);
		State |= tst;
		setValues();
	}

	// --------------------------------------------------------------------------------------------
	public int getNumberOfAssignedColors() {
		return ppc.getNumberOfAssignedColors();
	}
} // ColorChooser--
