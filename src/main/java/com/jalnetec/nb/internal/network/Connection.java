/*
 * Runs one multiplexed server connection on two threads. The constructor builds a MuxOutputStream
 * that writes into an in-memory buffer, queues the "iden!" packet, sets opening to 1 and starts
 * OutputThread. OutputThread opens the socket, sets opening to 2 and starts InputThread, then
 * copies the buffer to the socket each time flush wakes it. InputThread reads InboundPackets from
 * a MuxInputStream and hands each to net.input. Both threads end through close, which under the
 * lock on net sets opening to 0, wakes the writer and reports net.onConnectionEnd.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.util.ProtectedThread;
import com.jalnetec.util.stream.ProxyUtilityInputStream;
import com.jalnetec.util.stream.ProxyUtilityOutputStream;
import com.jalnetec.util.stream.StreamEOFException;
import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.StreamIOException;
import com.jalnetec.util.stream.UtilityInputStream;
import com.jalnetec.util.stream.UtilityOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Connection implements RequestWriter {

	/**
	 * server connection sockets
	 */
	private IConnection palConnection;

	private MuxInputStream muxInputStream;
	private MuxOutputStream muxOutputStream;

	/**
	 * 0 = closed, 1 = socket being opened, 2 = socket connected; isOpen treats both 1 and 2 as
	 * open.
	 */
	private int opening = 0;

	/** local buffer for collect and send output. */
	private ByteArrayOutputStream outputBuffer;

	/**
	 * Held only so each thread's getNBGlobalListener can return it.
	 */
	private NBGlobalListener nbproxy = null;

	private IDebug debug = Debug.getDebug(1125899906842624L);

	private INetwork net;

	/**
	 * consout must run before outputIden because the identity packet is written through
	 * muxOutputStream. The socket does not exist yet, so that packet waits in the buffer until
	 * OutputThread sends it.
	 */
	Connection(INetwork net) {
		if (BuildConfig.DEBUG) {
			debug.info("opening new network connection");
		}
		this.net = net;
		consout();
		try {
			outputIden();
		} catch (StreamException e) {
			close(new NBException(98, e));
		}
		// open() throws unless opening is exactly 1.
		opening = 1;
		open();
	}

	protected boolean isOpen() {
		return opening > 0;
	}

	protected void close() {
		close(null);
	}

	/**
	 * Later calls find opening at 0 and do nothing, so both thread exits and explicit closes can
	 * call this. The lock on net serialises them.
	 */
	protected void close(NBException exp) {
		synchronized (net) {
            try {
    			if (opening > 0) {
    				if(BuildConfig.DEBUG){
    					Debug.log(
    						"Connection is open and about to be closed.  Connection.close(" 
    						+ ((exp != null) ? exp.getMessage() : "null") + ")",
    						1152921504606846976L,
    						(byte) 8);
    				}
    		        //note. connection is considered closed after failing to close
    		        //input stream
    		        try {
    			        //closing input 
                       closeMuxInputStream();
                        //closing sockets connections
                      if(palConnection != null){
                            closeSocket();
                        }
    		        }finally{
    					// The finally block resets state even if closing a stream throws. flush
    					// wakes OutputThread so it sees the closed state and exits its wait.
    					opening = 0;
    					flush();
    					net.onConnectionEnd(exp);
    		        }
                }
            } catch (Exception ex) {
                if(BuildConfig.DEBUG){
                    Debug.log("Exception caught : "+ex.getMessage(), 1152921504606846976L, (byte) 8);
                }
            }
		}
	}


	private void closeMuxInputStream() {
        if (muxInputStream != null) {
			muxInputStream.close();
			// Nulling the field lets a later close skip the stream.
			muxInputStream = null;
		}
	}
    

    
	private void closeSocket() {
     if (palConnection != null) {
            try {
                if(BuildConfig.DEBUG){
                    Debug.log("Connection.closeSocket()", 1152921504606846976L, (byte) 8);
                }
                palConnection.close();
            } catch (IOException ie) {
                Debug.log("IOException thrown in Connection.closeSocket()", 1152921504606846976L, (byte) 2);
            }
            // Cleared even after an IOException, so the socket is never closed twice.
            palConnection = null;
        }
    	
	}

	/**
	 * Used where the thread loops end; code 2003 is the default reason when none is given.
	 */
	private void checkclose(NBException ex) {
		close(ex != null ? ex : new NBException(2003,
				"connection dead but not closed"));
	}

	/**
	 * notify wakes one waiter, and OutputThread is the only code here that waits on this monitor.
	 */
	protected void flush() {
		synchronized (outputBuffer) {
			outputBuffer.notify();
		}
	}

	/**
	 * muxOutputStream writes only into outputBuffer, so output() never touches the socket; bytes
	 * reach the network on OutputThread.
	 */
	private void consout() {
		outputBuffer = new ByteArrayOutputStream();
		UtilityOutputStream sos = new ProxyUtilityOutputStream(outputBuffer);
		muxOutputStream = new MuxOutputStream(net, sos);
	}

	private void open() {
		if (opening != 1) {
			throw new IllegalStateException("open not started");
		}
		new OutputThread().start();
	}

	private void outputIden() throws StreamException {
		muxOutputStream.output("iden!", net.getIdenInfo());
		flush();
	}

	/**
	 * Allowed while opening is 1, so data written before the socket connects stays buffered and is
	 * sent once it does.
	 */
	public void output(String target, byte[] body) throws StreamException {
		if (!isOpen()) {
			throw new IllegalStateException("output on non-open connection");
		}
		muxOutputStream.output(target, body);
		flush();
	}

	public void setNBInternalProxy(NBGlobalListener nbproxy) {
		this.nbproxy = nbproxy;
	}

	class InputThread extends ProtectedThread {

		InputThread() {
			super("Input Thread");
		}

		/**
		 * The finally block closes the connection whenever reading stops for any reason.
		 */
		public void runprotected() {
			if (BuildConfig.DEBUG) {
				debug.info("network input thread starting");
			}

			try {
				runloop();
			} catch (Exception ex) {
                if(BuildConfig.DEBUG){
                    debug.info("Exception caught : "+ ex.getMessage() + 
                    		"InputThread.runprotected()");
                }
            } finally {
				checkclose(null);
			}

			if (BuildConfig.DEBUG) {
				debug.info("network input thread stopped");
			}
		}

		private void runloop() {
			InputStream is;
			try {
				is = palConnection.openInputStream();
			} catch (IOException ie) {
				Debug.log(ie.getMessage() + "sock.openOutputStream()\n",
						1152921504606846976L, (byte) 1);
				close(new NBException(2006, ie));
				return;
			}

			UtilityInputStream s = new ProxyUtilityInputStream(is);
			muxInputStream = new MuxInputStream(net, s);
			InboundPacket ibp;
			try {
				for (;;) {
					try {
                        ibp = muxInputStream.input();
                    } catch (StreamEOFException eofe) {
                        // End of stream while still open is only logged; the close then comes from
                        // checkclose with code 2003.
                        if (isOpen()){
                            Debug.log("InputThread.runloop(): StreamEOFException caught while connection is still openned.",
                                1152921504606846976L, (byte) 2);
                        }
                        return;
                     
                    } catch (StreamIOException sioe) {
                        // After close has shut the mux stream, such errors are expected, so code 8
                        // is reported only while still open.
                        if (isOpen()) {
                            Debug.log("InputThread.runloop(): StreamIOException caught.",
                                1152921504606846976L, (byte) 2);
							close(new NBException(8, sioe));
						}
						return;
					}
					net.input(ibp);
				}
			} catch (Exception ex) {
                if(BuildConfig.DEBUG){
                    Debug.log(ex.getMessage(), 1152921504606846976L, (byte) 2);
                }
            } finally {
            	// The field may already be null if close ran first.
            	if (muxInputStream != null) {
					muxInputStream.close();
				}
			}
		}

		public NBGlobalListener getNBGlobalListener() {
			return nbproxy;
		}
	}

	class OutputThread extends ProtectedThread {

		OutputThread() {
			super("Output Thread");
		}

		/**
		 * InputThread starts only after opensock succeeds, so it never reads from an unset
		 * palConnection.
		 */
		public void runprotected() {
			if (BuildConfig.DEBUG) {
				debug.info("network output thread starting");
			}

			try {
				if (opensock()) {
					new InputThread().start();
					runloop();
				}
			} catch (Exception ex) {
                if(BuildConfig.DEBUG){
                    debug.info("Exception caught : "+ ex.getMessage() + 
                            "OutputThread.runprotected()");
                }
            } finally {
				checkclose(null);
			}

			if (BuildConfig.DEBUG) {
				debug.info("network output thread stopped");
			}
		}

		private void runloop() {
			OutputStream os = openout();
			if (os != null) {
				try {
					runloop(os);
				} finally {
					try {
						os.close();
					} catch (IOException ie) {
					}
				}
			}
		}

		/**
		 * The first pass skips the wait so the buffered identity packet goes out at once. Later
		 * passes wait only while the buffer is empty and the connection open; an interrupt just
		 * loops. The buffer is copied and reset under the lock, and written outside it, so
		 * output() callers do not block on socket I/O.
		 */
		private void runloop(OutputStream os) {
			boolean first = true;
			for (;;) {
				byte[] buffer;
				synchronized (outputBuffer) {
					if (first) {
						first = false;
					} else if (outputBuffer.size() == 0 && isOpen()) {
						try {
							outputBuffer.wait();
						} catch (InterruptedException ie) {
						}
					}
					// Returns once closed, even with bytes still buffered.
					if (!isOpen()) {
						return;
					}
					buffer = outputBuffer.toByteArray();
					outputBuffer.reset();
				}
				if (buffer.length > 0) {
					try {
						os.write(buffer);
						os.flush();
					} catch (IOException ie) {
						close(new NBException(2005, ie));
						return;
					}
				}
			}
		}

		/**
		 * Maps an IOException to code 2004 and a SecurityException to code 24, closing in both
		 * cases and returning false.
		 */
		private boolean opensock() {
			String url = net.getConectionConfig().getHostName();
			try {
				if (BuildConfig.DEBUG){
					Debug.log("Open connection to: " + url,
						1152921504606846976L, (byte) 8);
				}	
				IConnectionHandler connhandler = net.getConnectionHandler();
				palConnection = connhandler.openConnection(net.getConectionConfig());
			} catch (IOException ie) {
				Debug.log(ie.getMessage() + "Connector.open("
						+ url + ", Connector.READ_WRITE, false)\n",
						1152921504606846976L, (byte) 1);
				close(new NBException(2004, ie));
				return false;
			} catch (SecurityException se) {
				Debug.log(se.getMessage() + "Connector.open("
						+ url + ", Connector.READ_WRITE, false)\n",
						1152921504606846976L, (byte) 1);
				close(new NBException(24, se));
				return false;
            }

			// closed while the socket was being opened: close the new socket too
			if (opening == 0 && palConnection != null) {
				opening = 1;
				close();
				return false;
            }

			if (opening != 1) {
				throw new IllegalStateException("opened non-opening conn");
			}
			// Moving to 2 marks the socket connected; close resets this to 0.
			opening = 2;
			return true;
		}

		/**
		 * Returns null after closing on failure, so runloop skips writing.
		 */
		private OutputStream openout() {
			OutputStream os;
			try {
				os = palConnection.openOutputStream();
			} catch (IOException ie) {
				Debug.log("sock.openOutputStream()\n", 1152921504606846976L,
						(byte) 1);
				close(new NBException(2005, ie));
				os = null;
			}
			return os;

		}

		public NBGlobalListener getNBGlobalListener() {
			return nbproxy;
		}
	}

	/**
	 * AbstractRequest calls this and cancel on its writer. For a Connection both do nothing, so
	 * the socket stays open.
	 */
	public void timeout() {
		
	}

	public void cancel() {
		
	}

}
