/*
 * Packs rectangles into a bin in shelves. Boxes are sorted tallest first and placed left to right
 * on horizontal shelves that stack downward from the top of the bin. FILLGAP decides what happens
 * to the space left under shorter boxes: it is ignored, filled from the right during placement
 * (gapFill3), or filled afterwards by auto90, which tries boxes of later shelves in the gaps of
 * earlier shelves with width and height swapped. Callers fill data with FFHObject items (getObject
 * or the test generators), then run init, or sort followed by autoplace. Results land in each
 * box's x and y, and DispPanel paints the current data. A second group lays boxes out by rows
 * (SubAlgFillOneColumn) or by stripes filled through a recursive density search (FillBoundedArea,
 * SolutionDensity), and IntersectsWith2 with compareMVectors reports per-axis overlaps with a
 * tolerance.
 */
package Gui.Plugins;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 *  FFDH FFDH Algorithm
 *
 */
public class FFDHPlacer {
    /**
     * Boxes being placed. sort writes into this array, and autoplace, the panel and the row and
     * stripe methods read and update it, so it must be set by init or a test generator before any
     * of them run.
     */
    FFHObject data[];
    /**
     * Upper bound of the random part of box sizes in RandomTable; sides come out as whole numbers
     * from 10 to maxS+9.
     */
    double maxS = 60;
    /**
     * Bin size, with x as the width and y as the height. Shelves are stacked downward from y, and
     * DispPanel takes its size from it.
     */
    public DPoint bin;
    /**
     * y[q] is the top of shelf q and y[q+1] its bottom, so a shelf is y[q]-y[q+1] high. The array
     * is one longer than data so the bottom of the last shelf has a slot.
     */
    double y[]; // top position of each shelf
    /**
     * Per shelf, DBox gaps given as x, top y, width and height, left under boxes shorter than the
     * shelf; BETTER mode rebuilds them before handing them to auto90.
     */
    Vector gap[];
    /**
     * Per shelf, the left edge of the area that gapFill3 fills from the right; it starts at bin.x
     * and moves left by the width of each box placed there.
     */
    double rxp[];

    /**
     * Gap-filling modes held in FILLGAP. Any value other than SIMPLE or BETTER behaves like
     * NOFILL, because autoplace only tests for those two.
     */
    public final int NOFILL = 0;
    public final int SIMPLE = 1;
    public final int BETTER = 2;
    public int FILLGAP = NOFILL;

    // ====================================================================
    public FFDHPlacer(DPoint bin, int mode) {
        // A null bin falls back to a fixed default size.
        if (bin == null)
            this.bin = new DPoint(1254, 2032);
        else
            this.bin = bin;
        FILLGAP = mode;
    }

    // ====================================================================
    public FFHObject getObject(DBox b, int index) {
        // FFHObject is an inner class, so code outside needs a placer instance to create one; this
        // wraps the box together with the caller's index.
        return new FFHObject(b, index);
    }

    // ====================================================================
    public void init(FFHObject da[]) {
        // data is replaced by the given array, and sort then reorders it in place because sort
        // writes back into data. The return value of autoplace is not used.
        data = da;
        sort(data);
        autoplace();
    }

    // ====================================================================
    public double[] autoplace() {
        // positioniere alle
        int anz = data.length + 1;
        // One turned-frame gap filler per shelf, built only in BETTER mode.
        auto90 at[];

        // Per shelf q, x[q] is where the next box goes and w[q] is the width still free. cnt[q]
        // and indx[q] hold the count and the data indices of boxes placed normally. All arrays are
        // sized data.length+1: there is at most one shelf per box, and y also needs the closing
        // bottom.
        double x[] = new double[anz];
        y = new double[anz];
        double w[] = new double[anz];
        int cnt[];
        int regal;
        int indx[][] = new int[anz][anz];
        rxp = new double[anz];

        gap = new Vector[anz];
        regal = 0;
        gap[regal] = new Vector();

        at = new auto90[anz];
        cnt = new int[anz];

        y[0] = bin.y; // Start with main shelf (with index=0)
        rxp[0] = bin.x;

        // w[n]==bin.x doubles as the test for an empty shelf below, so every shelf starts with the
        // full width.
        for (int n = 0; n < w.length; n++) {
            w[n] = bin.x;
            cnt[n] = 0;
        }
        // Traversion aller Rechtecke
        double diff = 0;
        // data is expected tallest first, as sort leaves it, so the first box on a shelf sets the
        // shelf height and no later box on it is taller.
        for (int n = 0; n < data.length; n++) {

            // First fit: each box goes on the lowest-numbered shelf with enough free width. The
            // bound regal grows when a new shelf is opened inside this loop.
            for (int q = 0; q <= regal; q++) {
                // Height is compared with y[q], the distance from the shelf top to the bin floor,
                // not with the shelf height; the tallest-first order is what keeps boxes inside
                // their shelf.
                if (data[n].box.w <= w[q] && data[n].box.h <= y[q]) {
                    // On an empty shelf the box fixes the shelf bottom, which is also the next
                    // shelf's top. Example: bin height 2032 and a first box 272 high give y[1] =
                    // 1760.
                    if (w[q] == bin.x) {
                        y[q + 1] = y[q] - data[n].box.h;
                    }
                    data[n].box.x = x[q];
                    data[n].box.y = y[q];
                    // box.y is the top edge and y grows upward, so the box spans from bottom up to
                    // box.y.
                    double bottom = data[n].box.y - data[n].box.h;
                    // A box shorter than its shelf leaves a gap between its bottom and the shelf
                    // bottom. Example: a shelf 272 high and a box 181 high leave a gap 91 high, as
                    // wide as the box; the first box on a shelf gives diff 0.
                    diff = bottom - y[q + 1];
                    if (diff > 0) {
                        // Lueckenbreite >0 ==> merken!!
                        gap[q].addElement(new DBox(data[n].box.x, bottom, data[n].box.w, diff));
                    }
                    x[q] += data[n].box.w;
                    w[q] -= data[n].box.w;
                    // Only normally placed boxes are listed here; BETTER mode later rebuilds gaps
                    // from this list and moves boxes taken from it.
                    indx[q][cnt[q]] = n;
                    cnt[q]++;
                    break;
                } else if (FILLGAP == SIMPLE && gapFill3(n, q)) {
                    break;
                } else if (q == regal && data[n].box.w > w[q] && y[q + 1] > 0) {
                    regal++;
                    gap[regal] = new Vector();
                    rxp[regal] = bin.x;
                    // The loop's q++ runs next, so the rescan starts at shelf 1; the new shelf,
                    // index regal, is reached in this same pass.
                    q = 0;
                }
            }

        }
        // BETTER mode: once all shelves are built, gaps are recomputed from the final shelf
        // heights, and boxes of later shelves are tried, with sides swapped, in the gaps of
        // earlier shelves. y.length>1 means data was not empty.
        if (FILLGAP == BETTER && y.length > 1) {
            for (int q = 0; q <= regal; q++) {
                // Shelf heights are final here, unlike while boxes were being placed.
                double shelf_height = y[q] - y[q + 1];
                // Discards the gaps recorded during placement and rebuilds them from the final
                // shelf height.
                gap[q] = new Vector();
                for (int r = 0; r < cnt[q]; r++) {
                    int index = indx[q][r];
                    diff = shelf_height - data[index].box.h;
                    if (diff > 0) {
                        // Gap below the box down to the shelf bottom
                        gap[q].addElement(new DBox(data[index].box.x, y[q] - data[index].box.h, data[index].box.w,
                                diff));
                    }
                }
                // Unused width at the shelf's right end becomes a full-height gap; bin.x - w[q] is
                // the x where that free space starts.
                if (w[q] > 0) {
                    diff = bin.x - w[q];
                    gap[q].addElement(new DBox(diff, y[q], w[q], y[q] - y[q + 1]));
                }
                DBox g[] = new DBox[gap[q].size()];
                gap[q].copyInto(g);
                // auto90 receives the shelf height as its width and the bin width as its height,
                // so it works in a frame turned by 90 degrees.
                at[q] = new auto90(anz, g, y[q], y[q] - y[q + 1], bin.x);
            }

            // Walks shelves from the last one, and boxes from the last placed, so the shortest
            // boxes in the sort order are tried first.
            for (int q = regal; q >= 0; q--) {
                int max = cnt[q] - 1;
                for (int r = max; r >= 0; r--) {
                    int index = indx[q][r];
                    // Only shelves above the box's own (s < q) are tried, first fit from shelf 0.
                    // When one accepts, the box takes the returned position.
                    for (int s = 0; s <= regal; s++) {
                        if (s < q) {
                            // placeOne changes the row state of at[s], so every accepted box
                            // narrows what later boxes can use in that shelf.
                            DPoint pos = at[s].placeOne(data[index]);
                            if (pos != null) {
                                data[index].box.x = pos.x;
                                data[index].box.y = pos.y;
                                break;
                            }
                        }
                    }
                }
            }

            // Both branches return null; positions are delivered through data[].box.
            return null;
        } else {
            return null;
        }
    }

    // ====================================================================

    /**
     * Tries to put box n into a remembered gap of shelf q, filling from the right.
     *
     * @param n
     *            index of the box in data
     * @param q
     *            shelf index
     * @return true if the box was placed
     */
    public boolean gapFill3(int n, int q) {
        boolean set = false;
        // Gaps are scanned newest first. rxp[q] is one right edge shared by all gaps of the shelf,
        // so boxes filled from the right line up across the shelf.
        for (int r = gap[q].size() - 1; r >= 0; r--) {
            DBox gp = (DBox) gap[q].elementAt(r);
            // The comparisons are strict: a box exactly as high as the gap, or exactly as wide as
            // the room left, is rejected.
            if (gp.h > data[n].box.h) {
                // The available width runs from the gap's left edge to the current right fill
                // edge, not to the gap's own right edge.
                double wi = rxp[q] - gp.x;
                if (wi > data[n].box.w) {
                    // The box is right-aligned at rxp[q] with its top at the gap's top. Example:
                    // rxp 885 and a box 60 wide give x 825, and rxp becomes 825.
                    data[n].box.x = rxp[q] - data[n].box.w;
                    data[n].box.y = gp.y;
                    rxp[q] = data[n].box.x;
                    set = true;

                    wi = rxp[q] - gp.x; // verminderte Breite
                    // yp is the bottom of the box just placed.
                    double yp = data[n].box.y - data[n].box.h;
                    if (wi > 0) {
                        // Adds the strip under the new box, down to the shelf bottom, as a new
                        // gap, and narrows the old gap so it ends at the new right edge.
                        gap[q].addElement(new DBox(rxp[q], yp, data[n].box.w, yp - y[q + 1]));
                        gp.w = rxp[q] - gp.x;
                        gap[q].setElementAt(gp, r);
                        break;
                    } else {
                        // Den Boden der Bucht anheben
                        gp.y = yp;
                        gp.h = gp.h - data[n].box.h;
                        gap[q].setElementAt(gp, r);
                        break;
                    }
                }
            }
        }
        return set;
    }

    /**
     * Places boxes rotated by 90 degrees into the gaps of one shelf
     */
    public class auto90 {

        /**
         * Per row of the turned frame: x is the next position, y the row top, sh the usable row
         * height and w the free width. Rows are added downward, like shelves.
         */
        double x[], y[], sh[], w[];
        /**
         * Boxes per row; 0 marks a row whose area is still chosen from the gaps.
         */
        int cnt[];
        int regal;
        /**
         * bin.x is the shelf height and bin.y the bin width, as autoplace passes them.
         */
        DPoint bin;
        DBox gaps[];
        /**
         * ypos is the shelf top, used to convert positions back; bottom is the lowest row position
         * allowed.
         */
        double h, wi, ypos, bottom;

        public auto90(int max, DBox gaps[], double ypos, double w, double h) {
            // Each gap is turned: its depth below the shelf top becomes x, its left edge becomes
            // y, and width and height swap. Example: shelf top 2032 and a gap at x 166, top 1851,
            // 166 wide and 91 high become x 181, y 166, w 91, h 166.
            this.gaps = new DBox[gaps.length];
            for (int n = 0; n < gaps.length; n++) {
                this.gaps[n] = new DBox(ypos - gaps[n].y, gaps[n].x, gaps[n].h, gaps[n].w);
            }
            bin = new DPoint(w, h);
            int anz = max;
            x = new double[anz];
            y = new double[anz];
            this.w = new double[anz];
            this.sh = new double[anz];
            this.h = h;
            this.wi = w;
            this.ypos = ypos;

            cnt = new int[anz];
            regal = 0;

            // Rows start at the bin width and move downward in this frame, which is leftward on
            // the shelf.
            y[0] = bin.y;
            for (int n = 0; n < this.w.length; n++) {
                this.w[n] = bin.x;
            }
            // Rows stop at the first gap's original x, which is the leftmost gap when autoplace
            // builds the list. A shelf filled exactly has no gaps and so no room.
            bottom = gaps.length > 0 ? this.gaps[0].y : y[0];
            sh[0] = y[0] - bottom;
        }

        /**
         * Places one box rotated by 90 degrees
         * 
         * @param d
         *            box to place
         * @return new position in shelf coordinates, or null if it does not fit
         */
        public DPoint placeOne(FFHObject d) {
            DBox data = new DBox(-1, -1, d.box.h, d.box.w); // Rotate by 90deg
            DPoint res = null;

            boolean set = false;
            // Rows are tried in order. regal may grow inside the loop, and the loop then moves on
            // to the new row.
            for (int q = 0; q <= regal; q++) {
                if (cnt[q] == 0) { // new ROW
                    // Adjust the area
                    for (int n = gaps.length - 1; n >= 0; n--) {
                        if ((y[q] - gaps[n].y) >= data.h) {
                            // Box passt auf diese gap ==> Adjust this area
                            x[q] = gaps[n].x;
                            w[q] = gaps[n].w;
                            break;
                        }
                    }

                    // Usable height is measured down to bottom here, then narrowed to the first
                    // box's height once that box is placed.
                    sh[q] = y[q] - bottom;
                }
                if (data.w <= w[q] && data.h <= sh[q]) {
                    if (cnt[q] == 0) {
                        // The first box in a row fixes the row's lower edge and its height.
                        y[q + 1] = y[q] - data.h;
                        sh[q] = data.h;
                    }
                    data.x = x[q];
                    data.y = y[q];
                    x[q] += data.w;
                    w[q] -= data.w;
                    cnt[q]++;
                    set = true;
                } else if (q == regal && (data.w > w[q] || data.h > sh[q]) && y[q + 1] > bottom) {
                    regal++;
                }
                if (set)
                    break;
            }
            if (set)
                res = new DPoint(data.y - data.h, ypos - data.x);

            return res;
        }

    }

    // =====================================================================
    /**
     * Component showing how placer works
     */
    class DispPanel extends JPanel {
        private static final long serialVersionUID = 17865L;

        Dimension minSize;
        AlphaComposite composite;

        public DispPanel() {
            super();
            // The panel is sized from bin at construction time and keeps that size.
            this.minSize = new Dimension((int) bin.x, (int) bin.y);
            float alpha = 0.55f; // Value between 0 and 1, where 1 is opaque
            int type = AlphaComposite.SRC_OVER;
            composite = AlphaComposite.getInstance(type, alpha); // for see thru
        }

        public Dimension getMinimumSize() {
            return minSize;
        }

        public Dimension getPreferredSize() {
            return getMinimumSize();
        }

        /**
         * Overwritten from Paintcomponent
         * 
         * @param g
         *            Graphics
         */
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.setColor(Color.white);
            g.fillRect(0, 0, minSize.width, minSize.height);

            Graphics2D g2 = (Graphics2D) g;
            g2.setComposite(composite);

            int max = data.length;
            for (int n = 0; n < max; n++) {
                // The colour depends only on the position n in data. Each component stays within
                // 0..255 through the modulo.
                g.setColor(new Color((100 + n * 2) % 256, n * 3 % 256, 255 - n * 3 % 256));
                DBox b = data[n].box;
                // x of -1, as set by the test generators, marks an unplaced box; any negative x
                // takes the red branch.
                if (b.x >= 0) {
                    // Flips y: b.y is the box top measured upward from the floor, while the screen
                    // counts down. Vertical distances are halved, but x and width are not.
                    int y = minSize.height - (int) b.y;
                    y /= 2;
                    g.fillRect((int) b.x, y, (int) b.w, (int) b.h / 2);
                    g.setColor(Color.black);
                    g.drawRect((int) b.x, y, (int) b.w, (int) b.h / 2);
                    String s = "No." + data[n].index;

                    g.drawString(s, (int) b.x + 5, y + 12);
                } else {
                    g.setColor(Color.red);
                    // Unplaced boxes are drawn about 10 pixels lower (20 before halving) at their
                    // stored coordinates.
                    int y = minSize.height - (int) b.y + 20;
                    y /= 2;
                    g.fillRect((int) b.x, y, (int) b.w, (int) b.h / 2);
                    g.setColor(Color.black);
                    g.drawRect((int) b.x, y, (int) b.w, (int) b.h / 2);
                }
            }
        }
    }

    // ####################################################
    public class FFHObject {
        /**
         * Position and size; the placement methods write x and y.
         */
        DBox box;
        int index; // Index in originial array
        /**
         * Only the stripe search sets this flag; autoplace neither reads nor writes it.
         */
        boolean isPositioned = false;

        /**
         * New objects start unpositioned.
         */
        public FFHObject(DBox b, int ind) {
            this(b, ind, false);
        }

        public FFHObject(DBox b, int ind, boolean p) {
            box = b;
            index = ind;
            isPositioned = p;
        }
    }

    // ####################################################
    /** Sorts all elements in descending order by height */
    public void sort(FFHObject d[]) {
        List<FFHObject> xs = new ArrayList<FFHObject>();
        for (FFHObject s : d) {
            xs.add(s);
        }
        // Collections.sort is stable, so boxes of equal height keep their input order.
        Collections.sort(xs, new Comparator() {
            public int compare(Object o1, Object o2) {
                FFHObject c1 = (FFHObject) (o1);
                FFHObject c2 = (FFHObject) (o2);
                return Double.compare(c2.box.h, c1.box.h);
            }
        });

        // The results go into the field data, not back into d, so data must be at least as long as
        // d. init and main pass data itself.
        int n = 0;
        for (Iterator it = xs.iterator(); it.hasNext(); n++) {
            data[n] = (FFHObject) it.next();
        }
    }

    // ####################################################

    /** Gibt ein neues Sortiertes Arrays zuerueck */
    public FFHObject[] sortR(FFHObject d[]) {
        List<FFHObject> xs = new ArrayList<FFHObject>();
        for (FFHObject s : d) {
            xs.add(s);
        }
        Collections.sort(xs, new Comparator() {
            public int compare(Object o1, Object o2) {
                FFHObject c1 = (FFHObject) (o1);
                FFHObject c2 = (FFHObject) (o2);
                return Double.compare(c2.box.h, c1.box.h);
            }
        });

        int n = 0;
        // A new array holding the same objects; d keeps its order.
        FFHObject[] sorted = new FFHObject[d.length];
        for (Iterator it = xs.iterator(); it.hasNext(); n++) {
            sorted[n] = (FFHObject) it.next();
        }
        return sorted;
    }

    // ####################################################

    /**
     * Creates small test array
     */
    public void test5() {
        // Fixed sample sizes with the indices given; bin is replaced as well.
        data = new FFHObject[3];
        bin = new DPoint(885, 2032);
        data[0] = new FFHObject(new DBox(0, 0, 166.36239624f, 272.11529541f), 2);
        data[1] = new FFHObject(new DBox(0, 0, 102.63379669f, 181.24679565f), 3);
        data[2] = new FFHObject(new DBox(0, 0, 59.72050094f, 242.46080017f), 4);
        // -1 marks each box unplaced for DispPanel, so it shows in red if placement skips it.
        for (int n = 0; n < data.length; n++) {
            data[n].box.x = -1;
            data[n].box.y = -1;
        }
    }

    /**
     * Creates test array
     */
    public void test2() {
        // Eighteen fixed sample boxes, each with its index equal to its slot, in a bin of its own
        // size.
        data = new FFHObject[18];
        bin = new DPoint(885, 2032);
        data[0] = new FFHObject(new DBox(0, 0, 534.94958496f, 928.23754883f), 0);
        data[1] = new FFHObject(new DBox(0, 0, 166.36239624f, 272.11529541f), 1);
        data[2] = new FFHObject(new DBox(0, 0, 166.36239624f, 272.11529541f), 2);
        data[3] = new FFHObject(new DBox(0, 0, 102.63379669f, 181.24679565f), 3);
        data[4] = new FFHObject(new DBox(0, 0, 59.72050094f, 242.46080017f), 4);
        data[5] = new FFHObject(new DBox(0, 0, 60.8254013f, 161.80310059f), 5);
        data[6] = new FFHObject(new DBox(0, 0, 75.99324799f, 110.44596100f), 6);
        data[7] = new FFHObject(new DBox(0, 0, 71.11956787f, 109.21851349f), 7);
        data[8] = new FFHObject(new DBox(0, 0, 59.72050095f, 127.62739563f), 8);
        data[9] = new FFHObject(new DBox(0, 0, 74.07987976f, 73.51428986f), 9);
        data[10] = new FFHObject(new DBox(0, 0, 74.09191132f, 73.51428986f), 10);
        data[11] = new FFHObject(new DBox(0, 0, 68.67670822f, 73.30971527f), 11);
        data[12] = new FFHObject(new DBox(0, 0, 72.90056610f, 54.48888397f), 12);
        data[13] = new FFHObject(new DBox(0, 0, 72.90056610f, 54.47685242f), 13);
        data[14] = new FFHObject(new DBox(0, 0, 58.21935654f, 58.39986420f), 14);
        data[15] = new FFHObject(new DBox(0, 0, 58.20732117f, 58.41189575f), 15);
        data[16] = new FFHObject(new DBox(0, 0, 54.88599777f, 50.30112839f), 16);
        data[17] = new FFHObject(new DBox(0, 0, 39.57830048f, 60.01259995f), 17);
        for (int n = 0; n < data.length; n++) {
            data[n].box.x = -1;
            data[n].box.y = -1;
        }
    }

    /**
     * Creates test array
     */
    public void test() {
        // Unlike the other generators, this one leaves bin as it is.
        data = new FFHObject[36];
        data[0] = new FFHObject(new DBox(0, 0, 1045.56005859f, 180.39999390f), 0);
        data[1] = new FFHObject(new DBox(0, 0, 1045.56005859f, 180.39999390f), 1);
        data[2] = new FFHObject(new DBox(0, 0, 1045.56005859f, 180.39999390f), 2);
        data[3] = new FFHObject(new DBox(0, 0, 1045.56005859f, 180.39999390f), 3);
        data[4] = new FFHObject(new DBox(0, 0, 1045.56005859f, 180.39999390f), 4);
        data[5] = new FFHObject(new DBox(0, 0, 1045.56005859f, 180.39999390f), 5);
        data[6] = new FFHObject(new DBox(0, 0, 1045.56005859f, 180.39999390f), 6);
        data[7] = new FFHObject(new DBox(0, 0, 1045.56005859f, 173.39999390f), 7);
        data[8] = new FFHObject(new DBox(0, 0, 1179.85534668f, 90.32240295f), 8);
        data[9] = new FFHObject(new DBox(0, 0, 1179.85534668f, 90.32240295f), 9);
        data[10] = new FFHObject(new DBox(0, 0, 523.78002930f, 186.89999390f), 10);
        data[11] = new FFHObject(new DBox(0, 0, 523.78002930f, 186.89999390f), 11);
        data[12] = new FFHObject(new DBox(0, 0, 523.78002930f, 186.89999390f), 12);
        data[13] = new FFHObject(new DBox(0, 0, 179.35000610f, 515.28002930f), 13);
        data[14] = new FFHObject(new DBox(0, 0, 716.6418113156736, 90.32239533f), 14);
        data[15] = new FFHObject(new DBox(0, 0, 443.64001465f, 145.10000610f), 15);
        data[16] = new FFHObject(new DBox(0, 0, 145.10000610f, 357.17999268f), 16);
        data[17] = new FFHObject(new DBox(0, 0, 324.04998779f, 145.10000610f), 17);
        data[18] = new FFHObject(new DBox(0, 0, 337.17999268f, 121.09999847f), 18);
        data[19] = new FFHObject(new DBox(0, 0, 145.10000610f, 205.33000183f), 19);
        data[20] = new FFHObject(new DBox(0, 0, 139.72000122f, 145.10000610f), 20);
        data[21] = new FFHObject(new DBox(0, 0, 133.86999512f, 145.10000610f), 21);
        data[22] = new FFHObject(new DBox(0, 0, 125.91000366f, 145.10000610f), 22);
        data[23] = new FFHObject(new DBox(0, 0, 119.31999969f, 145.10000610f), 23);
        data[24] = new FFHObject(new DBox(0, 0, 111.77999878f, 145.10000610f), 24);
        data[25] = new FFHObject(new DBox(0, 0, 107.25000000f, 145.10000610f), 25);
        data[26] = new FFHObject(new DBox(0, 0, 145.10000610f, 73.87999725f), 26);
        data[27] = new FFHObject(new DBox(0, 0, 73.94999695f, 145.10000610f), 27);
        data[28] = new FFHObject(new DBox(0, 0, 68.84999847f, 145.10000610f), 28);
        data[29] = new FFHObject(new DBox(0, 0, 65.55999756f, 145.10000610f), 29);
        data[30] = new FFHObject(new DBox(0, 0, 57.91999817f, 145.10000610f), 30);
        data[31] = new FFHObject(new DBox(0, 0, 44.47999954f, 145.10000610f), 31);
        data[32] = new FFHObject(new DBox(0, 0, 113.87000275f, 52.29999924f), 32);
        data[33] = new FFHObject(new DBox(0, 0, 119.72000122f, 26.01000023f), 33);
        data[34] = new FFHObject(new DBox(0, 0, 132.53999329f, 21.89999962f), 34);
        data[35] = new FFHObject(new DBox(0, 0, 53.95000076f, 34.65000153f), 35);

        // -1 marks each box unplaced.
        for (int n = 0; n < data.length; n++) {
            data[n].box.x = -1;
            data[n].box.y = -1;
        }
    }

    /**
     * Creates random array
     */
    public void RandomTable(int j) {
        // j must be at least 1: the last slot is always written, so j = 0 fails on an empty array.
        data = new FFHObject[j];
        int l;
        for (l = 0; l < j - 1; l++) {

            // The (int) truncation gives whole sides from 10 to maxS+9, which is 10 to 69 for maxS
            // 60.
            double w = ((int) (Math.random() * maxS)) + 10;

            double h = ((int) (Math.random() * maxS)) + 10;

            // Boxes start at -1,-1 and in input order, so sort must run before autoplace.
            data[l] = new FFHObject(new DBox(-1, -1, w, h), l);
        }
        // Last entry is a small 2x2 box
        data[l] = new FFHObject(new DBox(-1, -1, 2, 2), l);
    }

    // ####################################################
    /** Print class variable(s) */
    public void printContent(String tit) {
        if (tit != null)
            System.out.println(tit);
        for (int n = 0; n < data.length; n++) {
            // Emits Java statements that rebuild data, using the array position n as the index
            // rather than the stored index.
            System.out.println("this.data[" + n + "] = new FFHObject(new DBox(0.0, 0.0, " +
                    Converter.formatDouble(data[n].box.w, 3, 8) + ", " + Converter.formatDouble(data[n].box.h, 3, 8) + "), " +
                    n + ");");
        }
    }

    /**
     * Writes fixed values into v[0]. The caller sees the change because the array holds a
     * reference to the same DBox. v must hold a non-null first element.
     */
    public void testVar(DBox v[]) {
        v[0].x = 10;
        v[0].y = 20;
        v[0].w = 30;
        v[0].h = 40;
    }

    /** return graphic pane */
    public DispPanel getPanel() {
        // Each call builds a new panel, which reads bin now and data on every repaint.
        return new DispPanel();
    }

    // =====================================================================
    // ####################################################
    // Main Program for testing
    // ####################################################
    // =====================================================================
    public static void main(String args[]) {
        FFDHPlacer pl;
        // Mode 2 is BETTER. The bin printed next is the default one, because test2 replaces it
        // afterwards.
        pl = new FFDHPlacer(null, 2);
        System.out.println("Bin=" + pl.bin);
        DBox bb[] = new DBox[5];
        bb[0] = new DBox(0, 0, 0, 0);
        pl.testVar(bb);
        System.out.println("Testbox = " + bb[0]);

        // Same order as init: load the data, sort it, then place it.
        pl.test2();
        pl.sort(pl.data);
        pl.autoplace();
        JFrame f = new JFrame();
        f.setTitle("FFDH Test");
        // getPanel runs after test2, so the panel uses test2's bin.
        f.getContentPane().add(pl.getPanel());
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.pack();
        f.setVisible(true);
    }


    // ************** Area Fill Using Straight Boxes ****************
    /**
     * Position the rectangles in rows sorted by height
     * 
     * @param bin_width
     *            Width of the bin
     * @param rects
     *            Input Rectangles
     */
    public void AlgSortByHeight(double bin_width, FFHObject[] rects) {
        // Reassigns only the local reference; the caller's array keeps its order.
        rects = sortR(rects);
        SubAlgFillOneColumn(bin_width, rects);
    }

    /**
     * Lays out rects in rows from y = 0 upward. Each step takes the first remaining rect that fits
     * the current row's free width. If none fits, a new row starts above the tallest rect so far
     * and takes the first remaining rect, even one wider than the bin. Example with width 100 and
     * widths 60, 50, 30: 60 goes at x 0, 30 at x 60, and 50 starts the second row.
     */
    public void SubAlgFillOneColumn(double bin_width, FFHObject[] rects) {
        Vector not_positioned = new Vector();
        Vector positioned = new Vector();
        int i;
        for (i = 0; i < rects.length; i++)
            not_positioned.addElement(rects[i]);
        double x = 0.0f;
        double y = 0;
        double row_hgt = 0;
        // Build rows
        while (not_positioned.size() > 0) {
            int next_rect = -1; // Index of Firstfit rectangle
            FFHObject rect;
            FFHObject tmp;
            for (i = 0; i < not_positioned.size(); i++) {
                tmp = (FFHObject) not_positioned.elementAt(i);
                // The scan runs in remaining order, so with the input sorted by height the tallest
                // rect that fits wins.
                if (x + tmp.box.w <= bin_width) {
                    next_rect = i;
                    break;
                }
            }
            // Create new row at bottom
            if (next_rect < 0) {
                y += row_hgt; // Set y to next row bottom
                x = 0.0f;
                row_hgt = 0.0f;
                next_rect = 0; // Take the first remaining rectangle
            }
            rect = (FFHObject) not_positioned.elementAt(next_rect);
            rect.box.x = x; // in a row the bottom is a constant
            rect.box.y = y;
            x += rect.box.w;
            if (row_hgt < rect.box.h)
                row_hgt = rect.box.h; // Reset current row height
            positioned.addElement(rect);
            not_positioned.removeElementAt(next_rect);
        }
        // Mirrors each y against bin.y and copies the rects into data in placement order; data
        // must be at least rects.length long.
        for (i = 0; i < positioned.size(); i++) {
            FFHObject t = (FFHObject) positioned.elementAt(i);
            t.box.y = bin.y - t.box.y;
            data[i] = t;
        }
    }

    // ================================================================

    long recursive_num_recursions = 0;
    /**
     * Counters that FillBoundedArea updates: the calls made and the times every rect ended up
     * positioned. They are never reset, so they add up over runs.
     */
    long recursive_num_solutions = 0;
    double recursive_bin_width = 0.0f;

    /**
     * Fill bin from bottom to top with horizontal stripes of highest rectangle
     * 
     * @param bin_width
     *            Width of the bin
     * @param rects
     *            Input Rectangles
     */
    public void AlgFillByStripes(double bin_width, FFHObject[] rects) {
        int i;
        // Assign all rectangles as unpositioned
        FFHObject[] best_rects = new FFHObject[rects.length];
        // The copies share each DBox with rects, so positions written through best_rects land in
        // the caller's boxes; only the positioned flags are fresh.
        for (int n = 0; n < rects.length; n++) 
            best_rects[n] = new FFHObject(rects[n].box, rects[n].index);
        // Tallest first, so each stripe takes its height from its first, tallest unpositioned
        // rect.
        best_rects = sortR(best_rects);
        int num_unpositioned = best_rects.length;
        double max_y = 0.0f;
        for (i = 0; i <best_rects.length; i++) {
            // Rects already placed by an earlier stripe's search are skipped.
            if (!best_rects[i].isPositioned) {
                num_unpositioned--;
                best_rects[i].isPositioned = true;
                best_rects[i].box.x = 0.0f;
                best_rects[i].box.y = max_y;
                // Fills the strip to the right of the stripe's first rect, from its width to
                // bin_width and as high as that rect. The search updates flags and positions in
                // best_rects in place.
                num_unpositioned = FillBoundedArea(best_rects[i].box.w, bin_width, max_y, max_y + best_rects[i].box.h, num_unpositioned,best_rects);
                // Stops once every rect is placed; otherwise the next stripe starts on top of this
                // one.
                if (num_unpositioned == 0)
                    break;
                else
                    max_y += best_rects[i].box.h;
            }
        }
        // Mirrors y against bin.y and copies rects into data in input order.
        for (i = 0; i < rects.length; i++) {
            FFHObject t = rects[i];
            t.box.y = bin.y - t.box.y;
            data[i] = t;
        }
    }


    /**
     * Recursive routine to consider placing the next piece horizontally or
     * vertically at the corner of a bounded area. Calls SolutionDensity to test
     * the relative density.
     * 
     * @param xmin
     *            Start horizontal position of the bin
     * @param xmax
     *            End horizontal position of the bin
     * @param ymin
     *            Bottom position of the bin
     * @param ymax
     *            Top position of the bin
     * @param num_unpositioned
     *            Number of unpositioned rectangles in rects
     * @param rects
     *            Working copy of input rectangles; takes the best trial's flags and positions
     * @return Number of rectangles still unpositioned
     */
    private int FillBoundedArea(double xmin, double xmax, double ymin, double ymax, int num_unpositioned, FFHObject[] rects) {
        int i;
        double density, best_density;
        // level is this call's number in the global counter and is used only in the trace output.
        recursive_num_recursions++;
        long level = recursive_num_recursions;
        // Nothing is left to place, so a complete solution is counted and the search stops.
        if (num_unpositioned <= 0) {
            recursive_num_solutions++;
            return num_unpositioned;
        }
        int best_num_unpositioned = num_unpositioned;
        // The default result is the input state. These copies share boxes with rects, so if no
        // rect fits, rects is written back unchanged.
        FFHObject[] best_rects = new FFHObject[rects.length];
        for (int n = 0; n < rects.length; n++)
            best_rects[n] = new FFHObject(rects[n].box, rects[n].index, rects[n].isPositioned);
        // A trial wins when its density is >= the best so far, so among equal densities the last
        // trial is kept, and even a trial with density 0 beats the start value.
        best_density = 0.0f;
        for (i = 0; i < rects.length; i++) {
            if (!rects[i].isPositioned) {
                // Only unpositioned rects that fit the area are tried, each in two layouts, and
                // each layout makes two recursive calls, so the number of calls grows very fast
                // with the number of rects.
                if (rects[i].box.w <= (xmax - xmin) && rects[i].box.h <= (ymax - ymin)) {
                    // Top left horizontal
                    int test1_num_unpositioned = num_unpositioned - 1;
                    // A deep copy with new DBox objects, so this trial's recursion cannot change
                    // rects or the other trial.
                    FFHObject[] test1_rects = new FFHObject[rects.length];
                    for (int n = 0; n < rects.length; n++)
                        test1_rects[n] = new FFHObject(new DBox(rects[n].box.x, rects[n].box.y, rects[n].box.w, rects[n].box.h), rects[n].index, rects[n].isPositioned);

                    test1_rects[i].box.x = xmin;
                    test1_rects[i].box.y = ymin;
                    test1_rects[i].isPositioned = true;
                    System.out.println("Level (H1)=" + level);
                    // First layout: the strip right of the rect, as high as the rect, then the
                    // full-width area above it. The first call writes its best placements into
                    // test1_rects, so the second call sees them.
                    test1_num_unpositioned = FillBoundedArea(xmin + rects[i].box.w, xmax, ymin, ymin + rects[i].box.h, test1_num_unpositioned, test1_rects);
                    System.out.println("Level (H2)=" + level);
                    test1_num_unpositioned = FillBoundedArea(xmin, xmax, ymin + rects[i].box.h, ymax, test1_num_unpositioned, test1_rects);
                    System.out.println("Level (H3)=" + level);
                    // Density is measured over the same two areas the recursion filled.
                    density = SolutionDensity(xmin + rects[i].box.w, xmax, ymin, ymin + rects[i].box.h, xmin, xmax,
                            ymin + rects[i].box.h, ymax, test1_rects);
                    if (density >= best_density) {
                        best_density = density;
                        // Keeps the trial array itself; no copy is needed because the trial is not
                        // touched again.
                        best_rects = test1_rects;
                        best_num_unpositioned = test1_num_unpositioned;
                    }
                    // Top left vertical
                    int test2_num_unpositioned = num_unpositioned - 1;
                    // A separate deep copy, so the second layout starts from the same state as the
                    // first.
                    FFHObject[] test2_rects = new FFHObject[rects.length];
                    for (int n = 0; n < rects.length; n++)
                        test2_rects[n] = new FFHObject(new DBox(rects[n].box.x, rects[n].box.y, rects[n].box.w, rects[n].box.h), rects[n].index, rects[n].isPositioned);
                    test2_rects[i].box.x = xmin;
                    test2_rects[i].box.y = ymin;
                    test2_rects[i].isPositioned = true;
                    System.out.println("Level (V1)=" + level);
                    // Second layout: the full-height area right of the rect, then only the column
                    // above it, as wide as the rect.
                    test2_num_unpositioned = FillBoundedArea(xmin + rects[i].box.w, xmax, ymin, ymax, test2_num_unpositioned, test2_rects);
                    System.out.println("Level (V2)=" + level);
                    test2_num_unpositioned = FillBoundedArea(xmin, xmin + rects[i].box.w, ymin + rects[i].box.h, ymax, test2_num_unpositioned, test2_rects);
                    System.out.println("Level (V3)=" + level);
                    density = SolutionDensity(xmin + rects[i].box.w, xmax, ymin, ymax, xmin, xmin + rects[i].box.w,
                            ymin + rects[i].box.h, ymax, test2_rects);
                    if (density >= best_density) {
                        best_density = density;
                        best_rects = test2_rects;
                        best_num_unpositioned = test2_num_unpositioned;
                    }
                }
            }
        }
        // Writes the winner's flags and positions into the caller's objects in place; this is how
        // results reach AlgFillByStripes and the outer recursion levels.
        for (int n = 0; n < rects.length; n++) {
            rects[n].isPositioned = best_rects[n].isPositioned;
            rects[n].box.x = best_rects[n].box.x;
            rects[n].box.y = best_rects[n].box.y;
        }
        return best_num_unpositioned;
    }

    /**
     * Returns density of the two bounded areas together
     * 
     * @param xmin1
     *            Start horizontal position of the 1st area
     * @param xmax1
     *            End horizontal position of the 1st area
     * @param ymin1
     *            Bottom position of the 1st area
     * @param ymax1
     *            Top position of the 1st area
     * @param xmin2
     *            Start horizontal position of the 2nd area
     * @param xmax2
     *            End horizontal position of the 2nd area
     * @param ymin2
     *            Start vertical position of the 2nd area
     * @param ymax2
     *            End vertical position of the 2nd area
     * @param rects
     *            Current array of input rectangles
     * @return Covered area divided by the area of both regions
     */
    private double SolutionDensity(double xmin1, double xmax1, double ymin1, double ymax1, double xmin2, double xmax2,
            double ymin2, double ymax2, FFHObject[] rects) {
        int i;
        double area_covered = 0;
        DBox rect1 = new DBox(xmin1, ymin1, xmax1 - xmin1, ymax1 - ymin1);
        DBox rect2 = new DBox(xmin2, ymin2, xmax2 - xmin2, ymax2 - ymin2);
        // A positioned rect that intersects either area counts once, with its whole area, even if
        // only part of it lies inside, so the result can exceed 1.
        for (i = 0; i < rects.length; i++)
            if (rects[i].isPositioned && (IntersectsWith(rects[i].box, rect1) || IntersectsWith(rects[i].box, rect2)))
                area_covered += rects[i].box.w * rects[i].box.h;
        // Example: areas of 10x5 and 20x3 give 110, and one positioned 4x5 rect inside the first
        // gives 20/110, about 0.18. A total area near zero returns 0 instead of dividing.
        double denom = rect1.w * rect1.h + rect2.w * rect2.h;
        if (Math.abs(denom) < 0.001f)
            return 0;
        else
            return area_covered / denom;
    }

    /**
     * Check if two rectangles overlap
     */
    public boolean IntersectsWith(DBox a, DBox b) {
        Rectangle r, g;
        // Scales to thousandths and rounds to int so java.awt.Rectangle can be used; a is shifted
        // right by one unit and made one unit taller, while b is not.
        int h = (int) (a.h * 1000.0f + 0.5f) + 1;
        int y = (int) (a.y * 1000.0f + 0.5f);
        // Each rectangle's y is moved up by its own scaled height. Rectangle.intersects returns
        // false for a zero or negative width or height and for rectangles that only share an edge.
        r = new Rectangle((int) (a.x * 1000.0f + 0.5f) + 1, y + h, (int) (a.w * 1000.0f + 0.5f), h);
        h = (int) (b.h * 1000.0f + 0.5f);
        y = (int) (b.y * 1000.0f + 0.5f);
        g = new Rectangle((int) (b.x * 1000.0f + 0.5f), y + h, (int) (b.w * 1000.0f + 0.5f), h);
        return r.intersects(g);
    }

    // Start and length of a box along one axis
    class mVector {
        double start;
        double length;

        public mVector(double a, double b) {
            start = a;
            length = b;
        }
    }

    /*
     * Check whether 2 rectangles overlap on both axes by more than the
     * tolerance; returns null otherwise.
     */
    public double[] IntersectsWith2(DBox a, DBox b) {
        // Overlaps of up to 0.01 on an axis count as none.
        DPoint tolerance = new DPoint(0.01, 0.01);

        double[] res = null;

        // The horizontal test comes first; the vertical test runs only if that one finds an
        // overlap.
        double[] cmp = compareMVectors(new mVector(a.x, a.w), new mVector(b.x, b.w), tolerance.x);
        if (cmp != null) {

            res = new double[6];
            res[0] = cmp[0]; // Amount of horizontal overlap
            res[2] = cmp[1]; // Horizontal start of overlap
            res[4] = cmp[2]; // Horizontal length of overlap

            cmp = compareMVectors(new mVector(a.y, a.h), new mVector(b.y, b.h), tolerance.y);
            if (cmp != null) {
                res[1] = cmp[0]; // Amount of vertical overlap
                res[3] = cmp[1]; // Vertical start of overlap
                res[5] = cmp[2]; // Vertical length of overlap
            }
            else {
                res = null;
            }
        }


        return res;
    }

    /**
     * Orders the two spans by start, with a first on ties. It returns null unless the earlier
     * span's end lies beyond the later start by more than tolerance. Otherwise it returns [signed
     * distance from later start to earlier end, later start, signed overlap length], where the
     * sign is -1 when a starts first and +1 when b does. Examples: a (0,10) and b (6,10) give [-4,
     * 6, -4]; a (0,10) and b (2,3) give [-8, 2, -3].
     */
    private double[] compareMVectors(mVector a, mVector b, double tolerance) {
        double sign;
        double ox;
        mVector p1, p2;

        if (a.start > b.start) {
            p1 = b;
            p2 = a;
            sign = 1.0f;
        }
        else {
            p1 = a;
            p2 = b;
            sign = -1.0f;
        }

        // Find overlapping part of vectors along p1
        double dx = p1.start + p1.length - p2.start;
        // Spans that nearly touch are treated as touching, which gives no overlap.
        if (Math.abs(dx) <= tolerance)
            dx = 0.0;

        // Result: signed overlap, start of p2, signed length of overlap
        double[] res = null;
        if (dx > 0) {
            res = new double[3];
            ox = dx;
            dx *= sign;
            // When the later span ends inside the earlier one, its whole length is the overlap,
            // while res[0] still holds the distance to the earlier span's end.
            if ((p2.start + p2.length) < (p1.start + p1.length))
                ox = p2.length;
            ox *= sign;
            res[0] = dx;
            res[1] = p2.start;
            res[2] = ox;
        }

        return res;
    }

    public void test4() {
        // A fixed sample set with its own smaller bin.
        data = new FFHObject[9];
        bin = new DPoint(585, 832);
        data[0] = new FFHObject(new DBox(0, 0, 166, 272), 8);
        data[1] = new FFHObject(new DBox(0, 0, 166, 272), 9);
        data[2] = new FFHObject(new DBox(0, 0, 166, 272), 10);
        data[3] = new FFHObject(new DBox(0, 0, 166, 272), 11);
        data[4] = new FFHObject(new DBox(0, 0, 166, 272), 12);
        data[5] = new FFHObject(new DBox(0, 0, 47, 86), 47);
        data[6] = new FFHObject(new DBox(0, 0, 47, 86), 48);
        data[7] = new FFHObject(new DBox(0, 0, 47, 86), 49);
        data[8] = new FFHObject(new DBox(0, 0, 47, 86), 50);
        for (int n = 0; n < data.length; n++) {
            data[n].box.x = -1;
            data[n].box.y = -1;
        }
    }

    public void test3() {
        // Seventy fixed boxes in groups of equal size, each with its index equal to its slot.
        data = new FFHObject[70];
        bin = new DPoint(885, 2032);
        data[0] = new FFHObject(new DBox(0, 0, 388, 258), 0);
        data[1] = new FFHObject(new DBox(0, 0, 388, 258), 1);
        data[2] = new FFHObject(new DBox(0, 0, 388, 258), 2);
        data[3] = new FFHObject(new DBox(0, 0, 388, 258), 3);
        data[4] = new FFHObject(new DBox(0, 0, 388, 258), 4);
        data[5] = new FFHObject(new DBox(0, 0, 388, 258), 5);
        data[6] = new FFHObject(new DBox(0, 0, 388, 258), 6);
        data[7] = new FFHObject(new DBox(0, 0, 388, 258), 7);

        data[8] = new FFHObject(new DBox(0, 0, 166, 272), 8);
        data[9] = new FFHObject(new DBox(0, 0, 166, 272), 9);
        data[10] = new FFHObject(new DBox(0, 0, 166, 272), 10);
        data[11] = new FFHObject(new DBox(0, 0, 166, 272), 11);
        data[12] = new FFHObject(new DBox(0, 0, 166, 272), 12);
        data[13] = new FFHObject(new DBox(0, 0, 166, 272), 13);
        data[14] = new FFHObject(new DBox(0, 0, 166, 272), 14);
        data[15] = new FFHObject(new DBox(0, 0, 166, 272), 15);

        data[16] = new FFHObject(new DBox(0, 0, 102, 181), 16);
        data[17] = new FFHObject(new DBox(0, 0, 102, 181), 17);
        data[18] = new FFHObject(new DBox(0, 0, 102, 181), 18);
        data[19] = new FFHObject(new DBox(0, 0, 102, 181), 19);

        data[20] = new FFHObject(new DBox(0, 0, 59, 242), 20);
        data[21] = new FFHObject(new DBox(0, 0, 59, 242), 21);
        data[22] = new FFHObject(new DBox(0, 0, 59, 242), 22);
        data[23] = new FFHObject(new DBox(0, 0, 59, 242), 23);

        data[24] = new FFHObject(new DBox(0, 0, 60, 161), 24);
        data[25] = new FFHObject(new DBox(0, 0, 60, 161), 25);
        data[26] = new FFHObject(new DBox(0, 0, 60, 161), 26);
        data[27] = new FFHObject(new DBox(0, 0, 60, 161), 27);

        data[28] = new FFHObject(new DBox(0, 0, 75, 110), 28);
        data[29] = new FFHObject(new DBox(0, 0, 75, 110), 29);
        data[30] = new FFHObject(new DBox(0, 0, 75, 110), 30);

        data[31] = new FFHObject(new DBox(0, 0, 71, 109), 31);
        data[32] = new FFHObject(new DBox(0, 0, 71, 109), 32);
        data[33] = new FFHObject(new DBox(0, 0, 71, 109), 33);

        data[34] = new FFHObject(new DBox(0, 0, 59, 127), 34);
        data[35] = new FFHObject(new DBox(0, 0, 59, 127), 35);
        data[36] = new FFHObject(new DBox(0, 0, 59, 127), 36);
        data[37] = new FFHObject(new DBox(0, 0, 59, 127), 37);

        data[38] = new FFHObject(new DBox(0, 0, 74, 73), 38);
        data[39] = new FFHObject(new DBox(0, 0, 74, 73), 39);
        data[40] = new FFHObject(new DBox(0, 0, 74, 73), 40);
        data[41] = new FFHObject(new DBox(0, 0, 74, 73), 41);
        data[42] = new FFHObject(new DBox(0, 0, 74, 73), 42);
        data[43] = new FFHObject(new DBox(0, 0, 74, 73), 43);

        data[44] = new FFHObject(new DBox(0, 0, 68, 73), 44);
        data[45] = new FFHObject(new DBox(0, 0, 68, 73), 45);
        data[46] = new FFHObject(new DBox(0, 0, 68, 73), 46);

        data[47] = new FFHObject(new DBox(0, 0, 47, 86), 47);
        data[48] = new FFHObject(new DBox(0, 0, 47, 86), 48);
        data[49] = new FFHObject(new DBox(0, 0, 47, 86), 49);
        data[50] = new FFHObject(new DBox(0, 0, 47, 86), 50);

        data[51] = new FFHObject(new DBox(0, 0, 72, 54), 51);
        data[52] = new FFHObject(new DBox(0, 0, 72, 54), 52);
        data[53] = new FFHObject(new DBox(0, 0, 72, 54), 53);
        data[54] = new FFHObject(new DBox(0, 0, 72, 54), 54);
        data[55] = new FFHObject(new DBox(0, 0, 72, 54), 55);
        data[56] = new FFHObject(new DBox(0, 0, 72, 54), 56);

        data[57] = new FFHObject(new DBox(0, 0, 58, 58), 57);
        data[58] = new FFHObject(new DBox(0, 0, 58, 58), 58);
        data[59] = new FFHObject(new DBox(0, 0, 58, 58), 59);
        data[60] = new FFHObject(new DBox(0, 0, 58, 58), 60);
        data[61] = new FFHObject(new DBox(0, 0, 58, 58), 61);
        data[62] = new FFHObject(new DBox(0, 0, 58, 58), 62);

        data[63] = new FFHObject(new DBox(0, 0, 54, 50), 63);
        data[64] = new FFHObject(new DBox(0, 0, 54, 50), 64);
        data[65] = new FFHObject(new DBox(0, 0, 54, 50), 65);

        data[66] = new FFHObject(new DBox(0, 0, 39, 60), 66);
        data[67] = new FFHObject(new DBox(0, 0, 39, 60), 67);
        data[68] = new FFHObject(new DBox(0, 0, 39, 60), 68);
        data[69] = new FFHObject(new DBox(0, 0, 39, 60), 69);

        // -1 marks each box unplaced until a placement method sets it.
        for (int n = 0; n < data.length; n++) {
            data[n].box.x = -1;
            data[n].box.y = -1;
        }
    }

}
