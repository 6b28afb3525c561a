package weltavia.learning.stdea;

import java.util.Random;

/**
 * FloatGene is a Gene class for storing float values in a gene.
 */
public class FloatGene extends Gene {

    // gaussWidth is the standard deviation of mutations, as a fraction of the
    // total range. Thus if gaussWidth = 0.01, then FLoatGenes will typically
    // mutate by around 1% of their range.
    float gaussWidth = 0.1f;

    // Lowest and highest allowed values in the chromosome.
    float min = 0.0f, max = 1.0f;

    /**
     * Create an new FloatGene object, set its value.
     */
    public FloatGene (double fval) {       
        // The double is narrowed to float, so extra precision is lost; the range is reset to [0,
        // 1].
        geneValue = new Float ( (float)fval);
        min = 0f;
        max = 1f;
    }
    /**
     * Create an new FloatGene object, set its value.
     */
    public FloatGene (float fval) {
        geneValue = new Float(fval);
        min = 0f;
        max = 1f;
    }

    /**
     * Create an new FloatGene object, set its value.
     */
    public FloatGene (float fval, float mutation) {
        geneValue = new Float(fval);
        min = 0f;
        max = 1f;
    }

    /**
     * setMin sets the lowest value allowed for this gene.
     */
    public void setMin (float m) {
        min = m;
    }

    /**
     * setMax sets the highest value allowed for this gene.
     */
    public void setMax (float m) {
        max = m;
    }

    /**
     * Modifier to set the value of this gene.
     *
     * @param fval Set this gene value to this float value
     */
    public void setFloatValue(float fval) {
        geneValue = new Float(fval);
    }

    /**
     * Accessor to find the value.
     *
     * @return The float value found in this gene
     */
    public float getFloatValue() {
        // This throws ClassCastException if setGeneValue stored something other than a Float.
        return ( (Float) getGeneValue()).floatValue();
    }

    /**
     * Accessor to find the value.
     *
     * @return The value found in this gene as a double
     */
    public double getDoubleValue() {
        return ( (Float) getGeneValue()).doubleValue();
    }
    

    /**
     * Randomize this gene: change its value acording to the random number
     * generator rand.
     *
     * @param rand The random number generator to be used.
     */
    public void randomize (Random rand) {
        // The value is uniform in [min, max); e.g. min 0.2, max 0.6 and a draw of 0.5 gives 0.4.
        geneValue = new Float ( (rand.nextFloat()) * (max - min) + min);
    }

    /**
     * Mutate this gene: add a Gaussian random number, with standard
     * deviation gaussWidth, take the result modulo 1 and clamp it.
     *
     * @param rand The random number generator to be used.
     */
    public void mutate (Random rand) {
        // Java's % keeps the sign of the dividend: 0.95 + 0.1 gives 0.05, but 0.02 - 0.1 gives
        // -0.08, which testInterval then raises to min.
        geneValue =  new Float ((((Float) geneValue).doubleValue()
                                + gaussWidth * rand.nextGaussian()) % 1.0);
        // Clamping must come after the modulo so the stored value ends within [min, max] whenever
        // min <= max.
        testInterval();
    }

    /**
     * testInterval ensures the values is between min and max (inclusive).
     */
    protected void testInterval() {
        // The checks run in this order, so if min exceeds max every value ends up at max.
        if (this.getFloatValue() < min) {
            geneValue = new Float(min);
        }
        if (this.getFloatValue() > max) {
            geneValue = new Float(max);

        }
    }  
}
