/*
 * Holds the parsed location, color, speed and free-flow speed of one traffic-flow-item element.
 * Its age and type are handed in by the enclosing flow rather than read from the element.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;

	public class DataTrafficFlowItem
	{
	    public static final int TYPE_HIST = 0;
	    public static final int TYPE_REAL = 1;
	    public static final int AGE_OLD = 0;
	    public static final int AGE_NEW = 1;

	    private int age;
	    private int type;
	    private String location;
	    private String color;
	    private double speed;
	    private double freeFlowSpeed;

	    public DataTrafficFlowItem(TPSElement element, int age, int type){
	    	
	    	this.age = age;
	    	this.type = type;
	    	location = tpsstr.getsafe(element, "location");
	        color = tpsstr.getsafe(element, "color");
	        speed = tpsdouble.get(element, "speed");
	        freeFlowSpeed = tpsdouble.get(element, "free-flow-speed");
	    }

	    public boolean matchesLocation(String location)
	    {
	        // If the stored location is null this throws NullPointerException; a null argument
	        // with a stored location just returns false.
	        return this.location.equals(location);
	    }

	    public String getColor()
	    {
	        return color;
	    }

	    public double getSpeed()
	    {
	        return speed;
	    }

	    public double getFreeFlowSpeed()
	    {
	        return freeFlowSpeed;
	    }

	    public String getLocation()
	    {
	        return location;
	    }

	    public int getAge()
	    {
	        return age;
	    }

	    /**
	     * Age and type can be changed after parsing, independently of the flow that created the
	     * item.
	     */
	    public void setAge(int age)
	    {
	        this.age = age;
	    }

	    public int getType()
	    {
	        return type;
	    }

	    public void setType(int type)
	    {
	        this.type = type;
	    }
	}
