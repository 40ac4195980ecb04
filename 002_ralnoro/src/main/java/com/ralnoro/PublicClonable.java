package com.ralnoro;

/**
 * An object whose clone() may be called by anyone.
 */
public interface PublicClonable extends Cloneable
{
    Object clone() throws CloneNotSupportedException;
}
