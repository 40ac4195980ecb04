package com.ralnoro.lang;

/**
 * An object that carries a text.
 */
public interface StringDataInterface
{
    String getText();

    void setText(String text);
}
