/*
 * Scrambles bytes by XOR with a key built from the password, and because XOR undoes itself,
 * decrypt just calls encrypt again. main shows a round trip on text from its arguments or from
 * built-in defaults.
 */
package Tools;

/**
 *  Encryption / Decryption of data and strings in memory.
 */
public class Crypt {
  private byte[] password = null;

  public Crypt(String pass) {
    try {
      password = pass.getBytes();
    } catch(Exception e) {
      password = null;
    }
  }
  public byte[] encrypt(byte[] rawData) {
    // Null or empty input, or an empty password, gives null instead of a result.
    if ( password == null || password.length == 0 ) return null;
    if ( rawData == null ) return null;
    int length = rawData.length;
    if ( length <= 0 ) return null;
    return crypt(rawData, getKey(length));
  }
  public byte[] decrypt(byte[] rawData) {
    return encrypt(rawData);
  }
  private byte[] crypt(byte[] in, byte[] key) {
    byte[] result = new byte[in.length];
    for ( int n=0; n<in.length; n++ ) {
      result[n] = (byte)(in[n] ^ key[n]);
    }
    return result;
  }
  public byte[] getKey(int length) {
    byte[] key = new byte[length];
    for ( int n=0; n<length; n++ ) {
      // The key walks the password backwards and repeats: password "abc" and length 5 give c, b,
      // a, c, b.
      key[n] = password[password.length-n%password.length-1];
    }
    return key;
  }
  public static void main(String[] args) {
    String text = "Demo text, just as an example of what can be done";
    String pass = "This is a password";
    try {
      // Missing arguments raise ArrayIndexOutOfBoundsException, which is caught so the defaults
      // stay.
      if ( args[0] != null ) text  = args[0];
      if ( args[1] != null ) pass = args[1];
    } catch(ArrayIndexOutOfBoundsException e) { }
    try {
      byte[] rawData = text.getBytes();
      Crypt cr = new Crypt(pass);
      System.out.println("Text to encrypt= " + text);
      System.out.println("Password= " + pass);
      byte[] encr = cr.encrypt(rawData);
      System.out.println("Encrypted:" + new String(encr));
      byte[] decr = cr.decrypt(encr);
      System.out.println("Decrypted:" + new String(decr));
    } catch(ArrayIndexOutOfBoundsException e) {
      System.out.println("Usage: Crypt data password");
    }
  }
}
