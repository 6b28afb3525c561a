package weltavia.learning.stdea;

import weltavia.source.Agent_Source;
import weltavia.learning.LearningTemplate;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * Learning mechanism that mates the owner's genotype with the fittest
 * courter plumage received through the exchange.
 */

public class Smith98 extends LearningTemplate {

    private String CLASS_NAME = "Smith98";

    //genealogical data
    protected String mother;
    protected String father;

    //threshold to enter the lek for mated
    protected int courterThreshold = 10;
    //plumages vector
    protected Vector courterPlumages = new Vector();
    protected boolean dieForChild = false;
    protected boolean immortality = false; //Test
    private boolean reproduce = true;

    //Returns the Plumage with highest fitness from the Lek vector

    protected Plumage getMate() {
        // Returns the fittest courter plumage, or null when none has arrived.
        Plumage actmate = null;
        Plumage m = null;
        Vector v_clone = null;
        //test lek vector
        synchronized (courterPlumages) {
            // This scans a snapshot copied under the lock, so courters added concurrently do not
            // disturb the loop.
            v_clone = (Vector) courterPlumages.clone();
        }
        for (Enumeration e = v_clone.elements(); e.hasMoreElements(); ) {
            m = (Plumage) e.nextElement();
            if (actmate == null) {
                actmate = m;
            }
            else {
                // The strict comparison keeps the earliest of equally fit plumages.
                if (m.getFitness() > actmate.getFitness()) {
                    actmate = m;
                }
            }
        }
        return actmate;
    }

    // STATISTICS
    private int plumCount = 0;
    private int plumFreq = 0;

    /**
     * Returns the child genotype of the owner and the fittest courter,
     * or the input if there is no courter.
     *
     * @return Object
     */
    public Object learn(Object input) {
        Plumage m = getMate();
        if (m != null) {
            // Each gene comes from either parent with equal chance, then each mutates with
            // probability 0.15.
            Genotype cg = learningOwner.getStrategy().getMyGenotype().cross(m.
                getSenderGenes(), new Random());
            cg.mutate(new Random());
            // This runs only after the mate has been read; it resets maturity and empties the
            // courters, so the next mating needs fresh plumages.
            newGenotype();
            return cg;
        }
        return input;
    }

    protected void newGenotype() {
        super.newGenotype();
        maturity = 0;
        // This uses the same lock as the snapshot in getMate.
        synchronized (courterPlumages) {
            courterPlumages.clear();
        }
    }

    /**
     * The Set method
     *
     * @param p_learningOwner Agent_Source
     */
    public void setLearningOwner(Agent_Source p_learningOwner) {
        learningOwner = p_learningOwner;
    }

    /**
     * A public information appears, enter it to the lek container
     *
     * @param info Object
     */
    public void addPublicInformation(Object info) {
        // add to Lek (courter)
        courterPlumages.addElement((Plumage)info);
        // Sets both bits only once enough courters have arrived and maturity has reached its
        // threshold.
        if (courterPlumages.size() >= courterThreshold &&
            maturity >= maturityThreshold) {
            recommendedAction |= 2;
            recommendedAction |= 1;
        }
    }

    /**
     * Overwritten function.
     * A private information appears.
     *
     * @param info Object
     * @param itemId Integer -- to check if the item has been added whit current
     * strategy
     */
    public void addPrivateInformation(Object info, Integer itemId) {
        super.addPrivateInformation(info, itemId);

        // Bit 2 is set whenever maturity is a multiple of maturityThreshold, including 0; bit 1
        // also needs courterThreshold plumages.
        if (maturity % maturityThreshold == 0) {
            recommendedAction |= 2;
            if (courterPlumages.size() >= courterThreshold) {
                recommendedAction |= 1;
            }
        }
    }
}
