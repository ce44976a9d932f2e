/*
 * Holds one contact's name, address type and phones in two lists: typed Phone entries and plain
 * number strings. addPhone appends to both lists together, while each setter replaces one list on
 * its own. The Context is transient, so it is not written out with the object, and a Phone whose
 * outer contact has no Context prints only its number.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.provider.ContactsContract;

import com.jalnetec.app.atlasbook.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Contact implements Serializable {

	private String personName;
	private String addressType;
	private List<Phone> phonelist = new ArrayList<Phone>();
	private List<String> phoneNumberlist=new ArrayList<String>();
	private transient Context context;
	public Contact(Context context){
		this.context=context;
	}
	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public List<Phone> getPhonelist() {
		return phonelist;
	}

	public void setPhonelist(List<Phone> phonelist) {
		this.phonelist = phonelist;
	}


	/**
	 * Null numbers are dropped. Otherwise both lists grow by one, so the same index refers to the
	 * same phone in each.
	 */
	public void addPhone(int type, String number) {

		if (number != null) {
			phonelist.add(new Phone(type, number));
			phoneNumberlist.add(number);

		}
	}
	
	
	
	public List<String> getPhoneNumberlist() {
		return phoneNumberlist;
	}
	public void setPhoneNumberlist(List<String> phoneNumberlist) {
		this.phoneNumberlist = phoneNumberlist;
	}



	/**
	 * An inner class, so toString can read the enclosing contact's Context for its labels.
	 */
	public class Phone implements Serializable {
		public Phone(int type, String number) {
			super();
			this.type = type;
			this.number = number;
		}
		public Phone(){
			super();
		}
		private String number;
		private int type;
		@Override
		public String toString() {
			String res=null;
			if (context == null) {
				return String.valueOf(number);
			}
			switch (type) {
			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				res=context.getString(R.string.IDS_HOME)+"\n"+number;
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
				res=context.getString(R.string.IDS_MOBILE)+"\n"+number;
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
				res=context.getString(R.string.IDS_WORK)+"\n"+number;
				break;
			default:
				res=context.getString(R.string.IDS_OTHER)+"\n"+number;		
				break;
			}
			return res;
			
		}

	}
}
