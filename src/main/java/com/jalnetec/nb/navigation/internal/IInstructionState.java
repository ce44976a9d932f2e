package com.jalnetec.nb.navigation.internal;

import com.jalnetec.tps.TPSElement;

/**
 * Output goes into ppron, not a return value. ds and iset are the inputs passed in for building
 * it, and prevState is the state given before this one.
 */
public interface IInstructionState {

	/**
	 * <p>Append pronunciations used to announce how far ahead the instruction
	 * is at a given point.</p>
	 * @param ppron append string to
	 * @param prevState prev State
	 * @param shortFmt If short pronunciation
	 * @param sym symbol length
	 * @param announce Announce status
	 * @param ds Data Source
	 * @param iset Instruction Sets
	 */
	public void append(
			TPSElement ppron,
			IInstructionState prevState,
			boolean shortFmt,
			int sym,
			boolean announce,
			IDataSource ds,
			InstructionSet iset);
}
