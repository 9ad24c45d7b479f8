package Com;

/**
 * Counting semaphore whose acquire waits without a checked exception.
 */
public class Semaphore extends java.util.concurrent.Semaphore {

  public Semaphore(int permits) {
    super(permits);
  }

  public void acquire() {
    acquireUninterruptibly();
  }
}
