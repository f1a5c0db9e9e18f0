package torvalix.swatch.matcher;

import java.util.LinkedList;

import torvalix.swatch.formats.DataIntFormat;
import torvalix.swatch.formats.DataStringFormat;
import torvalix.swatch.formats.Format;
import torvalix.swatch.formats.Instruction;
import torvalix.swatch.formats.InstructionInstance;
import torvalix.swatch.formats.InstructionObject;
import torvalix.swatch.io.BinaryFile;
import torvalix.swatch.io.out;

/** Matcher

    <p>Used to recognize instructions using pattern matching, defined
    by the user in specification files.</p>

    <p>A pattern consists of literal characters (compared case-insensitively),
    spaces (matching one or more spaces or tabs) and placeholders introduced
    by a percent sign:</p>
<pre>
        %c    condition code (AL when absent)
        %s    optional S bit
        %r    register, %rs a signed register
        %rl   comma separated register list
        %i    immediate (#, #0x, #h, #d), %is a signed immediate offset
        %d    immediates separated by commas or white space
        %a    DCB values: quoted strings, &amp;a, &amp;d and 0
        %z    quoted string
        %l    label reference, %L label declaration ending in ':'
        %n    AREA name, %e AREA attribute
</pre>
*/
public class Matcher {
/** A text placeholder for the pattern which the matching object patterns against. */
	private StringBuffer _pat;
/** A text placeholder with the whole statement from the input file. */
	private StringBuffer _txt;
/** Valid coordinate of the pattern. */
	private int _endpat;
/** Valid coordinate of the text. */
	private int _endtxt;
/** Operands mechanism.  A list used to contain the arguments which can be
 * retrieved using the groups() call.  Only the operands are stored. */
	private LinkedList _groups;
/** The code value given to this matching object. */
  public int _code;
/** The opcode given to this matching object. */
	public int _opcode;
/** The instructions as defined in the spec file. */
	private Instructions _instructions;
/** The collection of Labels used in the assembly file. */
	private Labels _labels;
/** Reference to the binary file for the current assembly.
    Matcher adds Labels and InstructionInstances to this as it 
    processes the input assembler file. */
	private BinaryFile _binFile;
/** Store for the most recently discovered or created Label. */
	private Label _matchedLabel;
	private AREA _area;
	private boolean AREA_DIR = false;
	private boolean ENTRY_DIR = false;
	private boolean END_DIR = false;

	public Matcher(Instructions instructions, BinaryFile b) {
		_instructions = instructions;
		_labels = new Labels();
		_binFile = b;
	}
/** Creates a matching object for the given pattern and code. */
	public Matcher(String pattern, int code) {
		_pat = new StringBuffer(pattern);
		_endpat = _pat.length();
		_code = code;
	}
/** Creates a matching object for the given pattern and code, also recording the opcode. */
	public Matcher(int opcode, String pattern, int code) {
		this(pattern, code);
		_opcode = opcode;
	}
/** Returns the pattern, to which this object is looking to match. */
	public String pattern() {
		return _pat.toString();
	}
/** Accesses the collection of Labels, discovered thus far in the assembly file. */
	public Labels getLabels() { return _labels; }
/** Tries to recognise the assembly language statement.  If successful, a handle
 * to the Format subclass which describes the matched assembly is returned.
 * An Instruction object can then be created using the newInstructionInstance()
 * method. */
	public Instruction match(String text) throws Exception {
	  text = removeComments(text);
		// Directives are tried before labels and instructions; _area is rebuilt on every call.
		if( matchArea(text) ){
			AREA_DIR = true;
			return null;
		}
		if( matchEntryEnd(text) ) return null;
		String t;
		boolean wt = true;
		t = matchLabel(text);
		char[] cs = t.toCharArray();
		for(int ii = 0; ii < cs.length; ii++){
			wt = wt && isWhiteSpace(cs[ii]);
		}
		// Label-only and blank lines end here; a blank line returns the label last matched, even
		// one from an earlier statement.
		if( wt ){
			return _matchedLabel;
		}
		_txt = new StringBuffer(t);
		_endtxt = _txt.length();
		Instruction [] data_instArray = matchMAllocInstruction(_txt);
		if( data_instArray != null){
			for( int count = 0; count < data_instArray.length; count++){
				// Output is recorded only between ENTRY and END; statements outside are matched
				// but not added.
				if( ENTRY_DIR && !END_DIR)
					_binFile.addInstruction( data_instArray[count] );
			}
			// The first element stands for the whole DCB or DCD statement.
			return data_instArray[0];
		}
		Instructions.PatternIterator pi = _instructions.iterator();
		while( pi.hasNext() ) {
			// A fresh list per pattern, since a failed attempt can leave partial operands behind.
			_groups = new LinkedList();
			PatternAction pa = pi.next();
			Format f = pa.getFormat();
			_pat = new StringBuffer( pa.getPattern() );
			_endpat = _pat.length();
			// Patterns are tried in iterator order and the first full match wins, so a general
			// pattern placed earlier hides a more specific one.
			if( matchAt( 0, skipWhiteSpace( 0, _txt ) ) ) {
				InstructionInstance inst = f.newInstructionInstance();
				inst.setOperands( _groups );
				// The recorded line is the statement after the label, without leading whitespace.
				inst.setLine( t.substring
					( skipWhiteSpace( 0, new StringBuffer( t ) ) ) );
				if( ENTRY_DIR && !END_DIR )
					_binFile.addInstruction( inst );
				return f;
			}
		}
		throw new Exception( "Unknown instruction syntax: " + text );
	}
	public String removeComments(String text){
	  StringBuffer buf = new StringBuffer(text);
	  for (int ii = 0; ii < buf.length(); ii++) {
	    // The first ';' ends the statement, even inside a quoted string.
	    if (buf.charAt(ii) == ';')
	      return buf.substring(0,ii);
	  }
	  return buf.toString();
	}
	public String matchLabel(String text){
	  StringBuffer buf = new StringBuffer(text);
	  StringBuffer lab = new StringBuffer();
	  // A label must start in column 0 and hold only letters and digits; any other character
	  // before a blank returns the text unchanged as an instruction.
	  if (buf.length() == 0 || isWhiteSpace(buf.charAt(0)))
	    return text;
	  int i, j;
	  for ( i = 0, j = 1; i < buf.length() ; i++, j++) {
	    if (isWhiteSpace(buf.charAt(i))) {
	      Label l = _labels.get(lab.toString());
	      _matchedLabel = l;
	      if (ENTRY_DIR && !END_DIR)
	        _binFile.addInstruction(l);
	      // Only the one whitespace character after the label is dropped; the rest is skipped
	      // later.
	      return buf.substring(i+1);
	    } else if (Character.isLetterOrDigit(buf.charAt(i))) {
	      lab.append(buf.charAt(i));
	      if (j < buf.length())
	        continue;
	      else {
	        Label l = _labels.get(lab.toString());
	        _matchedLabel = l;
	        if (ENTRY_DIR && !END_DIR)
	          _binFile.addInstruction(l);
	        // A label with nothing after it leaves an empty statement.
	        return "";
	      }
	    } else {
	      return text;
	    }
	  }
	  return text;
	}
	private boolean matchArea(String text){
		// Exactly two comma-separated attributes are required after the name.
		_pat = new StringBuffer( "AREA %n, %e, %e" );
		_endpat = _pat.length();
		_txt = new StringBuffer( text );
		_endtxt = _txt.length();
		_area = new AREA();
		if( matchAt( 0, skipWhiteSpace( 0, _txt ) ) ){
			if( _area.getType() == _area.TYPE_CODE )
				_binFile.setText();
			if( _area.getType() == _area.TYPE_DATA )
				_binFile.setData();
			// When both attributes are read/write flags the type stays unset; the statement is
			// then not an AREA and goes on to the other matchers.
			if( _area.getType() == _area.ERROR ){
				System.out.println("Tried to set AREA - type not recognised");
				return false;
			}
			return true;
		}
		return false;
	}
	private boolean matchEntryEnd(String text) throws Exception {
		StringBuffer buf = new StringBuffer(text);
		if( buf.length() <= 0 ) return false;
		int startChar = skipWhiteSpace( 0, buf );
		// A directive must be indented; text starting in column 0 is never taken as ENTRY or END.
		if( startChar == 0 ) return false;
		int startText = buf.indexOf( "ENTRY", startChar );
		if( startText == -1 ){ /* not a start entry, look for end entry */
			startText = buf.indexOf("END", startChar );
			if( startText == -1 ) return false;
			// The keyword must start at the first non-blank and be followed only by whitespace, so
			// "ENDIF" or "END x" are not END.
			if( startText == startChar ){
				for( int i = startChar + 3; i < buf.length(); i++){
					if( ! isWhiteSpace( buf.charAt(i) ) ) return false;
				}
				// END needs both ENTRY and AREA before it; ENTRY may appear once and only after an
				// AREA.
				if( !ENTRY_DIR ) throw new Exception("END directive must come after ENTRY directive");
				if( !AREA_DIR ) throw new Exception("END directive must come after first AREA directive");
				END_DIR = true;
				return true;
			}
			return false;
		}
		if( startText == startChar ){
			for( int i = startChar + 5; i < buf.length(); i++){
				if( ! isWhiteSpace( buf.charAt(i) ) ) return false;
			}
			if( ENTRY_DIR ) throw new Exception("There may only be one ENTRY directive");
			if( !AREA_DIR ) throw new Exception("ENTRY directive must come after first AREA directive");
			ENTRY_DIR = true;
			return true;
		}
		return false;
	}
	private Instruction [] matchMAllocInstruction(StringBuffer text){
    _groups = new LinkedList();
		_pat = new StringBuffer("DCB %a");
		_endpat = _pat.length();
		if( matchAt( 0, skipWhiteSpace( 0, text ) ) ) { 
      assert _groups != null && _groups.size() == 1;
      // The length is always 1, since %a adds exactly one String.
      DataStringFormat [] inst = new DataStringFormat[ _groups.size() ];
			String s = (String) _groups.removeFirst();
			inst[0] = new DataStringFormat( s );
			return inst;
		}
		_pat = new StringBuffer("DCD %d");
		_endpat = _pat.length();
		if( matchAt( 0 , skipWhiteSpace( 0, text ) ) ) {
			// DCD yields one DataIntFormat per value; _groups is shared with the DCB attempt,
			// which adds its operand only when it succeeds.
			DataIntFormat [] inst = new DataIntFormat[ _groups.size() ];
			Object [] obj = _groups.toArray();
			for( int count = 0; count < _groups.size(); count++){
				Integer i = (Integer) obj[count];
				inst[count] = new DataIntFormat( i );
			}
			return inst;
		}
		return null;
	}
/** Matches the pattern which was most recently set in this Matcher, against
 * the text which was most recently set in this Matcher.  Partial matching
 * is used (ie successful matching is found even if the text first has trailing
 * white space), and this may lead to synonymous matches if one is not careful
 * about pattern design.
 * <p>A recursive style of pattern matching is used.  The pattern and the text
 * are compared character by character, but if the pattern contains a
 * placeholder (% followed by some character), matchGroup takes over.
 * <p>This method of matching could also be made more efficient
 * by pre-compiling the matching strings into a tree form.
 */
	private boolean matchAt( int p, int t ) {
		// Once the pattern is used up, trailing spaces, tabs and newlines in the text are skipped
		// so they do not block a match.
		if( p == _endpat && t != _endtxt && ( 	_txt.charAt(t) == ' ' ||
										    	_txt.charAt(t) == '\n' ||
										    	_txt.charAt(t) == '\t' ) ) {
			/* Ignore trailing white space in text */
			return matchAt( p, skipWhiteSpace( t, _txt ) );
		}
		if( t == _endtxt && p == _endpat ) return true;
		if( t == _endtxt && p != _endpat ) return false;
		if( p == _endpat ) return false; /* i.e. pattern ran out first */
		// A pattern space needs at least one space or tab in the text; then all following blanks,
		// including newlines, are absorbed.
		if( _pat.charAt( p ) == ' ' ) {
			return matchWhiteSpace( p, t );
    }
		if( _pat.charAt( p ) == '%' ) {
			p++;
			return matchGroup( p, t ); // Waaaarning! matchGroup handles two chars
		}
		if( Character.isLetter( _pat.charAt(p) ) ) {
			_pat.setCharAt(p, Character.toUpperCase( _pat.charAt(p) ) );
		}
		// Letters are uppercased in place on both sides before comparing, which makes literal
		// pattern text case-insensitive; the uppercased text letters stay in _txt for every later
		// pattern tried on the same statement.
		if( Character.isLetter( _txt.charAt(t) ) ) {
			_txt.setCharAt(t, Character.toUpperCase( _txt.charAt(t) ) );
		}
		if( _pat.charAt(p) == _txt.charAt(t) ) {
			/* Both pattern and text have a match, here only... */
			p++;
			t++;
			return matchAt( p, t );
		}
		return false;
	}
/** Matches the placeholder whose letter is at position p of the pattern,
 * adding the recognised operands to the operand list. */
	private boolean matchGroup( int p, int t ) {
    /* get the condition code */
    if( _pat.charAt( p ) == 'c' ) {
			StringBuffer ccbuf = new StringBuffer();
			ccbuf.append( _txt.charAt(t) );
			ccbuf.append( _txt.charAt(t+1) );
      // When the next two characters are not a condition code, AL is recorded and no text is
      // consumed, so "ADD" and "ADDAL" give the same operand.
      InstructionObject.ConditionCode cc = InstructionObject.lookupConditionCode(ccbuf.toString());
      if( cc == null) {
        cc = InstructionObject.AL;
      } else {
			  t += 2;
      }
      _groups.add( cc );
			p++;
			return matchAt(p, t);
    }
		if( _pat.charAt(p) == 'z' && _txt.charAt(t) == '"' ) { /* ascii field */
			int s = t + 1; /* ignore the " */
			int e = s;
			while( e != _endtxt && _txt.charAt(e) != '"' ) e++;
			if( e != _endtxt ) {
				StringBuffer ascii = new StringBuffer( _txt.substring( s, e ) );
				int len = ascii.length();
				// len is re-read after each deletion because every escape shortens the buffer by
				// one; \n, \r and \0 become single characters and any other backslash pair is kept
				// as written.
				for( int i = 0; i < len; len = ascii.length(), i++ )
					if( ascii.charAt(i) == '\\' )
						switch( ascii.charAt(i+1) ){
							case 'n':
								ascii.deleteCharAt( i + 1 );
								ascii.setCharAt(i , '\n' );
								break;
							case 'r':
								ascii.deleteCharAt( i + 1 );
								ascii.setCharAt(i , '\r' );
								break;
							case '0':
								ascii.deleteCharAt( i + 1 );
								ascii.setCharAt(i , '\0' );
								break;
						}
				_groups.add( ascii.toString() );
				p++;
				// e is the closing quote, so matching resumes just after it; with no closing quote
				// this placeholder falls through the later checks to false.
				return matchAt (p, e + 1);
			}
		}
		// All DCB values on the line are joined into one String operand: quoted text with the same
		// escapes as %z, &a as '\r', &d as '\n', and a bare 0 as '\0'.
		if( _pat.charAt( p ) == 'a' ) { /* one or more fields, separated by commas or white space */
			StringBuffer buf = new StringBuffer("");
			boolean separator = true;
			while( separator && t < _endtxt){
				if( _txt.charAt(t) == '"' ){ /* Your starndard ascii string */
					int s = t + 1;
					int e = s;
					while( e != _endtxt && _txt.charAt(e) != '"' ) e++;
					if( e != _endtxt ) {
						buf.append( new StringBuffer(	_txt.substring( s, e ) ));
						int len = buf.length();
						for( int i = 0; i < len; len = buf.length(), i++ ){
							if( buf.charAt(i) == '\\' )
								switch( buf.charAt(i+1) ){
									case 'n':
										buf.deleteCharAt( i + 1 );
										buf.setCharAt(i , '\n' );
										break;
									case 'r':
										buf.deleteCharAt( i + 1 );
										buf.setCharAt(i , '\r' );
										break;
									case '0':
										buf.deleteCharAt( i + 1 );
										buf.setCharAt(i , '\0' );
										break;
								}
						}
					} else return false; /* no closing quote */
					// t now sits on the closing quote; the t++ below steps past it.
					t = e;
				} else if( _txt.charAt(t) == '&' ) { /* accepted escape characters */
					switch( _txt.charAt( ++t ) ){
						case 'a':
							buf.append('\r');
							break;
						case 'd':
							buf.append('\n');
							break;
						default:
							return false; /* unrecognised escape character */
					}
				} else if( _txt.charAt(t) == '0' ) {
					buf.append('\0');
				} else if( isWhiteSpace( _txt.charAt(t) ) ){
					t++;
					separator = true;
					continue;
				} else { /* unrecognised DCB assignment */
					System.out.println("DCB assignment contains unrecognised value.");
					return false;
				}
				t++;
				if( t < _endtxt ){
					if( _txt.charAt(t) == ',' || isWhiteSpace( _txt.charAt(t) ) ){
						t++;
						separator = true;
						continue;
					} else {
						continue;
					}
				}
				separator = false;
			}
			_groups.add( buf.toString() );
			p++;
			return matchAt (p, t);
		}
		if( _pat.charAt( p ) == 'l' ) { /* label */
			StringBuffer l = new StringBuffer();
			int ii = t;
			int len = 0;
			while( ii != _endtxt &&
				   Character.isLetterOrDigit( _txt.charAt(ii) ) ){
				l.append( _txt.charAt(ii) );
				len = ii;
				ii++;
			}
			if( l.length() != 0 ) {
				// References are looked up lowercased, while matchLabel looks declarations up with
				// the case as written.
				Label label = _labels.get( l.toString().toLowerCase() );
				_groups.add( label );
				p++;
				// len holds the index of the last label character, so len + 1 is the first
				// position after the label.
				return matchAt (p, len + 1);
			}
		}
		if( _pat.charAt( p ) == 'L' ) { /* label declaration */
			/* labels in the form label: ; without a colon a null operand is added */
			StringBuffer label = new StringBuffer();
			for( int ii = t; ii != _endtxt &&
				 		( _txt.charAt(ii) == ':' ||
				 	   		Character.isLetterOrDigit( _txt.charAt(ii) ) ); ii++){
				if( _txt.charAt(ii) == ':' ){
					_groups.add( new Label( label.toString() ) );
					p++;
					return matchAt( p, ii + 1 );
			 	}
			 	label.append( _txt.charAt(ii) );
			}
			// Without a colon a null operand still fills this position; the text is left untouched
			// and pattern spaces after %L are skipped so the statement can start right here.
			_groups.add( null );
			p++;
			return matchAt( skipWhiteSpace( p, _pat ), t );
		}
		if( _pat.charAt( p ) == 'i' ) { /* immediate */
			boolean immediate_offset = false;
			// For %is, p is moved onto the 's' here and past it by the p++ after parsing; the sign
			// is recorded before the value, defaulting to PLUS without consuming text.
			if( _endpat != p + 1 && _pat.charAt( p + 1 ) == 's' ) {
				p++; /* an 's' follows the 'i' */
				if( _endtxt != t )
					switch( _txt.charAt(t) ){
						case '+':
							_groups.add( InstructionObject.PLUS );
							t++;
							break;
						case '-':
							t++;
							_groups.add( InstructionObject.MINUS );
							break;
						default:
							_groups.add( InstructionObject.PLUS );
							break;
					}
				immediate_offset = true;
			}
			if( _endtxt != t && _txt.charAt(t) == '#' ) {
				int base;
				switch( _txt.charAt( t + 1 ) ){
					case '0':
						// '#0x' selects hex and skips three characters; a plain '#0' skips only
						// the '#', so the 0 is read as a digit.
						if( t + 2 < _endtxt && _txt.charAt( t + 2 ) == 'x' ){
							base = 16;
							t += 3;
						} else {
							base = 10;
							t++;
						}
						break;
					case 'h':
						base = 16;
						t += 2;
						break;
					case 'd': /* decimal tag, ie: #d10 -> result '10' */
						base = 10;
						t += 2;
						break;
					default:
						base = 10;
						t++;
						break;
				}
				int multiplier = 1;
				// A leading '-' negates a plain immediate, but an immediate offset must take its
				// sign before the '#'.
				if( _endtxt != t && _txt.charAt(t) == '-' ) {
					if( immediate_offset ) {
						System.out.println("%% Cannot specify a negative constant for immediate offset.");
						System.out.println("%% -#<constant> good, -#-<constant> bad ;-)");
						return false;
					}
					t++;
					multiplier = -1;
				}
				StringBuffer imm = new StringBuffer();
				while( _endtxt != t && (
					Character.isDigit( _txt.charAt(t) ) ||
					isHexDigit( _txt.charAt(t) ) ) ){
					// Hex letters are refused in base 10, so '#12a' fails instead of stopping at
					// the 'a'.
					if( base == 10 && isHexDigit( _txt.charAt(t) ) ){
						System.out.println("%% Bad immediate syntax: '" + _txt.charAt(t) + "'");
						System.out.println("%% Expected decimal representation.");
						return false;
					}
					imm.append( _txt.charAt(t++) );
				}
				// An empty digit run, as after a bare '#', makes Long.parseLong throw
				// NumberFormatException, which propagates out of match().
				long temp = Long.parseLong( imm.toString(), base );
				// The cast binds before the multiply, so the value is cut to 32 bits first and
				// then negated; for example #0xFFFFFFFF parses as 4294967295 and becomes -1.
				_groups.add( new Integer( (int) temp * multiplier ) );
				p++;
				return matchAt (p, t);
			}
		}
		if( _pat.charAt( p ) == 'd' ) { /* multiple immediates, and accepted seperators */
			boolean separator = true;
			while( separator && t < _endtxt){
				if( _endtxt != t && _txt.charAt(t) == '#' ) {
					int base;
					switch( _txt.charAt( t + 1 ) ){
						case '0':
							if( t + 2 < _endtxt && _txt.charAt( t + 2 ) == 'x' ){
								base = 16;
								t += 3;
							} else {
								base = 10;
								t++;
							}
							break;
						case 'h':
							base = 16;
							t += 2;
							break;
						case 'd': /* decimal tag, ie: #d10 -> result '10' */
							base = 10;
							t += 2;
							break;
						default:
							base = 10;
							t++;
							break;
					}
					StringBuffer imm = new StringBuffer();
					while( _endtxt != t && (
						Character.isDigit( _txt.charAt(t) ) ||
						isHexDigit( _txt.charAt(t) ) ) ){
						if( base == 10 && isHexDigit( _txt.charAt(t) ) ){
							System.out.println("%% Bad immediate syntax: '" + _txt.charAt(t) + "'");
							System.out.println("%% Expected decimal representation.");
							return false;
						}
						imm.append( _txt.charAt(t++) );
					}
					long temp = Long.parseLong( imm.toString() , base );
					_groups.add( new Integer( (int) temp ) );
				}
				if( t < _endtxt ){
					// Values may be separated by commas or blanks; any other character, including
					// a value without '#', fails the whole list.
					if( _txt.charAt(t) == ',' ||
							isWhiteSpace( _txt.charAt(t) ) ){
						separator = true;
						t++;
						continue;
					} else {
						return false;
					}
				}
				separator = false;
			}
			p++;
			return matchAt (p, t);
		}
		if( _pat.charAt( p ) == 's' ) { /* 's' */
			// Both cases are checked because matchAt never uppercased this character; without an
			// S, SBITOFF is recorded and no text is consumed.
			if( _endtxt != t && ( _txt.charAt(t) == 's' || _txt.charAt(t) == 'S' ) ) {
				_groups.add( InstructionObject.SBITON );
				p++;
				return matchAt( p, t + 1 );
			}
			_groups.add( InstructionObject.SBITOFF );
				p++;
			return matchAt( p, t );
		}
		if( p + 1 != _endpat && _pat.charAt( p ) == 'r' && _pat.charAt( p + 1 ) == 'l' ) { /* register-list */
			/*case of registers without paranthesis for one or more registers */
			if( ( _txt.charAt(t) == 'r' || _txt.charAt(t) == 'R' ) && t+1 != _endtxt ) {
				StringBuffer num = new StringBuffer();
				num.append("R");
				int ii = t + 1;
				while( ii != _endtxt && Character.isDigit( _txt.charAt(ii) ) ){
					num.append( _txt.charAt(ii++) );
				}
				InstructionObject.Register r = InstructionObject.lookupRegister( num.toString() );
				if( r == null ){
					out.err( "Unknown register: " + num );
					return false;
				}
				_groups.add( r );
				// num carries an "R" prefix standing for the consumed 'r', so its length equals
				// the characters used; "r12" gives "R12" and advances 3.
				t += num.length();
			} else if( t+1 != _endtxt ) {
				StringBuffer regbuf = new StringBuffer();
				regbuf.append( _txt.charAt(t) );
				regbuf.append( _txt.charAt(t+1) );
				InstructionObject.Register r = InstructionObject.lookupRegister( regbuf.toString().toUpperCase() );
				if( r == null ){
					out.err( "Unknown register in register list: " + regbuf );
					return false;
				}
				_groups.add( r );
				t += 2;
			}
			t = skipWhiteSpace( t, _txt );
			/* handle the rest */
			while( t != _endtxt && _txt.charAt(t) == ',' ) {
				t++;
				t = skipWhiteSpace( t, _txt );
				if( ( _txt.charAt(t) == 'r' ||
					_txt.charAt(t) == 'R' ) && t+1 != _endtxt ) {
					StringBuffer num = new StringBuffer();
					num.append("R");
					int ii = t + 1;
					while( ii != _endtxt && Character.isDigit( _txt.charAt(ii) ) ){
						num.append( _txt.charAt(ii++) );
					}
					InstructionObject.Register r = InstructionObject.lookupRegister( num.toString() );
					if( r == null ){
						out.err( "Unknown register: " + num );
						return false;
					}
					_groups.add( r );
					t += num.length();
				} else if( t+1 != _endtxt ) {
					StringBuffer regbuf = new StringBuffer();
					regbuf.append( _txt.charAt(t) );
					regbuf.append( _txt.charAt(t+1) );
					InstructionObject.Register r = InstructionObject.lookupRegister( regbuf.toString().toUpperCase() );
					if( r == null ){
						out.err( "Unknown register in register list: " + regbuf );
						return false;
					}
					_groups.add( r );
					t += 2;
				}
				/* We expect the next value to be a comma, and then whitespace */
				t = skipWhiteSpace( t, _txt );
			}
			// p + 2 steps past both the 'r' and the 'l'.
			return matchAt( p + 2, t );
		}
		if( _pat.charAt( p ) == 'r' ) { /* a single register */
			boolean signed = false;
			if( _endpat != p + 1 && _pat.charAt( p + 1 ) == 's' ) {
				signed = true;
				p++;
			}
			if( signed && _endtxt != t )
				switch( _txt.charAt(t) ){
					case '+':
						_groups.add( InstructionObject.PLUS );
						t++;
						break;
					case '-':
						t++;
						_groups.add( InstructionObject.MINUS );
						break;
					default:
						_groups.add( InstructionObject.PLUS );
						break;
				}
			if( ( _txt.charAt(t) == 'r' || _txt.charAt(t) == 'R' ) && t+1 != _endtxt ) {
				StringBuffer num = new StringBuffer();
				num.append("R");
				int ii = t + 1;
				while( ii != _endtxt && Character.isDigit( _txt.charAt(ii) ) ) {
					num.append( _txt.charAt(ii++) );
				}
				InstructionObject.Register r = InstructionObject.lookupRegister( num.toString() );
				if( r != null ) {
					_groups.add( r );
					return matchAt( p + 1, t + num.length() );
				}
				// An unknown register falls through the remaining checks to false.
				out.err( "Unknown register: " + num );
			} else if( t+1 != _endtxt ) {
				StringBuffer regbuf = new StringBuffer();
				regbuf.append( _txt.charAt(t) );
				regbuf.append( _txt.charAt(t+1) );
				InstructionObject.Register r = InstructionObject.lookupRegister( regbuf.toString().toUpperCase() );
				if( r != null ) {
					_groups.add( r );
					return matchAt( p + 1, t + regbuf.length() );
				}
				out.err( "Unknown register: " + regbuf );
			}
		}
		if( _pat.charAt( p ) == 'n' ) { /* area name */
			StringBuffer name = new StringBuffer("");
			while( t != _endtxt && !isWhiteSpace( _txt.charAt(t) ) && _txt.charAt(t) != ','){
				name.append( _txt.charAt(t++) );
			}
			_area.setName( name.toString() );
			if( name.length() > 0 ){
				p++;
				return matchAt( p, t );
			}
			return false;
		}
		if( _pat.charAt( p ) == 'e' ) { /* area type + rw (optional) */
			final String [] codes = { "CODE", "DATA", "READONLY", "READWRITE" };
			StringBuffer code = new StringBuffer("");
			boolean matchedAttr = false;
			while( t != _endtxt && !isWhiteSpace( _txt.charAt(t) ) && _txt.charAt(t) != ','){
				code.append( _txt.charAt(t++) );
			}
			for( int i = 0; i < codes.length; i++ ){
				// Attributes are compared exactly, and matchGroup does not uppercase text, so only
				// uppercase spellings are accepted; either slot may hold a type or a read/write
				// flag.
				if( code.toString().equals( codes[i] ) )
					switch( i ){
						case 0:
							_area.setType( _area.TYPE_CODE );
							matchedAttr = true;
							break;
						case 1:
							_area.setType( _area.TYPE_DATA );
							matchedAttr = true;
							break;
						case 2:
							_area.setRW( _area.RW_READONLY );
							matchedAttr = true;
							break;
						case 3:
							_area.setRW( _area.RW_READWRITE );
							matchedAttr = true;
							break;
						default:
							return false;
					}
			}
			if( matchedAttr ){
				p++;
				return matchAt( p, t );
			} else {
				return false;
			}
		}
		return false;
	}
/** Returns TRUE if the character is a space or a tab. */
	private boolean isWhiteSpace(char c){
		return (	c == ' ' ||
					c == '\t' );
	}
/** Skips past a whitespace of finds the next non-whitespace after t. */
	private boolean matchWhiteSpace( int p, int t ) {
		/* Whitespace compresses to 1, leading white space ignored */
		if( isWhiteSpace( _pat.charAt(p) ) && isWhiteSpace( _txt.charAt(t) ) ) {
			p++;
			return matchAt( p, skipWhiteSpace( t, _txt ) );
		}
		return false;
	}
/** Skips to the next non-whitespace character starting at index t, and returns
 * that index in the buf string texte. */
	private int skipWhiteSpace( int t, StringBuffer buf ) {
		// Unlike isWhiteSpace, this also skips '\n'.
		while( t != buf.length() && ( 	buf.charAt(t) == ' ' ||
										buf.charAt(t) == '\n' ||
										buf.charAt(t) == '\t' ) ) {
			t++;
		}
		return t;
	}
/** Determines if this character is a valid hexidecimal digit. */
	private boolean isHexDigit(char c) {
		// Letters only; decimal digits are accepted separately through Character.isDigit.
		return ( 	c == 'a' || c == 'b' || c == 'c' ||
					c == 'd' || c == 'e' || c == 'f' ||
					c == 'A' || c == 'B' || c == 'C' || 
					c == 'D' || c == 'E' || c == 'F'		);
	}
/** Returns a copy of the operand linked list as collected by the matchAt() method. */
	public LinkedList groups() {
		return new LinkedList( _groups );
	}
/** Returns the number of operands collected by the matchAt() method. */
	public int groupCount() {
		return _groups.size();
	}
/** Removes leading white space from a string buffer. */
	private StringBuffer deleteWhiteSpace(StringBuffer buf){
		int i = 0;
		while( i != _endtxt && isWhiteSpace( buf.charAt(i) ) ){
			buf.deleteCharAt( i );
			i++;
		}
		return buf;
	}
	/**
	 * Type and read/write constants share the values 0 and 1, so a result must be compared with
	 * constants of its own kind; an unset read/write comes from the type, CODE giving READONLY and
	 * DATA READWRITE.
	 */
	private class AREA{
		public static final int TYPE_CODE = 0;
		public static final int TYPE_DATA = 1;
		public static final int RW_READONLY = 0;
		public static final int RW_READWRITE = 1;
		public static final int ERROR = -1;
		private int TYPE;
		private int RW;
		private String NAME;
		private boolean useDefaultRW = true;
		private boolean RWSet = false;
		private boolean TYPESet = false;
		private boolean NAMESet = false;
		public void setType(int type){
			switch(type){
				case AREA.TYPE_CODE:
					TYPE = AREA.TYPE_CODE;
					TYPESet = true;
					if( !RWSet ) useDefaultRW = true;
					break;
				case AREA.TYPE_DATA:
					TYPE = AREA.TYPE_DATA;
					TYPESet = true;
					if( !RWSet ) useDefaultRW = true;
					break;
				default:
					TYPESet = false;
					System.out.println("Unrecognised AREA type");
			}
		}
		public int getType(){
			if( TYPESet ) return TYPE;
			return AREA.ERROR;
		}
		public void setRW(int rw){
			switch(rw){
				case AREA.RW_READONLY:
					RW = AREA.RW_READONLY;
					RWSet = true;
					useDefaultRW = false;
					break;
				case AREA.RW_READWRITE:
					RW = AREA.RW_READWRITE;
					RWSet = true;
					useDefaultRW = false;
					break;
				default:
					RWSet = false;
					System.out.println("Unrecognised AREA rw");
			}
		}
		public int getRW(){
			if( useDefaultRW ){
				if( TYPESet ) {
					if( TYPE == AREA.TYPE_CODE ) return AREA.RW_READONLY;
					if( TYPE == AREA.TYPE_DATA ) return AREA.RW_READWRITE;
					return AREA.ERROR;
				}
				return AREA.ERROR;
			}
			if( RWSet ) return RW;
			return AREA.ERROR;
		}
		public void setName(String name){
			NAME = name;
			NAMESet = true;
		}
		public String getName(){
			if( NAMESet ) return NAME;
			return "";
		}
	}
}
