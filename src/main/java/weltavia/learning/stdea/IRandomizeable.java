package weltavia.learning.stdea;

import java.util.Random;

/**
 * Both single genes and Genotype implement this, so one call can randomize either.
 */
public interface IRandomizeable {
     /**
     * Randomize the gene. The method used to do this depends on the specific 
     * Gene-class.
     *
     * @param rand The Random number generator used for randomisation
     */
    public void randomize(Random rand);
}
