package Gui;

import Tools.GetSystemPath;
import Tools.ReadText;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The texts of the user interface in one language, from the language file in the System folder
 * (Deutsch.txt for german, English.txt for the others): lines Tn=text for text n and Mn=text for
 * message n.
 */
public class Language {

  private Hashtable<String, String> texts = new Hashtable<String, String>();
  private boolean error;

  public Language(int lang) {
    Vector v = new ReadText().loadSystemFile(lang == GetSystemPath.C_GERMAN ? GetSystemPath.DL_DEUTSCH
                                             : GetSystemPath.DL_ENGLISH, true);
    error = v == null;
    for (int n = 0; v != null && n < v.size(); n++) {
      String[] kv = ReadText.getKey((String)v.elementAt(n));
      if (kv != null)
        texts.put(kv[0], kv[1]);
    }
  }

  /**
   * True when the language file could not be read.
   */
  public boolean getError() {
    return error;
  }

  public String getText(int id) {
    return get("T" + id);
  }

  public String getMessage(int id) {
    return get("M" + id);
  }

  // a missing id shows as its key, so it is seen and can be added to the file
  private String get(String key) {
    String s = texts.get(key);
    return s == null ? key : s;
  }
}
