package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.physical.Level;

/**
 * A level qualified by the hierarchy it is used in.
 */
public interface QualifiedLevel extends Level
{
}
