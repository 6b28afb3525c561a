/*
 * Abstract gene holding one Object value; subclasses supply mutate and randomize, and replica
 * copies genes by cloning.
 */
package weltavia.learning.stdea;

import java.io.Serializable;

public abstract class Gene
    implements IMutateable, IRandomizeable, Cloneable, Serializable {

    protected Object geneValue;

    public Gene() {
    }

    public Gene replica() {
        try {
            // Object.clone gives a shallow copy, so the replica shares the same geneValue object.
            return (Gene) this.clone();
        } catch (Exception e) {
            System.out.println("Gene.replica(): Error replicating gene " + e);
            return null;
        }

    }

    public final Object getGeneValue() {return geneValue;}
    public final void setGeneValue(Object value) {geneValue = value;}

    public String toString()
    {
        return geneValue.toString();
    }
}
