package weltavia.source;

/**
* Timer event of an agent
*/
class TM_EVT {
    int  type;
    int  resourceid;
    double timeout;
    public TM_EVT(int t, int ii, double do1) {
        type = t;
        resourceid = ii;
        timeout = do1;
    } 
}
