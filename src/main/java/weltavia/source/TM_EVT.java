package weltavia.source;

/**
* Timer event of an agent
*/
class TM_EVT {
    int  type;
    int  resourceid;
    double timeout;
    /**
     * The fields are package-private and mutable, so other classes in weltavia.source can change
     * them after construction.
     */
    public TM_EVT(int t, int id, double time) {
        type = t;
        resourceid = id;
        timeout = time;
    } 
}
