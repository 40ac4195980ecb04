package com.ralnoro.entities;

/**
 * An entity whose attributes live in another process.
 */
public interface RemoteEntityInterface extends EntityInterface
{
}
