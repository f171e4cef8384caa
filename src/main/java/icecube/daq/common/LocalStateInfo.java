/*
 * Tracks a component's current and previous state and state machine, a transition counter and the
 * time of the last ordinary transition. setCurrentState records ordinary transitions, while
 * pushStackState and popStackState enter and leave nested state machines using a stack of saved
 * machine and state pairs. The mutators and getLocalStateInfoData are synchronized, so a snapshot
 * sees one consistent set of fields; the single-field getters are not synchronized. Only
 * setCurrentState updates the timestamp, and all times are formatted in GMT.
 */
package icecube.daq.common;

import java.text.DateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

public class LocalStateInfo
{
	public static final String UNKNOWN_STATE_MACHINE = "unknownStateMachine";
	public static final String UNKNOWN_STATE = "unknownState";
	public static final String UNKNOWN_TRANSITION = "unknownTransition";
	
	private String currentStateMachine;
	private String currentState;
	private String lastStateMachine;
	private String lastState;
	private String lastTransition;
	private int numTransitions;
	private Date lastTransitionTime;
	/**
	 * Holds StateMachineContext entries; each push adds one, and each pop removes one when the
	 * stack is not empty.
	 */
	private Stack stateMachineStack = new Stack();
	
	// used to support state machine stacks.
	class StateMachineContext
	{
		/**
		 * Together with the state, this records the machine that was active just before a push,
		 * and the matching pop restores it.
		 */
		String stateMachineName;
		String stateMachineState;
		
		public StateMachineContext( String stateMachine, 
		                            String state )
		{
			this.stateMachineName = stateMachine;
			this.stateMachineState = state;
		}
	}
	
	public LocalStateInfo()
	{
		this.currentState = this.UNKNOWN_STATE;
		this.lastState = this.UNKNOWN_STATE;
		this.lastTransition = this.UNKNOWN_TRANSITION;
		this.numTransitions = 0;
		// The time starts at construction, so getTimeLastValidTransition reports the creation time
		// until the first transition other than "Default".
		this.lastTransitionTime = new Date();
		this.currentStateMachine = this.UNKNOWN_STATE_MACHINE;
		this.lastStateMachine = this.UNKNOWN_STATE_MACHINE;
	}
	
	public synchronized void setCurrentState( String stateMachine, 
	                                          String state,
	                                          String transition )
	{
		// A transition named exactly "Default" is ignored entirely, with no change to state,
		// counter or time; a null transition throws NullPointerException here.
		if ( transition.compareTo( "Default" ) != 0 )
		{
			// change to different state machines
			this.lastStateMachine = this.currentStateMachine;
			this.currentStateMachine = stateMachine;
			// update state
			this.lastState = this.currentState;
			this.currentState = state;
			this.lastTransition = transition;
			this.numTransitions++;
			this.lastTransitionTime = new Date();
		}
	}
		
	public synchronized void pushStackState( String stateMachine, 
	                                         String state,
	                                         String transition )
	{
		// change to different state machines
		StateMachineContext smc = new StateMachineContext( 
		                            this.currentStateMachine, 
		                            this.currentState );
		// The outgoing machine is saved before it is overwritten so that popStackState can return
		// to it; unlike setCurrentState, a push leaves lastTransitionTime unchanged.
		this.stateMachineStack.push( smc );
		this.lastStateMachine = this.currentStateMachine;
		this.lastState = this.currentState;
		this.currentStateMachine = stateMachine;
		this.currentState = state;
		this.lastTransition = transition;
		this.numTransitions++;
	}
	
	public synchronized void popStackState( String transition )
	{		
		// setup return to previous state machine and previous state
		this.lastStateMachine = this.currentStateMachine;
		this.lastState = this.currentState;
		this.lastTransition = transition;
		// pop state machine stack
		if ( this.stateMachineStack.empty() )
		{
			// Popping an empty stack resets to the unknown constants instead of throwing; for
			// example, a new object given popStackState("x") ends at
			// unknownStateMachine/unknownState with numTransitions 1.
			this.currentStateMachine = this.UNKNOWN_STATE_MACHINE;
			this.currentState = this.UNKNOWN_STATE;
		}
		else
		{
			StateMachineContext smc = 
			    (StateMachineContext)this.stateMachineStack.pop();
			this.currentStateMachine = smc.stateMachineName;
			this.currentState = smc.stateMachineState;
		}
		// Pops add to the same counter as pushes and ordinary transitions.
		this.numTransitions++;
	}
	
	public String getCurrentStateMachine()
	{
		return this.currentStateMachine;
	}
	
	public String getLastStateMachine()
	{
		return this.lastStateMachine;
	}
	
	public String getCurrentState()
	{
		return this.currentState;
	}
	
	public String getLastState()
	{
		return this.lastState;	
	}
	
	public String getLastTransition()
	{
		return this.lastTransition;
	}
	
	public int getNumTransitions()
	{
		return this.numTransitions;
	}
	
	public String getTimeLastValidTransition()
	{
		// This uses a SHORT date and FULL time, while getLocalStateInfoData uses LONG time, so the
		// two strings differ in time detail.
		DateFormat fullDate = DateFormat.getDateTimeInstance( 
		        DateFormat.SHORT, DateFormat.FULL );
		fullDate.setTimeZone( TimeZone.getTimeZone("GMT") );
		return fullDate.format( this.lastTransitionTime );
	}
	
	public synchronized LocalStateInfoData getLocalStateInfoData()
	{
		DateFormat fullDate = DateFormat.getDateTimeInstance( 
			DateFormat.SHORT, DateFormat.LONG);
		fullDate.setTimeZone( TimeZone.getTimeZone("GMT") );
		// The argument order is last state before current state, but current machine before last
		// machine.
		return new LocalStateInfoData( this.lastState, this.currentState,
		        this.lastTransition, this.numTransitions, 
		        fullDate.format( this.lastTransitionTime ), 
		        this.currentStateMachine,
                this.lastStateMachine );
	}
}
