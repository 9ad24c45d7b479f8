package Tools;

/**
 * Work that ProgressWork runs: doWork off the event thread, finishWork on it afterwards.
 */
public interface ProgressInterface {
  public void doWork();
  public void finishWork();
  public void doAbort();
  public void updateWork(int workDone);
}
