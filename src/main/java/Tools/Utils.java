package Tools;

import Gui.EnvironmentObject;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.activation.UnsupportedDataTypeException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class Utils {
    /**
     * Set by doCopy and askForDir to describe why they failed.
     */
    public  String errorinfo = ""; 
    /**
     * Set by askForAFile from the selected path.
     */
    public  String dir ;
    JFrame parnt ;

    public Utils(JFrame parent){
        parnt = parent;
    }
    public Utils(){
        // Without a parent, a new frame that is never shown serves as the owner of the dialogs.
        parnt = new JFrame();
    }
    // Do a GOption Pane
     public  boolean setGOptionPane(GLF glf,String title,String[] txt,int mode){
         // Defaults: font size 12, align 0, no custom buttons.
         return setGOptionPane(glf,title,txt,12,mode,0,null);
     }// end of setGOptionPane()
     // Do a GOption Pane
     public boolean setGOptionPane(GLF glf,String title,String[] txt,int mode,int align){
         return setGOptionPane(glf,title,txt,12,mode,align,null);
     }// end of setGOptionPane()
    
    // Do a GOption Pane
    @SuppressWarnings("null")
    public boolean setGOptionPane(GLF glf,String title,String[] txt,int fontsize,int mode,int align,String[] butt){
        Alarmbox al;
        
        if (butt == null)
	    al = new Alarmbox(glf,parnt,title,txt,fontsize,mode,align);
        else 
             al = new Alarmbox(glf,parnt,title,txt,fontsize,mode,align,butt," ");
        al.setVisible(true);
        // The outcome is read from the static Alarmbox.OK once setVisible has returned.
        boolean ok = Alarmbox.OK;
        al = null;
        return ok;
    }// end of setGOptionPane()
    
    // This dialog has the title : Confirmation Box
    public int doConfirmationPane(String text) { 
        return doConfirmationPane(text,null);
    }// end of doConfirmationPane()
     
    // This dialog has the title : Confirmation Box
    public int doConfirmationPane(String text,String title) { 
        //custom title, question icon
        Object[] options = { "Yes", "No" };
        String tit = title;
        if ( tit == null ) tit = "Confirmation Box";
         // When options are given, JOptionPane shows them in place of the YES_NO_CANCEL buttons.
         // The result is 0 for Yes, 1 for No, or CLOSED_OPTION (-1) when the dialog is closed.
         return JOptionPane.showOptionDialog(parnt,
                text,
                tit,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, //do not use a custom Icon
                options, //the titles of buttons
                options[0]);
    }// end of doConfirmationPane()
    /**
     * options must hold at least one entry, because options[0] is the default choice.
     */
    public int doConfirmationPane(String text,String title,Object[] options) { 
        //custom title, question icon
        String tit = title;
        if ( tit == null ) tit = "Confirmation Box";
         return JOptionPane.showOptionDialog(parnt,
                text,
                tit,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, //do not use a custom Icon
                options, //the titles of buttons
                options[0]);
    }// end of doConfirmationPane()
     
    // This dialog has the title : Message Box
    public int doMessagePane(String text) { 
        return doMessagePane(text,null);
    }// end of doMessagePane()
    // This dialog has the title : Message Box
    public int doMessagePane(String text,String title) { 
        //custom title, error icon
        Object[] options = { "OK" };
        String tit = title;
        if ( tit == null ) tit = "Message Box";
         return JOptionPane.showOptionDialog(parnt,
                text,
                tit,
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null, //do not use a custom Icon
                options, //the titles of buttons
                options[0]);
    }// end of doMessagePane()
    
    // a information Box 
    public  int doInfoPane(String text) { 
        //information icon
        Object[] options = { "OK" };
         return JOptionPane.showOptionDialog(parnt,
                text,
                "Info Box",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null, //do not use a custom Icon
                options, //the titles of buttons
                options[0]);
    }// end of doInfoPane()
    
    // Das String Panel
    public String doInputPane(String text){
         // The dialog has no parent frame. The result is null when it is cancelled.
         return JOptionPane.showInputDialog( text );
    }// end of doInputPane()
    
    @SuppressWarnings("null")
    public Image[] loadResourceImages(Object parent,String[] images){
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // parent must be a Component. All images share tracker ID 0, so waitForAll waits for every
        // one of them.
        MediaTracker tracker = new MediaTracker((Component)parent);
        
        // Create an Image object
        Image[] im = new Image[images.length];
        for ( int i=0;i<im.length;i++ ){
            // Entries whose resource is not found stay null in the result.
            im[i] = null;
            URL url = getResourceURL(images[i]);
            if ( url != null ){
                im[i] = toolkit.getImage(url);
                tracker.addImage(im[i],0);
            }
        };
        try {
            tracker.waitForAll();
        }catch ( InterruptedException e ){
              System.out.println("error waiting for Images !");
        }

        
        return im;
     }// end of loadResourceImages()
     // get the URL of a system resource, null if it can not be loaded
     public URL getResourceURL(String file){
        URL imageURL = null;
       try{
            imageURL = ClassLoader.getSystemResource(file);
        } catch (Exception e) {
            System.out.println("Converter.getResourceURL() Couldn't load resource:"+file);
            imageURL = null;
            e.printStackTrace();
        }
        return imageURL;
     }// end getResourceURL()

    
    public  int identifyFile(String path){
        File fdes = new File(path);
        if (!fdes.exists())
            return -1;
        FileInputStream fis;
        try {
            fis = new FileInputStream(fdes);
        }catch (Exception e){
            return -1;
        }
        return identifyFile(fis);
    }// end of identifyFile()
    
    /**
     * Reads up to four bytes and advances the stream past them. The result is 3 for the UTF-8
     * mark, 0 when no mark is found and -1 when reading fails.
     */
    public  int identifyFile(InputStream is){
        int res = 0;
        
        try {
            byte[] b = new byte[4];
            is.read(b);
            if ((b[0]&0xff)==0xff && (b[1]&0xff)==0xfe){
                if (b[2]==0)
                    res = 1;
                else
                   res = 2;
            }else if ((b[0]&0xff)==0xef && (b[1]&0xff)==0xbb && (b[2]&0xff)==0xbf)
                res = 3;
        }catch (Exception e){
            return -1;
        }
        return res;
    }// end of identifyFile()
    
    /**
     * The codes returned match those of identifyFile and getStreamReader: 1 UTF-32, 2 UTF-16, 3
     * UTF-8, and 0 for null or any other name. Names are compared case-insensitively.
     */
    public int identifyCharset(String in){
        int ret = 0;
        if ( in == null ) return ret;
        if ( in.equalsIgnoreCase("UTF-32") )  ret = 1;
        else if (in.equalsIgnoreCase("UTF-16"))  ret = 2;
        else if (in.equalsIgnoreCase("UTF-8"))  ret = 3;
        return ret;
    }// end of identifyCharset()
    

    public  InputStreamReader getStreamReader(InputStream fis,int type){
        InputStreamReader isr = null;
        try {
                // The type codes are those of identifyFile and identifyCharset. The UTF-32 and
                // UTF-16 decoders read a byte-order mark themselves and take its byte order; a
                // UTF-8 mark is read past only when the file has one, as a charset given by name
                // says nothing of a mark. Any other type uses the platform default charset.
                switch ( type ) {
                        case 1:
                            isr = new InputStreamReader(fis,"UTF-32");
                            break;
                        case 2:
                            isr = new InputStreamReader(fis,"UTF-16");                          
                            break;
                        case 3:
                            byte[] b = new byte[3];
                            fis = new BufferedInputStream(fis);
                            fis.mark(3);
                            fis.read(b);
                            if ((b[0]&0xff)!=0xef || (b[1]&0xff)!=0xbb || (b[2]&0xff)!=0xbf) fis.reset();
                            isr = new InputStreamReader(fis,"UTF-8");                           
                            break;
                        default:
                            isr = new InputStreamReader(fis);
                            break;
                }
                return isr;
        }catch (UnsupportedEncodingException ux){
                System.out.println("rt.getStreamReader() "+ux);
                return null;
        }catch (Exception x){
                return null;
        }
    }// end of getStreamReader()

    /**
     * When mode is true, lines starting with '#' are dropped. null is returned for a missing file
     * or a read failure.
     */
    public  Vector readTextFile(String path,String charset,boolean mode){
        File fd = new File(path);
        System.out.println("readTextFile !");
        if (!fd.exists()){
                System.out.println("Utils.readTextFile() : file:"+path+"  does not exist !");
                return null;
        }
        return readTextFile(fd,charset,mode);
    }// end of readTextFile()

    public  Vector readTextFile(File fd,String charset,boolean mode){
        try {
                int type = 0;
                // Without a charset, the encoding is taken from the file's byte-order mark.
                if ( charset == null )
                     type = identifyFile(fd.getPath());
                else type = identifyCharset(charset);

                // A new stream is opened here, so the mark bytes getStreamReader skips are the
                // first bytes of the file.
                InputStreamReader isr = getStreamReader(new FileInputStream(fd),type);
                System.out.println("readTextFile isr created!");
                return readTextFile(isr,mode);
        }catch (FileNotFoundException ex){
                System.out.println("FileNotFoundException");
                return null;
        }
    }// end of readTextFile()

    public  Vector readTextFile(Reader re,boolean mode){
        BufferedReader br = new BufferedReader(re);
        Vector res = new Vector();
        String line ;
        try {
        while ((line=br.readLine())!=null){
            if (mode){ 
                if (!line.startsWith("#"))
                     res.addElement(line);
            }else 
                   res.addElement(line);
        }
        br.close();
        return res;

        }catch (IOException e){
                System.out.println("Utils.readTextFile(): catched "+e);
                return null;
        }
    }// end of readTextFile(

    public boolean save(String file,String charset,Vector raw){
         File of = new File(file+"~");
         File f = new File(file);
         // The existing file becomes file~ before it is rewritten. The result of the rename is not
         // checked, and writing goes on either way.
         f.renameTo(of);
         try {
            PrintWriter prs = null;
            if ( charset != null ) {
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(f),charset);
                prs = new PrintWriter(out);
            }else 
                    prs = new PrintWriter(new FileOutputStream(f));
            // PrintWriter reports write errors only through checkError, so an IOException caught
            // here comes from opening the file.
            for ( int n = 0 ; n<raw.size();n++ )
                prs.println((String)raw.elementAt(n));
            prs.close();
            return true;
         }catch (IOException e){
             System.out.println("Save(): "+e);
             return false;
         }
    }// end of save(

    public boolean save(String file,String charset,String s){
         File of = new File(file+"~");
         File f = new File(file);
         f.renameTo(of);
         try {
            PrintWriter prs = null;
            if ( charset != null ) {
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(f),charset);
                prs = new PrintWriter(out);
            }else 
                    prs = new PrintWriter(new FileOutputStream(f));
            prs.println(s);
            prs.close();
            return true;
         }catch (IOException e){
             System.out.println("Save(): "+e);
             return false;
         }
    }// end of save(

    /**
     * Get the base name from file which means:
     * the complete name without the ending
     */
    public String getBaseName(String in){
       String base = in;
       try {
           int n = in.lastIndexOf(".");
           // n > 0 keeps names that begin with their only dot whole, so ".profile" stays
           // ".profile", while "a.b.c" gives "a.b". A null input is caught and returned as null.
           if ( n > 0 )
               base = in.substring(0,n);
       }catch (Exception e){}
       return base;
    }// end of getBaseName()
    /**
     * Get the values separated by char sepchar.
     * Repeated separators produce no empty values.
     */
    public String[] getSeparatedValues(String line,int sepchar){
        Vector res = new Vector();
        // remove leading separators
        line = removeFirstSepchar(line,sepchar);
        int index = line.indexOf(sepchar);
        // Because leading separators are always stripped first, index is either -1 or above 0
        // here, so the test never meets a separator at position 0.
        while ( index > 0) {
             res.addElement(line.substring(0,index));
             line = line.substring(index+1,line.length());
             // remove leading separators
             line = removeFirstSepchar(line,sepchar);
             index = line.indexOf(sepchar);
         }
         if ( line.length() > 0 )
             res.addElement(line);
        String[] t = new String[res.size()];
        res.toArray(t);
        return t;
        
    }// end of getSeparatedValues(

    /**
     * Remove all leading sepchars
     */
    public String removeFirstSepchar(String in,int sepchar){
        int index = in.indexOf(sepchar);
        while ( index == 0) {
             in = in.substring(index+1,in.length());
             index = in.indexOf(sepchar);
        }
        return in;
    }// end of removeFirstSepchar(

    /**
     * ask for a path
     */
    public String askForAPath(JFrame parent,String defDir,String title){
       JFileChooser fc = new JFileChooser();
       
       File cdir = new File(defDir);
       fc.setDialogTitle(title);
       fc.setCurrentDirectory(cdir);
       fc.setMultiSelectionEnabled (false);
       fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
       String sDir = null;

       int returnVal = fc.showOpenDialog(parent);
       if (returnVal == JFileChooser.APPROVE_OPTION) {
           File file = fc.getSelectedFile();
           sDir = file.getPath();
           // The returned path always ends with the platform separator.
           if ( !sDir.endsWith(File.separator)) sDir +=File.separator;
           return sDir;
       }
       return null;
    }// end of askForAPath()

    /**
     * ask for a file
     */
    public String askForAFile(Component parent,String defDir,String title){
         return askForAFile(parent,defDir,title,null);
    }// end of askForAFile()
     /**
      * ask for a file
      */
     public String askForAFile(Component parent,String defDir,String title,FileFilter filter){

        JFileChooser fc = new JFileChooser();
        if(filter != null) fc.addChoosableFileFilter(filter);

        File cdir = new File(defDir);
        fc.setDialogTitle(title);
        fc.setCurrentDirectory(cdir);
        fc.setMultiSelectionEnabled (false);
        String sDir = null;

        int returnVal = fc.showOpenDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            sDir = file.getPath();
            // Only the bare file name is returned. The directory part ends up in the field dir.
            dir = Converter.getPath(sDir);
            String  sFile = file.getName();
            if ( !sDir.endsWith(File.separator)) sDir +=File.separator;
            return sFile;
        }
        return null;
     }// end of askForAFile()


    public String askForDir(EnvironmentObject evo,String defDir,boolean mode){
        int n = 0;
        String lenpath = defDir;

        // With mode set and a non-ftp default, the first ftp drive is used instead. Without mode
        // and an ftp default, the first non-ftp drive is used. If no such drive exists, defDir
        // stays.
        if (mode && !lenpath.startsWith("ftp://")){
            for (n=0;n<evo.drives.size();n++){
                NetTbl.Drive d = (NetTbl.Drive)evo.drives.elementAt(n);
                if (d.getLocalPath().startsWith("ftp://")){
                    lenpath = d.getLocalPath();
                    break;
                }
            }
        }else if (!mode && lenpath.startsWith("ftp://")){
            for (n=0;n<evo.drives.size();n++){
                NetTbl.Drive d = (NetTbl.Drive)evo.drives.elementAt(n);
                if (!d.getLocalPath().startsWith("ftp://")){
                    lenpath = d.getLocalPath();
                                         break;
                }
            }

        }

        String dDir = "";
        String dFile = "";
        int gfMode = 8;
        if ( evo.dProp.getDoFileNameMatch() ) gfMode |= 0x40;
        GFileDialog gfd = new GFileDialog(evo.glf,parnt,evo.SystemPath,evo.blang.getText(203),
                                          GFileDialog.getLang(evo.blang),
                                          evo.drives,
                                          gfMode,evo.dProp.alwaysCopy,evo.dProp.alwaysMove);
        gfd.setTimeout(evo.dProp.netTimeout);
        gfd.setFilename("");
        // If the wanted directory cannot be entered, the dialog's root is tried. Only when that
        // fails too is null returned, with errorinfo set.
        if ( !gfd.setDirectory(lenpath) ){
            // can not set Directory
            lenpath = gfd.getRoot();
            if ( !gfd.setDirectory(lenpath) ){
                //可能不存在的目标目录！
                errorinfo = "Not possible to change into directory:"+lenpath;
                return null;
            }
        }
        gfd.setImageFilter();
        if ( evo.def != null )  gfd.setDefaults(evo.def.matchC);
        gfd.setVisible(true);
        dDir = gfd.getDirectory();
        // The match-case setting is stored back only when a directory was chosen.
        if ( dDir != null && dDir.length() > 0){
             if ( evo.def != null ) evo.def.matchC = gfd.getMatchCase();
            return dDir;
        }
        // could not open Dir !
        System.out.println("doFileCopy() :  illegal destination Dir!"+dDir);
        errorinfo = "Illegal desination dir:"+dDir;
        return null;
    } // end of askforDir()


    /**
     * Selection Panel
     */
      public  JPanel getDirSelectionPanel(int index,String[] txt,String path,
                                          ActionListener al,FocusListener fl,
                                          boolean editable,JLabel[] la,JTextField[] ptfs,JButton[] bts,JButton[] clr){
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        int gap = 1;
        p.setBorder(BorderFactory.createEmptyBorder(gap,gap,gap,gap));
        // txt needs at least three entries, or four when clr is given. Every array must be longer
        // than index.
        la[index] = new JLabel(txt[0],JLabel.LEFT);
        p.add("North",la[index]);
        ptfs[index] = new JTextField(path);
        ptfs[index].setEditable(editable);
        ptfs[index].setBackground(editable?Color.white:Color.gray);
        // The text field and the buttons share the listener al, so al has to tell them apart by
        // the event source.
        ptfs[index].addActionListener(al);
        if ( fl != null ) ptfs[index].addFocusListener(fl);
        p.add("Center",ptfs[index]);
        ptfs[index].setToolTipText(txt[1]);
        JPanel bt = new JPanel();
        bts[index]  = new JButton(txt[2]);
        bt.add(bts[index]);
        bts[index].addActionListener(al);
        bts[index].setToolTipText(txt[1]);
        if (clr != null){
            clr[index]  = new JButton(txt[3]);
            bt.add(clr[index]);
            clr[index].addActionListener(al);

      }
        p.add("East",bt);
        return p;
      } // end of getDirSelectionPanel()
      
     /**
      *  Get me a Panel with choiches for the parameters!
      */
     public  JPanel getChoicePanel(int index,String latext,String otext,
                                          Vector elements,ActionListener al,
                                          JLabel[] la,JComboBox[] combo){
        
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        int gap = 2;
        p.setBorder(BorderFactory.createEmptyBorder(gap,gap,gap,gap));        
        la[index] = new JLabel(latext,JLabel.LEFT);
        p.add("North",la[index]);

            // The combo box is built over the given Vector itself. la and combo must be longer
            // than index.
            combo[index] = new JComboBox(elements);
            combo[index].setBackground(Color.white);
            combo[index].addActionListener(al);
            if (otext != null) {
                combo[index].setToolTipText(otext);
            }
            p.add("Center", combo[index]);        

        return p;
    }// end of getChoicePanel()
    
    /**
     * Get me a Panel with a text field for a parameter!
     */
    public  JPanel getTextPanel(int index,String latext,String otext, 
                                         String unit,
                                         ActionListener al,FocusListener af,
                                         JLabel[] la,JTextField[] ptf,JLabel[] uni
            ){
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        int gap = 2;
        p.setBorder(BorderFactory.createEmptyBorder(gap,gap,gap,gap));
        la[index] = new JLabel(latext,JLabel.LEFT);
        p.add("North",la[index]);
        ptf[index] = new JTextField("",20);
        ptf[index].setBackground(Color.white);
        ptf[index].addActionListener(al);
        ptf[index].addFocusListener(af);
        if (otext != null) {
            ptf[index].setToolTipText(otext);
            la[index].setToolTipText(otext);
        }                
        p.add("Center", ptf[index]);
        // The unit label is added only when both unit and uni are given.
        if ( unit != null && uni != null ){
            uni[index] = new JLabel(unit,JLabel.LEFT);
            p.add("East",uni[index]);
        }
        return p;
    }// end of getTextPanel()
     /**
      * Get all other files at path which belong to the same Job
      * as file, i.e. Test_2.jpg Test_3.jpg for Test.jpg
      */
    public Vector getSepsForJob(String path,String file){
         String[] li=null;
         File xfi = new File(path);
         li = xfi.list();

         Vector res = new Vector();
         // path must name a readable directory, since list() returns null otherwise.
         for ( int n=0;n<li.length;n++){
             if ( belongsToJob(li[n],file) ) res.addElement(li[n]);
         }
    
         return res;
    }// end of getSepsForJob()
    public boolean belongsToJob(String in,String job){
        String base = Converter.getJobName(job);
         String type = Converter.getFileType(job).toLowerCase();
         String jobtype = Converter.getFileType(job).toLowerCase();

         String tmp = Converter.getJobName(in);
         if ( tmp.equalsIgnoreCase(base)){
             if ( Converter.isImageType(in,type)){
                // The job file itself is left out. belongsToJobInclude keeps it.
                if ( !in.equalsIgnoreCase(job)){
                    if ( jobtype.equalsIgnoreCase(type)) {
                        return true;
                    }
                }
             }
         }
         return false;
     } // end of belongsToJob()

      public boolean belongsToJobInclude(String in,String job){
        String base = Converter.getJobName(job);
         String type = Converter.getFileType(job).toLowerCase();

         String tmp = Converter.getJobName(in);
         if ( tmp.equalsIgnoreCase(base)){
             if ( Converter.isImageType(in,type)){
                 return true;
             }
         }
         return false;
     } // end of belongsToJobInclude()

     /**
      * True for "true", "on", "yes" or "1" in any case. Anything else, including null, gives
      * false.
      */
     public  boolean checkState(String tm){
         boolean b = false;
         try {
             tm = tm.toLowerCase();
             if (tm.equals("true") || tm.equals("on") || tm.equals("yes") || tm.equals("1")   ) b = true;
             else b =  false;
         }catch (NullPointerException e){
         }
         return b;

     }// end of checkState()
     
     public  boolean doCopy(File fdes,String outname){
        boolean done = false;
        boolean error  = false;
        // errorinfo is cleared here so that it only ever describes this call.
        errorinfo = "";
        if (!fdes.exists()){
            errorinfo = errorinfo + "The file tried to copy does not exist !"+fdes.getName();
            return true;
        }

        long filesize = fdes.length();
        // Empty files are refused before any target file is created.
        if (filesize<=0){
            errorinfo = errorinfo + "This file is empty:"+fdes.getName()+" length="+filesize;

            return true;
        }
        FileOutputStream fos = null;
        FileInputStream fis = null;
        // The copy moves data in chunks of 16 KiB.
        int buffersize = 16384;
        byte[] buf = new byte[buffersize];
        done = false;
        int bytesWritten = 0;
        try {
            fos = new FileOutputStream(new File(outname));
            fis = new FileInputStream(fdes);
            while (!error && !done){
                int n = fis.read(buf, 0, buffersize);
                if (n==-1){
                    done = true;
                    continue;
                }
                 fos.write(buf, 0, n);
                 bytesWritten = bytesWritten +n;
            }
        }catch (EOFException e){
               System.out.println("doCopy(): Exception"+e);
               this.errorinfo = "doCopy(): Exception"+e;
        }catch (IOException ex){
                error = true;
                System.out.println("doCopy(): Exception"+ex);
                this.errorinfo = "doCopy(): Exception"+ex;
        }
        try {
            fis.close();
            fos.close();
        }catch (IOException e){
            error = true;
            System.out.println("doCopy(1) close: IOException: "+e);
            this.errorinfo = "doCopy() close: IOException: "+e;
        }catch (java.lang.Exception exx){
            error = true;
            this.errorinfo = "doCopy() Exception: "+exx;
        }
        // The result is the error flag, so true means that the source is missing or empty, that
        // reading, writing or closing failed or that no target file exists. An EOFException alone
        // leaves the flag false.
        File di = new File(outname);
         if ( !di.exists() ) {
             this.errorinfo = "Target file was not created :"+outname+" ";
             error = true;
         }
         return error;
    }// end of doCopy()
    
    /**
     * find a new Filename at the target Path. The input string 
     * was the original file name. Of all files at the target
     * directory starting with it, the highest number after the
     * last '_' is taken and the new name gets that number plus one.
     */
    public  String findNewFileVersion(String targetPath,String hfile){
        File dfi = new File(targetPath);
        String[] list = dfi.list();
        Vector v = new Vector();
        // The match is by prefix only, so a file named Testing.jpg is counted for hfile "Test" as
        // well. targetPath must name a readable directory, since list() returns null otherwise.
        for ( int n=0;n<list.length;n++ ){
            File ffi = new File(targetPath,list[n]);
            if ( ffi.isFile() && list[n].startsWith(hfile)) v.addElement(list[n]);
        }        
        String newName = hfile;
        int max = 0;
        // For example, with Test.jpg, Test_2.jpg and Test_3.fit present, the highest number is 3
        // and the result is "Test_4". If files match but none has an '_', the result is "Test_1".
        // If nothing matches, hfile comes back unchanged.
        if ( v.size() > 0 ){
            for ( int n=0;n<v.size();n++){
                String tmp = (String)v.elementAt(n);
                tmp = getBaseName(tmp);
                int id = tmp.lastIndexOf("_");
                if ( id >= 0 ){
                    String t = tmp.substring(id+1,tmp.length());
                    System.out.println("Number string="+t);
                    int z = Converter.getInt(t,0);// Zahl
                    if ( z > max ) max = z;
                }
            }
            ///// the highest number is found ///
            max++;
            newName = hfile+"_"+max;
            return newName;
        }
        return newName;
    }// end of findNewFileVersion()
    
    /** 
     *  the input filename has a job name like Sample.FIT
     *  Out there are other images with the name Sample_xx.FIT
     *  so increase the count and make a new filename !
     */
    public  String countStringUp(String in){
        String path = Converter.getPath(in);
        String name = Converter.getFileName(in);
        String base = Converter.getBaseName(name);
        // The new name is the path, the versioned base name and the type joined as they come from
        // Converter.
        base = findNewFileVersion(path,base);
        String ext = Converter.getFileType(in);
        return path+base+ext;
    }//end of countStringUp()
    
    
   public  static void printDisplay(JFrame parent,EnvironmentObject evo,Component co){
        Rectangle bounds;
        bounds = co.getBounds();
        // getBounds is relative to the parent, while Robot needs screen coordinates.
        // getLocationOnScreen only works while the component is showing, and it is called outside
        // the try.
        bounds.setLocation(co.getLocationOnScreen());
        try {
            BufferedImage bi = new Robot().createScreenCapture(bounds);
            PrintImage pi = new PrintImage(parent,evo.dProp.printMedia, evo.dProp.Printresolution, 
                                          0, 1, false, false,evo.drives);
            pi.setImage(bi);    
            // When no print service is available, a message box is shown and nothing is printed.
            // Every exception in this block is ignored.
            if ( !pi.getService() ){
                String[] txt = new String[2];
                txt[0] = evo.blang.getMessage(273);
                (new Utils()).setGOptionPane(evo.glf,evo.blang.getText(137),txt,0);
            }else {
                pi.startPrint();
                System.out.println("After Start Print:pi.pagesize="+pi.pagesize+" pi.orient="+pi.orient);
                pi = null;
            }
            
               
                            
        }catch (Exception e){
            
        }

     }// end of printDisplay()
    
    public Rectangle getViewPortFromImage(BufferedImage img,java.awt.Dimension pref) {
        Rectangle r = null;
        int usablew = pref.width;
        int usableh = pref.height;
        if (img != null) {
            int iw = img.getWidth();
            int ih = img.getHeight();           
            double scale = 1;
            int dispw = iw;
            int disph = ih;
            // The image is only ever shrunk. Width is fitted first, then the result is checked
            // again against the height. For example, 800x600 into 400x400 gives scale 0.5 and
            // 400x300, placed at (0,50). 300x900 skips the width step, then scales by 400/900 to
            // 133x400 at (133,0).
            if ( iw > usablew || ih > usableh ){
                if ( iw > usablew ){
                    scale = (double)usablew/(double)iw;
                    dispw = usablew;
                    disph = (int)((double)ih*scale+.5);
                }
                if (disph>usableh){
                    scale = (double)usableh/(double)disph;
                    disph = usableh;
                    dispw = (int)((double)dispw*scale+.5);
                }
            }
            int dx = (usablew-dispw)/2;
            int dy = (usableh-disph)/2;
            r = new Rectangle(dx,dy,dispw,disph);           
        }        
        return r;
    }// end of getViewPortFromImage()
    /**
     * Start an external Programm: runs a fixed batch file and
     * prints its output; the given command is not used
     */
    public void startExternalProgramm(String[] cmd){
        String[] s = {"C:\\Programme\\Java\\jdk1.5.0_06\\bin\\java.exe ", " -Version"};
        cmd = s;
        try {
        Process p = Runtime.getRuntime().exec("C:\\bsl\\ui\\view.bat"); // the path
        BufferedReader input = new BufferedReader(
                new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = input.readLine()) != null) System.out.println(line);
        input.close();
        p.waitFor();
        } catch (Exception err) {
            err.printStackTrace();           
        }
    }// end of startExternalProgramm()
    
    
    /**
     * Capture the screen to a file.
     * 
     * @param bounds
     *            the bounding rectangle of the capture area on screen, or null
     *            to capture the whole screen.
     * @param filename
     *            the filename to write the image to. The filename's suffix is
     *            used to identify the image format.
     * 
     * @throws IllegalArgumentException
     *             if any of the parameters are out of bounds.
     * @throws IOException
     *             if an I/O exception occurs.
     * @throws UnsupportedDataTypeException
     *             if the filename's suffix does not have an available writer.
     * @throws AWTException
     *             if a headless environment is used.
     */
    public static void captureScreenToFile(Rectangle bounds, String filename)
            throws AWTException, IOException, UnsupportedDataTypeException {
        // Get screen size.
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

        if (bounds == null) {
            // Capture whole screen.
            bounds = new Rectangle(size);
        } else {
            // Check bounding rectangle.
            String message = null;
            // The checks run against the default toolkit's screen size. Only the first failing
            // check is reported.
            if (bounds.x < 0) {
                message = "x < 0";
            } else if (bounds.width < 0) {
                message = "width < 0";
            } else if (bounds.x + bounds.width > size.width) {
                message = "x + width > screen width";
            } else if (bounds.y < 0) {
                message = "y < 0";
            } else if (bounds.height < 0) {
                message = "height < 0";
            } else if (bounds.y + bounds.height > size.height) {
                message = "y + height > screen height";
            }
            if (message != null) {
                throw new IllegalArgumentException(message);
            }
        }

        // Capture image.
        saveImageToFile(new Robot().createScreenCapture(bounds), filename);
    }

    /**
     * Load an image from a file.
     * 
     * @param filepath
     *            the filepath of the file to load the image from.
     * 
     * @return the image read from the file, or null if no reader fits.
     * 
     * @throws IOException
     *             if the file does not exist or can not be read.
     */
    public static BufferedImage loadImageFromFile(String filepath)
            throws IOException {
        File in = new File(filepath);
        if (!in.exists()) {
            throw new IOException("File does not exist");
        }
        return ImageIO.read(in);
    }

    /**
     * Save an image to a file.
     * 
     * @param image
     *            the image to write to the file.
     * @param filename
     *            the filename to write the image to. The filename's suffix is
     *            used to identify the image format.
     * 
     * @throws UnsupportedDataTypeException
     *             if the file has no suffix or the filename's suffix does
     *             not have an available writer.
     */
    public static void saveImageToFile(BufferedImage image, String filename)
            throws IOException, UnsupportedDataTypeException {
        // Create file suffix reader.
        int index = filename.lastIndexOf('.');
        if (index == -1) {
            throw new UnsupportedDataTypeException("No file suffix");
        }
        String suffix = filename.substring(index + 1);
        // The suffix is the text after the last dot, for example "png" for "a.b.png". The first
        // writer found for it is used.
        Iterator iter = ImageIO.getImageWritersBySuffix(suffix);
        if (!iter.hasNext()) {
            throw new UnsupportedDataTypeException("No writer for suffix "
                    + suffix);
        }
        ImageWriter writer = (ImageWriter) iter.next();

        // Create file output stream;
        File file = new File(filename);
        writer.setOutput(ImageIO.createImageOutputStream(file));

        // JPEG output gets explicit quality 0.95. All other formats use the writer's defaults.
        if (suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("jpg")) {
            // Write image with compression.
            ImageWriteParam iwp = writer.getDefaultWriteParam();
            iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            iwp.setCompressionQuality(0.95f);
            writer.write(null, new IIOImage(image, null, null), iwp);
        } else {
            // Write image without compression.
            writer.write(image);
        }
        writer.dispose();
    }

}// end of Utils
