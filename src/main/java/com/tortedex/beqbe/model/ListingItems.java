package com.tortedex.beqbe.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Element of Cube.listings: {"listing": {"id": L, "qubes": [{"attached_qube": {...}}]}}.
 */
public class ListingItems implements Serializable {
    public Items listing;

    public static class Items implements Serializable {
        public int id;
        public List<AttachedCube> qubes = new ArrayList<>();
    }
}
