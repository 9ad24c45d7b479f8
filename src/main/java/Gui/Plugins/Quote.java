/*
 * Shows a randomly chosen funny or famous quote in an information dialog, read from the system
 * file quotes.txt. The file's lines are sorted into two lists by the most recent "Funny" or
 * "Famous" header; each pair of lines is a quote and then its author. The quote text is split on
 * spaces and rewrapped to lines of at most about LINEWIDTH characters before it is shown.
 */
package Gui.Plugins;

import Gui.GuiMain;

import Tools.ReadText;

import java.util.Vector;

import javax.swing.JOptionPane;

public class Quote{
	public int LINEWIDTH = 80;

	public Quote(GuiMain gui){
		ReadText rt = new ReadText();
		Vector all = rt.loadSystemFile("quotes.txt",false);
		if(all==null)
			return;

		// rnd ranges from 0 to 10, and it is below 5 only when the random value is under 0.45, so
		// a funny quote is picked about 45% of the time.
		int rnd = (int)((10*Math.random()+0.5));
		boolean fun = rnd<5;
		Vector funny = new Vector();
		Vector famous = new Vector();

		String t;
		// Starts at 0, so lines that come before any header go to the funny list.
		int type = 0;

		// lines after a "Funny" header go to funny, after a "Famous" header to famous
		for(int n=0;n<all.size();n++){
			t = (String)all.elementAt(n);
			String tmp = t.trim();
			if(tmp.startsWith("Funny"))
				type = 0;
			else if(tmp.startsWith("Famous"))
				type = 1;
			else if(type==0)
				funny.addElement(t);
			else 
				famous.addElement(t);
		}
		// each quote takes two lines: the quote and its author
		if(fun){
			// Picks a pair index from 0 to size/2 - 1. An odd trailing line is never chosen as a
			// quote.
			rnd =(int)((funny.size()/2*Math.random()));
		}else{
			rnd =(int)((famous.size()/2*Math.random()));
		}

		// If the chosen list is empty, elementAt throws, the catch swallows it, and no dialog is
		// shown.
		try{
			String quote;
			String author;
			if(fun){
				quote = (String)funny.elementAt(2*rnd);
				author = (String)funny.elementAt(2*rnd+1);
			}else{
				quote = (String)famous.elementAt(2*rnd);
				author = (String)famous.elementAt(2*rnd+1);
			}

			Vector w = splitToWords(quote);
			Vector l = doLines(w);
			String txt[] = new String[2+l.size()];
			txt[0] = "Quote of the day: ";
			for(int n=0;n<l.size();n++)
				txt[n+1] = (String)l.elementAt(n);
			txt[l.size()+1] = author;
			gui.setGOptionPane(txt,JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e){}
	}

	/**
	 * Each space ends a word, so two spaces in a row produce an empty word.
	 */
	private Vector splitToWords(String in) {
		Vector v = new Vector();
		String tmp;
		int n = in.indexOf(" ");
		while(n>=0){
			tmp = in.substring(0 , n).trim();
			v.addElement(tmp);
			in = in.substring(n+1,in.length());
			n = in.indexOf(" ");
		}
		v.addElement(in);
		return v;
	}
	/**
	 * A new line starts when the next word would push the count past LINEWIDTH. Every word is
	 * prefixed with a space, so each line begins with a space, and a single word longer than
	 * LINEWIDTH still stays whole.
	 */
	private Vector doLines(Vector words) {
		Vector v = new Vector();
		String tmp;
		String res = "";
		int cnt=0;
		for(int n=0;n<words.size();n++){
			tmp = (String)words.elementAt(n);
			if(cnt+tmp.length()>LINEWIDTH){
				v.addElement(res);
				res = "";
				cnt=0;
			}
			res +=" "+tmp;
			cnt+=tmp.length()+1;
		}
		v.addElement(res);
		return v;
	}
}
