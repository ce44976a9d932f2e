/*
 * Replays recorded GPS fixes from an app asset on its own thread, handing one to the listener
 * about every five seconds. GPSSource opens the asset in the constructor and reads 32-byte records
 * whose multi-byte fields are byte-swapped. It skips records outside the start and end times and
 * scales the raw values into a Location. When the file runs out after at least one fix, the source
 * reopens it and starts over, so the replay loops until stopTracking. startTracking works once per
 * instance, since it starts the same Thread object.
 */
package com.jalnetec.pal.android.gps;

import android.content.Context;
import android.location.Location;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EmulatedGPSProvider {

    private EmulateGPSListener listener;

    private String mSourceName;

    public interface EmulateGPSListener {
        public void onGetGPSFixEvent(Location fix);
    }

    private Context context;

    public final static boolean DEBUG = false;

    /**
     * A null resource name fails at once. A missing or unreadable asset does not throw but leaves
     * the source with no stream, so every later fix is null.
     */
    public EmulatedGPSProvider(Context context, String resourceName,
            EmulateGPSListener listen, long startTime, long endTime)
            throws RuntimeException {
        if (resourceName == null)
            throw new RuntimeException("GPS file is null!");
        this.context = context;
        this.listener = listen;
        this.mSourceName = resourceName;
        gpsSource = new GPSSource(resourceName, startTime, endTime);

    }

    public void startTracking() {
        thread.start();
    }

    /**
     * This only sets a flag; the thread sees it after its current read and five-second pause, then
     * closes the stream.
     */
    public void stopTracking() {
        thread.stopRunning();
    }

    class EmulateThread extends Thread {

        private boolean running = false;

        private volatile boolean stopFlag = false;

        public boolean isRunning() {
            return running;
        }

        public synchronized void stopRunning() {
            stopFlag = true;
        }

        /**
         * InterruptedException is only printed, so interrupting the thread does not end the loop;
         * only stopRunning does.
         */
        public void run() {
            running = true;

            while (!stopFlag) {
                // scan input file
                Location fix = gpsSource.getNextFix();
                listener.onGetGPSFixEvent(fix);

                // wait a while
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            try {
                if (gpsSource.din != null)
                    gpsSource.din.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private GPSSource gpsSource;

    private EmulateThread thread = new EmulateThread();

    // Swaps the byte order of a 16-bit value.
    public static short convertShort(short in) {
        // Promotion to int sign-extends, so the high byte is masked after shifting: 0x1234 becomes
        // 0x3412 and 0x80FF becomes 0xFF80.
        return (short) (((in << 8) & 0xff00) | ((in >> 8) & 0x00ff));
    }

    // Swaps the byte order of a 32-bit value.
    public static final int convertInt(int in) {
        // The unsigned shift keeps sign bits out of the low byte: 0x11223344 becomes 0x44332211
        // and 0x80000001 becomes 0x01000080.
        return (in << 24) | ((in << 8) & 0xff0000) | ((in >> 8) & 0xff00)
                | (in >>> 24);
    }

    // Return the name of the emulated gps file.
    public String getSourceName() {
        return mSourceName;
    }

    public static final double INVALID_LATLON = -999.0;

    public static final double INVALID_HEADING = -999.0;

    /**
     * Multiplier from a raw latitude or longitude int to degrees in the Location; a raw 1,000,000
     * gives about 5.364.
     */
    public static final double ANGLE_SCALE = 5.36441803e-06;

    /**
     * Multiplier for the raw heading; a raw 256 gives a bearing of 90.0.
     */
    public static final double HEADING_SCALE = 0.3515625;

    public static final double UNC_ANG_SCALE = 5.625;

    class GPSSource {
        private DataInputStream din;

        private long startTime;

        private long endTime;

        private String resourceName;

        private boolean gotOneFix;

        public GPSSource(String resourceName, long startTime, long endTime) {
            this.resourceName = resourceName;
            this.startTime = startTime;
            this.endTime = endTime;
            this.din = openDataResource();
        }

        public DataInputStream openDataResource() {
            try {
                InputStream is = context.getAssets().open(resourceName);
                return new DataInputStream(is);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                return null;
            }
        }

        /**
         * Bytes 0 to 31 index the table. A negative byte, or one of 32 and above, gives -2.0.
         */
        private double decodeUnc(byte b) {
            if ((b >= 0) && (b < UNC_DECODE_TABLE.length)) {
                return UNC_DECODE_TABLE[b];
            } else {
                return -2.0;
            }
        }

        public String getName() {
            return resourceName + " " + startTime + "->" + endTime;
        }

        /**
         * Returns null when there is no stream, or when a read fails before the current opening
         * has yielded a fix, as with an empty file or one with no record in the time window.
         */
        public Location getNextFix() {
            while (true) {
                if (din == null)
                    return null;
                try {
                    long time;
                    int lat;
                    int lon;
                    short altEllip;
                    short heading;
                    short horSpeed;
                    byte horUnc;

                    // skip records outside the requested time range
                    do {
                        // Each record is 32 bytes: time, an int that is read past, latitude,
                        // longitude, altitude, heading and speed. Then come a skipped byte, the
                        // uncertainty byte and ten skipped bytes. The skipped reads only move the
                        // stream past fields this code does not use.
                        time = convertInt(din.readInt());
                        din.readInt();
                        lat = convertInt(din.readInt());
                        lon = convertInt(din.readInt());
                        altEllip = convertShort(din.readShort());
                        heading = convertShort(din.readShort());
                        horSpeed = convertShort(din.readShort());

                        din.readByte();
                        horUnc = din.readByte();
                        din.readShort();
                        din.readByte();
                        din.readByte();
                        din.readByte();
                        din.readByte();
                        din.readShort();
                    } while (time < startTime || time > endTime);

                    // Marks that this opening yielded a fix, which lets the end-of-file handler
                    // loop instead of giving up.
                    gotOneFix = true;

                    Location loc = new Location("emul");
                    loc.setTime(time);
                    loc.setLatitude(lat * ANGLE_SCALE);
                    loc.setLongitude(lon * ANGLE_SCALE);
                    loc.setAccuracy((float) decodeUnc(horUnc));
                    // Altitude is the swapped raw value with no scaling.
                    loc.setAltitude(altEllip);
                    loc.setBearing((float) (heading * HEADING_SCALE));
                    loc.setSpeed((float) (SPEED_SCALE * horSpeed));
                    return loc;
                } catch (IOException ioex) {
                    // EOFException at the end of the data is an IOException, so both a clean end
                    // and a cut-off last record reach this path.
                    if (gotOneFix) {
                        // end of file: start over from the beginning
                        try {
                            din.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // gotOneFix is cleared so that, if the reopened file yields nothing, the
                        // next failure returns null instead of looping forever.
                        din = openDataResource();
                        gotOneFix = false;
                        try {
                            Thread.sleep(5000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    return null;
                }
            }
        }
    }

    /**
     * Indexed by the record's uncertainty byte in decodeUnc; the entry becomes the Location
     * accuracy.
     */
    public static final double[] UNC_DECODE_TABLE = { 0.5, // 1/2
            0.75, // 3/4
            1.0, // 1
            1.5, // 3/2
            2.0, // 2
            3.0, // 3
            4.0, // 4
            6.0, // 6
            8.0, // 8
            12.0, // 12
            16.0, // 16
            24.0, // 24
            32.0, // 32
            48.0, // 48
            64.0, // 64
            96.0, // 96
            128.0, // 128
            192.0, // 192
            256.0, // 256
            384.0, // 384
            512.0, // 512
            768.0, // 768
            1024.0, // 1024
            1536.0, // 1536
            2048.0, // 2048
            3072.0, // 3072
            4096.0, // 4096
            6144.0, // 6144
            8192.0, // 8192
            12288.0, // 12288
            -1.0, // unknown
            -2.0 // invalid
    };

    /**
     * Multiplier for raw speed; a raw 40 becomes 10.0.
     */
    public static final double SPEED_SCALE = 0.25;
}
