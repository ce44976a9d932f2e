/*
 * Waits on ob, whose monitor the caller must hold; an interrupt re-sets the thread's flag.
 */
package com.jalnetec.util;

public class synch {
public static void safewait(Object ob) {
 	try {
  		ob.wait();
 	} catch (InterruptedException e) {
 		Thread.currentThread().interrupt();
 	}
}

}
