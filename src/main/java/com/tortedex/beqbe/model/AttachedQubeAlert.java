/*
 * Serializable record that carries one integer id and nothing else.
 */
package com.tortedex.beqbe.model;

import java.io.Serializable;

public class AttachedQubeAlert implements Serializable {
    public int id;
}
