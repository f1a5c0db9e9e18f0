/*
 * Builds, once per instance, an ordered table of assembly instruction patterns. Each entry is a
 * PatternAction that pairs a text template with a Format. The template holds placeholder tokens
 * such as %c, %s, %r, %i, %l, %is, %rs and %rl, and the Format is assembled by chaining add calls
 * with InstructionFormat components. The constructor runs init, which appends 262 entries to one
 * private list: data-processing forms, then multiply, branch and swi, then single-register loads
 * and stores, then block transfers, then six synthetic forms. Callers read the table only through
 * iterator(), whose PatternIterator walks that same list in insertion order and casts each element
 * back to PatternAction. Nothing in the class removes entries, so each further init call appends
 * another full copy after the first.
 */
package torvalix.swatch.matcher;

import java.util.Iterator;
import java.util.LinkedList;

import torvalix.swatch.formats.Format;
import torvalix.swatch.formats.InstructionFormat;

/**
 * Owns the pattern table and keeps it private. Code outside the class reaches entries only through
 * iterator(), which exposes no way to add, remove or reorder them, so the table changes only when
 * init runs.
 */
public class Instructions {
	/**
	 * Raw LinkedList, so the compiler does not check element types. The code relies on init adding
	 * nothing but PatternAction objects, which PatternIterator.next casts back. The list keeps
	 * insertion order and allows duplicates, which is why a second init call doubles every entry
	 * instead of replacing it.
	 */
	private LinkedList _patterns = new LinkedList();
	
	/**
	 * Thin typed wrapper over a java.util.Iterator that hands back PatternAction instead of
	 * Object. It does not implement java.util.Iterator or Iterable, so callers loop with explicit
	 * hasNext/next calls rather than a for-each loop, and it offers no remove. Being a non-static
	 * inner class, constructing it from outside needs an enclosing Instructions instance.
	 */
	public class PatternIterator {
		/**
		 * Live iterator over the list passed to the constructor, not a snapshot. If that list is
		 * structurally changed after this is created, for example by another init call, the next
		 * LinkedList iterator call fails with ConcurrentModificationException.
		 */
		Iterator _i;
		
		/**
		 * Takes the list as a parameter instead of reading the outer _patterns field. iterator()
		 * passes _patterns, so in the shown code it always walks the table built by init.
		 */
		public PatternIterator(LinkedList patterns) {
			_i = patterns.iterator();
		}
		
		/**
		 * Delegates directly. On a table built by one init call this returns true 262 times before
		 * returning false.
		 */
		public boolean hasNext() {
			return _i.hasNext();
		}
		
		/**
		 * Casts the next element to PatternAction. The cast holds because init only adds
		 * PatternAction objects. Calling this after hasNext has returned false throws
		 * NoSuchElementException, per the java.util.Iterator contract.
		 */
		public PatternAction next() {
			return (PatternAction)_i.next();
		}			
	}
	
	/**
	 * Fills the table immediately, so a freshly built instance already holds all 262 entries and
	 * iterator() can be called right away without a separate setup step.
	 */
	public Instructions() {
		init();
	}
	
	/**
	 * Appends entries in a fixed order and never clears the list first. The position of each entry
	 * is therefore stable across instances: index 0 is the adc immediate form, index 176 is mul,
	 * index 180 starts the single loads and stores, index 240 starts ldm, and index 256 starts the
	 * synthetic forms. Every entry gets its own freshly constructed Format, and the format
	 * variable is reassigned rather than extended, so no two entries share a Format object created
	 * here.
	 */
	public void init() {
		
		// -----------------------------------------------------
		// Core Instruction Set
		// -----------------------------------------------------		
		
		// Data Processing
		
		// adc
		Format format = new Format().add(InstructionFormat.ADC).add(InstructionFormat.SHIFTEROPERANDIMM);
		// Index 0. In each data-processing group the first component picks the operation and the
		// second picks the shifter-operand form. The template mirrors that second component: with
		// SHIFTEROPERANDIMM the last operand is %i, and %c and %s sit directly after the mnemonic
		// with no space.
		_patterns.add(new PatternAction("adc%c%s %r, %r, %i", format));
		// Starts the register form. From here on, in every data-processing group, the component
		// chain always has exactly two links: the opcode, then one SHIFTEROPERAND variant.
		format = new Format().add(InstructionFormat.ADC).add(InstructionFormat.SHIFTEROPERANDREG);
		// Same operand count as the immediate entry, but the third operand is %r, matching
		// SHIFTEROPERANDREG. The two entries differ only in that final placeholder and in their
		// second component.
		_patterns.add(new PatternAction("adc%c%s %r, %r, %r", format));		
		format = new Format().add(InstructionFormat.ADC).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		// First of the shifted-register forms. The template keeps the three %r operands and
		// appends the shift word literally, then the amount as %i for the immediate-amount variant
		// LSLIMM.
		_patterns.add(new PatternAction("adc%c%s %r, %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.ADC).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		// Register-amount twin of the previous entry. The shift word is the same, but the amount
		// is %r, and the second component becomes SHIFTEROPERANDLSLREG.
		_patterns.add(new PatternAction("adc%c%s %r, %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.ADC).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		// lsr, asr and ror each repeat the same immediate-then-register pairing as lsl. That makes
		// each group's entries 2 through 9 four pairs in the order lsl, lsr, asr, ror.
		_patterns.add(new PatternAction("adc%c%s %r, %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.ADC).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("adc%c%s %r, %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.ADC).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		// Index 6 within the adc group. This arithmetic-shift pair uses SHIFTEROPERANDASRIMM and
		// SHIFTEROPERANDASRREG, with the same operand layout as the lsl and lsr pairs above.
		_patterns.add(new PatternAction("adc%c%s %r, %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.ADC).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("adc%c%s %r, %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.ADC).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		// Rotate pair, indexes 8 and 9 of the group. The literal shift word is ror, and the amount
		// is %i here and %r on the next entry.
		_patterns.add(new PatternAction("adc%c%s %r, %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.ADC).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("adc%c%s %r, %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.ADC).add(InstructionFormat.SHIFTEROPERANDRRX);
		// Eleventh and last entry of each group. The rrx form has no amount placeholder at all:
		// the template simply ends with the literal word, and the second component is
		// SHIFTEROPERANDRRX.
		_patterns.add(new PatternAction("adc%c%s %r, %r, %r, rrx", format));

		// add
		format = new Format().add(InstructionFormat.ADD).add(InstructionFormat.SHIFTEROPERANDIMM);
		// The add group starts at index 11. It repeats the exact eleven-step order of adc (imm,
		// reg, then lsl/lsr/asr/ror pairs, then rrx); only the opcode component and the leading
		// mnemonic text change.
		_patterns.add(new PatternAction("add%c%s %r, %r, %i", format));
		format = new Format().add(InstructionFormat.ADD).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("add%c%s %r, %r, %r", format));		
		format = new Format().add(InstructionFormat.ADD).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("add%c%s %r, %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.ADD).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("add%c%s %r, %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.ADD).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("add%c%s %r, %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.ADD).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("add%c%s %r, %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.ADD).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("add%c%s %r, %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.ADD).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("add%c%s %r, %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.ADD).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("add%c%s %r, %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.ADD).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("add%c%s %r, %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.ADD).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("add%c%s %r, %r, %r, rrx", format));
		
		// and
		format = new Format().add(InstructionFormat.AND).add(InstructionFormat.SHIFTEROPERANDIMM);
		// Index 22. Each group of this shape is 11 entries long, so group n, counting adc as 0,
		// starts at index 11 * n. For example, and is group 2, giving 22.
		_patterns.add(new PatternAction("and%c%s %r, %r, %i", format));
		format = new Format().add(InstructionFormat.AND).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("and%c%s %r, %r, %r", format));		
		format = new Format().add(InstructionFormat.AND).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("and%c%s %r, %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.AND).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("and%c%s %r, %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.AND).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("and%c%s %r, %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.AND).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("and%c%s %r, %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.AND).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("and%c%s %r, %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.AND).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("and%c%s %r, %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.AND).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("and%c%s %r, %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.AND).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("and%c%s %r, %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.AND).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("and%c%s %r, %r, %r, rrx", format));
		
		// bic
		format = new Format().add(InstructionFormat.BIC).add(InstructionFormat.SHIFTEROPERANDIMM);
		// bic group, indexes 33 to 43. It has the same three-operand shape with %c%s after the
		// mnemonic.
		_patterns.add(new PatternAction("bic%c%s %r, %r, %i", format));
		format = new Format().add(InstructionFormat.BIC).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("bic%c%s %r, %r, %r", format));		
		format = new Format().add(InstructionFormat.BIC).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("bic%c%s %r, %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.BIC).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("bic%c%s %r, %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.BIC).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("bic%c%s %r, %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.BIC).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("bic%c%s %r, %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.BIC).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("bic%c%s %r, %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.BIC).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("bic%c%s %r, %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.BIC).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("bic%c%s %r, %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.BIC).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("bic%c%s %r, %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.BIC).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("bic%c%s %r, %r, %r, rrx", format));		

		// eor
		format = new Format().add(InstructionFormat.EOR).add(InstructionFormat.SHIFTEROPERANDIMM);
		// eor group, indexes 44 to 54, built like the groups before it.
		_patterns.add(new PatternAction("eor%c%s %r, %r, %i", format));
		format = new Format().add(InstructionFormat.EOR).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("eor%c%s %r, %r, %r", format));		
		format = new Format().add(InstructionFormat.EOR).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("eor%c%s %r, %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.EOR).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("eor%c%s %r, %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.EOR).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("eor%c%s %r, %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.EOR).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("eor%c%s %r, %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.EOR).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("eor%c%s %r, %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.EOR).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("eor%c%s %r, %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.EOR).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("eor%c%s %r, %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.EOR).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("eor%c%s %r, %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.EOR).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("eor%c%s %r, %r, %r, rrx", format));
		
		// orr
		format = new Format().add(InstructionFormat.ORR).add(InstructionFormat.SHIFTEROPERANDIMM);
		// orr group, indexes 55 to 65. Its second components run through the same eleven
		// SHIFTEROPERAND variants in the same order.
		_patterns.add(new PatternAction("orr%c%s %r, %r, %i", format));
		format = new Format().add(InstructionFormat.ORR).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("orr%c%s %r, %r, %r", format));		
		format = new Format().add(InstructionFormat.ORR).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("orr%c%s %r, %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.ORR).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("orr%c%s %r, %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.ORR).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("orr%c%s %r, %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.ORR).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("orr%c%s %r, %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.ORR).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("orr%c%s %r, %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.ORR).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("orr%c%s %r, %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.ORR).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("orr%c%s %r, %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.ORR).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("orr%c%s %r, %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.ORR).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("orr%c%s %r, %r, %r, rrx", format));

		// rsb
		format = new Format().add(InstructionFormat.RSB).add(InstructionFormat.SHIFTEROPERANDIMM);
		// rsb group, indexes 66 to 76. The template operand order is the same as for sub; nothing
		// in the text marks the reversed operands.
		_patterns.add(new PatternAction("rsb%c%s %r, %r, %i", format));
		format = new Format().add(InstructionFormat.RSB).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("rsb%c%s %r, %r, %r", format));		
		format = new Format().add(InstructionFormat.RSB).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("rsb%c%s %r, %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.RSB).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("rsb%c%s %r, %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.RSB).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("rsb%c%s %r, %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.RSB).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("rsb%c%s %r, %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.RSB).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("rsb%c%s %r, %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.RSB).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("rsb%c%s %r, %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.RSB).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("rsb%c%s %r, %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.RSB).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("rsb%c%s %r, %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.RSB).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("rsb%c%s %r, %r, %r, rrx", format));
	
		// rsc
		format = new Format().add(InstructionFormat.RSC).add(InstructionFormat.SHIFTEROPERANDIMM);
		// rsc group, indexes 77 to 87, with the same eleven-entry layout.
		_patterns.add(new PatternAction("rsc%c%s %r, %r, %i", format));
		format = new Format().add(InstructionFormat.RSC).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("rsc%c%s %r, %r, %r", format));		
		format = new Format().add(InstructionFormat.RSC).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("rsc%c%s %r, %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.RSC).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("rsc%c%s %r, %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.RSC).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("rsc%c%s %r, %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.RSC).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("rsc%c%s %r, %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.RSC).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("rsc%c%s %r, %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.RSC).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("rsc%c%s %r, %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.RSC).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("rsc%c%s %r, %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.RSC).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("rsc%c%s %r, %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.RSC).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("rsc%c%s %r, %r, %r, rrx", format));
		
		// sbc
		format = new Format().add(InstructionFormat.SBC).add(InstructionFormat.SHIFTEROPERANDIMM);
		// sbc group, indexes 88 to 98.
		_patterns.add(new PatternAction("sbc%c%s %r, %r, %i", format));
		format = new Format().add(InstructionFormat.SBC).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("sbc%c%s %r, %r, %r", format));		
		format = new Format().add(InstructionFormat.SBC).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("sbc%c%s %r, %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.SBC).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("sbc%c%s %r, %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.SBC).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("sbc%c%s %r, %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.SBC).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("sbc%c%s %r, %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.SBC).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("sbc%c%s %r, %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.SBC).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("sbc%c%s %r, %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.SBC).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("sbc%c%s %r, %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.SBC).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("sbc%c%s %r, %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.SBC).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("sbc%c%s %r, %r, %r, rrx", format));

		// sub
		format = new Format().add(InstructionFormat.SUB).add(InstructionFormat.SHIFTEROPERANDIMM);
		// sub group, indexes 99 to 109. It is the last of the ten groups that use the
		// destination-plus-two-operands shape with %s.
		_patterns.add(new PatternAction("sub%c%s %r, %r, %i", format));
		format = new Format().add(InstructionFormat.SUB).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("sub%c%s %r, %r, %r", format));		
		format = new Format().add(InstructionFormat.SUB).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("sub%c%s %r, %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.SUB).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("sub%c%s %r, %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.SUB).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("sub%c%s %r, %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.SUB).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("sub%c%s %r, %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.SUB).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("sub%c%s %r, %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.SUB).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("sub%c%s %r, %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.SUB).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("sub%c%s %r, %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.SUB).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("sub%c%s %r, %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.SUB).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("sub%c%s %r, %r, %r, rrx", format));

		// cmn
		format = new Format().add(InstructionFormat.CMN).add(InstructionFormat.SHIFTEROPERANDIMM);
		// cmn starts the four comparison groups, indexes 110 to 153. Their templates differ from
		// the groups above in two ways: there is no %s after %c, and there is one fewer leading
		// %r. So the immediate form has two operands, %r and %i, and the shifted forms have two
		// registers before the shift word.
		_patterns.add(new PatternAction("cmn%c %r, %i", format));
		format = new Format().add(InstructionFormat.CMN).add(InstructionFormat.SHIFTEROPERANDREG);
		// Register form of the two-operand shape. Like every data-processing group, the comparison
		// groups still use the full set of eleven shifter-operand components.
		_patterns.add(new PatternAction("cmn%c %r, %r", format));		
		format = new Format().add(InstructionFormat.CMN).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("cmn%c %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.CMN).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("cmn%c %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.CMN).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("cmn%c %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.CMN).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("cmn%c %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.CMN).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("cmn%c %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.CMN).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("cmn%c %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.CMN).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("cmn%c %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.CMN).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("cmn%c %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.CMN).add(InstructionFormat.SHIFTEROPERANDRRX);
		// As in the three-operand groups, the rrx form ends the group without an amount
		// placeholder.
		_patterns.add(new PatternAction("cmn%c %r, %r, rrx", format));
		
		// cmp
		format = new Format().add(InstructionFormat.CMP).add(InstructionFormat.SHIFTEROPERANDIMM);
		// cmp group, indexes 121 to 131, with the same two-operand, no-%s templates as cmn.
		_patterns.add(new PatternAction("cmp%c %r, %i", format));
		format = new Format().add(InstructionFormat.CMP).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("cmp%c %r, %r", format));		
		format = new Format().add(InstructionFormat.CMP).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("cmp%c %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.CMP).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("cmp%c %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.CMP).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("cmp%c %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.CMP).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("cmp%c %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.CMP).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("cmp%c %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.CMP).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("cmp%c %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.CMP).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("cmp%c %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.CMP).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("cmp%c %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.CMP).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("cmp%c %r, %r, rrx", format));
		
		// teq
		format = new Format().add(InstructionFormat.TEQ).add(InstructionFormat.SHIFTEROPERANDIMM);
		// teq group, indexes 132 to 142.
		_patterns.add(new PatternAction("teq%c %r, %i", format));
		format = new Format().add(InstructionFormat.TEQ).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("teq%c %r, %r", format));		
		format = new Format().add(InstructionFormat.TEQ).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("teq%c %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.TEQ).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("teq%c %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.TEQ).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("teq%c %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.TEQ).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("teq%c %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.TEQ).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("teq%c %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.TEQ).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("teq%c %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.TEQ).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("teq%c %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.TEQ).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("teq%c %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.TEQ).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("teq%c %r, %r, rrx", format));

		// tst
		format = new Format().add(InstructionFormat.TST).add(InstructionFormat.SHIFTEROPERANDIMM);
		// tst group, indexes 143 to 153. It is the last of the comparison-shaped groups.
		_patterns.add(new PatternAction("tst%c %r, %i", format));
		format = new Format().add(InstructionFormat.TST).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("tst%c %r, %r", format));		
		format = new Format().add(InstructionFormat.TST).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("tst%c %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.TST).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("tst%c %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.TST).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("tst%c %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.TST).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("tst%c %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.TST).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("tst%c %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.TST).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("tst%c %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.TST).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("tst%c %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.TST).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("tst%c %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.TST).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("tst%c %r, %r, rrx", format));

		// mov
		format = new Format().add(InstructionFormat.MOV).add(InstructionFormat.SHIFTEROPERANDIMM);
		// mov starts the two move groups, indexes 154 to 175. These keep %s after %c like the
		// arithmetic groups, but have only one register before the shifter operand. For example,
		// the lsl-immediate entry reads mnemonic, %c%s, %r, %r, lsl %i.
		_patterns.add(new PatternAction("mov%c%s %r, %i", format));
		format = new Format().add(InstructionFormat.MOV).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("mov%c%s %r, %r", format));		
		format = new Format().add(InstructionFormat.MOV).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("mov%c%s %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.MOV).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("mov%c%s %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.MOV).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("mov%c%s %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.MOV).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("mov%c%s %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.MOV).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("mov%c%s %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.MOV).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("mov%c%s %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.MOV).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("mov%c%s %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.MOV).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("mov%c%s %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.MOV).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("mov%c%s %r, %r, rrx", format));

		// mvn
		format = new Format().add(InstructionFormat.MVN).add(InstructionFormat.SHIFTEROPERANDIMM);
		// mvn group, indexes 165 to 175, shaped like mov. It is the last of the 16 eleven-entry
		// groups, so the data-processing block ends at index 175.
		_patterns.add(new PatternAction("mvn%c%s %r, %i", format));
		format = new Format().add(InstructionFormat.MVN).add(InstructionFormat.SHIFTEROPERANDREG);
		_patterns.add(new PatternAction("mvn%c%s %r, %r", format));		
		format = new Format().add(InstructionFormat.MVN).add(InstructionFormat.SHIFTEROPERANDLSLIMM);
		_patterns.add(new PatternAction("mvn%c%s %r, %r, lsl %i", format));
		format = new Format().add(InstructionFormat.MVN).add(InstructionFormat.SHIFTEROPERANDLSLREG);
		_patterns.add(new PatternAction("mvn%c%s %r, %r, lsl %r", format));
		format = new Format().add(InstructionFormat.MVN).add(InstructionFormat.SHIFTEROPERANDLSRIMM);
		_patterns.add(new PatternAction("mvn%c%s %r, %r, lsr %i", format));
		format = new Format().add(InstructionFormat.MVN).add(InstructionFormat.SHIFTEROPERANDLSRREG);
		_patterns.add(new PatternAction("mvn%c%s %r, %r, lsr %r", format));
		format = new Format().add(InstructionFormat.MVN).add(InstructionFormat.SHIFTEROPERANDASRIMM);
		_patterns.add(new PatternAction("mvn%c%s %r, %r, asr %i", format));
		format = new Format().add(InstructionFormat.MVN).add(InstructionFormat.SHIFTEROPERANDASRREG);
		_patterns.add(new PatternAction("mvn%c%s %r, %r, asr %r", format));
		format = new Format().add(InstructionFormat.MVN).add(InstructionFormat.SHIFTEROPERANDRORIMM);
		_patterns.add(new PatternAction("mvn%c%s %r, %r, ror %i", format));
		format = new Format().add(InstructionFormat.MVN).add(InstructionFormat.SHIFTEROPERANDRORREG);
		_patterns.add(new PatternAction("mvn%c%s %r, %r, ror %r", format));
		format = new Format().add(InstructionFormat.MVN).add(InstructionFormat.SHIFTEROPERANDRRX);
		_patterns.add(new PatternAction("mvn%c%s %r, %r, rrx", format));

		// Data Processing Multiply
		format = new Format().add(InstructionFormat.MUL);
		// Index 176. This format has a single component and no shifter-operand variant, and the
		// template has three plain register operands.
		_patterns.add(new PatternAction("mul%c%s %r, %r, %r", format));

		// Data Processing Branch
		format = new Format().add(InstructionFormat.B);
		// Index 177. Branch entries take a %l operand instead of registers or immediates, and have
		// no %s.
		_patterns.add(new PatternAction("b%c %l", format));
		format = new Format().add(InstructionFormat.BL);
		// Index 178. It is a separate entry with its own single-component format, placed after the
		// plain branch entry.
		_patterns.add(new PatternAction("bl%c %l", format));

		// Data Processing SWI
		format = new Format().add(InstructionFormat.SWI);
		// Index 179. This is the last single-component entry before the load/store block; its only
		// operand is %i.
		_patterns.add(new PatternAction("swi%c %i", format));

		// -----------------------------------------------------
		// Load and Store
		// -----------------------------------------------------		
		
		InstructionFormat.WordAccess        WA      = InstructionFormat.WORDAccess;
		InstructionFormat.ByteAccess        BA      = InstructionFormat.BYTEAccess;
		InstructionFormat.PreIndexed        PI      = InstructionFormat.PREIndexed;
		// SI holds the post-indexed constant while PI holds the pre-indexed one. SI appears only
		// in the store groups below, on the entries whose offset sits after the closing bracket.
		InstructionFormat.PostIndexed       SI      = InstructionFormat.POSTIndexed;
		// WBITON is paired with every entry whose template ends in an exclamation mark after the
		// bracketed address. WBITOFF goes with both the bracket-only pre-indexed forms and the
		// post-indexed forms.
		InstructionFormat.NormalMemoryAccess WBITON = InstructionFormat.WBITON;
		InstructionFormat.CalculatedMemoryAccess WBITOFF = InstructionFormat.WBITOFF;
		// Plain immediate and register offset modes, used only with PI and WBITOFF. The INDEXED
		// variants below are used for both the write-back and the post-indexed entries.
		InstructionFormat.AddressingModeImm        AMIMM           = InstructionFormat.AMIMM;
		InstructionFormat.AddressingModeReg        AMREG           = InstructionFormat.AMREG;
		InstructionFormat.AddressingModeIndexedImm AMINDEXEDIMM    = InstructionFormat.AMINDEXEDIMM;
		InstructionFormat.AddressingModeIndexedReg AMINDEXEDREG    = InstructionFormat.AMINDEXEDREG;
		// Scaled modes always come with one of the four shift aliases as an extra sixth component,
		// so their chains are one link longer than the immediate and register ones.
		InstructionFormat.AddressingModeScaledReg  AMSCALEDREG     = InstructionFormat.AMSCALEDREG;
		InstructionFormat.AddressingModeScaledIndexedReg  AMSCALEDINDEXEDREG = InstructionFormat.AMSCALEDINDEXEDREG;
		// Shift-kind components for scaled-register offsets. In each template the literal shift
		// word inside or after the address matches whichever of these is appended.
		InstructionFormat.LSLImm  LSL_I = InstructionFormat.LSL_I;
		InstructionFormat.LSRImm  LSR_I = InstructionFormat.LSR_I;
		InstructionFormat.ASRImm  ASR_I = InstructionFormat.ASR_I;
		InstructionFormat.RORImm  ROR_I = InstructionFormat.ROR_I;
		InstructionFormat.RRX     RRX_I = InstructionFormat.RRX_I;
		
		// LDR
		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMIMM)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF);
		// Index 180, the first load entry. The chain is opcode, addressing mode, access size,
		// index mode, write-back flag, in that order, and every single-register entry below keeps
		// that order. The offset placeholder here is %is, distinct from the plain %i used in
		// data-processing templates.
		_patterns.add(new PatternAction("ldr%c %r, [%r, %is]", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF);
		// Register offset form. AMREG replaces AMIMM, and the offset placeholder is %rs instead of
		// %is.
		_patterns.add(new PatternAction("ldr%c %r, [%r, %rs]", format));
		
		// Scaled-register chains add a sixth component naming the shift. The template puts that
		// shift inside the brackets, after the %rs offset.
		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(LSL_I);
		// Index 182. Together with the next three entries it covers lsl, lsr, asr and ror in that
		// order, all without write-back.
		_patterns.add(new PatternAction("ldr%c %r, [%r, %rs, lsl %i]", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(LSR_I);
		// Same chain as the lsl entry except for the final LSR_I; the template changes only in the
		// literal shift word.
		_patterns.add(new PatternAction("ldr%c %r, [%r, %rs, lsr %i]", format));
		
		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(ASR_I);
		// Arithmetic-shift scaled offset, still pre-indexed without write-back.
		_patterns.add(new PatternAction("ldr%c %r, [%r, %rs, asr %i]", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(ROR_I);
		// Index 185, the last of the six bracket-only load forms.
		_patterns.add(new PatternAction("ldr%c %r, [%r, %rs, ror %i]", format));

		// Start of the write-back variants. AMINDEXEDIMM replaces AMIMM and WBITON replaces
		// WBITOFF, while WA and PI stay the same.
		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMINDEXEDIMM)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITON);
		// Index 186. The template is the bracket-only immediate form followed by an exclamation
		// mark, matching the WBITON component.
		_patterns.add(new PatternAction("ldr%c %r, [%r, %is]!", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMINDEXEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITON);
		// Register-offset write-back form, pairing AMINDEXEDREG with WBITON.
		_patterns.add(new PatternAction("ldr%c %r, [%r, %rs]!", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(LSL_I);
		// Scaled write-back forms use AMSCALEDINDEXEDREG and WBITON, plus the shift alias. The
		// exclamation mark follows the closing bracket, after the shift amount.
		_patterns.add(new PatternAction("ldr%c %r, [%r, %rs, lsl %i]!", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(LSR_I);
		// Logical-right scaled write-back form.
		_patterns.add(new PatternAction("ldr%c %r, [%r, %rs, lsr %i]!", format));
		
		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(ASR_I);
		// Arithmetic-right scaled write-back form.
		_patterns.add(new PatternAction("ldr%c %r, [%r, %rs, asr %i]!", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(ROR_I);
		// Index 191, closing the twelve word-load entries: six without write-back and six with it.
		_patterns.add(new PatternAction("ldr%c %r, [%r, %rs, ror %i]!", format));

		// STR
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMIMM)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF);
		// Index 192. The store group repeats the twelve load shapes in the same order with STR as
		// the opcode, then adds six post-indexed shapes, for 18 entries ending at index 209.
		_patterns.add(new PatternAction("str%c %r, [%r, %is]", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF);
		// Store with register offset, no write-back.
		_patterns.add(new PatternAction("str%c %r, [%r, %rs]", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(LSL_I);
		// Scaled stores follow the same lsl, lsr, asr, ror order as the loads.
		_patterns.add(new PatternAction("str%c %r, [%r, %rs, lsl %i]", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(LSR_I);
		_patterns.add(new PatternAction("str%c %r, [%r, %rs, lsr %i]", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(ASR_I);
		_patterns.add(new PatternAction("str%c %r, [%r, %rs, asr %i]", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(ROR_I);
		_patterns.add(new PatternAction("str%c %r, [%r, %rs, ror %i]", format));

		// Store write-back forms start here at index 198, mirroring load indexes 186 to 191.
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMINDEXEDIMM)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITON);
		_patterns.add(new PatternAction("str%c %r, [%r, %is]!", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMINDEXEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITON);
		_patterns.add(new PatternAction("str%c %r, [%r, %rs]!", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(LSL_I);
		// Scaled store with write-back, combining AMSCALEDINDEXEDREG, WBITON and LSL_I.
		_patterns.add(new PatternAction("str%c %r, [%r, %rs, lsl %i]!", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(LSR_I);
		_patterns.add(new PatternAction("str%c %r, [%r, %rs, lsr %i]!", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(ASR_I);
		_patterns.add(new PatternAction("str%c %r, [%r, %rs, asr %i]!", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(ROR_I);
		// Index 203, the last pre-indexed store shape.
		_patterns.add(new PatternAction("str%c %r, [%r, %rs, ror %i]!", format));

		// Post-indexed shapes use SI in the index-mode position and WBITOFF. They reuse the
		// INDEXED addressing modes seen in the write-back forms rather than AMIMM or AMREG.
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMINDEXEDIMM)
		                     .add(WA)
		                     .add(SI)
		                     .add(WBITOFF);
		// Index 204. Only the base register stays inside the brackets; the %is offset follows the
		// closing bracket, and there is no exclamation mark.
		_patterns.add(new PatternAction("str%c %r, [%r], %is", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMINDEXEDREG)
		                     .add(WA)
		                     .add(SI)
		                     .add(WBITOFF);
		// Post-indexed register offset. The %rs sits after the bracket, with AMINDEXEDREG.
		_patterns.add(new PatternAction("str%c %r, [%r], %rs", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(WA)
		                     .add(SI)
		                     .add(WBITOFF)
		                     .add(LSL_I);
		// Post-indexed scaled forms put the register, the shift word and %i all after the bracket,
		// with AMSCALEDINDEXEDREG.
		_patterns.add(new PatternAction("str%c %r, [%r], %rs, lsl %i", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(WA)
		                     .add(SI)
		                     .add(WBITOFF)
		                     .add(LSR_I);
		_patterns.add(new PatternAction("str%c %r, [%r], %rs, lsr %i", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(WA)
		                     .add(SI)
		                     .add(WBITOFF)
		                     .add(ASR_I);
		_patterns.add(new PatternAction("str%c %r, [%r], %rs, asr %i", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(WA)
		                     .add(SI)
		                     .add(WBITOFF)
		                     .add(ROR_I);
		// Index 209, ending the word stores.
		_patterns.add(new PatternAction("str%c %r, [%r], %rs, ror %i", format));

		// LDRB
		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMIMM)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITOFF);
		// Index 210. In this group the template places %c between ldr and the literal b. The
		// synthetic byte load near the end of init uses the other order, with b before %c.
		_patterns.add(new PatternAction("ldr%cb %r, [%r, %is]", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITOFF);
		_patterns.add(new PatternAction("ldr%cb %r, [%r, %rs]", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(LSL_I);
		_patterns.add(new PatternAction("ldr%cb %r, [%r, %rs, lsl %i]", format));
		
		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(LSR_I);
		_patterns.add(new PatternAction("ldr%cb %r, [%r, %rs, lsr %i]", format));
		
		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(ASR_I);
		_patterns.add(new PatternAction("ldr%cb %r, [%r, %rs, asr %i]", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(ROR_I);
		_patterns.add(new PatternAction("ldr%cb %r, [%r, %rs, ror %i]", format));

		// Byte-load write-back forms start at index 216, with the same WBITON pairing as the word
		// loads.
		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMINDEXEDIMM)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITON);
		_patterns.add(new PatternAction("ldr%cb %r, [%r, %is]!", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMINDEXEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITON);
		_patterns.add(new PatternAction("ldr%cb %r, [%r, %rs]!", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(LSL_I);
		_patterns.add(new PatternAction("ldr%cb %r, [%r, %rs, lsl %i]!", format));
		
		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(LSR_I);
		_patterns.add(new PatternAction("ldr%cb %r, [%r, %rs, lsr %i]!", format));
		
		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(ASR_I);
		_patterns.add(new PatternAction("ldr%cb %r, [%r, %rs, asr %i]!", format));

		format = new Format().add(InstructionFormat.LDR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(ROR_I);
		// Index 221, ending the twelve byte-load entries.
		_patterns.add(new PatternAction("ldr%cb %r, [%r, %rs, ror %i]!", format));
	
		// STRB
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMIMM)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITOFF);
		// Index 222. Its template is str, then %c, then b, like the byte-load group.
		_patterns.add(new PatternAction("str%cb %r, [%r, %is]", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITOFF);
		_patterns.add(new PatternAction("str%cb %r, [%r, %rs]", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(LSL_I);
		_patterns.add(new PatternAction("str%cb %r, [%r, %rs, lsl %i]", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(LSR_I);
		_patterns.add(new PatternAction("str%cb %r, [%r, %rs, lsr %i]", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(ASR_I);
		_patterns.add(new PatternAction("str%cb %r, [%r, %rs, asr %i]", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITOFF)
		                     .add(ROR_I);
		_patterns.add(new PatternAction("str%cb %r, [%r, %rs, ror %i]", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMINDEXEDIMM)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITON);
		// Byte store with write-back, index 228.
		_patterns.add(new PatternAction("str%cb %r, [%r, %is]!", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMINDEXEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITON);
		_patterns.add(new PatternAction("str%cb %r, [%r, %rs]!", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(LSL_I);
		_patterns.add(new PatternAction("str%cb %r, [%r, %rs, lsl %i]!", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(LSR_I);
		_patterns.add(new PatternAction("str%cb %r, [%r, %rs, lsr %i]!", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(ASR_I);
		_patterns.add(new PatternAction("str%cb %r, [%r, %rs, asr %i]!", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(BA)
		                     .add(PI)
		                     .add(WBITON)
		                     .add(ROR_I);
		_patterns.add(new PatternAction("str%cb %r, [%r, %rs, ror %i]!", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMINDEXEDIMM)
		                     .add(BA)
		                     .add(SI)
		                     .add(WBITOFF);
		// Index 234, the first post-indexed byte store; the offset sits after the bracket as in
		// the word form.
		_patterns.add(new PatternAction("str%cb %r, [%r], %is", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMINDEXEDREG)
		                     .add(BA)
		                     .add(SI)
		                     .add(WBITOFF);
		_patterns.add(new PatternAction("str%cb %r, [%r], %rs", format));

		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(BA)
		                     .add(SI)
		                     .add(WBITOFF)
		                     .add(LSL_I);
		_patterns.add(new PatternAction("str%cb %r, [%r], %rs, lsl %i", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(BA)
		                     .add(SI)
		                     .add(WBITOFF)
		                     .add(LSR_I);
		_patterns.add(new PatternAction("str%cb %r, [%r], %rs, lsr %i", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(BA)
		                     .add(SI)
		                     .add(WBITOFF)
		                     .add(ASR_I);
		_patterns.add(new PatternAction("str%cb %r, [%r], %rs, asr %i", format));
		
		format = new Format().add(InstructionFormat.STR)
		                     .add(AMSCALEDINDEXEDREG)
		                     .add(BA)
		                     .add(SI)
		                     .add(WBITOFF)
		                     .add(ROR_I);
		// Index 239, the last single-register transfer entry.
		_patterns.add(new PatternAction("str%cb %r, [%r], %rs, ror %i", format));
		
		/*
		 * Block Data Transfer
		 */
		// Load

		format = new Format().add(InstructionFormat.LDRM)
		                     .add(InstructionFormat.IA)
		                     .add(InstructionFormat.LSMUL);
		// Index 240. The literal mode suffix ia in the template matches the IA component. The
		// register list is the single %rl placeholder inside braces.
		_patterns.add(new PatternAction("ldm%cia %r, {%rl}", format));

		format = new Format().add(InstructionFormat.LDRM)
		                     .add(InstructionFormat.IB)
		                     .add(InstructionFormat.LSMUL);
		// Same shape with ib and IB.
		_patterns.add(new PatternAction("ldm%cib %r, {%rl}", format));

		format = new Format().add(InstructionFormat.LDRM)
		                     .add(InstructionFormat.DA)
		                     .add(InstructionFormat.LSMUL);
		// Same shape with da and DA.
		_patterns.add(new PatternAction("ldm%cda %r, {%rl}", format));

		format = new Format().add(InstructionFormat.LDRM)
		                     .add(InstructionFormat.DB)
		                     .add(InstructionFormat.LSMUL);
		// Index 243, ending the four loads without write-back.
		_patterns.add(new PatternAction("ldm%cdb %r, {%rl}", format));

		// Write-back block loads add LSMULW, and the template puts an exclamation mark directly
		// after the base-register %r, before the comma.
		format = new Format().add(InstructionFormat.LDRM)
		                     .add(InstructionFormat.IA)
		                     .add(InstructionFormat.LSMUL)
		                     .add(InstructionFormat.LSMULW);
		// Index 244. The four write-back block loads run ia, ib, da, db, in the same order as the
		// entries without write-back.
		_patterns.add(new PatternAction("ldm%cia %r!, {%rl}", format));

		format = new Format().add(InstructionFormat.LDRM)
		                     .add(InstructionFormat.IB)
		                     .add(InstructionFormat.LSMUL)
		                     .add(InstructionFormat.LSMULW);
		_patterns.add(new PatternAction("ldm%cib %r!, {%rl}", format));

		format = new Format().add(InstructionFormat.LDRM)
		                     .add(InstructionFormat.DA)
		                     .add(InstructionFormat.LSMUL)
		                     .add(InstructionFormat.LSMULW);
		_patterns.add(new PatternAction("ldm%cda %r!, {%rl}", format));

		format = new Format().add(InstructionFormat.LDRM)
		                     .add(InstructionFormat.DB)
		                     .add(InstructionFormat.LSMUL)
		                     .add(InstructionFormat.LSMULW);
		// Index 247, the last block load.
		_patterns.add(new PatternAction("ldm%cdb %r!, {%rl}", format));

		// Store
		format = new Format().add(InstructionFormat.STRM)
		                     .add(InstructionFormat.IA)
		                     .add(InstructionFormat.LSMUL);
		_patterns.add(new PatternAction("stm%cia %r, {%rl}", format));

		format = new Format().add(InstructionFormat.STRM)
		                     .add(InstructionFormat.IB)
		                     .add(InstructionFormat.LSMUL);
		_patterns.add(new PatternAction("stm%cib %r, {%rl}", format));

		format = new Format().add(InstructionFormat.STRM)
		                     .add(InstructionFormat.DA)
		                     .add(InstructionFormat.LSMUL);
		_patterns.add(new PatternAction("stm%cda %r, {%rl}", format));

		format = new Format().add(InstructionFormat.STRM)
		                     .add(InstructionFormat.DB)
		                     .add(InstructionFormat.LSMUL);
		_patterns.add(new PatternAction("stm%cdb %r, {%rl}", format));

		format = new Format().add(InstructionFormat.STRM)
		                     .add(InstructionFormat.IA)
		                     .add(InstructionFormat.LSMUL)
		                     .add(InstructionFormat.LSMULW);
		// Index 252, the first write-back block store, with LSMULW added.
		_patterns.add(new PatternAction("stm%cia %r!, {%rl}", format));

		format = new Format().add(InstructionFormat.STRM)
		                     .add(InstructionFormat.IB)
		                     .add(InstructionFormat.LSMUL)
		                     .add(InstructionFormat.LSMULW);
		_patterns.add(new PatternAction("stm%cib %r!, {%rl}", format));

		format = new Format().add(InstructionFormat.STRM)
		                     .add(InstructionFormat.DA)
		                     .add(InstructionFormat.LSMUL)
		                     .add(InstructionFormat.LSMULW);
		_patterns.add(new PatternAction("stm%cda %r!, {%rl}", format));

		format = new Format().add(InstructionFormat.STRM)
		                     .add(InstructionFormat.DB)
		                     .add(InstructionFormat.LSMUL)
		                     .add(InstructionFormat.LSMULW);
		// Index 255, ending the block transfer section.
		_patterns.add(new PatternAction("stm%cdb %r!, {%rl}", format));
		
		/*
		 * Synthetic Patterns
		 */
		// ADR
		format = new Format().add(InstructionFormat.ADRLABELSYNTHETIC);
		// Index 256. A single-component format with one register and a %l operand.
		_patterns.add(new PatternAction("adr%c %r, %l", format));
		
		// LDR Ri, label
		format = new Format().add(InstructionFormat.LDRLABELSYNTHETIC)
		                     .add(AMIMM)
		                     .add(WA)
		                     .add(PI)
		                     .add(WBITOFF);
		// Index 257. The template takes %l where the index-180 entry has a bracketed base and
		// offset.
		_patterns.add(new PatternAction("ldr%c %r, %l", format));

		// LDR Ri, (Ai)
		format = new Format().add(InstructionFormat.LDRR0ANDIMMEDIATEOFFSET);
		// Index 258. The bracketed address holds only a base register with no offset placeholder,
		// and the format is the single named component.
		_patterns.add(new PatternAction("ldr%c %r, [%r]", format));
		
		// STR Ri, (Ai)
		format = new Format().add(InstructionFormat.STRR0ANDIMMEDIATEOFFSET);
		// Index 259, the store counterpart of the previous entry, also with a single-component
		// format.
		_patterns.add(new PatternAction("str%c %r, [%r]", format));

		// LDRB Ri, (Ai)
		format = new Format().add(InstructionFormat.LDRBR0ANDIMMEDIATEOFFSET);
		// Index 260. Here the literal b comes before %c in the template, whereas the byte-load
		// group at 210 writes %c before b.
		_patterns.add(new PatternAction("ldrb%c %r, [%r]", format));

		// STRB Ri, (Ai)
		format = new Format().add(InstructionFormat.STRBR0ANDIMMEDIATEOFFSET);
		// Index 261, the final entry, with the same b-before-%c order as the previous line.
		_patterns.add(new PatternAction("strb%c %r, [%r]", format));
	}
	
	
	/**
	 * Returns a new wrapper on every call, so separate callers each get their own position in the
	 * table. Each wrapper iterates the live list, and if init runs while one is in use, its next
	 * call throws ConcurrentModificationException.
	 */
	public PatternIterator iterator() {
		return new PatternIterator(_patterns);
	}
	
}
