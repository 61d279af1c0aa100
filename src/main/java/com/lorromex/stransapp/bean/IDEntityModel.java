/*
 * Marker interface with no members; implementing it makes a type Serializable.
 */
package com.lorromex.stransapp.bean;

import java.io.Serializable;

public interface IDEntityModel extends Serializable {

}
