/*
 * Plain data for one EPG entry; the static dayLabels list is shared by every instance rather than
 * held per programme.
 */
package app.valvatra.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * One programme of a channel's EPG listing: start and end as "yyyy-MM-dd HH:mm:ss". dayLabels
 * holds the listing's days ("dd MMM yyyy") in order.
 */
public class ChannelProgram {
    public static List<String> dayLabels = new ArrayList<>();

    public String start = "";
    public String end = "";
    public String title = "";
}
