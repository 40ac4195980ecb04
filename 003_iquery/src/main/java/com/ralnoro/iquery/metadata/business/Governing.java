package com.ralnoro.iquery.metadata.business;

/**
 * A limit on how much a query reads and returns: the number of output rows (0: no limit).
 */
public interface Governing extends BusinessModelObject
{
    int getOutputObservations();

    void setOutputObservations(int rows);

    /** Copies the limits of another governing rule. */
    void copy(Governing other);
}
