/*
 * Checks that Smith98 mates its owner's genotype with the fittest courter, counts each private
 * item once per strategy and starts over after learning, and that gene operators stay in bounds
 * under a Random seeded with 1.
 */
package weltavia.learning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;
import org.junit.jupiter.api.Test;
import weltavia.learning.stdea.BooleanGene;
import weltavia.learning.stdea.FloatGene;
import weltavia.learning.stdea.Genotype;
import weltavia.learning.stdea.Plumage;
import weltavia.learning.stdea.Smith98;
import weltavia.source.Agent_Source;

class LearningTest {

    @Test
    void smith98MatesTheOwnerWithTheFittestCourter() {
        Agent_Source agent = new Agent_Source("agent");
        Smith98 smith = new Smith98();
        smith.setLearningOwner(agent);
        Object input = "input";
        // With no courters yet, learn hands back the very input object.
        assertSame(input, smith.learn(input));

        Genotype owner = agent.getStrategy().getMyGenotype();
        Genotype fittest = new Genotype(0.3, 0.6, 0.4, 0.8, 0.65, 0.5);
        Genotype unfit = new Genotype(0.9, 0.1, 0.2, 0.55, 0.7, 1);
        smith.addPublicInformation(new Plumage(0.4f, unfit));
        smith.addPublicInformation(new Plumage(0.8f, fittest));
        smith.addPrivateInformation("deal", 1);
        smith.addPrivateInformation("deal", 1);
        smith.addPrivateInformation("other deal", 2);
        // Item 1 is added twice but counts once, because addPrivateInformation raises maturity
        // only when the set add succeeds.
        assertEquals(2, smith.maturity);

        Genotype child = (Genotype) smith.learn(input);
        assertEquals(6, child.size());
        int inherited = 0;
        for (int i = 0; i < 6; i++) {
            float v = ((FloatGene) child.geneAt(i)).getFloatValue();
            assertTrue(v >= 0 && v <= 1);
            // The unfit genes differ from the fittest's at each index, so a child gene equal to an
            // unfit one would show that the 0.4 courter was chosen.
            assertNotEquals(((FloatGene) unfit.geneAt(i)).getFloatValue(), v);
            if (v == ((FloatGene) owner.geneAt(i)).getFloatValue()
                || v == ((FloatGene) fittest.geneAt(i)).getFloatValue()) {
                inherited++;
            }
        }
        // Genes equal to neither parent are allowed; at least one must match the owner or the
        // fittest exactly.
        assertTrue(inherited > 0);

        // the lek is empty and a new strategy counts the items again
        assertSame(input, smith.learn(input));
        smith.addPrivateInformation("deal", 1);
        // Item 1 counts again and maturity is back to 1, so learning started a new strategy.
        assertEquals(1, smith.maturity);
    }

    @Test
    void geneticOperators() {
        Random rand = new Random(1);
        Genotype mother = new Genotype(6);
        // Crossing genotypes of 6 and 3 genes returns the mother object unchanged.
        assertSame(mother, mother.cross(new Genotype(3), rand));

        FloatGene g = new FloatGene(0.5f);
        g.setMin(0.4f);
        g.setMax(0.6f);
        for (int i = 0; i < 1000; i++) {
            g.mutate(rand);
            assertTrue(g.getFloatValue() >= 0.4f && g.getFloatValue() <= 0.6f);
        }

        BooleanGene b = new BooleanGene();
        b.setGeneValue(Boolean.TRUE);
        b.mutate(rand);
        assertEquals(Boolean.FALSE, b.getGeneValue());
    }
}
