package com.lorromex.stransapp.adapter;

import android.content.Context;

/**
 * The damage types of the damage record screen, one text row each; row 0 is the prompt. The
 * chosen row is marked, as in the list of damage levels; none is chosen at first.
 */
public class MassMoAdapter extends MassSonAdapter {

    public MassMoAdapter(Context context, String[] data) {
        // -1 means nothing is chosen at first.
        super(context, data, -1);
    }
}
