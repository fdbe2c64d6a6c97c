/*
 * Adds nothing to ChannelAdapter: the constructor passes its arguments on, so rows, logo loading
 * and favourite marks behave the same.
 */
package app.valvatra.controller.adapter;

import android.content.Context;

import app.valvatra.controller.model.ChannelItem;

import java.util.Vector;

/**
 * The phone live channel rows: the same rows as ChannelAdapter, under the name
 * AdultsMobileActivity uses.
 */
public class ChannelRowAdapter extends ChannelAdapter {
    public ChannelRowAdapter(Context context, int layout, Vector<ChannelItem> channels) {
        super(context, layout, channels);
    }
}
