import weltavia.learning.stdea.Genotype;
import weltavia.learning.stdea.Plumage;
import weltavia.learning.stdea.Smith98;
import weltavia.source.Agent_Source;

/**
 * An agent learns with Smith98: its genotype is mated with the fittest
 * courter. Run after the build with
 *     java -cp target/classes examples/Learning.java
 */
public class Learning {

    public static void main(String[] args) {
        Agent_Source agent = new Agent_Source("agent");
        Smith98 smith = new Smith98();
        smith.setLearningOwner(agent);

        // Gene values lie in 0 to 1; the second courter, fitness 0.8, is the fittest and the one
        // mated.
        Plumage[] courters = {
            new Plumage(0.4f, new Genotype(0.9, 0.1, 0.2, 0.5, 0.7, 1)),
            new Plumage(0.8f, new Genotype(0.3, 0.6, 0.4, 0.8, 0.65, 0.5)),
            new Plumage(0.6f, new Genotype(0.5, 0.5, 0.5, 0.5, 0.5, 0.5))};
        for (int i = 0; i < courters.length; i++) {
            System.out.println("courter " + courters[i].getFitness() + ": " + courters[i].getSenderGenes());
            smith.addPublicInformation(courters[i]);
        }
        System.out.println("owner:       " + agent.getStrategy().getMyGenotype());
        // Returns the child of the owner and the fittest courter; with no courters, learn returns
        // its argument, here null.
        System.out.println("child:       " + smith.learn(null));
    }
}
