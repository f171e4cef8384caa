/*
 * Remote client view of one stored string processor connection record: a name, trigger and data
 * manager address/port pairs, and eight integer DOM set values. Clients get it from
 * StringProcConnectionHomeRemote create or findByPrimaryKey; the id key has no setter here, so it
 * is fixed at create time.
 */
package icecube.daq.common;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/*
 * 	Remote interface for fixed configuration for the string processor
 * 
 */


public interface StringProcConnectionRemote extends EJBObject 
{
	/* Setters and getters for attributes */
	public void setName(String s) throws RemoteException;
	public String getName() throws RemoteException;
	
	/**
	 * Each pair here matches an abstract accessor in StringProcConnectionBean, so a new attribute
	 * needs both; every call crosses the remote boundary and can fail with RemoteException.
	 */
	public void setTriggerIP(String ip) throws RemoteException;
	public String getTriggerIP() throws RemoteException;
    
	public void setTriggerPort(int port) throws RemoteException;
	public int getTriggerPort() throws RemoteException;

	public void setDataManagerIP(String ip) throws RemoteException;
	public String getDataManagerIP() throws RemoteException;
    
	public void setDataManagerPort(int port) throws RemoteException;
	public int getDataManagerPort() throws RemoteException;

	/**
	 * The eight DOM set slots are separate fields, not an array.
	 */
	public void setDomSet0(int dom) throws RemoteException;
	public int getDomSet0() throws RemoteException;
    
	public void setDomSet1(int dom) throws RemoteException;
	public int getDomSet1() throws RemoteException;
    
	public void setDomSet2(int dom) throws RemoteException;
	public int getDomSet2() throws RemoteException;
    
	public void setDomSet3(int dom) throws RemoteException;
	public int getDomSet3() throws RemoteException;
    
	public void setDomSet4(int dom) throws RemoteException;
	public int getDomSet4() throws RemoteException;
    
	public void setDomSet5(int dom) throws RemoteException;
	public int getDomSet5() throws RemoteException;
    
	public void setDomSet6(int dom) throws RemoteException;
	public int getDomSet6() throws RemoteException;
    
	public void setDomSet7(int dom) throws RemoteException;
	public int getDomSet7() throws RemoteException;
}
