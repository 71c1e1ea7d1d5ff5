/*
 * Serializable alert record with its text, a read flag, a raw and a preformatted date, the other
 * party and an optional attached qube.
 */
package com.tortedex.beqbe.model;

import java.io.Serializable;
import java.util.Date;

public class Alert implements Serializable {
    private static final long serialVersionUID = -6876590546977084284L;
    public int id;
    public String text;
    public boolean unread;
    public String dateParsed;
    public Date date;
    public Conversator conversator;

    public AttachedQubeAlert attached_qube;


    public Alert() {
    }

    /**
     * A missing attached qube and one whose id is 0 both count as no cube.
     */
    public boolean isCubeNull() {
        return (attached_qube == null || attached_qube.id == 0);
    }
}
