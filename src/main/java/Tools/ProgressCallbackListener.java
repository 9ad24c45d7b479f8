package Tools;

/**
 * Told how far a long job has come.
 */
public interface ProgressCallbackListener {
	public void updateBar(double percent);
}
