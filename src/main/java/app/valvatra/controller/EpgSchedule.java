/*
 * Serializable holder of one channel's programmes. The nested EpgProgram must stay Serializable
 * too, because serializing the schedule writes every element of its vector.
 */
package app.valvatra.controller;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * A channel's short EPG as fetched at fetchedAt; kept on the ChannelItem, which is Serializable
 * (the favourites store keeps channels whole), so it is Serializable too.
 */
public class EpgSchedule implements Serializable {
    public Vector<EpgProgram> programs = new Vector<>();
    /**
     * Set to the construction time, and it keeps that value unless a caller overwrites it.
     */
    public Date fetchedAt = new Date();

    /** from/to "HH:mm" for display, startTime/endTime "hh:mm aa", duration in seconds. */
    public static class EpgProgram implements Serializable {
        public String from = "";
        public String to = "";
        public String title = "";
        public String description = "";
        public String startTime = "";
        public String endTime = "";
        public long duration;
    }
}
