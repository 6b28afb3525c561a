package weltavia.learning;

import weltavia.learning.stdea.Genotype;

/**
 * The strategy an agent plays: its genotype.
 */
public class Strategy {

    protected Genotype myGenotype;

    public Strategy(Genotype myGenotype) {
        // Kept as given, not copied, so changes to the genotype show here.
        this.myGenotype = myGenotype;
    }

    public Genotype getMyGenotype() {
        return myGenotype;
    }
}
