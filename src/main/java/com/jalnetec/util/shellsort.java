/*
 * Sorts a Sequence in place using Shell sort. sort builds a FibonacciCountdown from the sequence
 * length, and start runs one gap-h insertion pass for each gap the counter yields until it reports
 * ended.
 */
package com.jalnetec.util;

public class shellsort {
private Sequence sequence;
private Comparator cmp;
private Counter cols;

public static void sort(Sequence sequence, Comparator cmp) {
	Counter cols = new FibonacciCountdown(sequence.len());
	shellsort sh = new shellsort(sequence, cmp, cols);
	sh.start();
}

// the class has no public constructor, the interface is the static method sort

private shellsort(Sequence sequence, Comparator cmp, Counter cols) {
	this.sequence = sequence;
	this.cmp = cmp;
	this.cols = cols;
}

private void start() {
	while (!cols.ended()) {
		shellsort1(cols.next());
	}
}
 
private void shellsort1(int h) {
	for (int i=0; i<sequence.len(); ++i) {
  	  	Object x = sequence.get(i);
  	  	int j=i;
  	  	for ( ; j>=h; j-=h) {
			Object y = sequence.get(j-h);
			// y shifts right unless x compares greater, so equal elements can change order.
			if (cmp.compare(x, y) > 0) break;
			sequence.set(j, y);
  	  	}
  	  	sequence.set(j, x);
	}	
}

}
