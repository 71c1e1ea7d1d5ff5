package com.tortedex.beqbe.model;

import java.io.Serializable;

/**
 * Element of similar_qubes and of a listing's qubes: {"attached_qube": {cube}}.
 */
public class AttachedCube implements Serializable {
    public Cube attached_qube;
}
