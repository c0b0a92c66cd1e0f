/*
 * Serializable class holding one private int, sale_id, with no accessors.
 */
package com.cynedor.app.main.discover.entity;

import java.io.Serializable;

public class IssCarInfoEnitity implements Serializable {
    private int sale_id;

}
