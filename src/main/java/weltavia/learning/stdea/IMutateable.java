package weltavia.learning.stdea;

import java.util.Random;

/**
 * Both single genes and Genotype implement this, so one call can mutate either.
 */
public interface IMutateable {
 /**
     * Mutate the gene. The method used to do this depends on the specific
     * Gene-class.
     *
     * @param rand The Random number generator used for mutation
     */
    public void mutate(Random rand);
}
