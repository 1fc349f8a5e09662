/*
 * Empty serializable base for the stored model classes here.
 */
package com.zennono.hula.core.db.model;

import java.io.Serializable;

public class DBModel implements Serializable {
    private static final long serialVersionUID = -2958827212089669918L;
}
