package weltavia.learning.stdea;

import java.io.Serializable;
import java.util.Random;
import java.util.Vector;

/**
 * Class Genotype implements a Vector of genes making up an individual.
 */
public class Genotype extends Vector
    implements IMutateable, IRandomizeable, Cloneable, Serializable {

    // GLOBAL RANDOM OBJECT !!!
    protected static Random  rand = new Random();

		/**
		 * Gene positions are fixed: the getters, setters and toString below read indexes 0 to 5,
		 * so keep this order aligned with them.
		 */
		public Genotype(
										double acquisitiveness,
										double deltaChange,
										double deltaJump,
										double satisfaction,
										double weightMemory,
                    double reputation
										)
    {
        super();
        this.add ( new FloatGene(acquisitiveness)); //0
        this.add ( new FloatGene(deltaChange)); //1
        this.add ( new FloatGene(deltaJump)); //2
        this.add ( new FloatGene(satisfaction)); //3
        this.add ( new FloatGene(weightMemory)); //4
        this.add ( new FloatGene(reputation)); //5
    }

     public Genotype(
										double acquisitiveness,
										double deltaChange,
										double deltaJump,
										double satisfaction,
										double weightMemory
										)
     {
        // Reputation defaults to 1.
        this(acquisitiveness,deltaChange,deltaJump,satisfaction,weightMemory,1);
     }
     public Genotype(
										double acquisitiveness,
										double deltaChange,
										double deltaJump,
										double satisfaction
										){
        // WeightMemory defaults to 0.65, and reputation then to 1.
        this(acquisitiveness,deltaChange,deltaJump,satisfaction,0.65);
     }


    /**
     * @param initialGenes array of float used to initialize the individual
     */
  public Genotype(float [] initialGenes) {
    // Creates one FloatGene per entry, each with range [0, 1]; an empty array gives an empty
    // Genotype.
    super();
    for (int i=0; i < initialGenes.length; i++) {
      this.add(new FloatGene(initialGenes[i]));
    }
  }

  /**
   * Create a Genotype of randomized float genes.
   *
   * @param size The number of genes
   */
  public Genotype(int size) {
    // create an 'abitrary' length Genotype
    for (int i = 0; i < size; i++) {
      // These are placeholders; randomize below replaces each with a uniform draw in [0, 1) from
      // the shared static rand.
      this.add(new FloatGene(0.0f));
    }

    // It is first initialised with Random values here.
    randomize(rand);
  }

	/**
	 * The result has no genes, so the named getters and toString throw until six FloatGenes are
	 * added.
	 */
	public Genotype() {
	}


  /**
   * Typed access to a gene.
   *
   * @return The gene stored at position i
   */
  public Gene geneAt(int i) {
    return (Gene) this.elementAt(i);
  }

  /**
   * Randomize this Genotype. Call Randomize on each of the genes
   *
   * @param rand The Random number generator used for randomisation
   *
   */
  public final void randomize(java.util.Random rand) {
    // Each gene uses its own randomize, so this works for any Gene subclass.
    for (int i = 0; i < size(); i++) {
      ( (Gene) this.elementAt(i)).randomize(rand);
    }
  }

  /**
   * Mutate this genotype.
   * Probabilistically call the mutate() function for each gene of the
   * Genotype.
   *
   * @param rand The random number generator used for the mutation.
   */
  public final void mutate(java.util.Random rand) {
    for (int i = 0; i < size(); i++) {
      Gene g = ( (Gene) this.elementAt(i));
      // Each gene mutates independently with probability 0.15; with six genes, about 0.9 mutate
      // per call on average.
      if (rand.nextFloat() < 0.15) {
        g.mutate(rand);
      }
    }
  }

  /**
   * The per-gene probability is given by the caller: rate 0 never mutates, and a rate of 1 or more
   * always does.
   */
  public final void mutate(java.util.Random rand, double rate) {
    for (int i = 0; i < size(); i++) {
      Gene g = ( (Gene) this.elementAt(i));
      if (rand.nextFloat() < rate) {
        g.mutate(rand);
      }
    }
  }

  /**
   * Cross the Genotype with another genotype and return the new child.
   *
   * @param father The father. 
   * @param rand The random generator used for selecting the alleles.
   * @return child A new individual constructed from this genotype and otherfather.
   */
  public Genotype cross(Genotype father, Random rand) {
    // On a length mismatch this returns this Genotype itself, not a new child, so a caller that
    // mutates the result changes this object.
    if (this.size() != father.size()) {
      System.out.println("genes of father and mother have different length " +
                         this.size() + " : " + father.size());
      return this;
    }
    // The child starts randomized, but every position is overwritten below. Both parents must hold
    // only FloatGenes.
    Genotype child = new Genotype(this.size());
    FloatGene fatherGene, motherGene;
    for (int i = 0; i < this.size(); i++) {
      fatherGene = ( (FloatGene) father.elementAt(i));
      motherGene = ( (FloatGene) this.elementAt(i));
      // 50-50 chance of each gene from each parent
      if (rand.nextFloat() < 0.5) {
        // Values go into fresh FloatGenes, so the child shares no gene objects with either parent
        // and each range is [0, 1].
        child.setElementAt(new FloatGene(fatherGene.getFloatValue()), i);
      }
      else {
        child.setElementAt(new FloatGene(motherGene.getFloatValue()), i);
      }
    }
    return child;
  }
  
  
   /**
   * Cross the Genotype with another genotype and return the new child.
   *
   * @param father The father. 
   * @param rand The random generator used for selecting the alleles.
   * @param alleleMixing The chance of a gene from the father
   * @return child A new individual constructed from this genotype and otherfather.
   */
  public Genotype cross(Genotype father, Random rand, double alleleMixing) {
    if (this.size() != father.size()) {
      System.out.println("genes of father and mother have different length " +
                         this.size() + " : " + father.size());
      return this;
    }
    Genotype child = new Genotype(this.size());
    FloatGene fatherGene, motherGene;
    for (int i = 0; i < this.size(); i++) {
      fatherGene = ( (FloatGene) father.elementAt(i));
      motherGene = ( (FloatGene) this.elementAt(i));      
      // alleleMixing is the per-gene chance of taking the father's value; e.g. 0.3 gives about 30%
      // paternal genes.
      if (rand.nextFloat() < alleleMixing) {
        child.setElementAt(new FloatGene(fatherGene.getFloatValue()), i);
      }
      else {
        child.setElementAt(new FloatGene(motherGene.getFloatValue()), i);
      }
    }
    return child;
  }
  
  public float [] toFloatArray() {
    float [] values = new float[this.size()];
    for (int i=0; i< values.length; i++) {
      // Every gene must be a FloatGene, or the cast throws.
      values[i] = ((FloatGene) this.geneAt(i)).getFloatValue(); 
    }
    return values;
  }


  public String toString()
  {
    String s = ("(");
    // Rounds to three decimals: 0.12345 becomes 123.45, rounds to 123, and prints as 0.123. At
    // least six genes are required.
    s = s + (double)Math.round(1000 * ((FloatGene) this.elementAt(0)).getDoubleValue())/1000;
    s = s + (", ");
    s = s + (double)Math.round(1000 * ((FloatGene) this.elementAt(1)).getDoubleValue())/1000;
    s = s + (", ");
    s = s + (double)Math.round(1000 * ((FloatGene) this.elementAt(2)).getDoubleValue())/1000;
    s = s + (", ");
    s = s + (double)Math.round(1000 * ((FloatGene) this.elementAt(3)).getDoubleValue())/1000;
    s = s + (", ");
    s = s + (double)Math.round(1000 * ((FloatGene) this.elementAt(4)).getDoubleValue())/1000;
    s = s + (", ");
    s = s + (double)Math.round(1000 * ((FloatGene) this.elementAt(5)).getDoubleValue())/1000;
    s = s + (")");
    return s;
  }


    public final void setAcquisitiveness(double d)
    {
            // This replaces the gene object, so a custom min or max on the old gene is lost.
            this.setElementAt(new FloatGene(d),0);

    }
    public final double getAcquisitiveness(){
		    return ((FloatGene) this.elementAt(0)).getDoubleValue();
    }
    public final void setDeltaChange(double d)
    {
            this.setElementAt(new FloatGene(d),1);

    }
    public final double getDeltaChange(){
		    return ((FloatGene) this.elementAt(1)).getDoubleValue();
    }

    public final void setDeltaJump(double d)
    {
            this.setElementAt(new FloatGene(d),2);

    }
    public final double getDeltaJump(){
		    return ((FloatGene) this.elementAt(2)).getDoubleValue();
    }
     public final void setSatisfaction(double d)
    {
            this.setElementAt(new FloatGene(d),3);

    }
    public final double getSatisfaction(){
		    return ((FloatGene) this.elementAt(3)).getDoubleValue();
    }
     public final void setWeightMemory(double d)
    {
            this.setElementAt(new FloatGene(d),4);

    }
    public final double getWeightMemory(){
		    return ((FloatGene) this.elementAt(4)).getDoubleValue();
    }
     public final void setReputation(double d)
    {
            this.setElementAt(new FloatGene(d),5);

    }
    public final double getReputation(){
		    return ((FloatGene) this.elementAt(5)).getDoubleValue();
    }
}
