package com.jalnetec.ab.servermessage.internal;

import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.ab.servermessage.ServerMessageInformation;
import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;

import java.util.Vector;

/**
 * <code>MessageResultImpl</code> is a class
 * exposed to application as a list of 
 * {@link com.jalnetec.ab.servermessage.ServerMessage}
 * returned by the server.
 */
class MessageResultImpl implements ServerMessageInformation {
	protected Vector messages = new Vector();
	protected long timeStamp;

	public MessageResultImpl(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void appendMessage(ServerMessage msg) {
		messages.addElement(msg);
	}
	
	public void sort(boolean byPriority) {
		if (byPriority) this.sortByPriority();
		else this.sortbyID();
	}

	/**
	 * Sorts by descending priority. For example, priorities 70, 100, 0 end up as 100, 70, 0.
	 */
	private void sortByPriority() {
		HeapSort.sort(messages, new Comparator() {
			public int compare(Object o1, Object o2) {
				// Every element must be a MessageImpl, or the cast throws ClassCastException.
				int l_rank = ((MessageImpl)o1).getPriority();
				int r_rank = ((MessageImpl)o2).getPriority();
				
				return (l_rank>r_rank)?-1:((l_rank<r_rank)?1:0);
			}
		});
	}
	
	/**
	 * Sorts in ascending numeric order, so "10" comes after "9". Every ID must parse as an int, or
	 * NumberFormatException is thrown.
	 */
	private void sortbyID() {
		HeapSort.sort(messages, new Comparator() {
			public int compare(Object o1, Object o2) {
				int l_Id = Integer.parseInt(((ServerMessage)o1).getID());
				int r_Id = Integer.parseInt(((ServerMessage)o2).getID());
				return (l_Id>r_Id)?1:((l_Id<r_Id)?-1:0);
			}
		});
	}
		
	/**
	 * Get the message of the type <code>ServerMessage.TYPE_*</code>
	 * 
	 * @param type Message type 
	 * @return One of the message with the specified type or
	 * null if does not exist.
	 */
	private ServerMessage getMessageOfType(int type) {
		// Returns the first match in the current order, so sorting changes which message is
		// returned.
		ServerMessage msg = null;
		for (int i=0; i<messages.size(); i++) {
			ServerMessage tmp = (ServerMessage)messages.elementAt(i);
			if (tmp.getType()==type) {
				msg = tmp;
				break;
			}
		}
		return msg;
	
	}

	/**
	 * Check if this list contains messages of
	 * the specified type
	 * @param type <code>ServerMessage.TYPE_*</code>
	 * @return true means that this list contains message of
	 * of the type <code>type</code>
	 */
	public boolean hasMessageOfType(int type) {
		return (getMessageOfType(type)!=null);
	}
	
	/**
	 * Get a result containing only the messages
	 * with the specified type. The internal
	 * arrangement of the messages is not changed.
	 * @param type <code>ServerMessage.TYPE_*</code>
	 * @return The <code>ServerMessageInformation</code> based on
	 * this result. If no message is found, the empty result 
	 * is returned.
	 */
	public ServerMessageInformation filter(int type) {
		// The new result shares the same message objects and keeps this list's timestamp.
		MessageResultImpl ml = new MessageResultImpl(this.timeStamp);
		for (int i=0;i<this.messages.size(); i++) {
			ServerMessage msg = (ServerMessage)this.messages.elementAt(i);
			if (msg.getType()==type)
				ml.appendMessage(msg);
		}
		return ml;
	}
	
	/**
	 * Get the <code>ServerMessage</code> with the given 
	 * index.
	 * 
	 * @param index the index to get
	 * @return The <code>ServerMessage</code> stored at the specific index.
	 * @throws IndexOutOfBoundsException if the index is out of bound.
	 */
	public ServerMessage getMessage(int index) throws IndexOutOfBoundsException {
		return (ServerMessage)this.messages.elementAt(index);
	}


	/**
	 * Get the number of messages in this list
	 * 
	 * @return the number of messages in this list.
	 */
	public int size() {
		return this.messages.size();
	}
	
	/**
	 * Get the timestamp of this list as returned
	 * by the server
	 * 
	 * @return the time stamp of this list
	 */
	public long getTimestamp() {
		return this.timeStamp;
	}

	public boolean hasMandatoryOta() {
		for (int i = 0,size = size(); i < size; i++) {
			ServerMessage tmp =
				(ServerMessage)messages.elementAt(i);
			// Type 3 is the code setType gives "upgrade". Exit-on-decline marks it as mandatory,
			// matching PRIORITY_OTA_MANDATORY.
			if ((3 == tmp.getType()) && tmp.isExitOnDecine()) {
				return true;
			}
		}
		return false;
	}
}
