package weltavia.learning;

import weltavia.source.Agent_Source;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the learning mechanisms of an agent. Private information matures
 * the current strategy, each item once; a new genotype starts a new strategy.
 */
public abstract class LearningTemplate {

    protected Agent_Source learningOwner;
    protected int maturity = 0;
    protected int maturityThreshold = 10;
    //bit flags of the action that the mechanism recommends
    protected int recommendedAction = 0;
    //items added under the current strategy
    private Set itemsAdded = new HashSet();

    /**
     * Starts a new strategy: the items counted so far are forgotten.
     */
    protected void newGenotype() {
        // Only the item set is cleared; maturity is left as it stands.
        itemsAdded.clear();
    }

    /**
     * A private information appears: it matures the current strategy once.
     *
     * @param info Object
     * @param itemId Integer -- to check if the item has been added whit current
     * strategy
     */
    public void addPrivateInformation(Object info, Integer itemId) {
        // add is false for an id already counted, so a repeat under one strategy does not mature
        // it.
        if (itemsAdded.add(itemId)) {
            maturity++;
        }
    }
}
