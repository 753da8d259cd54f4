package solmenix;

import java.util.Vector;

//
//  CLASS DEFINITION
//

public final class MessageSummary {
	// variables
	public int				index;
	public int				kind;
	public int				priority;
	public long				timestamp;
	public Vector			attachments			= new Vector();
	public String			token;
	public String			note;
	public String			subject;
	public String			sortKey;
	
	//
	//  COMPARISON
	//
	
	public final int compareByKey (MessageSummary that) {
		return sortKey.compareTo(that.sortKey);
	}
	
	//
	//  PUBLIC METHODS
	//
	
	public final MessageSummary copy() {
		// Priority, attachments and sortKey are not carried over. The copy starts with its own
		// empty attachments vector.
		MessageSummary s = new MessageSummary();
		s.token = token;
		s.timestamp = timestamp;
		s.subject = subject;
		s.index = index;
		s.note = note;
		s.kind = kind;
		return s;
	}
	
	public final String encode(int offset) {
		// Example: subject "Hi", index 3, offset 2, kind 1 and token "t" give "Hi,5,1,t", prefixed
		// with its checksum and a comma.
		String result = subject + "," + (index + offset) + "," + kind + "," + token;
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
		subject = s.substring(0, i);
		s = s.substring(i + 1);
		int j = s.indexOf(",");
		
		// numeric data
		try {
			index = Integer.parseInt(s.substring(0, j));
			s = s.substring(j + 1);
			i = s.indexOf(",");
			kind = Integer.parseInt(s.substring(0, i));
			// The token takes all text after the third comma, so it may itself contain commas.
			token = s.substring(i + 1);
			j = 0;
		} catch (Exception e) {
			j = 1;
		}

		// check for success
		if (j != 0) return false;
		return true;
	}
}
