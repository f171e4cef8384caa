/*
 * Carries a copy of state-machine information in public fields filled by the constructor: the last
 * and current states and machines, the last transition, the time of the last valid transition as
 * text, and the transition count. Because it is Serializable, it can be returned to a remote JMX
 * client.
 */
package icecube.daq.common;

import java.io.Serializable;

/**
 * Snapshot of a LocalStateInfo, as handed to a JMX client.
 */
public class LocalStateInfoData implements Serializable
{
	public String lastState;
	public String currentState;
	public String lastTransition;
	public int numTransitions;
	public String timeLastValidTransition;
	public String currentStateMachine;
	public String lastStateMachine;

	public LocalStateInfoData( String lastState, String currentState,
	                           String lastTransition, int numTransitions,
	                           String timeLastValidTransition,
	                           String currentStateMachine, String lastStateMachine )
	{
		this.lastState = lastState;
		this.currentState = currentState;
		this.lastTransition = lastTransition;
		this.numTransitions = numTransitions;
		this.timeLastValidTransition = timeLastValidTransition;
		this.currentStateMachine = currentStateMachine;
		this.lastStateMachine = lastStateMachine;
	}
}
