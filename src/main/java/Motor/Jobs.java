package Motor;

/**
 * The jobs of the exposing machine (EnvironmentObject.jobs). The code only carries it.
 */
public class Jobs {
}
