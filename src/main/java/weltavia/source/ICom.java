package weltavia.source;

import weltavia.data.Msg;
import weltavia.util.Hp;

import drcl.comp.Port;

/**
 * This is the contract for an agent's message handling. Each method handles the single message
 * kind named in its comment, and all but setHP and dataArriveAtDownPort take a Msg or service
 * data. Only doAllocateStorage returns a result.
 */
public interface ICom {
    // initialize the agent with a host process
    void setHP(long hpID, int hpPort);  
    // enqueue the object to the internal Request queue
    void dataArriveAtDownPort(Object o, Port p);
    // Go_Msg_Dest
    void goMsg_Dest(int type, Msg oldMsg, Hp dest);
    // Service_Demand
    void service_Demand(int svcId, int amount, int transactionId, int timespan, int mC);
    // Inform (Resource)
    void doInform_Resource(Msg mtemp);
    // Request_Service
    void requestService(long id, Msg mtemp);
    // CFPC_Answer (Local Service)
    void doCfpCAnswer_ServiceCopy(Msg mtemp);
    // Confirm (Service Copy)
    void doConfirm_Servicecopy(Msg mtemp);
    // ProvideService(Local Resource)
    void doProvideService_Resource(Msg mtemp);
    // CFPC(Local Service)
    void doCfp_ServiceCopy(Msg mtemp);
    // Accept(Service Copy)
    void doAccept_ServiceCopy(Msg mtemp);
    // Master Request(Storage Allocation)
    int doAllocateStorage(Msg mtemp);
    // Allocation(Linked Local Service)
    void doBWAllocation_LocalServiceCopy(Msg mtemp);
    // Approve Provider Service(Local Service)
    void doApproveProvideService_ServiceCopy(Msg  mtemp);
    // Payment(Listening to a Service)
    void doPayment_ServiceCopy(Msg mtemp);
    // Request Resource 
    void requestResource(long id, Msg mtemp);
    // CFP or Answer of Resource Capsules (Local Resource)
    void doCfpAnswer_Resource(Msg mtemp);
    // Confirm(Hosting and Listening to  a Resource)
    void doConfirm_Resource(Msg  mtemp);
    // CFPC of Client
    void doCfpC_Client(Msg mtemp);
    // AnswerservCA (Client)
    void doAnswerC_Client(Msg  mtemp);
    // Payment(Downloading a Resource)
    void doPayment_Client(Msg mtemp);
    // Allocation(Linked Local Resource)
    public void doAnswerBWAllocation_LocalResource(Msg mtemp);


}
