package icecube.daq.common;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/*
 * 	EntityBean java code for the StringProcConnection_bean
 * 
 */

public abstract class StringProcConnectionBean implements EntityBean {
	/* Methods to initialize the EntityBean */
	public Integer ejbCreate(Integer id) throws CreateException {
		// The primary key field must be set here, before the container inserts the row; it may not
		// be changed after creation.
		setId(id);
		
		// Container-managed persistence requires returning null here; the container builds the key
		// from the id field.
		return null;
	}


	/**
	 * Parameters must match ejbCreate; this runs after the row exists.
	 */
	public void ejbPostCreate(Integer id) {
		/* code for initializing the bean goes here */
	}

	
	/* Setters and getters for entity bean internal state variables */
	public abstract void setId(Integer id);
	/**
	 * Abstract get/set pairs are persistent fields whose bodies the container generates.
	 */
	public abstract Integer getId();
	
	public abstract void setName(String name);
	public abstract String getName();
	
	public abstract void setTriggerIP(String ip);
	public abstract String getTriggerIP();
    
	public abstract void setTriggerPort(int port);
	public abstract int getTriggerPort();

	public abstract void setDataManagerIP(String ip);
	public abstract String getDataManagerIP();
    
	public abstract void setDataManagerPort(int port);
	public abstract int getDataManagerPort();

	public abstract void setDomSet0(int dom);
	public abstract int getDomSet0();
    
	public abstract void setDomSet1(int dom);
	public abstract int getDomSet1();
    
	public abstract void setDomSet2(int dom);
	public abstract int getDomSet2();
    
	public abstract void setDomSet3(int dom);
	public abstract int getDomSet3();
    
	public abstract void setDomSet4(int dom);
	public abstract int getDomSet4();
    
	public abstract void setDomSet5(int dom);
	public abstract int getDomSet5();
    
	public abstract void setDomSet6(int dom);
	public abstract int getDomSet6();
    
	public abstract void setDomSet7(int dom);
	public abstract int getDomSet7();
    
	/* EntityBean lifecycle callbacks */
	public void ejbActivate() { /* code for activating the bean goes here */ }
	public void ejbRemove() { /* code for removing the bean goes here */ }
	public void ejbPassivate() { /* code for passivating the bean goes here */ }
	public void ejbLoad() { /* code for loading the bean goes here */ }
	public void ejbStore() { /* code for storing the bean goes here */ }
	public void setEntityContext(EntityContext ctx) { }
	public void unsetEntityContext() {}
}
