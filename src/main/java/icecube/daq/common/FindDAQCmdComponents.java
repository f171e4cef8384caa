/*
 * Finds command beans on a JMX server by building ObjectName patterns in the IceCubeDAQ domain
 * with aspect=control and fcn=cmd, optionally narrowed by type and id. Both set lookups return an
 * empty set instead of throwing. The single-component lookup returns null when nothing matches and
 * throws when more than one bean matches. The remote lookup builds an exact name and resolves it
 * through Ice3Jmx into a server connection.
 */
package icecube.daq.common;

import icecube.icebucket.jmx.Ice3Jmx;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class FindDAQCmdComponents
{
	
	public FindDAQCmdComponents()
	{
		
	}
	
	public static Set FindAllDAQCmdComponents( MBeanServer server )
	{
		try
		{
        	// The trailing "*" makes this a property pattern, so beans that carry extra keys such
        	// as type or id still match.
        	ObjectName iceCubeDAQ = new ObjectName( "IceCubeDAQ:aspect=control,fcn=cmd,*" );
        	QueryExp exp = null;
            // A null QueryExp applies no filter beyond the name pattern.
            Set cmd = server.queryNames( iceCubeDAQ, exp );
            return cmd;
		}
		catch ( Exception e )
		{
		}
		// Any exception, including a failure from the server, yields an empty set; for example, a
		// componentType containing ',' in the next method makes the name malformed and ends up
		// here.
		return new HashSet();
	}
	
    public static Set FindDAQCmdComponentsByType( String componentType, 
                                                  MBeanServer server )
    {
        try 
        {
            ObjectName iceCubeDAQ = new ObjectName(
                 "IceCubeDAQ:" +
                 "type" + "=" + componentType + "," +
                 "aspect" + "=" +
                     "control" + "," +
                 "fcn" + "=" +
                     "cmd" + ",*");
            
            QueryExp exp = null;
            Set cmd = server.queryNames( iceCubeDAQ, exp );
            return cmd;
        }
        catch ( Exception e )
        {
        }
        return new HashSet();    

    }
    
    public static ObjectName 
    FindDAQCmdComponent( String componentType, String componentID, 
                         MBeanServer server ) 
    throws Exception
   {
       // Only MalformedObjectNameException is caught, so the multiple-match exception and any
       // server failure reach the caller.
       try
       {
           ObjectName iceCubeDAQ = new ObjectName("IceCubeDAQ:" + 
               "type" + "=" + componentType + "," +
               "id" + "=" + componentID + "," +
               "aspect" + "=" +
                   "control" + "," +
               "fcn" + "=" + 
                   "cmd" + ",*");
           
           QueryExp exp = null;
           Set cmd = server.queryNames(iceCubeDAQ, exp);
           // Several matches fail the caller; no match returns null.
           if (cmd.size() > 1) 
           {
               throw new Exception("FindDAQComponents: illegal multiple cmd " +
                                   "mbeans found.");
           }
           else if (cmd.size() != 1)
           {
               return null;
           }
           
           Iterator i = cmd.iterator();
           return (ObjectName)i.next();
       } 
       catch (MalformedObjectNameException e) 
       {
       }
       
       // Reached only when the built name is malformed.
       return null;
   }
    
	public static MBeanServerConnection FindRemoteDAQCmdComponentByName( 
		String componentType, String componentFcn, int componentID, 
		String componentName, MBeanServer server ) throws Exception
	{
		String nameToken = "";
		// An empty componentName leaves out the name key; for example, type "x", id 3 and fcn
		// "cmd" give "IceCubeDAQ:type=x,id=3,aspect=control,fcn=cmd".
		if ( componentName.compareTo("") != 0 )
		{
			nameToken = ",name=" + componentName;
		}
		try
		{
			// There is no ",*" here, so the name is exact rather than a pattern; any exception
			// while building or resolving it is swallowed and null is returned.
			ObjectName iceCubeDAQ = new ObjectName( "IceCubeDAQ:" +
				"type" + "=" + componentType + "," +
				"id" + "=" + componentID + "," +
				"aspect" + "=" +
					"control" + "," +
				"fcn" + "=" + componentFcn + 
					nameToken );
			QueryExp exp = null;
			return Ice3Jmx.resolveMBean( server, 
			    iceCubeDAQ, exp );			
		}
		catch (Exception e)
		{
		}
		return null;
	}
}
