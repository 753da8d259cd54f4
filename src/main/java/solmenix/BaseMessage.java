/*
 * Abstract base for messages that holds sender, recipient, relay list, kind, priority and read
 * flag, and stamps its times at construction; subclasses supply parse and toString.
 */
package solmenix;

import java.util.Date;
import java.util.Vector;

//
//  CLASS DEFINITION
//

abstract class BaseMessage {
	// variables
	public String			senderProfile;
	public String			recipient;
	public String			senderAddress;
	public Vector			relayedBy			= new Vector();
	public byte				kind;
	public byte				priority;
	public int				shortTime;
	
	public long				createdAt;
	public long				timestamp;
	public boolean			read;
	
	//
	//  ABSTRACT METHODS
	//
	
	public abstract void parse (String message);

	public abstract String toString ();
	
	//
	//  CONSTRUCTION
	//
	
	public BaseMessage() {
		Date date = new Date();
		// The cast keeps only the low 32 bits of the millisecond time, so shortTime wraps and can
		// be negative.
		shortTime = (int) date.getTime();
		createdAt = System.currentTimeMillis();
		timestamp = date.getTime();
	}
}
