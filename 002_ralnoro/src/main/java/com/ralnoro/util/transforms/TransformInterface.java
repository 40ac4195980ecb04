package com.ralnoro.util.transforms;

/**
 * Turns a value into another (e.g. text into a number, a value into its text).
 */
public interface TransformInterface
{
    Object transform(Object value) throws TransformException;
}
