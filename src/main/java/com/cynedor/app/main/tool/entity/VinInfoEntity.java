/*
 * Declares a Serializable type with no fields or methods of its own.
 */
package com.cynedor.app.main.tool.entity;

import java.io.Serializable;

public class VinInfoEntity implements Serializable{
}
