package com.jalnetec.nb.analytics.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.analytics.AnalyticsManager;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.internal.data.SimpleSearchFilter;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.internal.PaidSearchCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One analytics event. It has a fixed header of type, id, timestamp and sessionId, taking 1+4+8+8
 * = 21 bytes, followed by a payload chosen by the type. Only the fields that belong to the type
 * are serialized; the rest read back as defaults.
 */
public class AnalyticsEvent {
    private byte eventType;

    private int id;

    private long timestamp;

    private long sessionId;

    private AnalyticsEventPlace eventPlace;

    private SearchFilter searchFilter;

    private AnalyticsEventPlace eventOrigin;

    private AnalyticsEventPlace eventDest;

    private String reason;

    private String scheme;

    private long navSessionId; // session for current navigation

    private int routeReplyEventId;

    private int routeRequestEventId;

    private String state;

    private int duration;

    private float distance;

    private GPSProbeEvent gpsProbe;

    public AnalyticsEvent(byte eventType, int id, long timestamp, long sessionId) {
        this.eventType = eventType;
        this.id = id;
        this.timestamp = timestamp;
        this.sessionId = sessionId;
    }

    public byte getEventType() {
        return this.eventType;
    }

    public AnalyticsEventPlace getEventPlace() {
        return eventPlace;
    }

    public void setEventPlace(AnalyticsEventPlace eventPlace) {
        this.eventPlace = eventPlace;
    }

    public SearchFilter getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(SearchFilter searchFilter) {
        this.searchFilter = searchFilter;
    }

    public AnalyticsEventPlace getEventOrigin() {
        return this.eventOrigin;
    }

    public void setEventOrigin(AnalyticsEventPlace eventOrigin) {
        this.eventOrigin = eventOrigin;
    }

    public AnalyticsEventPlace getEventDest() {
        return this.eventDest;
    }

    public void setEventDest(AnalyticsEventPlace eventDest) {
        this.eventDest = eventDest;
    }

    public String getReason() {
        return this.reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getScheme() {
        return this.scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public long getNavSessionId() {
        return navSessionId;
    }

    public void setNavSessionId(long navSessionId) {
        this.navSessionId = navSessionId;
    }

    public int getRouteRequestEventId() {
        return routeRequestEventId;
    }

    public void setRouteRequestEventId(int routeRequestEventId) {
        this.routeRequestEventId = routeRequestEventId;
    }

    public int getRouteReplyEventId() {
        return routeReplyEventId;
    }

    public void setRouteReplyEventId(int routeReplyEventId) {
        this.routeReplyEventId = routeReplyEventId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSessionId() {
        return sessionId;
    }

    public GPSProbeEvent getGpsProbe() {
        return gpsProbe;
    }

    public void setGpsProbe(GPSProbeEvent gpsProbe) {
        this.gpsProbe = gpsProbe;
    }

    /**
     * Returns null if writing fails, for example when the payload object for the type is null or a
     * string is over 65535 UTF bytes; the exception is only logged. A type with no branch writes
     * only the 21-byte header.
     */
    public byte[] serialize() {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] retVal = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeByte(eventType);
            dos.writeInt(id);
            dos.writeLong(timestamp);
            dos.writeLong(sessionId);

            // Each branch must write fields in exactly the order deserialize reads them, because
            // the bytes carry no field tags.
            if (eventType == AnalyticsManager.EVENT_TYPE_SEARCH_DETAIL ||
                eventType == AnalyticsManager.EVENT_TYPE_ADD_FAVORITES ||
                eventType == AnalyticsManager.EVENT_TYPE_CALL ||
                eventType == AnalyticsManager.EVENT_TYPE_MAP ||
                eventType == AnalyticsManager.EVENT_TYPE_PLACE_MESSAGE) {
                writeEventPlace(dos, this.eventPlace);
            } else if (eventType == AnalyticsManager.EVENT_TYPE_ROUTE_REPLY) {
                // A route reply stores the request event ID but not its own reply ID.
                dos.writeLong(this.navSessionId);
                dos.writeInt(this.routeRequestEventId);
                dos.writeInt(this.duration);
                dos.writeFloat(this.distance);
            } else if (eventType == AnalyticsManager.EVENT_TYPE_ROUTE_REQUEST) {
                dos.writeLong(this.navSessionId);
                dos.writeUTF(getSafeString(this.reason));
                writeEventPlace(dos, this.eventOrigin);
                writeEventPlace(dos, this.eventDest);
            } else if (eventType == AnalyticsManager.EVENT_TYPE_ROUTE_STATE) {
                dos.writeLong(this.navSessionId);
                dos.writeInt(this.routeRequestEventId);
                dos.writeInt(this.routeReplyEventId);
                dos.writeUTF(getSafeString(this.state));
                dos.writeInt(this.duration);
                dos.writeFloat(this.distance);
            } else if (eventType == AnalyticsManager.EVENT_TYPE_SEARCH_QUERY) {
                dos.writeUTF(getSafeString(this.scheme));
                writeSearchFilter(dos, this.searchFilter);
            } else if (eventType == AnalyticsManager.EVENT_TYPE_GPS_PROBE) {
                writeProbeEvent(dos, this.gpsProbe);
            }
            // Flush so every written byte reaches baos before it is copied.
            dos.flush();
            retVal = baos.toByteArray();
        } catch (Exception e) {
            Debug.log(e);
        } finally {
            // Both streams are in memory, so an IOException on close is ignored.
            try {
                if (dos != null) {
                    dos.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e1) {
            }
        }
        return retVal;
    }

    /**
     * Returns null only if the header cannot be read, for example when serializedData is null or
     * shorter than 21 bytes. An unknown type gives an event with just the header.
     */
    public static AnalyticsEvent deserialize(byte[] serializedData) {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        AnalyticsEvent retVal = null;

        try {
            bais = new ByteArrayInputStream(serializedData);
            dis = new DataInputStream(bais);
            byte eventType = dis.readByte();
            int id = dis.readInt();
            long timestamp = dis.readLong();
            long sessionId = dis.readLong();
            // The event exists before the payload is read, so a truncated payload still returns an
            // event holding the fields set before the failure.
            retVal = new AnalyticsEvent(eventType, id, timestamp, sessionId);
            if (eventType == AnalyticsManager.EVENT_TYPE_SEARCH_DETAIL ||
                eventType == AnalyticsManager.EVENT_TYPE_ADD_FAVORITES ||
                eventType == AnalyticsManager.EVENT_TYPE_CALL ||
                eventType == AnalyticsManager.EVENT_TYPE_MAP ||
                eventType == AnalyticsManager.EVENT_TYPE_PLACE_MESSAGE) {
                retVal.setEventPlace(readEventPlace(dis));
            } else if (eventType == AnalyticsManager.EVENT_TYPE_ROUTE_REPLY) {
                retVal.setNavSessionId(dis.readLong());
                retVal.setRouteRequestEventId(dis.readInt());
                retVal.setDuration(dis.readInt());
                retVal.setDistance(dis.readFloat());
            } else if (eventType == AnalyticsManager.EVENT_TYPE_ROUTE_REQUEST) {
                retVal.setNavSessionId(dis.readLong());
                // Strings written as "" in place of null come back as "", not null.
                retVal.setReason(dis.readUTF());
                retVal.setEventOrigin(readEventPlace(dis));
                retVal.setEventDest(readEventPlace(dis));
            } else if (eventType == AnalyticsManager.EVENT_TYPE_ROUTE_STATE) {
                retVal.setNavSessionId(dis.readLong());
                retVal.setRouteRequestEventId(dis.readInt());
                retVal.setRouteReplyEventId(dis.readInt());
                retVal.setState(dis.readUTF());
                retVal.setDuration(dis.readInt());
                retVal.setDistance(dis.readFloat());
            } else if (eventType == AnalyticsManager.EVENT_TYPE_SEARCH_QUERY) {
                retVal.setScheme(dis.readUTF());
                retVal.setSearchFilter(readSearchFilter(dis));
            } else if (eventType == AnalyticsManager.EVENT_TYPE_GPS_PROBE) {
                retVal.setGpsProbe(readProbeEvent(dis));
            }
        } catch (Exception e) {
            Debug.log(e);
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException e1) {
            }
        }
        return retVal;
    }

    /**
     * Layout: three flags, the id, the search query event ID, then a cookie flag. If the flag is
     * true, providerID, the state length and the raw state bytes follow. The cast relies on
     * setGoldenCookie accepting only PaidSearchCookie.
     */
    private void writeEventPlace(DataOutputStream dos, AnalyticsEventPlace eventPlace) throws IOException {
        dos.writeBoolean(eventPlace.isGpsBased());
        dos.writeBoolean(eventPlace.isPremiumPlacement());
        dos.writeBoolean(eventPlace.isEnhancedPOI());
        dos.writeUTF(getSafeString(eventPlace.getId()));
        dos.writeInt(eventPlace.getSearchQueryEventId());
        Object cookie = eventPlace.getGoldenCookie();
        if (cookie != null) {
            dos.writeBoolean(true);
            PaidSearchCookie psc = (PaidSearchCookie)cookie;
            dos.writeUTF(getSafeString(psc.providerID));
            dos.writeInt(psc.state.length);
            dos.write(psc.state);
        } else {
            dos.writeBoolean(false);
        }
    }

    /**
     * Mirrors writeEventPlace. A negative cookie length throws, and the caller logs it.
     */
    private static AnalyticsEventPlace readEventPlace(DataInputStream dis) throws IOException {

        AnalyticsEventPlace aep = new AnalyticsEventPlace();
        aep.setGpsBased(dis.readBoolean());
        aep.setPremiumPlacement(dis.readBoolean());
        aep.setEnhancedPOI(dis.readBoolean());
        aep.setId(dis.readUTF());
        aep.setSearchQueryEventId(dis.readInt());
        boolean isCookie = dis.readBoolean();
        // The setter rejects null, so it is only called when the cookie flag says one was written.
        if (isCookie) {
            PaidSearchCookie psc = new PaidSearchCookie();
            psc.providerID = dis.readUTF();
            int length = dis.readInt();
            byte[] state = new byte[length];
            dis.read(state);
            psc.state = state;
            aep.setGoldenCookie(psc);
        }
        return aep;
    }

    /**
     * Layout: navSessionId, packing version, base time, lat, lon, the length-prefixed base bytes,
     * the offset count, then each offset length-prefixed. Every element of offsets must be a
     * byte[].
     */
    private void writeProbeEvent(DataOutputStream dos, GPSProbeEvent gpsProbe) throws IOException {
        dos.writeLong(gpsProbe.getNavSessionId());
        dos.writeUTF(getSafeString(gpsProbe.getPackingVersion()));
        dos.writeLong(gpsProbe.getBaseTime());
        dos.writeDouble(gpsProbe.getBaseLat());
        dos.writeDouble(gpsProbe.getBaseLon());
        byte[] buff = gpsProbe.getBasePacked();
        dos.writeInt(buff.length);
        dos.write(buff);
        Vector offsets = gpsProbe.getOffsets();
        int dim = offsets.size();
        dos.writeInt(dim);

        for (int i = 0; i < dim; i++) {
            buff = (byte[]) offsets.elementAt(i);
            dos.writeInt(buff.length);
            dos.write(buff);
        }
    }

    /**
     * Mirrors writeProbeEvent; the offsets come back as a new Vector of byte[].
     */
    private static GPSProbeEvent readProbeEvent(DataInputStream dis) throws IOException {
        GPSProbeEvent gpe = new GPSProbeEvent();
        gpe.setNavSessionId(dis.readLong());
        gpe.setPackingVersion(dis.readUTF());
        gpe.setBaseTime(dis.readLong());
        gpe.setBaseLat(dis.readDouble());
        gpe.setBaseLon(dis.readDouble());
        int bpLength = dis.readInt();
        byte[] buff = new byte[bpLength];
        dis.read(buff);
        gpe.setBasePacked(buff);
        int dim = dis.readInt();
        Vector offsets = new Vector();
        
        for (int i = 0; i < dim; i++) {
            int length = dis.readInt();
            buff = new byte[length];
            dis.read(buff);
            offsets.addElement(buff);
        }
        
        gpe.setOffsets(offsets);
        return gpe;
    }

    /**
     * Layout: result style, pair count, then key, value, section, type and transient flag for each
     * pair.
     */
    private void writeSearchFilter(DataOutputStream dos, SearchFilter searchFilter) throws IOException {
        dos.writeUTF(getSafeString(searchFilter.getResultStyle()));
        int count = searchFilter.getFilterCount();
        dos.writeInt(count);

        for (int i = 0; i < count; i++) {
            Pair p = searchFilter.getSearchPair(i);
            dos.writeUTF(getSafeString(p.getKey()));
            dos.writeUTF(getSafeString(p.getValue()));
            dos.writeUTF(getSafeString(p.getSection()));
            dos.writeUTF(getSafeString(p.getType()));
            dos.writeBoolean(p.isTransientValue());
        }
    }

    /**
     * Always rebuilt as a SimpleSearchFilter, whatever SearchFilter class was written.
     */
    private static SearchFilter readSearchFilter(DataInputStream dis) throws IOException {
        SearchFilter sf = new SimpleSearchFilter(dis.readUTF());
        int count = dis.readInt();

        for (int i = 0; i < count; i++) {
            Pair p = new Pair(dis.readUTF(), dis.readUTF());
            p.setSection(dis.readUTF());
            p.setType(dis.readUTF());
            p.setTransientValue(dis.readBoolean());
            sf.addSearchPair(p);
        }

        return sf;
    }

    /**
     * writeUTF throws on null, so null is written as "" instead. The reader cannot tell the two
     * apart.
     */
    private String getSafeString(String value) {
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }
}
