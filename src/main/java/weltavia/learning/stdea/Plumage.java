package weltavia.learning.stdea;

import java.io.Serializable;

/**
 * The representation of a strategy in the agent exchange
 */

public class Plumage implements Serializable {
    protected String name; //name of the strategy used
    public float fitness;
    protected Integer itemID;
    protected Genotype senderGenes;
    private String tribe;

    /**
     * The genotype is kept by reference, so later changes to it show through getSenderGenes.
     */
    public Plumage(float fitness, Genotype senderGenes){
        this.fitness=fitness;
        this.senderGenes=senderGenes;
    }

    public String  getName(){
        return name;
    }

    public float getFitness(){
        return fitness;
    }

    public Genotype getSenderGenes(){
        return senderGenes;
    }
    public String getTribe(){
        return tribe;
    }
    
}
