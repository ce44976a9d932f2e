/*
 * Network event carrying a request plus either an inbound packet (NET_COMPLETE) or a progress
 * value (NET_PROGRESS). Instances built with cached true are reusable templates: NetQueue clones
 * them on enqueue.
 */
package com.jalnetec.nb.internal.dispatch;

import com.jalnetec.nb.internal.network.InboundPacket;
import com.jalnetec.nb.internal.network.Request;

class NetEvent extends Event {
	final static int NET_COMPLETE = 1;
	final static int NET_PROGRESS = 2;
	
	int netEvent;
	float progress;
	
	Request req;
	InboundPacket ip;
	
	boolean cached;
	
	NetEvent(boolean cached) {
		super(NET_EVENT);
		this.cached = cached;
	}
	
	NetEvent(InboundPacket ip, Request req)
	{
		super(NET_EVENT);
		this.netEvent = NET_COMPLETE;
		this.ip = ip;
		this.req = req;
	}
	
	NetEvent(float progress, Request req)
	{
		super(NET_EVENT);
		this.netEvent = NET_PROGRESS;
		this.progress = progress;
		this.req = req;
	}
	
	int getNetEvent()
	{
		return netEvent;
	}
	
	InboundPacket getInboundPacket()
	{
		return ip;
	}
	
	Request getRequest()
	{
		return req;
	}
	
	float getProgress()
	{
		return progress;
	}

	/**
	 * Copies every field except cached, which is false in the copy, so NetQueue stores the copy as
	 * it is instead of cloning it again.
	 */
	protected Object clone() {
		NetEvent ne = new NetEvent(false);
		ne.netEvent = netEvent;
		ne.progress = progress;
		ne.ip = ip;
		ne.req = req;
		return ne;
	}
    
    /**
     * Clears only the references; netEvent and progress keep their values until they are set
     * again.
     */
    public void reset(){
    	ip = null;
    	req = null;
    }

	public InboundPacket getIp() {
		return ip;
	}

	public void setIp(InboundPacket ip) {
		this.ip = ip;
	}

	public Request getReq() {
		return req;
	}

	public void setReq(Request req) {
		this.req = req;
	}

	public void setNetEvent(int netEvent) {
		this.netEvent = netEvent;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	boolean isCached()
	{
		return cached;
	}
}
