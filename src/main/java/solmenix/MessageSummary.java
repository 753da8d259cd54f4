package solmenix;

import java.util.Vector;

//
//  CLASS DEFINITION
//

public final class MessageSummary {
	// variables
	public int				hops;
	public int				kind;
	public int				priority;
	public long				timestamp;
	public Vector			via					= new Vector();
	public String			profile;
	public String			url;
	public String			address;
	public String			name;
	
	//
	//  COMPARISON
	//
	
	public final int compareByName (MessageSummary that) {
		return name.compareTo(that.name);
	}
	
	//
	//  PUBLIC METHODS
	//
	
	public final MessageSummary copy() {
		// Priority, via and name are not carried over. The copy starts with its own empty via
		// vector.
		MessageSummary s = new MessageSummary();
		s.profile = profile;
		s.timestamp = timestamp;
		s.address = address;
		s.hops = hops;
		s.url = url;
		s.kind = kind;
		return s;
	}
	
	public final String encode(int offset) {
		// Example: address "Hi", hops 3, offset 2, kind 1 and profile "t" give "Hi,5,1,t", prefixed
		// with its checksum and a comma.
		String result = address + "," + (hops + offset) + "," + kind + "," + profile;
		return Codec.checksum(result) + "," + result;
	}
	
	public final boolean decode (String src) {
		// verify the checksum
		int i = src.indexOf(",");
		String cs = src.substring(0, i);
		String s = src.substring(i + 1);
		if (cs.compareTo(Codec.checksum(s)) != 0) return false;

		// intro data
		i = s.indexOf(",");
		address = s.substring(0, i);
		s = s.substring(i + 1);
		int j = s.indexOf(",");
		
		// numeric data
		try {
			hops = Integer.parseInt(s.substring(0, j));
			s = s.substring(j + 1);
			i = s.indexOf(",");
			kind = Integer.parseInt(s.substring(0, i));
			// The profile takes all text after the third comma, so it may itself contain commas.
			profile = s.substring(i + 1);
			j = 0;
		} catch (Exception e) {
			j = 1;
		}

		// check for success
		if (j != 0) return false;
		return true;
	}
}
