package icecube.daq.common;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/*
 * 	Home interface to implement the create and find functions
 * 	for the EntityBean
 * 
 */

public interface StringProcConnectionHomeRemote extends EJBHome {
	public StringProcConnectionRemote create(Integer id)
		throws CreateException, RemoteException;
	
	/**
	 * The key type matches ejbCreate's Integer return; this throws FinderException when no row has
	 * that id.
	 */
	public StringProcConnectionRemote findByPrimaryKey(Integer id)
		throws FinderException, RemoteException;
}
