/*
 * Runs Crypt.main with output captured and checks that it echoes the text and password, decrypts
 * back to the text and never prints the text as its encrypted form; with no arguments it works on
 * a built-in demo text.
 */
package Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class CryptTest {
  private String run(String... args) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out));
    try {
      Crypt.main(args);
    } finally {
      System.setOut(old);
    }
    return out.toString();
  }

  @Test
  public void mainEncryptsAndDecrypts() {
    String r = run("some text", "a password");
    assertTrue(r.contains("Text to encrypt= some text"));
    assertTrue(r.contains("Password= a password"));
    assertTrue(r.contains("Decrypted:some text"));
    assertFalse(r.contains("Encrypted:some text"));
    assertTrue(run().contains("Decrypted:Demo text, just as an example of what can be done"));
  }
}
