package weltavia.learning.stdea;

import java.util.Random;

/**
 * Gene holding a boolean value.
 */
public class BooleanGene extends Gene {

    /**
     * Randomize this gene: change its value acording to the random number
     * generator rand.
     *
     * @param rand The random number generator to be used.
     */
    public final void randomize(Random rand) {
        // The result is true with probability one half, since nextFloat is uniform in [0, 1).
        geneValue = new Boolean(0.5f > rand.nextFloat());
    }

    /**
     * Mutate this gene by inverting its value.
     *
     * @param rand The random number generator to be used.
     */
    public final void mutate(Random rand) {
        // geneValue must already hold a Boolean, or the cast throws ClassCastException.
        geneValue = new Boolean(! ((Boolean) geneValue).booleanValue());
    }
}
