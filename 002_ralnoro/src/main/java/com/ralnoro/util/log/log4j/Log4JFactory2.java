package com.ralnoro.util.log.log4j;

/**
 * The log4j factory under the name the Swing components use.
 */
public class Log4JFactory2 extends Log4JFactory
{
}
