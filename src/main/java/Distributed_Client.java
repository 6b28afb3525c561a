/*
 * Subclass of Agent_Source that forwards both constructors unchanged and adds one fixed Hp(1,101)
 * field.
 */
import weltavia.source.Agent_Source;
import weltavia.util.Hp;

public class Distributed_Client extends Agent_Source {
    final Hp LOCALHP = new Hp(1,101);
    
    public Distributed_Client() {
        super();
    }
    
    public Distributed_Client(String s) {
        super(s);
    }    
}
