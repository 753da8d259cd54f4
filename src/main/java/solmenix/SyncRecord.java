package solmenix;

//
//  CLASS DEFINITION
//

public final class SyncRecord {
	// variables
	public int				sequence;
	public int				previousState;

	public int				state;
	public long				receivedAt;
	
	public String			name;
	public String			label;
	public int				page				= 0;
	public int				mask;
	
	//
	//  PARSING
	//
	
	public final void parseFields (String src) {
		// minimum length check
		if (src.length() < 4) return;
		
		// sequence
		int i = src.indexOf(',');
		// The format is "sequence,page,state,F..." with one flag character F followed directly by
		// the timestamp. For example, "7,2,3,11700" gives state 1, previousState 3 and a
		// receivedAt taken from "1700".
		sequence = Codec.toInt(src.substring(0, i));

		// page
		src = src.substring(i + 1);
		i = src.indexOf(',');
		page = Codec.toInt(src.substring(0, i));
		
		// state
		src = src.substring(i + 1);
		i = src.indexOf(',');
		state = Codec.toInt(src.substring(0, i));

		// a leading '1' moves the state into previousState
		src = src.substring(i + 1);
		if (src.charAt(0) == '1') {
			previousState = state;
			state = 1;
		} else
			previousState = 0;

		// timestamp
		receivedAt = Codec.toLong(src.substring(1));
	}
	
	//
	//  BULK PARSING AND VERIFICATION
	//
	
	public final boolean verifyAndParse (String labelName, String code, String src) {
		// state
		state = 1;
		
		// must start with a square bracket
		if (!src.startsWith("[")) return false;
		// The input is "[name,state,previousState,page,count,checksum]". The brackets are stripped
		// before splitting.
		src = src.substring(1);

		// must end with a square bracket
		if (!src.endsWith("]")) return false;
		src = src.substring(0, src.length() - 1);

		// set timestamp
		receivedAt = System.currentTimeMillis() / 1000;
		
		// get name
		int i = src.indexOf(",");
		if (i < 0) return false;
		String name = src.substring(0, i);
		
		// get state
		src = src.substring(i + 1);
		i = src.indexOf(",");
		if (i < 0) return false;
		// This state is used only in the checksum. It is never stored, so this.state stays 1.
		String state = src.substring(0, i);

		// get previous state
		src = src.substring(i + 1);
		i = src.indexOf(",");
		if (i < 0) return false;
		// A non-numeric previousState, page or count throws NumberFormatException instead of
		// returning false.
		int previousState = Integer.parseInt(src.substring(0, i));

		// get page
		src = src.substring(i + 1);
		i = src.indexOf(",");
		if (i < 0) return false;
		int page = Integer.parseInt(src.substring(0, i));

		// get count
		src = src.substring(i + 1);
		i = src.indexOf(",");
		if (i < 0) return false;
		int count = Integer.parseInt(src.substring(0, i));

		// get the checksum
		String checksum = src.substring(i + 1);

		// checksum the data
		src = code + previousState + state + page + name + count;
		// The checksum covers code, previousState, state, page, name and count, concatenated in
		// that order with no separators. Reordering them breaks verification.
		src = Codec.checksum(src);

		// verify
		if (src.compareTo(checksum) != 0)
			return false;

		// store the fields
		this.name = name;
		// Fields are stored only after the checksum matches.
		this.label = labelName;
		this.page = page;
		this.sequence = count;
		this.previousState = previousState;
		
		// success
		return true;
	}
}
