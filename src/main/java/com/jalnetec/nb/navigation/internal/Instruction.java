/*
 * Tuning values for one instruction: a base-distance multiplier and offset, a multiplier array
 * indexed by the short constants, and imperial and metric tape and show-tape values. The
 * constructor allocates the array and passes everything to init. init can be called again to reset
 * all values at once, while the single setters change the base values or one multiplier.
 */
package com.jalnetec.nb.navigation.internal;

//
// Values used to tune an instruction.
//
public class Instruction
{
    /**
     * These are indices into mult. Indices 0 to 8 are slots, and MAX_DISTANCE equals the array
     * length, not a slot.
     */
    public static final short BASE_DISTANCE = 0;
    public static final short STAY_DISTANCE = 1;
    public static final short ANNOUNCE_DISTANCE = 2;
    public static final short CONTINUE_DISTANCE = 3;
    public static final short PREPARE_DISTANCE = 4;
    public static final short PREPARE_MIN_DISTANCE = 5;
    public static final short INSTRUCTION_DISTANCE = 6;
    public static final short SHOW_STACK_DISTANCE = 7;
    public static final short SHOW_VECTOR_DISTANCE = 8;
    public static final short MAX_DISTANCE = 9;

	private double baseDistanceMul;
	private double baseDistanceAdd;
	private double[] mult;
	private double tapeImperial;
	private double tapeMetric;
	private double showTapeImperial;
	private double showTapeMetric;

	public Instruction(
			double baseDistanceMul,
			double baseDistanceAdd,
			double multAnnounce,
			double multContinue,
			double multPrepare,
			double multPrepareMin,
			double multInstruction,
			double multStack,
			double vector,
			double tapeImperial,
			double tapeMetric,
			double showTapeImperial,
			double showTapeMetric)
	{
		// Nine slots, so valid indices are 0 to 8. init never writes BASE_DISTANCE or
		// STAY_DISTANCE, which stay 0.0 unless setMult fills them.
		mult = new double[9];
		init(baseDistanceMul, baseDistanceAdd, multAnnounce, multContinue, multPrepare, multPrepareMin, multInstruction, multStack, vector, tapeImperial, tapeMetric, showTapeImperial, showTapeMetric);
	}

	public void init(
					double baseDistanceMul,
					double baseDistanceAdd,
					double multAnnounce,
					double multContinue,
					double multPrepare,
					double multPrepareMin,
					double multInstruction,
					double multStack,
					double vector,
					double tapeImperial,
					double tapeMetric,
					double showTapeImperial,
					double showTapeMetric)
	{
		this.baseDistanceMul = baseDistanceMul;
		this.baseDistanceAdd = baseDistanceAdd;

		mult[ANNOUNCE_DISTANCE] = multAnnounce;
		mult[CONTINUE_DISTANCE] = multContinue;
		mult[PREPARE_DISTANCE] = multPrepare;
		mult[PREPARE_MIN_DISTANCE] = multPrepareMin;
		mult[INSTRUCTION_DISTANCE] = multInstruction;
		mult[SHOW_STACK_DISTANCE] = multStack;
		mult[SHOW_VECTOR_DISTANCE] = vector;

		// Stored as given; nothing here converts between the imperial and metric values.
		this.tapeImperial 		= tapeImperial;
		this.tapeMetric 		= tapeMetric;
		this.showTapeImperial 	= showTapeImperial;
		this.showTapeMetric 	= showTapeMetric;
	}

	public void setBaseDistanceMul( double baseDistanceMul )
	{
		this.baseDistanceMul = baseDistanceMul;
	}

	public void setBaseDistanceAdd( double baseDistanceAdd )
	{
		this.baseDistanceAdd = baseDistanceAdd;
	}

	/**
	 * No bounds check: an index of 9 (MAX_DISTANCE) or a negative index throws
	 * ArrayIndexOutOfBoundsException, and getMult behaves the same.
	 */
	public void setMult( int index, double mult )
	{
		this.mult[index] = mult;
	}


	public double getBaseDistanceMul()
	{
		return this.baseDistanceMul;
	}

	public double getBaseDistanceAdd()
	{
		return this.baseDistanceAdd;
	}

	public double getMult( int index )
	{
		return this.mult[index];
	}

	public double getTapeImperial()
	{
		return this.tapeImperial;
	}

	public double getTapeMetric()
	{
		return this.tapeMetric;
	}

	public double getShowTapeImperial()
	{
		return this.showTapeImperial;
	}

	public double getShowTapeMetric()
	{
		return this.showTapeMetric;
	}
}
